/*
 * The four card suits, each carrying a fixed index returned by getAtlasIndex that equals its
 * declaration position.
 */
package com.daldenex.tragamonedas.minigames.blackjack;

public enum Suit {
    SPADES(0), HEARTS(1), DIAMONDS(2), CLUBS(3);

    private final int atlasIndex;

    Suit(int atlasIndex) {
        this.atlasIndex = atlasIndex;
    }

    public int getAtlasIndex() {
        return atlasIndex;
    }
}
