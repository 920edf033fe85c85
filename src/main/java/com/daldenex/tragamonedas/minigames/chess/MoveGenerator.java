/*
 * Generates chess moves and judges game state for a ChessBoard whose squares array holds 64 signed
 * piece bytes: positive for white, negative for black, 0 for empty, with row 0 on black's side.
 * generatePseudoLegalMoves sends each piece of the side to move to a per-type generator, and all
 * of them append to one shared list. generateLegalMoves then plays each move on a board copy and
 * keeps it only if isSquareAttacked finds the mover's king safe. getGameStatus builds on the legal
 * move list and the check test, then reads the halfmove clock and the material on the board. Every
 * method is static and keeps no state between calls.
 */
package com.daldenex.tragamonedas.minigames.chess;

import java.util.ArrayList;
import java.util.List;

public class MoveGenerator {

    /**
     * The end states that getGameStatus can return, plus IN_PROGRESS when none of them applies.
     */
    public enum GameStatus {
        IN_PROGRESS, CHECKMATE, STALEMATE, INSUFFICIENT_MATERIAL, FIFTY_MOVES_DRAW
    }

    // Offsets
    private static final int[] KNIGHT_OFFSETS = {-17, -15, -10, -6, 6, 10, 15, 17};
    /**
     * Square-index steps on the 8-column board: -8/+8 change the row and -1/+1 the column. A bare
     * offset can wrap across an edge, so every user checks the row and column distance after
     * stepping.
     */
    private static final int[] BISHOP_OFFSETS = {-9, -7, 7, 9};
    private static final int[] ROOK_OFFSETS = {-8, -1, 1, 8};
    private static final int[] KING_OFFSETS = {-9, -8, -7, -1, 1, 7, 8, 9};

    /**
     * Filters the pseudo-legal list by making each move on a copy, so the original board is never
     * changed. Castling through attacked squares is already excluded by the generator; this step
     * checks only the final position.
     */
    public static List<ChessMove> generateLegalMoves(ChessBoard board) {
        List<ChessMove> pseudolegal = generatePseudoLegalMoves(board);
        List<ChessMove> legal = new ArrayList<>();
        boolean white = board.whiteToMove;
        
        for (ChessMove move : pseudolegal) {
            ChessBoard copy = board.copy();
            copy.makeMove(move);
            // King must not be attacked after the move
            if (!isSquareAttacked(copy, copy.getKingSquare(white), !white)) {
                legal.add(move);
            }
        }
        return legal;
    }

    public static boolean isKingInCheck(ChessBoard board, boolean white) {
        int kingSq = board.getKingSquare(white);
        if (kingSq == -1) return false; // No king on the board
        return isSquareAttacked(board, kingSq, !white);
    }

    /**
     * Order matters: having no legal moves is checked first, so checkmate or stalemate wins over
     * the fifty-move and material draws when both apply.
     */
    public static GameStatus getGameStatus(ChessBoard board) {
        List<ChessMove> legalMoves = generateLegalMoves(board);
        if (legalMoves.isEmpty()) {
            if (isKingInCheck(board, board.whiteToMove)) {
                return GameStatus.CHECKMATE;
            } else {
                return GameStatus.STALEMATE;
            }
        }
        
        // The clock counts half-moves, so 100 equals fifty moves by each side.
        if (board.halfmoveClock >= 100) {
            return GameStatus.FIFTY_MOVES_DRAW;
        }

        if (isInsufficientMaterial(board)) {
            return GameStatus.INSUFFICIENT_MATERIAL;
        }

        return GameStatus.IN_PROGRESS;
    }

    /**
     * Any pawn, rook or queen ends the scan at once. Otherwise the position is drawn only when at
     * most one knight or bishop is left in total. For example, a king and bishop against a bare
     * king gives 1 and returns true, while two knights give 2 and return false.
     */
    public static boolean isInsufficientMaterial(ChessBoard board) {
        int whiteKnights = 0, whiteBishops = 0, blackKnights = 0, blackBishops = 0;
        int majorPiecesOrPawns = 0;

        for (byte p : board.squares) {
            if (p == 0) continue;
            int type = ChessPiece.getType(p);
            
            // Pawn, rook or queen
            if (type == 1 || type == 4 || type == 5) {
                return false; // Enough material
            }

            // Knight
            if (type == 2) {
                if (p > 0) whiteKnights++; else blackKnights++;
            }
            // Bishop
            if (type == 3) {
                if (p > 0) whiteBishops++; else blackBishops++;
            }
        }

        int whiteMinor = whiteKnights + whiteBishops;
        int blackMinor = blackKnights + blackBishops;
        
        if (whiteMinor + blackMinor <= 1) {
            return true; // Draw by insufficient material (King+Minor vs King, King vs King)
        }

        return false;
    }


    public static List<ChessMove> generatePseudoLegalMoves(ChessBoard board) {
        List<ChessMove> moves = new ArrayList<>();
        boolean white = board.whiteToMove;
        
        for (int sq = 0; sq < 64; sq++) {
            byte piece = board.squares[sq];
            // Skips empty squares and pieces of the side not to move, judged by the sign of the
            // byte.
            if (piece == 0 || (white ? piece < 0 : piece > 0)) continue;

            int type = ChessPiece.getType(piece);
            switch (type) {
                case 1: generatePawnMoves(board, sq, white, moves); break; // Pawn
                case 2: generateKnightMoves(board, sq, white, moves); break; // Knight
                case 3: generateSlidingMoves(board, sq, white, BISHOP_OFFSETS, moves); break; // Bishop
                case 4: generateSlidingMoves(board, sq, white, ROOK_OFFSETS, moves); break; // Rook
                case 5: // Queen
                    generateSlidingMoves(board, sq, white, BISHOP_OFFSETS, moves);
                    generateSlidingMoves(board, sq, white, ROOK_OFFSETS, moves);
                    break;
                case 6: generateKingMoves(board, sq, white, moves); break; // King
                default: break;
            }
        }
        return moves;
    }

    /**
     * Rows run downward from black's side, so white moves by -8 and starts on row 6. A pawn on row
     * 1 (white) or row 6 (black) is one step from the last row.
     */
    private static void generatePawnMoves(ChessBoard board, int sq, boolean white, List<ChessMove> moves) {
        int forward = white ? -8 : 8;
        int startRank = white ? 6 : 1;
        int promoRank = white ? 1 : 6;
        int r = sq / 8;
        int c = sq % 8;

        // One step forward
        int to = sq + forward;
        if (to >= 0 && to < 64 && board.squares[to] == 0) {
            // A pawn moving from the promotion row gets four moves instead of one, with promotion
            // codes 5, 4, 3 and 2, using the same type codes as the switch in
            // generatePseudoLegalMoves.
            if (r == promoRank) {
                // Promotion to queen, rook, bishop, knight
                moves.add(new ChessMove(sq, to, (byte) 5));
                moves.add(new ChessMove(sq, to, (byte) 4));
                moves.add(new ChessMove(sq, to, (byte) 3));
                moves.add(new ChessMove(sq, to, (byte) 2));
            } else {
                moves.add(new ChessMove(sq, to));
                // Two steps forward
                if (r == startRank) {
                    int doubleTo = sq + (forward * 2);
                    if (board.squares[doubleTo] == 0) {
                        moves.add(new ChessMove(sq, doubleTo, (byte) 0, false, false, true));
                    }
                }
            }
        }

        // Captures
        int[] capOffsets = white ? new int[]{-9, -7} : new int[]{7, 9};
        for (int off : capOffsets) {
            int capTo = sq + off;
            if (capTo < 0 || capTo >= 64) continue;
            int capC = capTo % 8;
            // For example, a white pawn on 48 (row 6, column 0) with offset -9 reaches 39 (row 4,
            // column 7). The column gap is 7, so the move is skipped.
            if (Math.abs(capC - c) != 1) continue; // Prevent wrapping around board edges

            byte target = board.squares[capTo];
            if (target != 0 && (white ? target < 0 : target > 0)) {
                if (r == promoRank) {
                    moves.add(new ChessMove(sq, capTo, (byte) 5));
                    moves.add(new ChessMove(sq, capTo, (byte) 4));
                    moves.add(new ChessMove(sq, capTo, (byte) 3));
                    moves.add(new ChessMove(sq, capTo, (byte) 2));
                } else {
                    moves.add(new ChessMove(sq, capTo));
                }
            } else if (capTo == board.enPassantTarget) {
                moves.add(new ChessMove(sq, capTo, (byte) 0, false, true, false));
            }
        }
    }

    private static void generateKnightMoves(ChessBoard board, int sq, boolean white, List<ChessMove> moves) {
        int r = sq / 8;
        int c = sq % 8;
        for (int off : KNIGHT_OFFSETS) {
            int to = sq + off;
            if (to < 0 || to >= 64) continue;
            int tr = to / 8;
            int tc = to % 8;
            // Check real 2D distance
            if (Math.abs(tr - r) * Math.abs(tc - c) != 2) continue;

            byte target = board.squares[to];
            if (target == 0 || (white ? target < 0 : target > 0)) {
                moves.add(new ChessMove(sq, to));
            }
        }
    }

    private static void generateSlidingMoves(ChessBoard board, int sq, boolean white, int[] offsets, List<ChessMove> moves) {
        int r = sq / 8;
        int c = sq % 8;
        for (int off : offsets) {
            int cur = sq;
            while (true) {
                int curR = cur / 8;
                int curC = cur % 8;
                cur += off;
                if (cur < 0 || cur >= 64) break;

                int nR = cur / 8;
                int nC = cur % 8;
                // Each single step on a ray may move at most one row and one column. From square 7
                // with offset +1 you reach 8, a column change of 7, so the ray stops.
                if (Math.abs(nR - curR) > 1 || Math.abs(nC - curC) > 1) break; // Wrapped around

                byte target = board.squares[cur];
                if (target == 0) {
                    moves.add(new ChessMove(sq, cur));
                } else {
                    if (white ? target < 0 : target > 0) {
                        moves.add(new ChessMove(sq, cur)); // Capture
                    }
                    break; // Blocked by piece
                }
            }
        }
    }

    private static void generateKingMoves(ChessBoard board, int sq, boolean white, List<ChessMove> moves) {
        int r = sq / 8;
        int c = sq % 8;
        for (int off : KING_OFFSETS) {
            int to = sq + off;
            if (to < 0 || to >= 64) continue;
            int tr = to / 8;
            int tc = to % 8;
            if (Math.abs(tr - r) > 1 || Math.abs(tc - c) > 1) continue;

            byte target = board.squares[to];
            if (target == 0 || (white ? target < 0 : target > 0)) {
                moves.add(new ChessMove(sq, to));
            }
        }

        // Castling
        if (white && sq == 60 && !isSquareAttacked(board, 60, false)) {
            // Kingside
            if ((board.castlingRights & 1) != 0 && board.squares[61] == 0 && board.squares[62] == 0) {
                if (!isSquareAttacked(board, 61, false) && !isSquareAttacked(board, 62, false)) {
                    moves.add(new ChessMove(60, 62, (byte) 0, true, false, false));
                }
            }
            // Queenside
            if ((board.castlingRights & 2) != 0 && board.squares[59] == 0 && board.squares[58] == 0 && board.squares[57] == 0) {
                if (!isSquareAttacked(board, 59, false) && !isSquareAttacked(board, 58, false)) {
                    moves.add(new ChessMove(60, 58, (byte) 0, true, false, false));
                }
            }
        } else if (!white && sq == 4 && !isSquareAttacked(board, 4, true)) {
            // Kingside
            if ((board.castlingRights & 4) != 0 && board.squares[5] == 0 && board.squares[6] == 0) {
                if (!isSquareAttacked(board, 5, true) && !isSquareAttacked(board, 6, true)) {
                    moves.add(new ChessMove(4, 6, (byte) 0, true, false, false));
                }
            }
            // Queenside
            if ((board.castlingRights & 8) != 0 && board.squares[3] == 0 && board.squares[2] == 0 && board.squares[1] == 0) {
                if (!isSquareAttacked(board, 3, true) && !isSquareAttacked(board, 2, true)) {
                    moves.add(new ChessMove(4, 2, (byte) 0, true, false, false));
                }
            }
        }
    }

    /**
     * Reverse lookup to see if `byWhite` attacks `sq`.
     */
    public static boolean isSquareAttacked(ChessBoard board, int sq, boolean byWhite) {
        // Also covers a missing king, which getKingSquare reports as -1.
        if (sq < 0 || sq >= 64) return false; // Safety check

        int r = sq / 8;
        int c = sq % 8;

        // Pawn attacks
        int[] pawnAttackOffsets = byWhite ? new int[]{7, 9} : new int[]{-9, -7};
        byte enemyPawn = byWhite ? (byte) 1 : (byte) -1;
        for (int off : pawnAttackOffsets) {
            int pSq = sq + off;
            if (pSq >= 0 && pSq < 64) {
                int pC = pSq % 8;
                if (Math.abs(pC - c) == 1) {
                    if (board.squares[pSq] == enemyPawn) return true;
                }
            }
        }

        // Knight attacks
        byte enemyKnight = byWhite ? (byte) 2 : (byte) -2;
        for (int off : KNIGHT_OFFSETS) {
            int nSq = sq + off;
            if (nSq >= 0 && nSq < 64) {
                int nR = nSq / 8;
                int nC = nSq % 8;
                if (Math.abs(nR - r) * Math.abs(nC - c) == 2) {
                    if (board.squares[nSq] == enemyKnight) return true;
                }
            }
        }

        // Bishop / Queen attacks
        byte enemyBishop = byWhite ? (byte) 3 : (byte) -3;
        byte enemyQueen = byWhite ? (byte) 5 : (byte) -5;
        for (int off : BISHOP_OFFSETS) {
            int cur = sq;
            while (true) {
                int curR = cur / 8;
                int curC = cur % 8;
                cur += off;
                if (cur < 0 || cur >= 64) break;
                int nR = cur / 8;
                int nC = cur % 8;
                if (Math.abs(nR - curR) > 1 || Math.abs(nC - curC) > 1) break;
                
                byte target = board.squares[cur];
                // The first occupied square on a ray decides: only an enemy bishop or queen there
                // attacks along the diagonal, and any other piece blocks the ray.
                if (target != 0) {
                    if (target == enemyBishop || target == enemyQueen) return true;
                    break; // Blocked by own piece or other enemy
                }
            }
        }

        // Rook / Queen attacks
        byte enemyRook = byWhite ? (byte) 4 : (byte) -4;
        for (int off : ROOK_OFFSETS) {
            int cur = sq;
            while (true) {
                int curR = cur / 8;
                int curC = cur % 8;
                cur += off;
                if (cur < 0 || cur >= 64) break;
                int nR = cur / 8;
                int nC = cur % 8;
                if (Math.abs(nR - curR) > 1 || Math.abs(nC - curC) > 1) break;

                byte target = board.squares[cur];
                if (target != 0) {
                    if (target == enemyRook || target == enemyQueen) return true;
                    break;
                }
            }
        }

        // King attacks
        byte enemyKing = byWhite ? (byte) 6 : (byte) -6;
        for (int off : KING_OFFSETS) {
            int kSq = sq + off;
            if (kSq >= 0 && kSq < 64) {
                int kR = kSq / 8;
                int kC = kSq % 8;
                // Allows any adjacent square and rejects steps that wrap to the far column.
                if (Math.abs(kR - r) <= 1 && Math.abs(kC - c) <= 1) {
                    if (board.squares[kSq] == enemyKing) return true;
                }
            }
        }

        return false;
    }
}
