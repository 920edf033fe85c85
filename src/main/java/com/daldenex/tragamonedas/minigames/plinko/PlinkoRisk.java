package com.daldenex.tragamonedas.minigames.plinko;

/**
 * Nivel de riesgo de Plinko. The client sends the ordinal, so keep this order.
 */
public enum PlinkoRisk {
    LOW, MEDIUM, HIGH
}
