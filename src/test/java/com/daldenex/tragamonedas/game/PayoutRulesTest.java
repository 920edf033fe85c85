/*
 * Checks the payout arithmetic the game engines expose as static calls, with no host or screen:
 * the Mines and Chicken Road multipliers, the roulette payout per bet code, the Plinko bucket
 * tables and the house-edge cut in GameRuleConfig. Each test compares fixed inputs against
 * hand-worked values, so a change to any table or rounding step shows up here.
 */
package com.daldenex.tragamonedas.game;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.game.chicken.ChickenRoadServerEngine;
import com.daldenex.tragamonedas.game.mines.MinesServerEngine;
import com.daldenex.tragamonedas.game.roulette.RouletteServerEngine;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoMultipliers;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoRisk;
import org.junit.jupiter.api.Test;

/** The multipliers, returns and house edge the Mines, Chicken Road, roulette and Plinko engines pay by. */
class PayoutRulesTest {

    @Test
    void minesPaysTheSurvivalOddsLessFourPercentFlooredToCents() {
        // Three mines leave 22 gems in 25 tiles, so one safe pick has odds 25/22 ≈ 1.1364; less 4%
        // gives 1.0909, floored to 1.09. Two picks give 25/22 · 24/21 ≈ 1.2987, times 0.96 ≈
        // 1.2468, floored to 1.24.
        assertEquals(1.09, MinesServerEngine.getMultiplier(3, 1));
        assertEquals(1.24, MinesServerEngine.getMultiplier(3, 2));
        assertEquals(24.0, MinesServerEngine.getMultiplier(24, 1));
        // With no tile picked the multiplier is exactly 1.0, and the 4% cut is not applied to it.
        assertEquals(1.0, MinesServerEngine.getMultiplier(3, 0));
        // past the last gem (the next-tile preview on a cleared board) it stays at the full clear
        assertEquals(MinesServerEngine.getMultiplier(24, 1), MinesServerEngine.getMultiplier(24, 2));
    }

    @Test
    void chickenCompoundsItsLaneOddsPerRow() {
        // Step 0 pays 0.0 here, unlike Mines. The other values fit one per-row factor raised to
        // the step count: 1.28² = 1.6384 → 1.63, 1.92³ ≈ 7.077 → 7.07, and 3.84⁶ ≈ 3206.17.
        assertEquals(0.0, ChickenRoadServerEngine.getMultiplier(0, 0));
        assertEquals(1.63, ChickenRoadServerEngine.getMultiplier(0, 2));
        assertEquals(3.84, ChickenRoadServerEngine.getMultiplier(2, 1));
        assertEquals(7.07, ChickenRoadServerEngine.getMultiplier(1, 3));
        assertEquals(3206.17, ChickenRoadServerEngine.getMultiplier(2, 6));
    }

    @Test
    void rouletteReturnsTheStakeTimesTheBetsMultiplier() {
        // The result includes the stake. A straight number pays 36 × 10 = 360, and zero is a
        // straight bet like any other.
        assertEquals(360, RouletteServerEngine.evaluateBetPayout(17, 10, 17));
        assertEquals(360, RouletteServerEngine.evaluateBetPayout(0, 10, 0));
        assertEquals(0, RouletteServerEngine.evaluateBetPayout(17, 10, 18));
        // Even-money codes pay 2 × 10 = 20. Dozens and rows pay 3 × 10 = 30.
        assertEquals(20, RouletteServerEngine.evaluateBetPayout(40, 10, 1));   // red
        assertEquals(20, RouletteServerEngine.evaluateBetPayout(41, 10, 2));   // black
        assertEquals(20, RouletteServerEngine.evaluateBetPayout(42, 10, 36));  // even
        assertEquals(20, RouletteServerEngine.evaluateBetPayout(45, 10, 19));  // 19-36
        assertEquals(30, RouletteServerEngine.evaluateBetPayout(51, 10, 24));  // 2nd dozen
        assertEquals(30, RouletteServerEngine.evaluateBetPayout(60, 10, 36));  // top row 3..36
        assertEquals(30, RouletteServerEngine.evaluateBetPayout(62, 10, 34));  // bottom row 1..34
        // Zero loses on every outside code listed, which covers each colour, parity, half, dozen
        // and row case shown above.
        for (int outside : new int[] {40, 41, 42, 43, 44, 45, 50, 60}) {
            assertEquals(0, RouletteServerEngine.evaluateBetPayout(outside, 10, 0), "zero loses " + outside);
        }
        // Bet code 46 must pay nothing when 1 wins.
        assertEquals(0, RouletteServerEngine.evaluateBetPayout(46, 10, 1));
        int reds = 0;
        // isRed must mark exactly half of the numbers 1 to 36.
        for (int n = 1; n <= 36; n++) reds += RouletteServerEngine.isRed(n) ? 1 : 0;
        assertEquals(18, reds);
    }

    @Test
    void plinkoTablesHaveOneMirroredBucketPerRowPlusOne() {
        for (int rows : new int[] {8, 12, 16}) {
            for (PlinkoRisk risk : PlinkoRisk.values()) {
                double[] t = PlinkoMultipliers.getTable(rows, risk);
                // Each risk at each row count has rows + 1 buckets, and bucket k equals bucket
                // rows − k.
                assertEquals(rows + 1, t.length);
                for (int k = 0; k <= rows; k++) assertEquals(t[k], t[rows - k]);
            }
        }
        assertEquals(1000.0, PlinkoMultipliers.getMultiplier(16, PlinkoRisk.HIGH, 0));
        // assertSame checks object identity. A row count with no table of its own, such as 10,
        // returns the very ROWS_8_MED array, even for LOW risk.
        assertSame(PlinkoMultipliers.ROWS_8_MED, PlinkoMultipliers.getTable(10, PlinkoRisk.LOW));
        // Index 9 is one past the 8-row table's last bucket, 8, and the lookup must still return
        // 0.5 rather than throw.
        assertEquals(0.5, PlinkoMultipliers.getMultiplier(8, PlinkoRisk.LOW, 9));
    }

    @Test
    void theHouseEdgeTakesItsPercentOfAPositiveReturn() {
        // The last constructor argument is the edge in percent. 200 less 4% is 192, and 100 less
        // 2.7% is 97.3.
        assertEquals(192.0, new GameRuleConfig(true, 1, 1000, 4.0).applyHouseEdge(200), 1e-9);
        assertEquals(97.3, new GameRuleConfig(true, 1, 1000, 2.7).applyHouseEdge(100), 1e-9);
        // A negative return is never charged and comes back as 0.
        assertEquals(0.0, new GameRuleConfig(true, 1, 1000, 4.0).applyHouseEdge(-5));
        // An edge above 100% clamps the result to 0 instead of going negative.
        assertEquals(0.0, new GameRuleConfig(true, 1, 1000, 150).applyHouseEdge(100));
        // A negative edge counts as no edge, so the full 100 is returned.
        assertEquals(100.0, new GameRuleConfig(true, 1, 1000, -3).applyHouseEdge(100));
    }
}
