/*
 * A fixed set of categories, each with two labels. getDisplayName wraps only the first label,
 * nameEs, through Component.m_237113_, so nameEn is stored but not read in this enum.
 */
package com.daldenex.tragamonedas.config;

import net.minecraft.network.chat.Component;

public enum GameCategory {
    ALL("TODOS", "ALL"),
    TABLE_PVP("1v1", "1v1 DUELS"),
    CARDS("CARTAS", "CARDS"),
    ARCADE("ARCADE", "ARCADE"),
    SLOTS_CASINO("SLOTS", "SLOTS & CASINO");

    private final String nameEs;
    private final String nameEn;

    GameCategory(String nameEs, String nameEn) {
        this.nameEs = nameEs;
        this.nameEn = nameEn;
    }

    public Component getDisplayName() {
        return Component.m_237113_(nameEs);
    }
}
