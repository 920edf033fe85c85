/*
 * Names each game, with its display name and its default minimum bet, maximum bet and house-edge
 * percent. GlobalCasinoData seeds one GameRuleConfig per constant from these defaults when no
 * saved rule exists. fromTerminalState maps a CasinoTerminalMenu.TerminalState onto the constant
 * of the same name.
 */
package com.daldenex.tragamonedas.config;

import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

public enum GameType {
    /**
     * Arguments in order: display name, default min bet, default max bet, default house-edge
     * percent. ROULETTE, for example, allows bets of 1 to 500 with a 2.7 percent edge, so
     * applyHouseEdge on its seeded rule turns a gross 100 into 97.3.
     */
    SLOTS_5X3("Classic Slots", 1.0, 1000.0, 5.0),
    MINESWEEPER("Minesweeper", 1.0, 1000.0, 4.0),
    HORSES("Horse Race", 5.0, 500.0, 4.0),
    CRASH("Creeper Crash", 1.0, 1000.0, 4.0),
    CHICKEN("Chicken Road", 1.0, 1000.0, 4.0),
    ROULETTE("Roulette", 1.0, 500.0, 2.7),
    TEXAS_HOLDEM("Texas Hold'em", 10.0, 2000.0, 4.0),
    POOL_8BALL("8-Ball Pool", 10.0, 1000.0, 4.0),
    CHESS("Chess", 10.0, 1000.0, 4.0),
    CONNECT_FOUR("Connect 4", 10.0, 1000.0, 4.0),
    SWEET_BONANZA("Sweet Bonanza", 1.0, 1000.0, 5.0),
    PVP_RPS("Arcane Duel", 10.0, 1000.0, 4.0),
    BLACKJACK("Blackjack", 1.0, 500.0, 1.5),
    HILO("Hi-Lo", 1.0, 500.0, 4.0),
    THREE_CARD_POKER("3 Card Poker", 5.0, 500.0, 3.5),
    PLINKO("Plinko", 1.0, 500.0, 4.0);

    private final String displayName;
    private final double defaultMinBet;
    private final double defaultMaxBet;
    private final double defaultHouseEdge;

    GameType(String displayName, double defaultMinBet, double defaultMaxBet, double defaultHouseEdge) {
        this.displayName = displayName;
        this.defaultMinBet = defaultMinBet;
        this.defaultMaxBet = defaultMaxBet;
        this.defaultHouseEdge = defaultHouseEdge;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getDefaultMinBet() {
        return defaultMinBet;
    }

    public double getDefaultMaxBet() {
        return defaultMaxBet;
    }

    public double getDefaultHouseEdge() {
        return defaultHouseEdge;
    }

    /**
     * All sixteen constants have a case, so null comes back only for a null state or for a
     * TerminalState value not listed, which the default branch catches.
     */
    public static GameType fromTerminalState(CasinoTerminalMenu.TerminalState state) {
        if (state == null) {
            return null;
        }
        // The mapping uses explicit cases rather than a lookup by name, so adding a game needs
        // both a new constant and a new case here.
        return switch (state) {
            case SLOTS_5X3 -> SLOTS_5X3;
            case MINESWEEPER -> MINESWEEPER;
            case HORSES -> HORSES;
            case CRASH -> CRASH;
            case CHICKEN -> CHICKEN;
            case ROULETTE -> ROULETTE;
            case TEXAS_HOLDEM -> TEXAS_HOLDEM;
            case POOL_8BALL -> POOL_8BALL;
            case CHESS -> CHESS;
            case CONNECT_FOUR -> CONNECT_FOUR;
            case SWEET_BONANZA -> SWEET_BONANZA;
            case PVP_RPS -> PVP_RPS;
            case BLACKJACK -> BLACKJACK;
            case HILO -> HILO;
            case THREE_CARD_POKER -> THREE_CARD_POKER;
            case PLINKO -> PLINKO;
            default -> null;
        };
    }
}
