package com.daldenex.tragamonedas.minigames.chess;

import java.util.Arrays;

/**
 * Represents the 8x8 chess board state.
 * index = row * 8 + col, row 0 = rank 8 (black's back rank), row 7 = rank 1 (white's back rank).
 * Col 0 = file a, col 7 = file h.
 *
 * White pieces are positive, Black pieces are negative, an empty square is 0.
 * Piece codes: 1 = pawn, 2 = knight, 3 = bishop, 4 = rook, 5 = queen, 6 = king.
 */
public class ChessBoard {

    // 64 squares, index = row * 8 + col
    public final byte[] squares = new byte[64];

    // Game state
    public boolean whiteToMove = true;
    /**
     * The square a pawn skipped on its last double push (the square behind it), or -1. makeMove
     * clears it on every other move, so it is valid for one reply only.
     */
    public int enPassantTarget = -1;  // square index for en passant, or -1
    /**
     * A right is only ever cleared, by makeMove or reset, never set again.
     */
    public byte castlingRights = 15;  // bit 0=WK, 1=WQ, 2=BK, 3=BQ (15 = all rights)
    public int halfmoveClock = 0;
    public int fullmoveNumber = 1;

    /**
     * copy() also runs this constructor, so copy() must overwrite every field afterwards or that
     * field falls back to the starting position.
     */
    public ChessBoard() {
        resetToStartingPosition();
    }

    public void resetToStartingPosition() {
        Arrays.fill(squares, (byte) 0);

        // Black pieces — row 0 (rank 8)
        squares[0] = -4; // rook
        squares[1] = -2; // knight
        squares[2] = -3; // bishop
        squares[3] = -5; // queen
        squares[4] = -6; // king
        squares[5] = -3; // bishop
        squares[6] = -2; // knight
        squares[7] = -4; // rook
        // Black pawns — row 1 (rank 7)
        for (int i = 8; i < 16; i++) squares[i] = -1;

        // White pawns — row 6 (rank 2)
        for (int i = 48; i < 56; i++) squares[i] = 1;
        // White pieces — row 7 (rank 1)
        squares[56] = 4; // rook
        squares[57] = 2; // knight
        squares[58] = 3; // bishop
        squares[59] = 5; // queen
        squares[60] = 6; // king
        squares[61] = 3; // bishop
        squares[62] = 2; // knight
        squares[63] = 4; // rook

        whiteToMove = true;
        enPassantTarget = -1;
        castlingRights = 15;
        halfmoveClock = 0;
        fullmoveNumber = 1;
    }

    /** Deep-copy this board for lookahead. */
    public ChessBoard copy() {
        // A fresh array is filled below, so the copy shares no squares with this board.
        ChessBoard copy = new ChessBoard();
        System.arraycopy(this.squares, 0, copy.squares, 0, 64);
        copy.whiteToMove = this.whiteToMove;
        copy.enPassantTarget = this.enPassantTarget;
        copy.castlingRights = this.castlingRights;
        copy.halfmoveClock = this.halfmoveClock;
        copy.fullmoveNumber = this.fullmoveNumber;
        return copy;
    }

    /** Make a move on this board (mutates state). Does NOT enforce legality. */
    public void makeMove(ChessMove move) {
        // Both squares are read before anything moves. In an en passant capture the target square
        // is empty, but the pawn test still resets the clock.
        byte piece = squares[move.from];
        byte captured = squares[move.to];

        // Update halfmove clock
        if (ChessPiece.getType(piece) == 1 || captured != 0) {
            halfmoveClock = 0;
        } else {
            halfmoveClock++;
        }

        // Handle en passant capture
        if (move.isEnPassant) {
            // The captured pawn sits one row behind the target, as seen by the mover. White moves
            // toward row 0, so for White it is +8. Example: d5xe6 goes to 20 and removes the pawn
            // on 28 (e5).
            int capturedPawnSq = whiteToMove ? (move.to + 8) : (move.to - 8);
            squares[capturedPawnSq] = 0;
        }

        // Handle castling — move the rook
        if (move.isCastling) {
            // Only the rook is moved here; the king moves in the general step below.
            if (move.to == 62) { // White kingside
                squares[61] = squares[63];
                squares[63] = 0;
            } else if (move.to == 58) { // White queenside
                squares[59] = squares[56];
                squares[56] = 0;
            } else if (move.to == 6) { // Black kingside
                squares[5] = squares[7];
                squares[7] = 0;
            } else if (move.to == 2) { // Black queenside
                squares[3] = squares[0];
                squares[0] = 0;
            }
        }

        // Update castling rights
        if (move.from == 60) castlingRights &= ~0b0011; // White king moved
        if (move.from == 4)  castlingRights &= ~0b1100; // Black king moved
        // Testing `to` as well clears a right when a rook is captured on its home square.
        if (move.from == 63 || move.to == 63) castlingRights &= ~0b0001; // WK rook
        if (move.from == 56 || move.to == 56) castlingRights &= ~0b0010; // WQ rook
        if (move.from == 7  || move.to == 7)  castlingRights &= ~0b0100; // BK rook
        if (move.from == 0  || move.to == 0)  castlingRights &= ~0b1000; // BQ rook

        // Move the piece
        squares[move.from] = 0;
        if (move.promotionPiece != 0) {
            // The promotion piece is stored unsigned and takes its sign from whiteToMove, which
            // must not be flipped before this line.
            squares[move.to] = whiteToMove ? move.promotionPiece : (byte) -move.promotionPiece;
        } else {
            squares[move.to] = piece;
        }

        // Set en passant target
        if (move.isDoublePawnPush) {
            // Example: White e2 (52) to e4 (36) sets the target to 44 (e3).
            enPassantTarget = whiteToMove ? (move.from - 8) : (move.from + 8);
        } else {
            enPassantTarget = -1;
        }

        // The number goes up only after Black's move, so one full move is two calls.
        if (!whiteToMove) fullmoveNumber++;
        whiteToMove = !whiteToMove;
    }

    /** Get the king square for the given color, or -1 if that king is not on the board. */
    public int getKingSquare(boolean white) {
        byte targetKing = white ? (byte) 6 : (byte) -6;
        for (int i = 0; i < 64; i++) {
            // Returns the first match, scanning from a8.
            if (squares[i] == targetKing) return i;
        }
        return -1;
    }

    /** Evaluate the board from White's perspective. Positive = White advantage. */
    public int evaluatePosition() {
        int score = 0;
        for (int i = 0; i < 64; i++) {
            byte p = squares[i];
            if (p == 0) continue;
            int material = ChessPiece.getValue(p);
            int bonus = PieceSquareTables.getPositionalBonus(p, i);
            int total = material + bonus;
            // Material and positional bonus are added for White pieces and subtracted for Black
            // pieces.
            score += (p > 0) ? total : -total;
        }
        return score;
    }
}
