/*
 * Immutable move record: squares are board indices (row * 8 + col), and the flags tell
 * ChessBoard.makeMove which extra side effects to apply. Equality and hashing use only from, to
 * and promotionPiece, so the flags never distinguish two moves.
 */
package com.daldenex.tragamonedas.minigames.chess;

/**
 * Represents a chess move from one square to another.
 */
public class ChessMove {
    public final int from;
    public final int to;
    /**
     * Stored as an unsigned piece type; makeMove negates it when Black promotes.
     */
    public final byte promotionPiece; // 0 if no promotion
    public final boolean isCastling;
    public final boolean isEnPassant;
    /**
     * When set, makeMove records the skipped square as the en passant target.
     */
    public final boolean isDoublePawnPush;

    public ChessMove(int from, int to) {
        this(from, to, (byte) 0, false, false, false);
    }

    public ChessMove(int from, int to, byte promotionPiece) {
        this(from, to, promotionPiece, false, false, false);
    }

    public ChessMove(int from, int to, byte promotionPiece, boolean isCastling, 
                     boolean isEnPassant, boolean isDoublePawnPush) {
        this.from = from;
        this.to = to;
        this.promotionPiece = promotionPiece;
        this.isCastling = isCastling;
        this.isEnPassant = isEnPassant;
        this.isDoublePawnPush = isDoublePawnPush;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ChessMove o)) return false;
        return this.from == o.from && this.to == o.to && this.promotionPiece == o.promotionPiece;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, e.g. 12 to 4 promoting to queen (5) gives
        // 12000 + 40 + 5 = 12045.
        return from * 1000 + to * 10 + promotionPiece;
    }
}
