/*
 * Immutable pairing of a suit and a rank; its point value comes from the rank.
 */
package com.daldenex.tragamonedas.minigames.blackjack;

public record Card(Suit suit, Rank rank) {
    public int getValue() {
        return rank.getValue();
    }
}
