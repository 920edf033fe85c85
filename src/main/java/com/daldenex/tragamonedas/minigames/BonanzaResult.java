/*
 * Holds the outcome of one SweetBonanzaLogic spin: the ordered tumble frames, the final win, the
 * free spins awarded, the bomb values collected and their summed multiplier. Each field has a getX
 * accessor and a record-style x accessor, and both return the same stored reference.
 */
package com.daldenex.tragamonedas.minigames;

import java.util.List;

public class BonanzaResult {
    private final List<TumbleStep> tumbles;
    private final double totalWin;
    private final int freeSpinsWon;
    /**
     * This list is filled only on free spins and stays empty in the base game.
     */
    private final List<Integer> bombMultipliers; // All bomb values collected in the final frame
    /**
     * Sum of bombMultipliers, raised to at least 1 by calculateSpin, so a value of 1 can also mean
     * there were no bombs.
     */
    private final int totalMultiplier;

    public BonanzaResult(List<TumbleStep> tumbles, double totalWin, int freeSpinsWon,
                         List<Integer> bombMultipliers, int totalMultiplier) {
        this.tumbles = tumbles;
        this.totalWin = totalWin;
        this.freeSpinsWon = freeSpinsWon;
        this.bombMultipliers = bombMultipliers;
        this.totalMultiplier = totalMultiplier;
    }

    public List<TumbleStep> getTumbles() { return tumbles; }
    public double getTotalWin() { return totalWin; }
    public int getFreeSpinsWon() { return freeSpinsWon; }
    public List<Integer> getBombMultipliers() { return bombMultipliers; }
    public int getTotalMultiplier() { return totalMultiplier; }

    public List<TumbleStep> tumbles() { return tumbles; }
    public double totalWin() { return totalWin; }
    public int freeSpinsWon() { return freeSpinsWon; }
    public List<Integer> bombMultipliers() { return bombMultipliers; }
    public int totalMultiplier() { return totalMultiplier; }
}
