/*
 * Checks ClassicSlotsServer's scoring on hand-built 5×5 grids, then checks calculateSpin over many
 * seeded spins. Grids are row-major, cell row*5+col, and win coordinates come back as {column,
 * row}. evaluateGrid takes a grid and a global multiplier, and its result carries the win lines,
 * the total multiplier and the free spins won.
 */
package com.daldenex.tragamonedas.game.slots;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class ClassicSlotsServerTest {

    /**
     * Ids come from SlotSymbol, so the grids follow any renumbering of the symbols.
     */
    private static final int COAL = SlotSymbol.COAL.getId(), IRON = SlotSymbol.IRON.getId();
    private static final int WILD = SlotSymbol.NETHER_STAR.getId(), SCATTER = SlotSymbol.EYE_OF_ENDER.getId();

    /**
     * Reel 0 holds ids 1..5 and reels 1..4 only DIAMOND, so no line pays until cells are set. The
     * middle row (row 2) is payline 0.
     */
    private static int[] gridWithMiddleRow(int... middle) {
        int[] g = new int[25];
        for (int row = 0; row < 5; row++) {
            // Column 0 gets row + 1 so that each row starts with a different id.
            for (int col = 0; col < 5; col++) g[row * 5 + col] = col == 0 ? row + 1 : SlotSymbol.DIAMOND.getId();
        }
        // Overwrites row 2 from the left with the given ids, leaving the rest as DIAMOND.
        for (int col = 0; col < middle.length; col++) g[2 * 5 + col] = middle[col];
        return g;
    }

    @Test
    void threeFromTheLeftPayTheSymbolTimesGlobalMultiplier() {
        var r = ClassicSlotsServer.evaluateGrid(gridWithMiddleRow(COAL, COAL, COAL), 2.0);
        assertEquals(1, r.winLines().size());
        var w = r.winLines().get(0);
        assertEquals(0, w.lineIndex());
        assertEquals(COAL, w.symbolId());
        assertEquals(3, w.matchCount());
        assertFalse(w.hasWild());
        // The three matched cells are columns 0 to 2 of row 2.
        assertArrayEquals(new int[][] {{0, 2}, {1, 2}, {2, 2}}, w.coords());
        // The symbol's three-match payout is scaled by the global 2.0.
        assertEquals(SlotSymbol.COAL.getPayout(3) * 2.0, r.totalWinMultiplier(), 1e-9);
    }

    @Test
    void fiveMatchesPayTheFiveColumn() {
        var r = ClassicSlotsServer.evaluateGrid(gridWithMiddleRow(COAL, COAL, COAL, COAL, COAL), 1.0);
        assertEquals(SlotSymbol.COAL.getPayout(5), r.totalWinMultiplier(), 1e-9);
    }

    @Test
    void aBreakStopsTheCount() {
        // IRON in column 2 stops the line at two COALs, and the COALs after it do not count.
        var r = ClassicSlotsServer.evaluateGrid(gridWithMiddleRow(COAL, COAL, IRON, COAL, COAL), 1.0);
        assertTrue(r.winLines().isEmpty());
        assertEquals(0.0, r.totalWinMultiplier());
    }

    @Test
    void wildSubstitutesAndDoublesTheLine() {
        // The wild in column 1 counts as COAL, so the line scores three COALs. Because it contains
        // a wild, its payout is doubled.
        var r = ClassicSlotsServer.evaluateGrid(gridWithMiddleRow(COAL, WILD, COAL), 1.0);
        var w = r.winLines().get(0);
        assertEquals(COAL, w.symbolId());
        assertEquals(3, w.matchCount());
        assertTrue(w.hasWild());
        assertEquals(SlotSymbol.COAL.getPayout(3) * 2.0, r.totalWinMultiplier(), 1e-9);
    }

    @Test
    void threeScattersAnywhereAwardTenFreeSpins() {
        int[] g = gridWithMiddleRow();
        g[0 * 5 + 3] = SCATTER;
        g[4 * 5 + 4] = SCATTER;
        // Two scatters pay nothing. A copy is passed so that g is still the grid built here when
        // the third scatter is added.
        assertEquals(0, ClassicSlotsServer.evaluateGrid(g.clone(), 1.0).freeSpinsWon());
        g[1 * 5 + 1] = SCATTER;
        assertEquals(10, ClassicSlotsServer.evaluateGrid(g, 1.0).freeSpinsWon());
    }

    @Test
    void seededSpinsFollowTheScatterAndExpandingRules() {
        // The fixed seed makes the 20000 spins the same on every run.
        Random random = new Random(1234);
        for (int i = 0; i < 20000; i++) {
            var r = ClassicSlotsServer.calculateSpin(random, false, 1.0);
            int scatters = 0;
            for (int id : r.grid25()) if (id == SCATTER) scatters++;
            // Ten free spins are awarded exactly when the grid holds three or more scatters
            // anywhere.
            assertEquals(scatters >= 3 ? 10 : 0, r.freeSpinsWon());
            for (int col = 0; col < 5; col++) {
                // A NETHERITE_BLOCK in a column's top cell fills that whole column. A column
                // without one on top has none below.
                boolean expanded = r.grid25()[col] == SlotSymbol.NETHERITE_BLOCK.getId();
                for (int row = 1; row < 5; row++) {
                    assertEquals(expanded, r.grid25()[row * 5 + col] == SlotSymbol.NETHERITE_BLOCK.getId());
                }
            }
        }
    }
}
