/*
 * Ranks Texas Hold'em hands. evaluate7Cards builds every 5-card subset of the given cards, scores
 * each one with evaluate5Cards and keeps whichever compares highest. evaluate5Cards sorts the
 * cards by poker value, detects flush and straight, and counts how often each value appears. It
 * then tests categories from strongest to weakest and returns the first match with its tie-break
 * values, the sorted cards and a readable description. The name helpers turn numeric values (2 to
 * 14, Ace high) into the words used in those descriptions.
 */
package com.daldenex.tragamonedas.minigames.texasholdem;

import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the best 5-card poker hand from 7 cards (2 hole + 5 community).
 * Uses combinatorials to find the strongest 5-card combination.
 */
public class PokerHandEvaluator {

    public static int getPokerRankValue(Rank rank) {
        // The value is the constant's position in Rank plus 2, so it depends on Rank's declaration
        // order; every check below treats 14 as Ace and 2 as the lowest card.
        return rank.ordinal() + 2; // 2-14
    }

    public static String getRankName(int val) {
        return switch (val) {
            case 14 -> "Ace";
            case 13 -> "King";
            case 12 -> "Queen";
            case 11 -> "Jack";
            case 10 -> "Ten";
            // Values 2 to 9 fall through to their digits, so a Nine-high hand reads "9-High".
            default -> String.valueOf(val);
        };
    }

    public static String getRankPlural(int val) {
        return switch (val) {
            case 14 -> "Aces";
            case 13 -> "Kings";
            case 12 -> "Queens";
            case 11 -> "Jacks";
            case 10 -> "Tens";
            case 6 -> "Sixes";
            // Only Six gets a spelled-out plural; the other low values become the digit plus s,
            // e.g. 7 gives "7s".
            default -> val + "s";
        };
    }

    /**
     * Finds the best 5-card hand from a 7-card list.
     */
    public static PokerHandEvaluation evaluate7Cards(List<Card> cards) {
        // Null or empty input gets the same HIGH_CARD placeholder that evaluate5Cards returns for
        // empty input: a single tie-break of 0 and the text "None".
        if (cards == null || cards.isEmpty()) {
            return new PokerHandEvaluation(PokerHandRank.HIGH_CARD, new int[]{0}, Collections.emptyList(), "None");
        }
        // With fewer than five cards no 5-card combination exists; evaluate5Cards then skips the
        // flush and straight checks because those require exactly five cards.
        if (cards.size() < 5) {
            // Not enough cards to get 5, we evaluate what we have
            return evaluate5Cards(cards);
        }

        List<List<Card>> combos = new ArrayList<>();
        // For seven cards this yields C(7,5) = 21 combinations, and the count grows with the
        // binomial coefficient for longer lists.
        generateCombinations(cards, 5, 0, new ArrayList<>(), combos);

        PokerHandEvaluation best = null;
        for (List<Card> combo : combos) {
            PokerHandEvaluation eval = evaluate5Cards(combo);
            // Only a strictly greater result replaces best, so among equal-ranking combinations
            // the first one generated is kept.
            if (best == null || eval.compareTo(best) > 0) {
                best = eval;
            }
        }

        return best != null ? best : evaluate5Cards(cards.subList(0, Math.min(5, cards.size())));
    }

    /**
     * Backtracking: each level appends one card at or after start, recurses with start just past
     * it, then removes it again, so combinations come out in increasing index order with no
     * repeats.
     */
    private static void generateCombinations(List<Card> source, int k, int start, List<Card> current, List<List<Card>> result) {
        if (current.size() == k) {
            // A copy is stored because current keeps being mutated as the recursion unwinds.
            result.add(new ArrayList<>(current));
            return;
        }
        for (int i = start; i < source.size(); i++) {
            current.add(source.get(i));
            generateCombinations(source, k, i + 1, current, result);
            current.remove(current.size() - 1);
        }
    }

    /**
     * Evaluates a specific 5-card hand.
     */
    public static PokerHandEvaluation evaluate5Cards(List<Card> fiveCards) {
        if (fiveCards == null || fiveCards.isEmpty()) {
            return new PokerHandEvaluation(PokerHandRank.HIGH_CARD, new int[]{0}, Collections.emptyList(), "None");
        }

        // Sort descending by poker rank
        List<Card> sorted = new ArrayList<>(fiveCards);
        // Descending order lets later checks read values[0] as the top card and test straights by
        // adjacent differences.
        sorted.sort((a, b) -> Integer.compare(getPokerRankValue(b.rank()), getPokerRankValue(a.rank())));

        int[] values = new int[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            values[i] = getPokerRankValue(sorted.get(i).rank());
        }

        // Check flush
        boolean isFlush = false;
        // Flush and straight are only possible with exactly five cards; shorter lists never
        // qualify.
        if (sorted.size() == 5) {
            Suit firstSuit = sorted.get(0).suit();
            isFlush = true;
            for (Card c : sorted) {
                if (c.suit() != firstSuit) {
                    isFlush = false;
                    break;
                }
            }
        }

        // Check straight
        boolean isStraight = false;
        int straightHigh = 0;
        if (sorted.size() == 5) {
            boolean standard = true;
            for (int i = 0; i < 4; i++) {
                // Any gap other than 1 fails, including a repeated value (difference 0), so a hand
                // with a pair never counts as a straight.
                if (values[i] - values[i + 1] != 1) {
                    standard = false;
                    break;
                }
            }
            if (standard) {
                isStraight = true;
                straightHigh = values[0];
            } else {
                // Ace low straight (A, 5, 4, 3, 2)
                if (values[0] == 14 && values[1] == 5 && values[2] == 4 && values[3] == 3 && values[4] == 2) {
                    isStraight = true;
                    // The wheel sorts as 14,5,4,3,2; its high is recorded as 5, so it ranks below
                    // a 6-high straight.
                    straightHigh = 5;
                }
            }
        }

        // Straight Flush / Royal Flush
        if (isFlush && isStraight) {
            // Only a standard straight topped by an Ace reaches 14, i.e. Ace-King-Queen-Jack-Ten.
            if (straightHigh == 14) {
                return new PokerHandEvaluation(PokerHandRank.ROYAL_FLUSH, new int[]{14}, sorted, "Royal Flush");
            } else {
                return new PokerHandEvaluation(PokerHandRank.STRAIGHT_FLUSH, new int[]{straightHigh}, sorted, "Straight Flush (" + getRankName(straightHigh) + "-High)");
            }
        }

        // Build frequency map
        Map<Integer, Integer> counts = new HashMap<>();
        for (int v : values) {
            counts.put(v, counts.getOrDefault(v, 0) + 1);
        }

        // Convert counts to a list sorted by count (descending) then by value (descending)
        List<Map.Entry<Integer, Integer>> freqList = new ArrayList<>(counts.entrySet());
        // Example: K,K,9,9,4 yields [(13,2),(9,2),(4,1)], so index 0 holds the largest group, and
        // groups of equal size are ordered higher value first.
        freqList.sort((a, b) -> {
            int freqCmp = Integer.compare(b.getValue(), a.getValue());
            if (freqCmp != 0) return freqCmp;
            return Integer.compare(b.getKey(), a.getKey());
        });

        // Four of a Kind
        if (freqList.get(0).getValue() == 4) {
            int fourRank = freqList.get(0).getKey();
            int kicker = freqList.size() > 1 ? freqList.get(1).getKey() : 0;
            return new PokerHandEvaluation(PokerHandRank.FOUR_OF_A_KIND, new int[]{fourRank, kicker}, sorted, "Four of a Kind (" + getRankPlural(fourRank) + ")");
        }

        // Full House
        if (freqList.get(0).getValue() == 3 && freqList.size() > 1 && freqList.get(1).getValue() >= 2) {
            int threeRank = freqList.get(0).getKey();
            int pairRank = freqList.get(1).getKey();
            return new PokerHandEvaluation(PokerHandRank.FULL_HOUSE, new int[]{threeRank, pairRank}, sorted, "Full House (" + getRankPlural(threeRank) + " full of " + getRankPlural(pairRank) + ")");
        }

        // Flush
        if (isFlush) {
            // All five values serve as tie-breakers, highest first.
            return new PokerHandEvaluation(PokerHandRank.FLUSH, values, sorted, "Flush (" + getRankName(values[0]) + "-High)");
        }

        // Straight
        if (isStraight) {
            return new PokerHandEvaluation(PokerHandRank.STRAIGHT, new int[]{straightHigh}, sorted, "Straight (" + getRankName(straightHigh) + "-High)");
        }

        // Three of a Kind
        if (freqList.get(0).getValue() == 3) {
            int threeRank = freqList.get(0).getKey();
            int k1 = freqList.size() > 1 ? freqList.get(1).getKey() : 0;
            int k2 = freqList.size() > 2 ? freqList.get(2).getKey() : 0;
            return new PokerHandEvaluation(PokerHandRank.THREE_OF_A_KIND, new int[]{threeRank, k1, k2}, sorted, "Three of a Kind (" + getRankPlural(threeRank) + ")");
        }

        // Two Pair
        if (freqList.get(0).getValue() == 2 && freqList.size() > 1 && freqList.get(1).getValue() == 2) {
            int highPair = Math.max(freqList.get(0).getKey(), freqList.get(1).getKey());
            int lowPair = Math.min(freqList.get(0).getKey(), freqList.get(1).getKey());
            // With five cards the third group is the single kicker.
            int kicker = freqList.size() > 2 ? freqList.get(2).getKey() : 0;
            return new PokerHandEvaluation(PokerHandRank.TWO_PAIR, new int[]{highPair, lowPair, kicker}, sorted, "Two Pair (" + getRankPlural(highPair) + " and " + getRankPlural(lowPair) + ")");
        }

        // One Pair
        if (freqList.get(0).getValue() == 2) {
            int pairRank = freqList.get(0).getKey();
            // Tie-breakers are the pair followed by the kickers in descending order, e.g.
            // 8,8,K,5,2 gives [8,13,5,2].
            int[] tb = new int[freqList.size()];
            tb[0] = pairRank;
            for (int i = 1; i < freqList.size(); i++) {
                tb[i] = freqList.get(i).getKey();
            }
            return new PokerHandEvaluation(PokerHandRank.ONE_PAIR, tb, sorted, "Pair of " + getRankPlural(pairRank));
        }

        // High Card
        return new PokerHandEvaluation(PokerHandRank.HIGH_CARD, values, sorted, getRankName(values[0]) + "-High");
    }
}
