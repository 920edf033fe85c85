package com.daldenex.tragamonedas.minigames.chess;

/**
 * Positional bonuses in centipawns, written from White's side: index = row * 8 + col with row 0
 * = rank 8, as in ChessBoard. Black pieces read the row mirrored, so each table serves both
 * colours.
 */
public class PieceSquareTables {

    private static final int[] PAWN = {
             0,   0,   0,   0,   0,   0,   0,   0,
            60,  60,  60,  60,  60,  60,  60,  60,
            20,  20,  30,  40,  40,  30,  20,  20,
            10,  10,  15,  30,  30,  15,  10,  10,
             0,   0,  10,  25,  25,  10,   0,   0,
             5,   0,  -5,   5,   5,  -5,   0,   5,
             5,  10,  10, -20, -20,  10,  10,   5,
             0,   0,   0,   0,   0,   0,   0,   0
    };

    private static final int[] KNIGHT = {
           -50, -40, -30, -30, -30, -30, -40, -50,
           -40, -20,   0,   5,   5,   0, -20, -40,
           -30,   5,  10,  15,  15,  10,   5, -30,
           -30,   0,  15,  20,  20,  15,   0, -30,
           -30,   5,  15,  20,  20,  15,   5, -30,
           -30,   0,  10,  15,  15,  10,   0, -30,
           -40, -20,   0,   0,   0,   0, -20, -40,
           -50, -35, -30, -30, -30, -30, -35, -50
    };

    private static final int[] BISHOP = {
           -20, -10, -10, -10, -10, -10, -10, -20,
           -10,   0,   0,   0,   0,   0,   0, -10,
           -10,   0,   5,  10,  10,   5,   0, -10,
           -10,   5,   5,  10,  10,   5,   5, -10,
           -10,   0,  10,  10,  10,  10,   0, -10,
           -10,  10,  10,   5,   5,  10,  10, -10,
           -10,  10,   0,   0,   0,   0,  10, -10,
           -20, -10, -15, -10, -10, -15, -10, -20
    };

    private static final int[] ROOK = {
             0,   0,   0,   5,   5,   0,   0,   0,
            10,  15,  15,  15,  15,  15,  15,  10,
            -5,   0,   0,   0,   0,   0,   0,  -5,
            -5,   0,   0,   0,   0,   0,   0,  -5,
            -5,   0,   0,   0,   0,   0,   0,  -5,
            -5,   0,   0,   0,   0,   0,   0,  -5,
            -5,   0,   0,   0,   0,   0,   0,  -5,
             0,   0,   0,  10,  10,   5,   0,   0
    };

    private static final int[] QUEEN = {
           -20, -10, -10,  -5,  -5, -10, -10, -20,
           -10,   0,   0,   0,   0,   0,   0, -10,
           -10,   0,   5,   5,   5,   5,   0, -10,
            -5,   0,   5,   5,   5,   5,   0,  -5,
            -5,   0,   5,   5,   5,   5,   0,  -5,
           -10,   0,   5,   5,   5,   5,   0, -10,
           -10,   0,   0,   0,   0,   0,   0, -10,
           -20, -10, -10,   0,  -5, -10, -10, -20
    };

    // Middlegame king: stay behind the pawns, preferably castled.
    private static final int[] KING = {
           -30, -40, -40, -50, -50, -40, -40, -30,
           -30, -40, -40, -50, -50, -40, -40, -30,
           -30, -40, -40, -50, -50, -40, -40, -30,
           -30, -40, -40, -50, -50, -40, -40, -30,
           -20, -30, -30, -40, -40, -30, -30, -20,
           -10, -20, -20, -25, -25, -20, -20, -10,
            15,  15,  -5, -10, -10,  -5,  15,  15,
            20,  30,  15, -10,   0, -10,  35,  20
    };

    /**
     * The bonus for a piece on a square, from the piece's own side (ChessBoard applies the colour
     * sign). A Black piece reads row 7 - row, so a Black pawn on e7 scores like a White pawn on e2.
     * 0 for an empty square.
     */
    public static int getPositionalBonus(byte piece, int square) {
        if (piece == 0 || square < 0 || square >= 64) return 0;
        int index = piece > 0 ? square : (7 - square / 8) * 8 + square % 8;
        return switch (ChessPiece.getType(piece)) {
            case 1 -> PAWN[index];
            case 2 -> KNIGHT[index];
            case 3 -> BISHOP[index];
            case 4 -> ROOK[index];
            case 5 -> QUEEN[index];
            case 6 -> KING[index];
            default -> 0;
        };
    }
}
