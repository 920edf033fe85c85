/*
 * Checks the card minigames' rule code through static calls: blackjack hand totals, poker hand
 * ranking with kickers and pot splitting, three-card poker ordering with the dealer's qualifying
 * test, and hi-lo payout multipliers. Every hand is built from short text codes by cards, and the
 * value and eval helpers pass those lists on to BlackjackLogic and PokerHandEvaluator.
 */
package com.daldenex.tragamonedas.minigames;

import com.daldenex.tragamonedas.minigames.blackjack.BlackjackLogic;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;
import com.daldenex.tragamonedas.minigames.hilo.HiLoLogic;
import com.daldenex.tragamonedas.minigames.texasholdem.PokerHandEvaluation;
import com.daldenex.tragamonedas.minigames.texasholdem.PokerHandEvaluator;
import com.daldenex.tragamonedas.minigames.texasholdem.PokerHandRank;
import com.daldenex.tragamonedas.minigames.texasholdem.SidePotManager;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardEvaluator;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CardRulesTest {

    /** Cards as "As", "10h", "Kd", "2c": symbol then suit letter. */
    private static List<Card> cards(String... codes) {
        List<Card> list = new ArrayList<>();
        for (String code : codes) {
            // The symbol is every character before the last, so "10h" gives "10" and "Kd" gives
            // "K".
            String symbol = code.substring(0, code.length() - 1);
            // Any final letter other than s, h or d falls through to clubs, including a mistyped
            // one.
            Suit suit = switch (code.charAt(code.length() - 1)) {
                case 's' -> Suit.SPADES;
                case 'h' -> Suit.HEARTS;
                case 'd' -> Suit.DIAMONDS;
                default -> Suit.CLUBS;
            };
            // A symbol that matches no rank adds no card at all, so the list can come back shorter
            // than the codes given.
            for (Rank r : Rank.values()) {
                if (r.getSymbol().equals(symbol)) list.add(new Card(suit, r));
            }
        }
        return list;
    }

    private static int value(String... codes) {
        return BlackjackLogic.calculateHandValue(cards(codes));
    }

    private static PokerHandEvaluation eval(String... codes) {
        return PokerHandEvaluator.evaluate7Cards(cards(codes));
    }

    @Test
    void blackjackAcesAreSoftWhileTheyFit() {
        // Ace and king make 21 with the ace counted as 11.
        assertEquals(21, value("As", "Kh"));
        assertEquals(17, value("As", "6h"));
        // With the ace as 11 the hand would be 26, so the ace drops to 1: 1 + 6 + 9 = 16.
        assertEquals(16, value("As", "6h", "9c"));
        // Only one of two aces can be 11: 11 + 1 = 12, and adding a nine gives 11 + 1 + 9 = 21 on
        // the next line.
        assertEquals(12, value("As", "Ah"));
        assertEquals(21, value("As", "Ah", "9c"));
        // A bust is reported at its full total of 10 + 10 + 5 = 25, not capped or zeroed.
        assertEquals(25, value("Kd", "Qh", "5c"));
    }

    @Test
    void pokerRanksOrderFromHighCardToRoyalFlush() {
        // The hands are listed weakest first, in the same order the test expects the PokerHandRank
        // constants to be declared.
        List<PokerHandEvaluation> ascending = List.of(
                eval("2h", "5d", "7c", "9s", "Jh", "Kd", "3c"),
                eval("2h", "2d", "7c", "9s", "Jh", "Kd", "3c"),
                eval("2h", "2d", "7c", "7s", "Jh", "Kd", "3c"),
                eval("2h", "2d", "2c", "9s", "Jh", "Kd", "3c"),
                eval("5c", "6h", "7d", "8s", "9h", "2c", "2d"),
                eval("2h", "7h", "9h", "Jh", "Kh", "3c", "4d"),
                eval("2h", "2d", "2c", "9s", "9h", "Kd", "3c"),
                eval("2h", "2d", "2c", "2s", "Jh", "Kd", "3c"),
                eval("5h", "6h", "7h", "8h", "9h", "2c", "2d"),
                eval("As", "Ks", "Qs", "Js", "10s", "2c", "2d"));
        for (int i = 0; i < ascending.size(); i++) {
            // Requires the first ten PokerHandRank constants to be declared in exactly this order.
            assertEquals(PokerHandRank.values()[i], ascending.get(i).rank());
            // Each hand must strictly beat the one before it.
            if (i > 0) assertTrue(ascending.get(i).compareTo(ascending.get(i - 1)) > 0);
        }
        // Ace, two, three, four, five counts as a straight, with the ace playing low.
        assertEquals(PokerHandRank.STRAIGHT, eval("As", "2d", "3c", "4s", "5h", "9d", "Jc").rank());
    }

    @Test
    void kickersBreakTiesInOrder() {
        PokerHandEvaluation nineKing = eval("9h", "9d", "Kc", "5s", "2h", "3d", "7c");
        PokerHandEvaluation nineQueen = eval("9s", "9c", "Qc", "5s", "2h", "3d", "7c");
        PokerHandEvaluation tenTwo = eval("10s", "10c", "2c", "5s", "4h", "3d", "7c");
        // Both hands hold a pair of nines, so the top kicker decides: king beats queen.
        assertTrue(nineKing.compareTo(nineQueen) > 0);
        // A higher pair wins whatever the kickers are, so the tens' low kickers don't matter.
        assertTrue(tenTwo.compareTo(nineKing) > 0);
        // These five-card flushes match down to the fourth card and differ only at the last (three
        // against two), so the comparison runs through all five cards.
        assertTrue(eval("Ah", "Kh", "9h", "5h", "3h").compareTo(eval("Ad", "Kd", "9d", "5d", "2d")) > 0);
    }

    @Test
    void equalHandsSplitThePot() {
        // The board plays for both: a broadway straight on the table.
        PokerHandEvaluation a = eval("2h", "3d", "Ac", "Ks", "Qh", "Jd", "10c");
        // Both players' hole cards are lower than the board, so both best hands are the same
        // straight and the comparison gives 0.
        PokerHandEvaluation b = eval("4s", "2c", "Ac", "Ks", "Qh", "Jd", "10c");
        assertEquals(0, a.compareTo(b));
        UUID p1 = UUID.randomUUID(), p2 = UUID.randomUUID();
        // One pot of 100 with both players eligible, shared equally by the tied hands as 50.0
        // each.
        List<SidePotManager.PotPayout> payouts = SidePotManager.resolvePayouts(
                List.of(new SidePotManager.Pot(100, Set.of(p1, p2))), Map.of(p1, a, p2, b));
        assertEquals(2, payouts.get(0).winners().size());
        assertEquals(50.0, payouts.get(0).amountPerWinner());
    }

    @Test
    void threeCardRanksStraightOverFlushAndTheDealerNeedsQueenHigh() {
        // In three-card play a straight is rarer than a flush, so it ranks above one, unlike
        // five-card poker.
        ThreeCardEvaluator.HandEvaluation straight = ThreeCardEvaluator.evaluate(cards("4h", "5d", "6c"));
        ThreeCardEvaluator.HandEvaluation flush = ThreeCardEvaluator.evaluate(cards("Ah", "Kh", "9h"));
        assertEquals(ThreeCardEvaluator.HandRank.STRAIGHT, straight.rank());
        assertTrue(straight.compareTo(flush) > 0);
        // A pair of threes beats ace-king-jack high.
        assertTrue(ThreeCardEvaluator.evaluate(cards("3h", "3d", "2c")).compareTo(ThreeCardEvaluator.evaluate(cards("Ah", "Kd", "Jc"))) > 0);
        // Queen high is the lowest hand that qualifies the dealer; jack high on the next line does
        // not.
        assertTrue(ThreeCardEvaluator.dealerQualifies(ThreeCardEvaluator.evaluate(cards("Qh", "7d", "3c"))));
        assertFalse(ThreeCardEvaluator.dealerQualifies(ThreeCardEvaluator.evaluate(cards("Jh", "10d", "8c"))));
    }

    @Test
    void hiLoPaysByTheOddsAndRefusesTheImpossibleGuess() {
        // From 10 there are three ranks above, and from 4 three below, so the two guesses pay the
        // same.
        assertEquals(3.84, HiLoLogic.getHigherMultiplier(10));
        assertEquals(3.84, HiLoLogic.getLowerMultiplier(4));
        assertEquals(1.01, HiLoLogic.getHigherMultiplier(1)); // a sure 0.96 is raised to the 1.01 floor
        // A higher guess from 13 or a lower guess from 1 can't win, and both give 0.0.
        assertEquals(0.0, HiLoLogic.getHigherMultiplier(13));
        assertEquals(0.0, HiLoLogic.getLowerMultiplier(1));
    }
}
