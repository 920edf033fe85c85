package com.daldenex.tragamonedas.minigames.texasholdem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Handles calculating and distributing main pot and side pots in Texas Hold'em when players go All-In.
 */
public class SidePotManager {

    /**
     * amount is public and mutable; resolvePayouts reads it at payout time.
     */
    public static class Pot {
        public double amount;
        public final Set<UUID> eligiblePlayers = new HashSet<>();

        public Pot(double amount, Collection<UUID> eligible) {
            this.amount = amount;
            this.eligiblePlayers.addAll(eligible);
        }
    }

    public record PotPayout(int potIndex, double potAmount, List<UUID> winners, double amountPerWinner, String description) {}

    /**
     * Calculates all layers of side pots given player contributions.
     *
     * @param contributions Map of player UUID to total contribution amount (cumulative across all stages).
     * @param nonFoldedPlayers Set of players who have not folded.
     * @return A list of Pots sorted from main pot (index 0) to highest level side pot.
     */
    public static List<Pot> calculatePots(Map<UUID, Double> contributions, Set<UUID> nonFoldedPlayers) {
        // Layers the pot by contribution level: A=50, B=100, C=100 gives a main pot of 150 (50
        // each) and a side pot of 100 (50 each from B and C). A is only eligible for the main pot.
        List<Pot> pots = new ArrayList<>();
        if (contributions == null || contributions.isEmpty()) {
            return pots;
        }

        // Sort distinct positive contribution levels
        TreeSet<Double> levels = new TreeSet<>();
        // Zero or negative contributions create no level and add nothing.
        for (double c : contributions.values()) {
            if (c > 0) levels.add(c);
        }

        double prevLevel = 0.0;
        for (double level : levels) {
            double diff = level - prevLevel;
            double potAmount = 0.0;
            Set<UUID> eligible = new HashSet<>();

            for (Map.Entry<UUID, Double> entry : contributions.entrySet()) {
                UUID player = entry.getKey();
                double c = entry.getValue();

                if (c >= level) {
                    potAmount += diff;
                    // Folded players still fund every layer they reached but are never eligible to
                    // win it.
                    if (nonFoldedPlayers.contains(player)) {
                        eligible.add(player);
                    }
                } else if (c > prevLevel) {
                    potAmount += (c - prevLevel);
                }
            }

            if (potAmount > 0) {
                // If everyone who reached this layer folded, every non-folded player may win it,
                // so the chips are not stranded.
                if (eligible.isEmpty()) {
                    // Edge case: all players who reached this level folded
                    eligible.addAll(nonFoldedPlayers);
                }
                pots.add(new Pot(potAmount, eligible));
            }
            prevLevel = level;
        }

        return pots;
    }

    /**
     * Distributes calculated pots to winning players.
     *
     * @param pots List of calculated pots.
     * @param evaluations Map of staying players' UUID to their 7-card best hand evaluation.
     * @return List of pot payouts showing each pot distribution.
     */
    public static List<PotPayout> resolvePayouts(List<Pot> pots, Map<UUID, PokerHandEvaluation> evaluations) {
        List<PotPayout> payouts = new ArrayList<>();

        // p is the pot's position in the input list, so skipped pots leave gaps in the "Side Pot
        // n" numbering.
        for (int p = 0; p < pots.size(); p++) {
            Pot pot = pots.get(p);
            if (pot.amount <= 0 || pot.eligiblePlayers.isEmpty()) {
                continue;
            }

            PokerHandEvaluation bestEval = null;
            List<UUID> winners = new ArrayList<>();

            for (UUID player : pot.eligiblePlayers) {
                PokerHandEvaluation eval = evaluations.get(player);
                // A player without an evaluation cannot win; if no eligible player has one, this
                // pot produces no payout.
                if (eval == null) continue;

                // Equal evaluations are added as co-winners and split the pot.
                if (bestEval == null || eval.compareTo(bestEval) > 0) {
                    bestEval = eval;
                    winners.clear();
                    winners.add(player);
                } else if (eval.compareTo(bestEval) == 0) {
                    winners.add(player);
                }
            }

            if (!winners.isEmpty()) {
                // Plain double division without rounding: 100 split three ways gives 33.333...
                // each.
                double perWinner = pot.amount / winners.size();
                String desc = (p == 0 ? "Main Pot" : "Side Pot " + p) + ": " + (bestEval != null ? bestEval.description() : "Winner");
                payouts.add(new PotPayout(p, pot.amount, winners, perWinner, desc));
            }
        }

        return payouts;
    }
}
