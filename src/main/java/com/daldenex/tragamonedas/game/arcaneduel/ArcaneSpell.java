/*
 * Defines the three duel spells and their cycle: Golem beats Swords, Scroll beats Golem, and
 * Swords beats Scroll. Each spell carries a numeric id, which fromId uses to turn ints from the
 * network or from Random back into spells, along with display text, a color and an icon item.
 */
package com.daldenex.tragamonedas.game.arcaneduel;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum ArcaneSpell {
    GOLEM(0, "Earth Golem", "Crushes Dual Swords", -26624, Items.f_41995_),
    SCROLL(1, "Arcane Scroll", "Envelops Earth Golem", -16718337, Items.f_42516_),
    SWORDS(2, "Dual Swords", "Slices Arcane Scroll", -2080517, Items.f_42388_);

    public enum Result { WIN, LOSE, TIE }

    private final int id;
    private final String displayName;
    private final String description;
    private final int color;
    private final Item iconItem;

    ArcaneSpell(int id, String displayName, String description, int color, Item iconItem) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.color = color;
        this.iconItem = iconItem;
    }

    public int getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public int getColor() { return color; }
    public Item getIconItem() { return iconItem; }

    /**
     * The result is from this spell's side: GOLEM.clash(SWORDS) is WIN and SWORDS.clash(GOLEM) is
     * LOSE.
     */
    public Result clash(ArcaneSpell opponent) {
        if (this == opponent) return Result.TIE;
        if ((this == GOLEM && opponent == SWORDS) ||
            (this == SCROLL && opponent == GOLEM) ||
            (this == SWORDS && opponent == SCROLL)) {
            return Result.WIN;
        }
        return Result.LOSE;
    }

    /**
     * Scans by id in a loop. Any id outside 0–2, such as -1 or 99, maps to GOLEM rather than to
     * null.
     */
    public static ArcaneSpell fromId(int id) {
        for (ArcaneSpell s : values()) {
            if (s.id == id) return s;
        }
        return GOLEM;
    }
}
