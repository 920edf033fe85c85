/*
 * Defines the fifteen bosses for floors 1 to 15, and gives each one display data, a multiplier and
 * its own rule for picking a spell. A caller looks up a boss with getBossForFloor and then calls
 * chooseSpell each round. Bosses keep no state between calls, so every bit of history comes in
 * through the arguments: both sides' last spells and the round number within the floor. Fixed
 * picks and counter picks follow the win rules in ArcaneSpell.clash.
 */
package com.daldenex.tragamonedas.game.arcaneduel;

import java.util.Random;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ArcaneDuelBoss {
    private final int floor;
    private final String name;
    private final String title;
    private final double multiplier;
    private final Item avatarItem;
    private final int themeColor;

    public ArcaneDuelBoss(int floor, String name, String title, double multiplier, Item avatarItem, int themeColor) {
        this.floor = floor;
        this.name = name;
        this.title = title;
        this.multiplier = multiplier;
        this.avatarItem = avatarItem;
        this.themeColor = themeColor;
    }

    public int getFloor() { return floor; }
    public String getName() { return name; }
    public String getTitle() { return title; }
    public double getMultiplier() { return multiplier; }
    public Item getAvatarItem() { return avatarItem; }
    public int getThemeColor() { return themeColor; }

    /**
     * Decides what spell the boss casts based on floor, round history, and move predictions.
     */
    public ArcaneSpell chooseSpell(Random rand, ArcaneSpell playerLastSpell, ArcaneSpell bossLastSpell, int roundInFloor) {
        // The floor, not the round, selects the rule, and floors outside 1–15 fall through to the
        // uniform random default. A null last spell is read as no history yet.
        switch (floor) {
            case 1:
                return ArcaneSpell.fromId(rand.nextInt(3)); // 100% random
            case 2:
                // 55% Scroll, else random
                if (rand.nextDouble() < 0.55) {
                    return ArcaneSpell.SCROLL;
                }
                // Counting the random fallback, Scroll comes out 0.55 + 0.45/3 = 70% of the time.
                // The same sum gives 70% for the forced spell on floors 3 and 4.
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 3:
                // 55% Golem to crush Swords, else random
                if (rand.nextDouble() < 0.55) {
                    return ArcaneSpell.GOLEM;
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 4:
                // 55% Swords to slice Scroll, else random
                if (rand.nextDouble() < 0.55) {
                    return ArcaneSpell.SWORDS;
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 5:
                // Chaotic Rotation: cycles based on rounds in floor
                int cycle = (roundInFloor + floor) % 3;
                // With floor fixed at 5, round 0 gives id 2 (SWORDS), round 1 gives GOLEM and
                // round 2 gives SCROLL, then the cycle repeats, so the pick follows the round
                // count alone.
                return ArcaneSpell.fromId(cycle);
            case 6:
                // Anti-Repetition Counter: means it never casts the same spell twice in a row
                if (bossLastSpell == null) {
                    // A null bossLastSpell means the boss has not cast before, so any spell is
                    // allowed.
                    return ArcaneSpell.fromId(rand.nextInt(3));
                }
                ArcaneSpell nextSpell;
                // Redraws until the pick differs from the last cast. Each draw ends the loop with
                // chance 2/3, and the result is even between the two other spells.
                do {
                    nextSpell = ArcaneSpell.fromId(rand.nextInt(3));
                } while (nextSpell == bossLastSpell);
                return nextSpell;
            case 7:
                // Victory Prediction: 50% chance to cast the spell that beats the player's last cast
                if (playerLastSpell != null && rand.nextDouble() < 0.50) {
                    // Each mapped spell beats the player's last one under clash, e.g. a player
                    // GOLEM is answered with SCROLL. With the fallback added, the counter appears
                    // 0.5 + 0.5/3 ≈ 67% of the time.
                    switch (playerLastSpell) {
                        case GOLEM: return ArcaneSpell.SCROLL;
                        case SCROLL: return ArcaneSpell.SWORDS;
                        case SWORDS: return ArcaneSpell.GOLEM;
                    }
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 8:
                // Lightning Surge: casts random
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 9:
                // 45% Swords, else random
                if (rand.nextDouble() < 0.45) {
                    return ArcaneSpell.SWORDS;
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 10:
                // 60% Golem, else random
                if (rand.nextDouble() < 0.60) {
                    return ArcaneSpell.GOLEM;
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 11:
                // Frost Clamp Predictor: 65% prediction
                if (playerLastSpell != null && rand.nextDouble() < 0.65) {
                    // This is the same counter table as floor 7 with a 0.65 chance, which makes
                    // counters about 0.65 + 0.35/3 ≈ 77% of picks once the player has cast.
                    switch (playerLastSpell) {
                        case GOLEM: return ArcaneSpell.SCROLL;
                        case SCROLL: return ArcaneSpell.SWORDS;
                        case SWORDS: return ArcaneSpell.GOLEM;
                    }
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 12:
                // 60% Swords, else random
                if (rand.nextDouble() < 0.60) {
                    return ArcaneSpell.SWORDS;
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 13:
                // Pattern derived from a random roll
                int roll = (rand.nextInt(100) * 7) % 3;
                // nextInt(100) gives 0–99, and times 7 then mod 3 gives an id from 0 to 2, e.g. 10
                // → 70 → 1 (SCROLL).
                return ArcaneSpell.fromId(roll);
            case 14:
                // Casts random
                return ArcaneSpell.fromId(rand.nextInt(3));
            case 15:
                // 60% chance to cast the spell that beats the player's last cast
                if (playerLastSpell != null && rand.nextDouble() < 0.60) {
                    // At 0.60 plus the fallback, counters make up about 73% of picks.
                    switch (playerLastSpell) {
                        case GOLEM: return ArcaneSpell.SCROLL;
                        case SCROLL: return ArcaneSpell.SWORDS;
                        case SWORDS: return ArcaneSpell.GOLEM;
                    }
                }
                return ArcaneSpell.fromId(rand.nextInt(3));
            default:
                return ArcaneSpell.fromId(rand.nextInt(3));
        }
    }

    /**
     * Entries are ordered by floor, so index i holds the boss for floor i + 1, and getBossForFloor
     * depends on this order. The array is public and static, so a write to it changes the boss for
     * every caller.
     */
    public static final ArcaneDuelBoss[] BOSSES = {
        new ArcaneDuelBoss(1, "Apprentice Wizard",   "Floor 1 - Novice",      1.35, Items.f_42589_,  -8271996),
        new ArcaneDuelBoss(2, "Illusionist Goblin", "Floor 2 - Cunning",      1.75, Items.f_42616_,  -11751600),
        new ArcaneDuelBoss(3, "Granite Guardian",   "Floor 3 - Steadfast",    2.30, Items.f_41958_,  -18611),
        new ArcaneDuelBoss(4, "Spectral Swordsman","Floor 4 - Swift",        3.00, Items.f_42383_,  -7288071),
        new ArcaneDuelBoss(5, "Mad Alchemist",      "Floor 5 - Chaotic",     4.00, Items.f_42543_,  -4560696),
        new ArcaneDuelBoss(6, "Crypt Necromancer",  "Floor 6 - Dark",        5.50, Items.f_42500_,  -5194043),
        new ArcaneDuelBoss(7, "Swamp Witch",        "Floor 7 - Poisonous",   7.50, Items.f_42544_,  -11684180),
        new ArcaneDuelBoss(8, "Storm Mage",         "Floor 8 - Electric",   10.50, Items.f_151041_, -4520),
        new ArcaneDuelBoss(9, "Illager Evoker",     "Floor 9 - Summoner",   15.00, Items.f_42747_,  -5552196),
        new ArcaneDuelBoss(10,"Runic Golem",        "Floor 10 - Titan",     22.00, Items.f_41913_,  -36797),
        new ArcaneDuelBoss(11,"Frost Archmage",     "Floor 11 - Glacial",   32.00, Items.f_41980_,  -11677471),
        new ArcaneDuelBoss(12,"Wither Knight",      "Floor 12 - Corrupted", 48.00, Items.f_42679_,  -13154481),
        new ArcaneDuelBoss(13,"Void Sorcerer",      "Floor 13 - Astral",    75.00, Items.f_42545_,  -8497214),
        new ArcaneDuelBoss(14,"Abyss Overlord",     "Floor 14 - Relentless",120.00, Items.f_42686_, -49023),
        new ArcaneDuelBoss(15,"Witch King of Night","Floor 15 - FINAL BOSS",200.00, Items.f_42683_, -10496)
    };

    public static ArcaneDuelBoss getBossForFloor(int floor) {
        // Clamps to 1–15 before making the index, so floor 0 or a negative floor gets the floor-1
        // boss and floor 20 gets the floor-15 boss, with no exception.
        int safeIdx = Math.max(1, Math.min(15, floor)) - 1;
        return BOSSES[safeIdx];
    }
}
