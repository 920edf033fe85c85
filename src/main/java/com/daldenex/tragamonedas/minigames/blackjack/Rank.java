package com.daldenex.tragamonedas.minigames.blackjack;

public enum Rank {
    /**
     * Saved and sent by ordinal, and PokerHandEvaluator reads ordinal + 2 as the poker value, so
     * keep TWO first and ACE last.
     */
    TWO(2, "2"), THREE(3, "3"), FOUR(4, "4"), FIVE(5, "5"), SIX(6, "6"), SEVEN(7, "7"),
    EIGHT(8, "8"), NINE(9, "9"), TEN(10, "10"),
    JACK(10, "J"), QUEEN(10, "Q"), KING(10, "K"),
    ACE(1, "A");

    private final int value;
    private final String symbol;

    Rank(int value, String symbol) {
        this.value = value;
        this.symbol = symbol;
    }

    /**
     * Blackjack value: face cards count 10 and the Ace 1; BlackjackLogic adds the soft 10.
     */
    public int getValue() {
        return value;
    }

    public String getSymbol() {
        return symbol;
    }
}
