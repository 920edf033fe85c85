/*
 * Holds one frame of a SweetBonanzaLogic spin: the flattened grid before winners are removed, the
 * bomb values at the same positions, the win paid in this frame, the flat indices of the winning
 * cells and how far each cell fell to reach this layout. The arrays are stored and returned by
 * reference.
 */
package com.daldenex.tragamonedas.minigames;

import java.util.List;

public class TumbleStep {
    private final int[] grid; // Flattened 6x5 grid of FoodSymbol ordinals
    /**
     * Same layout as grid, with 0 where there is no bomb.
     */
    private final int[] bombMultipliers;
    private final double stepWin;
    private final List<Integer> winningIndices;
    private final int[] dropDistances; // Number of rows each cell dropped in THIS transition

    public TumbleStep(int[] grid, int[] bombMultipliers, double stepWin, List<Integer> winningIndices, int[] dropDistances) {
        this.grid = grid;
        this.bombMultipliers = bombMultipliers;
        this.stepWin = stepWin;
        this.winningIndices = winningIndices;
        this.dropDistances = dropDistances;
    }

    public int[] getGrid() { return grid; }
    public int[] getBombMultipliers() { return bombMultipliers; }
    public double getStepWin() { return stepWin; }
    public List<Integer> getWinningIndices() { return winningIndices; }
    public int[] getDropDistances() { return dropDistances; }
}
