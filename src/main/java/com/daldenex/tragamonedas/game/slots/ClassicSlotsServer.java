package com.daldenex.tragamonedas.game.slots;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Spin logic for the 5x5 classic slots. It only touches SlotSymbol and java.util, so client code
 * may load it for the record types. The grid is row-major, index = row * 5 + col, and holds
 * SlotSymbol ids.
 */
public class ClassicSlotsServer {

    /**
     * One paying line. coords holds {col, row} pairs for the matched cells only, left to right, so
     * a 3-match line carries 3 pairs. payoutMultiplier is in units of the bet and already includes
     * the wild 2X and the global multiplier.
     */
    public record WinLineInfo(int lineIndex, int symbolId, int matchCount, double payoutMultiplier, boolean hasWild, int[][] coords) {}

    /**
     * totalWinMultiplier is the sum of every line's payoutMultiplier, so the gross win is
     * totalWinMultiplier * bet. globalMultiplier is echoed back as it was passed in.
     */
    public record SpinResult(int[] grid25, List<WinLineInfo> winLines, double totalWinMultiplier, int freeSpinsWon, double globalMultiplier, boolean isBigWin, boolean isTease) {}

    private static final int COLS = 5;
    private static final int ROWS = 5;

    /**
     * Row used on each reel, left to right. For example, line 5 runs through rows 0,1,2,1,0, a V
     * from the top corners down to the centre.
     */
    private static final int[][] PAYLINES = {
        {2, 2, 2, 2, 2}, // 0  centro
        {1, 1, 1, 1, 1}, // 1
        {3, 3, 3, 3, 3}, // 2
        {0, 0, 0, 0, 0}, // 3  arriba
        {4, 4, 4, 4, 4}, // 4  abajo
        {0, 1, 2, 1, 0}, // 5  V
        {4, 3, 2, 3, 4}, // 6  V invertida
        {1, 2, 3, 2, 1}, // 7
        {3, 2, 1, 2, 3}, // 8
        {2, 1, 0, 1, 2}, // 9
        {2, 3, 4, 3, 2}, // 10
        {0, 1, 0, 1, 0}, // 11 zigzag
        {4, 3, 4, 3, 4}, // 12
        {1, 2, 1, 2, 1}, // 13
        {3, 2, 3, 2, 3}, // 14
        {2, 1, 2, 1, 2}, // 15
        {2, 3, 2, 3, 2}, // 16
        {0, 1, 2, 3, 4}, // 17 diagonal
        {4, 3, 2, 1, 0}, // 18 diagonal
        {1, 0, 0, 0, 1}  // 19
    };

    /** 3 or more scatters anywhere on the grid award this many free spins. */
    private static final int SCATTERS_FOR_FREE_SPINS = 3;
    private static final int FREE_SPINS_AWARD = 10;
    /** A line that uses a wild to stand in for a mineral pays double. */
    private static final double WILD_LINE_MULTIPLIER = 2.0;
    /** A spin paying at least this many times the bet (before house edge) is a big win. */
    private static final double BIG_WIN_THRESHOLD = 10.0;

    /**
     * Draws 25 weighted symbols, widens every expanding symbol over its whole reel, then scores the
     * grid. isFreeSpin does not change the rules; the free-spin bonus arrives as globalMultiplier.
     */
    public static SpinResult calculateSpin(Random random, boolean isFreeSpin, double globalMultiplier) {
        int[] grid = new int[COLS * ROWS];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = SlotSymbol.getRandomSymbol(random).getId();
        }
        expandReels(grid);
        return evaluateGrid(grid, globalMultiplier);
    }

    /**
     * A reel holding at least one NETHERITE_BLOCK becomes five of them, covering any wild or
     * scatter on that reel. This runs before scoring, so the grid the client shows is the one that
     * was paid.
     */
    static void expandReels(int[] grid) {
        int expanding = SlotSymbol.NETHERITE_BLOCK.getId();
        for (int col = 0; col < COLS; col++) {
            boolean found = false;
            for (int row = 0; row < ROWS; row++) {
                if (grid[row * COLS + col] == expanding) found = true;
            }
            if (found) {
                for (int row = 0; row < ROWS; row++) {
                    grid[row * COLS + col] = expanding;
                }
            }
        }
    }

    /**
     * Scores a finished grid: the 20 lines, the scatter count and the big-win and tease flags. The
     * grid is kept as the result's grid25, not copied.
     */
    static SpinResult evaluateGrid(int[] grid, double globalMultiplier) {
        List<WinLineInfo> wins = new ArrayList<>();
        double total = 0.0;
        for (int line = 0; line < PAYLINES.length; line++) {
            WinLineInfo w = evaluateLine(grid, line, globalMultiplier);
            if (w != null) {
                wins.add(w);
                total += w.payoutMultiplier();
            }
        }

        // Los scatters cuentan en cualquier posición, no sobre las líneas.
        int scatterId = SlotSymbol.EYE_OF_ENDER.getId();
        int scatters = 0;
        int earlyScatters = 0;
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == scatterId) {
                scatters++;
                if (i % COLS < 3) earlyScatters++;
            }
        }
        int freeSpins = scatters >= SCATTERS_FOR_FREE_SPINS ? FREE_SPINS_AWARD : 0;

        // Tease: reels 0..2 show exactly one scatter short of the bonus, so the client slows reels
        // 3 and 4 while the last scatter may still land.
        boolean tease = earlyScatters == SCATTERS_FOR_FREE_SPINS - 1;
        boolean bigWin = total >= BIG_WIN_THRESHOLD;
        return new SpinResult(grid, wins, total, freeSpins, globalMultiplier, bigWin, tease);
    }

    /**
     * Counts from reel 0 only. A wild stands in for minerals (ids 0..7) and doubles that line,
     * while leading wilds may also pay on their own table; the better of the two is kept. For
     * example, WILD, COAL, COAL, IRON pays COAL x3 at 0.30 * 2 = 0.60. The expanding block and the
     * scatter are never substituted. Returns null when the line pays nothing.
     */
    private static WinLineInfo evaluateLine(int[] grid, int line, double globalMultiplier) {
        int[] rows = PAYLINES[line];
        int[] syms = new int[COLS];
        for (int col = 0; col < COLS; col++) {
            syms[col] = grid[rows[col] * COLS + col];
        }
        int wildId = SlotSymbol.NETHER_STAR.getId();

        int leadingWilds = 0;
        while (leadingWilds < COLS && syms[leadingWilds] == wildId) leadingWilds++;
        double wildPay = SlotSymbol.NETHER_STAR.getPayout(leadingWilds);

        int baseId = leadingWilds < COLS ? syms[leadingWilds] : wildId;
        int count = 0;
        double basePay = 0.0;
        if (isMineral(baseId)) {
            while (count < COLS && (syms[count] == baseId || syms[count] == wildId)) count++;
            basePay = SlotSymbol.fromId(baseId).getPayout(count);
            if (containsWild(syms, count, wildId)) basePay *= WILD_LINE_MULTIPLIER;
        } else if (leadingWilds == 0) {
            // Bloque expansivo o scatter en el primer rodillo: solo cuentan copias exactas.
            while (count < COLS && syms[count] == baseId) count++;
            basePay = SlotSymbol.fromId(baseId).getPayout(count);
        }

        if (wildPay <= 0.0 && basePay <= 0.0) return null;
        boolean wildWins = wildPay > basePay;
        int matched = wildWins ? leadingWilds : count;
        int[][] coords = new int[matched][];
        for (int col = 0; col < matched; col++) {
            coords[col] = new int[] {col, rows[col]};
        }
        double pay = (wildWins ? wildPay : basePay) * globalMultiplier;
        boolean hasWild = wildWins || containsWild(syms, matched, wildId);
        return new WinLineInfo(line, wildWins ? wildId : baseId, matched, pay, hasWild, coords);
    }

    private static boolean isMineral(int id) {
        return id >= SlotSymbol.COAL.getId() && id <= SlotSymbol.NETHERITE.getId();
    }

    private static boolean containsWild(int[] syms, int upTo, int wildId) {
        for (int i = 0; i < upTo; i++) {
            if (syms[i] == wildId) return true;
        }
        return false;
    }
}
