/*
 * Defines the eleven slot reel symbols. Each has an id, a display name, payout multipliers for 3,
 * 4 and 5 matches, a draw weight, an ARGB colour and an Item. A static initializer sums every
 * weight once into TOTAL_WEIGHT, which getRandomSymbol uses for a cumulative weighted draw. fromId
 * maps stored ids back to constants.
 */
package com.daldenex.tragamonedas.game.slots;

import java.util.Random;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum SlotSymbol {
    COAL(0,     "Coal",       0.30, 0.60, 1.50, 135, 0xFF444444, Items.f_42413_), // High frequency
    COPPER(1,   "Copper",     0.40, 0.80, 2.00, 120, 0xFFE07343, Items.f_151052_),
    IRON(2,     "Iron",       0.50, 1.00, 2.80, 105, 0xFFD8D8D8, Items.f_42416_),
    LAPIS(3,    "Lapis",      0.70, 1.50, 4.00, 85,  0xFF2A52BE, Items.f_42534_),
    REDSTONE(4, "Redstone",   1.00, 2.20, 6.00, 70,  0xFFFF2222, Items.f_42451_),
    GOLD(5,     "Gold",       1.50, 4.00, 12.00, 45, 0xFFFFD700, Items.f_42417_), // Low frequency
    DIAMOND(6,  "Diamond",    3.00, 8.00, 25.00, 22, 0xFF00E5FF, Items.f_42415_),
    NETHERITE(7,"Netherite",  5.00, 15.0, 60.00, 10, 0xFF4A3B4E, Items.f_42418_),
    NETHER_STAR(8,"Wild (Star)",8.00, 25.0, 150.0, 5, 0xFFD4AF37, Items.f_42686_),// Wild! Super rare
    EYE_OF_ENDER(9,"Scatter", 0.00, 0.00, 0.00, 7, 0xFF00FA9A, Items.f_42545_),
    NETHERITE_BLOCK(10,"Expanding", 4.00, 12.0, 50.00, 4, 0xFF2B252E, Items.f_42791_); // Top-tier block

    private final int id;
    private final String displayName;
    /**
     * Multipliers returned by getPayout for exactly 3, 4 and 5 matches; every one of them is 0 for
     * EYE_OF_ENDER.
     */
    private final double pay3, pay4, pay5;
    /**
     * Relative draw chance out of TOTAL_WEIGHT, which is 608 for the listed constants; COAL's 135
     * gives about 22%.
     */
    private final int weight;
    private final int colorRgb;
    private final Item item;

    private static final int TOTAL_WEIGHT;

    static {
        // Enum constants are built before this static block runs, so values() already holds every
        // weight here.
        int sum = 0;
        for (SlotSymbol s : values()) {
            sum += s.weight;
        }
        TOTAL_WEIGHT = sum;
    }

    SlotSymbol(int id, String displayName, double pay3, double pay4, double pay5, int weight, int colorRgb, Item item) {
        this.id = id;
        this.displayName = displayName;
        this.pay3 = pay3;
        this.pay4 = pay4;
        this.pay5 = pay5;
        this.weight = weight;
        this.colorRgb = colorRgb;
        this.item = item;
    }

    public int getId() { return id; }
    public String getDisplayName() { return displayName; }
    public int getWeight() { return weight; }
    public int getColorRgb() { return colorRgb; }
    public Item getItem() { return item; }

    public double getPayout(int matches) {
        return switch (matches) {
            case 3 -> pay3;
            case 4 -> pay4;
            case 5 -> pay5;
            default -> 0.0;
        };
    }

    /**
     * An id that matches no constant falls back to COAL instead of returning null.
     */
    public static SlotSymbol fromId(int id) {
        for (SlotSymbol s : values()) {
            if (s.id == id) return s;
        }
        return COAL;
    }

    public static SlotSymbol getRandomSymbol(Random random) {
        // The roll is in [0, 608) and is compared with running sums in declaration order. For
        // example, roll 140 is not below COAL's 135, but it is below 255 after COPPER, so COPPER
        // is chosen.
        int roll = random.nextInt(TOTAL_WEIGHT);
        int current = 0;
        for (SlotSymbol s : values()) {
            current += s.weight;
            if (roll < current) return s;
        }
        return COAL;
    }
}
