/*
 * Simulates one spin of a 6-column, 5-row tumbling food slot and records every frame for replay.
 * calculateSpin fills the grid with weighted random cells, then loops. Each pass counts every
 * symbol anywhere on the grid, pays each payable symbol seen 8 or more times, snapshots the grid
 * as a TumbleStep, removes the winners, drops the survivors and refills from the top. On the first
 * pass with no winner, it applies bomb multipliers and scatter pay, decides free spins and returns
 * a BonanzaResult. Grids are indexed grid[column][row] with row 0 at the top, while flattened
 * arrays use row*COLS+column.
 */
package com.daldenex.tragamonedas.minigames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SweetBonanzaLogic {

    /**
     * One grid position. bombValue is nonzero only for TNT_BOMB cells created by getRandomCell.
     */
    public static class GridCell {
        public FoodSymbol symbol;
        public int bombValue; // 0 if not a bomb, otherwise a multiplier

        public GridCell(FoodSymbol symbol, int bombValue) {
            this.symbol = symbol;
            this.bombValue = bombValue;
        }
    }

    public static final int COLS = 6;
    public static final int ROWS = 5;

    /**
     * Same spin with the ante bet turned off.
     */
    public static BonanzaResult calculateSpin(double bet, boolean isFreeSpin, Random rand) {
        return calculateSpin(bet, isFreeSpin, false, rand);
    }

    public static BonanzaResult calculateSpin(double bet, boolean isFreeSpin, boolean anteBet, Random rand) {
        GridCell[][] grid = generateInitialGrid(isFreeSpin, anteBet, rand);
        List<TumbleStep> tumbles = new ArrayList<>();
        double rawSpinWin = 0.0;
        int scatterCountTotal = 0;
        List<Integer> allSpinBombs = new ArrayList<>();
        
        // Initially all cells start from the top
        int[] currentDropDistances = new int[COLS * ROWS];
        // A value of 7 marks every cell of the first frame as falling from off-screen; cells
        // refilled in later frames use ROWS (5) instead.
        Arrays.fill(currentDropDistances, 7);

        while (true) {
            // 1. Check for wins
            Map<FoodSymbol, Integer> counts = new HashMap<>();
            // Flat positions row*COLS+c are kept per symbol so each winner's cells can be listed
            // in the snapshot.
            Map<FoodSymbol, List<Integer>> indices = new HashMap<>();
            for (int c = 0; c < COLS; c++) {
                for (int r = 0; r < ROWS; r++) {
                    GridCell cell = grid[c][r];
                    if (cell != null && cell.symbol != null) {
                        counts.put(cell.symbol, counts.getOrDefault(cell.symbol, 0) + 1);
                        indices.computeIfAbsent(cell.symbol, k -> new ArrayList<>()).add(r * COLS + c);
                    }
                }
            }

            List<FoodSymbol> winners = new ArrayList<>();
            List<Integer> winningIndices = new ArrayList<>();
            double stepWin = 0.0;

            for (Map.Entry<FoodSymbol, Integer> entry : counts.entrySet()) {
                FoodSymbol sym = entry.getKey();
                int count = entry.getValue();
                // Pays are per symbol type anywhere on the grid, not per line. For example, 9
                // MELON_SLICE at a bet of 1 add 0.40 to this frame.
                if (sym.isPayable() && count >= 8) {
                    winners.add(sym);
                    winningIndices.addAll(indices.get(sym));
                    stepWin += sym.getPayout(count, bet);
                }
            }

            // Capture the grid and its corresponding drop distances
            int[] flatGrid = flattenGrid(grid);
            int[] flatBombs = flattenBombs(grid);
            // The snapshot is taken before winners are cleared, so it shows the winning cells
            // still in place, along with the drop distances that led to this layout.
            tumbles.add(new TumbleStep(flatGrid, flatBombs, stepWin, winningIndices, currentDropDistances));

            // Track scatters for the total spin scatter count
            int scatters = counts.getOrDefault(FoodSymbol.CAKE, 0);
            // Scatters keep the highest count seen in any single frame rather than a sum across
            // frames: frames with 3 cakes and then 4 cakes give 4.
            if (scatters > scatterCountTotal) scatterCountTotal = scatters;

            if (winners.isEmpty()) {
                // Capture bomb values
                if (isFreeSpin) {
                    for (int c = 0; c < COLS; c++) {
                        for (int r = 0; r < ROWS; r++) {
                            // TNT_BOMB never pays and so is never removed, which means every bomb
                            // that landed during the spin is still on this final grid.
                            if (grid[c][r] != null && grid[c][r].symbol == FoodSymbol.TNT_BOMB && grid[c][r].bombValue > 0) {
                                allSpinBombs.add(grid[c][r].bombValue);
                            }
                        }
                    }
                }

                // --- Main Bonus/Multiplier logic ---
                int totalMultiplier = 0;
                for (int bVal : allSpinBombs) totalMultiplier += bVal;

                double totalFinalWin = rawSpinWin;
                // Bombs multiply only when some cluster paid. For example, a raw win of 2.0 with
                // bombs of 2 and 5 gives 2.0 * 7 = 14.0, while bombs with no win pay nothing.
                if (totalMultiplier > 0 && rawSpinWin > 0) {
                    totalFinalWin = rawSpinWin * totalMultiplier;
                }

                // Scatter Wins (4 or more scatters on board give extra multiplier win)
                if (scatterCountTotal >= 4) {
                    // Scatter pay is added after the multiplier, so bombs never scale it: 4 cakes
                    // add 3x the bet, 5 add 5x, and 6 or more add 100x.
                    if (scatterCountTotal == 4) totalFinalWin += bet * 3;
                    else if (scatterCountTotal == 5) totalFinalWin += bet * 5;
                    else totalFinalWin += bet * 100;
                }

                // Free Spins counting
                int freeSpinsWon = 0;
                // During free spins, 3 cakes retrigger 5 spins; the base game needs 4 cakes and
                // awards 10.
                if (isFreeSpin) {
                    if (scatterCountTotal >= 3) freeSpinsWon = 5;
                } else {
                    if (scatterCountTotal >= 4) freeSpinsWon = 10;
                }

                return new BonanzaResult(tumbles, totalFinalWin, freeSpinsWon, allSpinBombs, Math.max(1, totalMultiplier));
            }

            // Reached only for frames that had winners, because a frame with none returns above.
            rawSpinWin += stepWin;

            // 3. Remove winners and Drop
            for (int c = 0; c < COLS; c++) {
                for (int r = 0; r < ROWS; r++) {
                    // Clears every cell of each winning symbol, the same cells listed in
                    // winningIndices.
                    if (grid[c][r] != null && winners.contains(grid[c][r].symbol)) {
                        grid[c][r] = null;
                    }
                }
            }

            int[] nextDropDistances = new int[COLS * ROWS];
            
            // Gravity and refill
            for (int c = 0; c < COLS; c++) {
                // Compacts each column downward: readRow scans from the bottom up and writeRow is
                // the lowest free slot, so surviving cells keep their order.
                int writeRow = ROWS - 1;
                for (int readRow = ROWS - 1; readRow >= 0; readRow--) {
                    if (grid[c][readRow] != null) {
                        grid[c][writeRow] = grid[c][readRow];
                        // Calculate drop distance
                        nextDropDistances[writeRow * COLS + c] = writeRow - readRow;
                        
                        // The old slot is cleared only when the cell actually moved, so a cell
                        // that stayed in place is not erased.
                        if (writeRow != readRow) {
                            grid[c][readRow] = null;
                        }
                        writeRow--;
                    }
                }
                // Fill remaining spaces from top with falling symbols
                for (int r = writeRow; r >= 0; r--) {
                    grid[c][r] = getRandomCell(isFreeSpin, anteBet, rand);
                    nextDropDistances[r * COLS + c] = ROWS; // Fell from above the screen
                }
            }

            // These distances belong to the next snapshot and describe how its layout was reached
            // from this one.
            currentDropDistances = nextDropDistances;
        }
    }

    private static GridCell[][] generateInitialGrid(boolean isFreeSpin, boolean anteBet, Random rand) {
        GridCell[][] grid = new GridCell[COLS][ROWS];
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                grid[c][r] = getRandomCell(isFreeSpin, anteBet, rand);
            }
        }
        return grid;
    }

    private static GridCell getRandomCell(boolean isFreeSpin, boolean anteBet, Random rand) {
        // Weights are recomputed on every call. The non-bomb symbols sum to 770, and with the ante
        // bet CAKE's 15 doubles to 30, for 785.
        int totalWeight = 0;
        for (FoodSymbol sym : FoodSymbol.values()) {
            if (sym == FoodSymbol.TNT_BOMB) continue;
            int w = sym.getWeight();
            if (sym == FoodSymbol.CAKE && anteBet) w *= 2;
            totalWeight += w;
        }
        
        // On free spins, bombs take 12 of 782 slots, or 12 of 797 with the ante bet.
        int bombWeight = isFreeSpin ? 12 : 0; 
        totalWeight += bombWeight;

        int r = rand.nextInt(totalWeight);
        int current = 0;

        // The bomb range comes first, so rolls 0 to 11 give a bomb; the food symbols follow in
        // declaration order.
        if (bombWeight > 0) {
            current += bombWeight;
            if (r < current) {
                return new GridCell(FoodSymbol.TNT_BOMB, getRandomBombMultiplier(rand));
            }
        }

        for (FoodSymbol sym : FoodSymbol.values()) {
            if (sym == FoodSymbol.TNT_BOMB) continue;
            int w = sym.getWeight();
            if (sym == FoodSymbol.CAKE && anteBet) w *= 2;
            current += w;
            if (r < current) {
                return new GridCell(sym, 0);
            }
        }
        return new GridCell(FoodSymbol.SWEET_BERRIES, 0);
    }

    private static int getRandomBombMultiplier(Random rand) {
        // Cumulative thresholds on 0 to 99 give 2 a 50% chance, 3 30%, 5 14%, 10 5% and 15 1%.
        int roll = rand.nextInt(100);
        if (roll < 50) return 2;
        if (roll < 80) return 3;
        if (roll < 94) return 5;
        if (roll < 99) return 10;
        return 15;
    }

    private static int[] flattenGrid(GridCell[][] grid) {
        int[] flat = new int[COLS * ROWS];
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                // A null cell is written as 0, the same value as SWEET_BERRIES.
                flat[r * COLS + c] = grid[c][r] != null ? grid[c][r].symbol.ordinal() : 0;
            }
        }
        return flat;
    }

    private static int[] flattenBombs(GridCell[][] grid) {
        int[] flat = new int[COLS * ROWS];
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                // Uses the same row*COLS+column layout as flattenGrid, with 0 for every non-bomb
                // cell.
                flat[r * COLS + c] = grid[c][r] != null ? grid[c][r].bombValue : 0;
            }
        }
        return flat;
    }
}
