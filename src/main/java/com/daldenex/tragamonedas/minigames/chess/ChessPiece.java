package com.daldenex.tragamonedas.minigames.chess;

/**
 * Helpers for the signed piece bytes used by ChessBoard: White positive, Black negative, 0 empty.
 * Types: 1 = pawn, 2 = knight, 3 = bishop, 4 = rook, 5 = queen, 6 = king.
 */
public class ChessPiece {

    // Material in centipawns, indexed by type; index 0 is the empty square.
    private static final int[] VALUES = {0, 100, 320, 330, 500, 900, 20000};

    /** The piece type 1-6 whatever its colour, or 0 for an empty square. */
    public static int getType(byte piece) {
        return Math.abs(piece);
    }

    public static boolean isWhite(byte piece) {
        return piece > 0;
    }

    /**
     * Material value, never negative; ChessBoard.evaluatePosition applies the colour sign. Both
     * kings carry the same value, so it cancels out, and it makes the king the costliest attacker
     * in ChessBotAI's move ordering.
     */
    public static int getValue(byte piece) {
        int type = getType(piece);
        return type < VALUES.length ? VALUES[type] : 0;
    }
}
