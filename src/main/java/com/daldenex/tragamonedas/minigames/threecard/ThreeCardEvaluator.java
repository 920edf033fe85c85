/*
 * Scores three-card poker hands and supplies a dealer qualification rule and payout multipliers
 * for two wagers. evaluate sorts the first three cards by value (Ace is 14). It tests straight
 * flush, three of a kind, straight, flush and pair in that order and returns a HandEvaluation
 * whose rank and tie-break list drive compareTo. dealerQualifies and the two multiplier methods
 * read only that result.
 */
package com.daldenex.tragamonedas.minigames.threecard;

import com.daldenex.tragamonedas.minigames.blackjack.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates 3-card Three Card Poker hands.
 * Hand rankings:
 * - Straight Flush
 * - Three of a Kind
 * - Straight
 * - Flush
 * - Pair
 * - High Card
 */
public class ThreeCardEvaluator {

    /**
     * Declaration order is the ranking, because compareTo uses ordinal: straight sits above flush
     * and three of a kind above straight, as in three-card play, so reordering the constants
     * changes every comparison.
     */
    public enum HandRank {
        HIGH_CARD("High Card"),
        PAIR("Pair"),
        FLUSH("Flush"),
        STRAIGHT("Straight"),
        THREE_OF_A_KIND("Three of a Kind"),
        STRAIGHT_FLUSH("Straight Flush");

        private final String displayName;

        HandRank(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public record HandEvaluation(
            HandRank rank,
            List<Integer> tieBreakers,
            String description
    ) implements Comparable<HandEvaluation> {

        @Override
        public int compareTo(HandEvaluation o) {
            // The category decides first; tie-breakers are compared only within the same category.
            if (this.rank != o.rank) {
                return Integer.compare(this.rank.ordinal(), o.rank.ordinal());
            }
            // Only the shared prefix is compared, so lists of different length with equal leading
            // values count as a tie.
            for (int i = 0; i < Math.min(this.tieBreakers.size(), o.tieBreakers.size()); i++) {
                int cmp = Integer.compare(this.tieBreakers.get(i), o.tieBreakers.get(i));
                if (cmp != 0) {
                    return cmp; // higher is better
                }
            }
            return 0;
        }
    }

    public static int getRankValue(Card c) {
        // An explicit mapping, so the value does not depend on Rank's declaration order.
        return switch (c.rank()) {
            case ACE -> 14;
            case KING -> 13;
            case QUEEN -> 12;
            case JACK -> 11;
            case TEN -> 10;
            case NINE -> 9;
            case EIGHT -> 8;
            case SEVEN -> 7;
            case SIX -> 6;
            case FIVE -> 5;
            case FOUR -> 4;
            case THREE -> 3;
            case TWO -> 2;
        };
    }

    public static String getRankName(int val) {
        return switch (val) {
            case 14 -> "Ace";
            case 13 -> "King";
            case 12 -> "Queen";
            case 11 -> "Jack";
            // Ten prints as "10", so descriptions read e.g. "10-High".
            case 10 -> "10";
            case 9 -> "9";
            case 8 -> "8";
            case 7 -> "7";
            case 6 -> "6";
            case 5 -> "5";
            case 4 -> "4";
            case 3 -> "3";
            case 2 -> "2";
            default -> String.valueOf(val);
        };
    }

    /**
     * Evaluates a list of exactly 3 cards.
     */
    public static HandEvaluation evaluate(List<Card> cards) {
        // Null or short input yields HIGH_CARD with tie-break 0; cards beyond the first three are
        // ignored.
        if (cards == null || cards.size() < 3) {
            return new HandEvaluation(HandRank.HIGH_CARD, List.of(0), "No Hand");
        }

        // Sort descending by rank value
        List<Card> sorted = new ArrayList<>(cards.subList(0, 3));
        sorted.sort((a, b) -> Integer.compare(getRankValue(b), getRankValue(a)));

        int v0 = getRankValue(sorted.get(0));
        int v1 = getRankValue(sorted.get(1));
        int v2 = getRankValue(sorted.get(2));

        boolean isFlush = sorted.get(0).suit() == sorted.get(1).suit() &&
                          sorted.get(1).suit() == sorted.get(2).suit();

        // Needs three distinct consecutive values, e.g. 9,8,7; a pair breaks the chain.
        boolean isStandardStraight = (v0 == v1 + 1) && (v1 == v2 + 1);
        // Ace-low straight: A-3-2
        boolean isAceLowStraight = (v0 == 14 && v1 == 3 && v2 == 2);
        boolean isStraight = isStandardStraight || isAceLowStraight;

        // A-3-2 is scored as 3-high, so it ranks below 4-3-2; straightHigh only matters when
        // isStraight holds.
        int straightHigh = isAceLowStraight ? 3 : v0;

        if (isStraight && isFlush) {
            return new HandEvaluation(HandRank.STRAIGHT_FLUSH, List.of(straightHigh),
                    "Straight Flush (" + getRankName(straightHigh) + "-High)");
        }

        // Tested before straight, so three of a kind outranks a straight here.
        if (v0 == v1 && v1 == v2) {
            return new HandEvaluation(HandRank.THREE_OF_A_KIND, List.of(v0),
                    "Three of a Kind (" + getRankName(v0) + "s)");
        }

        if (isStraight) {
            return new HandEvaluation(HandRank.STRAIGHT, List.of(straightHigh),
                    "Straight (" + getRankName(straightHigh) + "-High)");
        }

        if (isFlush) {
            return new HandEvaluation(HandRank.FLUSH, List.of(v0, v1, v2),
                    "Flush (" + getRankName(v0) + "-High)");
        }

        // Tie-breakers are the pair then the kicker, e.g. 9,9,4 gives [9,4].
        if (v0 == v1) {
            return new HandEvaluation(HandRank.PAIR, List.of(v0, v2),
                    "Pair of " + getRankName(v0) + "s");
        }

        if (v1 == v2) {
            // Here the pair is the lower two cards, e.g. K,5,5 gives [5,13], so the pair value is
            // compared first.
            return new HandEvaluation(HandRank.PAIR, List.of(v1, v0),
                    "Pair of " + getRankName(v1) + "s");
        }

        if (v0 == v2) {
            // With descending order, v0 == v2 implies three of a kind, so this is only a fallback
            return new HandEvaluation(HandRank.PAIR, List.of(v0, v1), "Pair of " + getRankName(v0) + "s");
        }

        return new HandEvaluation(HandRank.HIGH_CARD, List.of(v0, v1, v2), getRankName(v0) + "-High");
    }

    /**
     * Dealer qualifies if they have Queen-High or better, or any pair or better.
     * Basically "Dealer must have a Pair of 2s or better, or Q-high or better".
     */
    public static boolean dealerQualifies(HandEvaluation eval) {
        // Any made hand qualifies. For high card, tieBreakers[0] is the top card, so Q-7-3
        // qualifies and J-10-8 does not.
        if (eval.rank() != HandRank.HIGH_CARD) {
            return true; // Pair or better
        }
        // High card: highest card must be Queen (12) or higher
        return !eval.tieBreakers().isEmpty() && eval.tieBreakers().get(0) >= 12;
    }

    /**
     * Pays times multiplier for Ante Bonus.
     */
    public static double getAnteBonusMultiplier(HandRank rank) {
        // Only straight or better earns the ante bonus; every other rank maps to 0.
        return switch (rank) {
            case STRAIGHT_FLUSH -> 5.0;
            case THREE_OF_A_KIND -> 4.0;
            case STRAIGHT -> 1.0;
            default -> 0.0;
        };
    }

    /**
     * Pays times multiplier for Pair Plus.
     */
    public static double getPairPlusMultiplier(HandRank rank) {
        // High card returns 0, so this wager pays only on a pair or better.
        return switch (rank) {
            case STRAIGHT_FLUSH -> 40.0;
            case THREE_OF_A_KIND -> 30.0;
            case STRAIGHT -> 6.0;
            case FLUSH -> 3.0;
            case PAIR -> 1.0;
            default -> 0.0;
        };
    }
}
