package com.daldenex.tragamonedas.minigames.blackjack;

import com.daldenex.tragamonedas.minigames.hilo.HiLoLogic;

import java.util.List;
import java.util.Random;

public class BlackjackLogic {

    /**
     * A fresh, ordered 52-card deck (the same deck Hi-Lo deals from). The list is mutable, since
     * sessions draw by removing cards.
     */
    public static List<Card> generateDeck() {
        return HiLoLogic.generateDeck();
    }

    public static void shuffleDeck(List<Card> deck, Random random) {
        HiLoLogic.shuffleDeck(deck, random);
    }

    /**
     * Aces count 1; one of them counts 11 instead when that keeps the hand at 21 or less, so
     * A+6 is 17 and A+6+9 is 16.
     */
    public static int calculateHandValue(List<Card> cards) {
        int total = 0;
        boolean hasAce = false;
        for (Card c : cards) {
            total += c.getValue();
            if (c.rank() == Rank.ACE) hasAce = true;
        }
        if (hasAce && total + 10 <= 21) {
            total += 10;
        }
        return total;
    }
}
