/*
 * Defines the food symbols drawn by SweetBonanzaLogic. Each has an item, a draw weight, three pay
 * tiers, an ARGB particle colour and a display name. getMultiplier picks a tier from how many
 * matching symbols are on the grid, getPayout scales it by the bet, and CAKE and TNT_BOMB never
 * pay. Grid snapshots store ordinals that fromOrdinal turns back into constants, so the
 * declaration order must not change.
 */
package com.daldenex.tragamonedas.minigames;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum FoodSymbol {
    SWEET_BERRIES(Items.f_42780_, 130, new double[]{0.25, 0.75, 2.00}, 0xFFFF1744, "Sweet Berries"), // Red
    MELON_SLICE(Items.f_42575_, 125, new double[]{0.40, 0.90, 4.00}, 0xFF4CAF50, "Melon Slice"),      // Green
    COOKIE(Items.f_42572_, 120, new double[]{0.50, 1.00, 5.00}, 0xFF795548, "Cookie"),                   // Brown
    APPLE(Items.f_42410_, 115, new double[]{0.80, 1.20, 8.00}, 0xFFD32F2F, "Red Apple"),                    // Red
    HONEYCOMB(Items.f_42784_, 100, new double[]{1.00, 1.50, 10.00}, 0xFFFFB300, "Honeycomb"),             // Amber
    GOLDEN_CARROT(Items.f_42677_, 85, new double[]{1.50, 2.00, 12.00}, 0xFFFFD700, "Golden Carrot"),     // Gold
    GOLDEN_APPLE(Items.f_42436_, 55, new double[]{2.50, 5.00, 25.00}, 0xFFFFEB3B, "Golden Apple"),      // Yellow/Gold
    GOD_APPLE(Items.f_42437_, 25, new double[]{10.00, 25.00, 50.00}, 0xFFE040FB, "God Apple"),      // Purple
    CAKE(Items.f_42502_, 15, new double[]{0.00, 0.00, 0.00}, 0xFFFFF176, "Scatter Cake"),                           // Light yellow
    /**
     * The weight of 0 is not used for draws: SweetBonanzaLogic skips TNT_BOMB in its weight sum
     * and adds a separate bomb weight on free spins.
     */
    TNT_BOMB(Items.f_41996_, 0, new double[]{0.00, 0.00, 0.00}, 0xFF00E5FF, "Sugar Bomb");               // Bomb

    private final Item item;
    private final int weight;
    /**
     * Index 0 covers counts 8 to 9, index 1 covers 10 to 11, and index 2 covers 12 or more.
     */
    private final double[] payouts; // Multipliers for 8, 10, 12 symbols
    private final int particleColor;
    private final String displayName;

    FoodSymbol(Item item, int weight, double[] payouts, int particleColor, String displayName) {
        this.item = item;
        this.weight = weight;
        this.payouts = payouts;
        this.particleColor = particleColor;
        this.displayName = displayName;
    }

    public Item getItem() { return item; }
    public int getWeight() { return weight; }
    public int getParticleColor() { return particleColor; }
    public String getDisplayName() { return displayName; }

    public boolean isPayable() {
        return this != CAKE && this != TNT_BOMB;
    }

    public double getMultiplier(int count) {
        if (!isPayable()) return 0.0;
        // Tiers are checked from the highest down. A count of 11 fails the 12 check and meets the
        // 10 check, which gives payouts[1], or 1.00 for COOKIE.
        if (count >= 12) return payouts[2];
        if (count >= 10) return payouts[1];
        if (count >= 8) return payouts[0];
        return 0.0;
    }

    /**
     * Calculates the payout for a given count of symbols.
     */
    public double getPayout(int count, double bet) {
        // For example, 10 COOKIE at a bet of 2 pays 2 * 1.00 = 2.0, and 7 of any symbol pays 0.
        return bet * getMultiplier(count);
    }

    public static FoodSymbol fromOrdinal(int ord) {
        FoodSymbol[] vals = FoodSymbol.values();
        if (ord >= 0 && ord < vals.length) {
            return vals[ord];
        }
        // An out-of-range ordinal becomes SWEET_BERRIES, ordinal 0, which is also what flattenGrid
        // writes for a null cell.
        return SWEET_BERRIES;
    }
}
