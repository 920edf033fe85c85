package com.daldenex.tragamonedas.minigames;

import java.util.Random;
import java.util.TreeMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Represents the items available in the UndergroundSlots machine.
 * Each item has a weight (for probability) and a list of payouts.
 * The payout array is indexed by the number of matches:
 * Index 0 to 2: unused
 * Index 3: Payout for 3 matches
 * Index 4: Payout for 4 matches
 * Index 5: Payout for 5 matches
 */
public enum ItemSymbol {
    // Common Items (Weight: Higher = more common)
    COAL(40, new int[]{0, 0, 0, 2, 5, 10}, Items.f_42413_),
    COPPER(40, new int[]{0, 0, 0, 2, 5, 10}, Items.f_151051_),
    IRON(25, new int[]{0, 0, 0, 5, 12, 25}, Items.f_151050_),
    GOLD(25, new int[]{0, 0, 0, 5, 12, 25}, Items.f_151053_),

    // Rare Items
    LAPIS(15, new int[]{0, 0, 0, 10, 25, 50}, Items.f_42534_),
    REDSTONE(15, new int[]{0, 0, 0, 10, 25, 50}, Items.f_42451_),
    DIAMOND(8, new int[]{0, 0, 0, 25, 75, 150}, Items.f_42415_),

    // Super Rare
    NETHERITE_BLOCK(2, new int[]{0, 0, 0, 100, 300, 1000}, Items.f_42791_),

    // Special Items
    TOTEM(5, new int[]{0, 0, 0, 0, 0, 0}, Items.f_42747_),
    NETHER_STAR(5, new int[]{0, 0, 0, 5, 15, 50}, Items.f_42686_);

    private final int weight;
    private final int[] payouts;
    private final Item minecraftItem;

    private static final TreeMap<Integer, ItemSymbol> WEIGHT_MAP = new TreeMap<>();
    /**
     * Both fields must stay declared above the static block, because initializers run in text
     * order and a later "= 0" would wipe the sum.
     */
    private static int totalWeight = 0;

    static {
        // Keys are running totals, each the inclusive top of a symbol's range: COAL 40, COPPER 80,
        // IRON 105, and so on up to NETHER_STAR at 180. Weights must be positive, because a zero
        // weight repeats the previous key and takes over that range.
        for (ItemSymbol symbol : values()) {
            totalWeight += symbol.weight;
            WEIGHT_MAP.put(totalWeight, symbol);
        }
    }

    ItemSymbol(int weight, int[] payouts, Item minecraftItem) {
        this.weight = weight;
        this.payouts = payouts;
        this.minecraftItem = minecraftItem;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * The index is the match count, so anything under 3 or above 5 gives 0. TOTEM pays 0 at every
     * count.
     */
    public int getMultiplier(int matches) {
        if (matches >= 0 && matches < payouts.length) {
            return payouts[matches];
        }
        return 0;
    }

    public Item getMinecraftItem() {
        return minecraftItem;
    }

    /**
     * Returns a random symbol based on weighted probability.
     * O(log N) lookup.
     */
    public static ItemSymbol getRandomSymbol(Random random) {
        // The +1 moves the roll to 1..180 to match the inclusive keys: 40 gives COAL and 41 gives
        // COPPER. Without it COAL would get 41 outcomes and NETHER_STAR 4.
        int value = random.nextInt(totalWeight) + 1;
        return WEIGHT_MAP.ceilingEntry(value).getValue();
    }
}
