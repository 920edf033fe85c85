package com.daldenex.tragamonedas.minigames.texasholdem;

import com.daldenex.tragamonedas.minigames.blackjack.Card;

import java.util.List;

/**
 * The best 5-card hand found by PokerHandEvaluator. Hands compare by rank, then by tie-breakers
 * in order, higher winning; 0 means a split pot. The cards and the description play no part.
 */
public record PokerHandEvaluation(
        PokerHandRank rank,
        int[] tieBreakers,
        List<Card> bestCards,
        String description
) implements Comparable<PokerHandEvaluation> {

    @Override
    public int compareTo(PokerHandEvaluation o) {
        if (this.rank != o.rank) {
            return Integer.compare(this.rank.ordinal(), o.rank.ordinal());
        }
        // Compares only the shared prefix, as ThreeCardEvaluator.HandEvaluation does.
        for (int i = 0; i < Math.min(this.tieBreakers.length, o.tieBreakers.length); i++) {
            int cmp = Integer.compare(this.tieBreakers[i], o.tieBreakers[i]);
            if (cmp != 0) {
                return cmp; // higher is better
            }
        }
        return 0;
    }
}
