/*
 * Holds fixed payout tables for Plinko, one for each board of 8, 12 or 16 rows and each PlinkoRisk
 * level, with rows + 1 entries indexed by landing slot. getTable picks the table, getMultiplier
 * reads one entry with a fallback for slots outside it, and getBucketColor chooses a display color
 * from how far a slot lies from the middle.
 */
package com.daldenex.tragamonedas.minigames.plinko;

/**
 * Tablas de multiplicadores para Plinko.
 */
public class PlinkoMultipliers {

    // ── 8 Filas (9 cubetas inferiores) ───────────────────────────────────────
    public static final double[] ROWS_8_LOW  = { 5.6, 2.1, 1.1, 1.0, 0.5, 1.0, 1.1, 2.1, 5.6 };
    /**
     * Every table is symmetric about its middle entry, which holds the lowest value, so the two
     * outer slots pay the most.
     */
    public static final double[] ROWS_8_MED  = { 13.0, 3.0, 1.3, 0.7, 0.4, 0.7, 1.3, 3.0, 13.0 };
    public static final double[] ROWS_8_HIGH = { 29.0, 4.0, 1.5, 0.3, 0.2, 0.3, 1.5, 4.0, 29.0 };

    // ── 12 Filas (13 cubetas inferiores) ─────────────────────────────────────
    public static final double[] ROWS_12_LOW  = { 10.0, 3.0, 1.6, 1.4, 1.1, 1.0, 0.5, 1.0, 1.1, 1.4, 1.6, 3.0, 10.0 };
    public static final double[] ROWS_12_MED  = { 33.0, 11.0, 4.0, 2.0, 1.1, 0.6, 0.3, 0.6, 1.1, 2.0, 4.0, 11.0, 33.0 };
    public static final double[] ROWS_12_HIGH = { 170.0, 24.0, 8.1, 2.0, 0.7, 0.2, 0.2, 0.2, 0.7, 2.0, 8.1, 24.0, 170.0 };

    // ── 16 Filas (17 cubetas inferiores) ─────────────────────────────────────
    public static final double[] ROWS_16_LOW  = { 16.0, 9.0, 2.0, 1.4, 1.4, 1.2, 1.1, 1.0, 0.5, 1.0, 1.1, 1.2, 1.4, 1.4, 2.0, 9.0, 16.0 };
    public static final double[] ROWS_16_MED  = { 110.0, 41.0, 10.0, 5.0, 3.0, 1.5, 1.0, 0.5, 0.3, 0.5, 1.0, 1.5, 3.0, 5.0, 10.0, 41.0, 110.0 };
    public static final double[] ROWS_16_HIGH = { 1000.0, 130.0, 26.0, 9.0, 4.0, 2.0, 0.2, 0.2, 0.2, 0.2, 0.2, 2.0, 4.0, 9.0, 26.0, 130.0, 1000.0 };

    /**
     * Retorna la tabla de multiplicadores según filas y riesgo.
     */
    public static double[] getTable(int rows, PlinkoRisk risk) {
        // Any row count other than 8, 12 or 16 falls back to the 8-row medium table, whatever the
        // risk.
        return switch (rows) {
            case 8  -> switch (risk) {
                case LOW    -> ROWS_8_LOW;
                case MEDIUM -> ROWS_8_MED;
                case HIGH   -> ROWS_8_HIGH;
            };
            case 12 -> switch (risk) {
                case LOW    -> ROWS_12_LOW;
                case MEDIUM -> ROWS_12_MED;
                case HIGH   -> ROWS_12_HIGH;
            };
            case 16 -> switch (risk) {
                case LOW    -> ROWS_16_LOW;
                case MEDIUM -> ROWS_16_MED;
                case HIGH   -> ROWS_16_HIGH;
            };
            default -> ROWS_8_MED;
        };
    }

    /**
     * Obtiene el multiplicador de una celda objetivo.
     */
    public static double getMultiplier(int rows, PlinkoRisk risk, int slot) {
        double[] table = getTable(rows, risk);
        // A slot outside the table returns 0.5 instead of throwing; PlinkoServerEngine counts
        // right bounces, so its slots run from 0 to rows and fall inside the table.
        if (slot < 0 || slot >= table.length) return 0.5;
        return table[slot];
    }

    /**
     * Deriva el color ARGB de cada celda inferior a partir de su distancia
     * relativa al centro.
     */
    public static int getBucketColor(int slot, int totalSlots) {
        // For 9 slots the center is 4.0, so slot 0 gives distance 1.0 and the first color, slot 3
        // gives 0.25 and the fourth, and slot 4 gives 0.0 and the last.
        float center = (totalSlots - 1) / 2.0f;
        float distFromCenter = Math.abs(slot - center) / center; // 0.0 (centro) a 1.0 (bordes)

        if (distFromCenter >= 0.85f) return 0xFFFF0033; // Rojo Brillante
        if (distFromCenter >= 0.65f) return 0xFFFF4500; // Naranja Vibrante
        if (distFromCenter >= 0.45f) return 0xFFFF8C00; // Naranja oscuro
        if (distFromCenter >= 0.25f) return 0xFFFFD700; // Dorado/Amarillo
        return 0xFF00D2FF; // Cian
    }
}
