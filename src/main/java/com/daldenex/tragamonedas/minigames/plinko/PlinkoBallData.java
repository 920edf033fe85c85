package com.daldenex.tragamonedas.minigames.plinko;

import java.util.List;

/**
 * Datos inmutables de una bola de Plinko (generados en el servidor).
 *
 * @param ballId     Identificador único global incremental.
 * @param path       Ruta de rebotes: true = derecha, false = izquierda. Tamaño = numRows.
 * @param targetSlot Celda de color objetivo [0, numRows].
 * @param multiplier Multiplicador de la celda objetivo.
 * @param bet        Apuesta base pagada por bola.
 * @param payout     Premio tras aplicar el house edge.
 */
public record PlinkoBallData(
        long         ballId,
        List<Boolean> path,
        int          targetSlot,
        double       multiplier,
        double       bet,
        double       payout
) {}
