package com.daldenex.tragamonedas.minigames.texasholdem;

/**
 * Declaration order is the ranking: PokerHandEvaluation compares ordinals, so keep it weakest
 * first.
 */
public enum PokerHandRank {
    HIGH_CARD,
    ONE_PAIR,
    TWO_PAIR,
    THREE_OF_A_KIND,
    STRAIGHT,
    FLUSH,
    FULL_HOUSE,
    FOUR_OF_A_KIND,
    STRAIGHT_FLUSH,
    ROYAL_FLUSH
}
