package com.daldenex.tragamonedas.minigames.chess;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Multi-level chess AI using minimax with alpha-beta pruning.
 * 
 * Difficulty levels:
 *   1 = Easy   (search depth 2, picks randomly among equally scored best moves)
 *   2 = Medium (search depth 3)
 *   3 = Hard   (search depth 4)
 */
public class ChessBotAI {

    private static final Random random = new Random();

    /**
     * Find the best move for the given position and difficulty.
     * @param board the current board state
     * @param difficulty 1=easy, 2=medium, 3=hard
     * @return the best move, or null if no legal moves exist
     */
    public static ChessMove getBestMove(ChessBoard board, int difficulty) {
        // The only null return is when no legal move exists.
        List<ChessMove> legalMoves = MoveGenerator.generateLegalMoves(board);
        if (legalMoves.isEmpty()) return null;

        int depth;
        switch (difficulty) {
            case 1: depth = 2; break;
            case 2: depth = 3; break;
            case 3: depth = 4; break;
            // An unknown difficulty searches like Easy.
            default: depth = 2; break;
        }

        boolean isWhite = board.whiteToMove;
        // Starting from the first move means a move is always returned, even if no score beats
        // bestScore.
        ChessMove bestMove = legalMoves.get(0);
        int bestScore = isWhite ? -1000000 : 1000000;

        // Sort moves for better alpha-beta pruning
        sortMoves(board, legalMoves);

        // Track top moves for easy mode randomness
        List<ChessMove> topMoves = new ArrayList<>();

        for (ChessMove move : legalMoves) {
            ChessBoard copy = board.copy();
            copy.makeMove(move);

            // Making the move here uses one ply, so the search below gets depth - 1.
            int score = alphaBeta(copy, depth - 1, 
                -1000000, 1000000, 
                !isWhite, difficulty == 3);

            if (isWhite) {
                if (score > bestScore) {
                    bestScore = score;
                    bestMove = move;
                    topMoves.clear();
                    topMoves.add(move);
                } else if (score == bestScore) {
                    topMoves.add(move);
                }
            } else {
                if (score < bestScore) {
                    bestScore = score;
                    bestMove = move;
                    topMoves.clear();
                    topMoves.add(move);
                } else if (score == bestScore) {
                    topMoves.add(move);
                }
            }
        }

        // Easy mode: pick randomly among the moves tied for the best score
        if (difficulty == 1 && !topMoves.isEmpty()) {
            return topMoves.get(random.nextInt(topMoves.size()));
        }

        return bestMove;
    }

    // ── Minimax with Alpha-Beta Pruning ────────────────────────────────────
    private static int alphaBeta(ChessBoard board, int depth, int alpha, int beta, 
                                  boolean isMaximizing, boolean quiescence) {
        // Terminal / leaf node
        if (depth == 0) {
            // A leaf is scored statically before moves are generated, so a mate or stalemate at
            // depth 0 is not detected.
            return board.evaluatePosition();
        }

        List<ChessMove> legalMoves = MoveGenerator.generateLegalMoves(board);

        // Checkmate or stalemate
        if (legalMoves.isEmpty()) {
            // The side to move has no moves; if its king is in check it is mated, and it is the
            // maximizer exactly when isMaximizing is true.
            if (MoveGenerator.isKingInCheck(board, board.whiteToMove)) {
                // Checkmate — losing side
                return isMaximizing ? -200000 - depth : 200000 + depth;
            }
            return 0; // Stalemate
        }

        sortMoves(board, legalMoves);

        if (isMaximizing) {
            int maxEval = -1000000;
            for (ChessMove move : legalMoves) {
                ChessBoard copy = board.copy();
                copy.makeMove(move);
                int eval = alphaBeta(copy, depth - 1, alpha, beta, false, quiescence);
                maxEval = Math.max(maxEval, eval);
                alpha = Math.max(alpha, eval);
                // After a cutoff the result is only a bound, not an exact score.
                if (beta <= alpha) break; // Beta cutoff
            }
            return maxEval;
        } else {
            int minEval = 1000000;
            for (ChessMove move : legalMoves) {
                ChessBoard copy = board.copy();
                copy.makeMove(move);
                int eval = alphaBeta(copy, depth - 1, alpha, beta, true, quiescence);
                minEval = Math.min(minEval, eval);
                beta = Math.min(beta, eval);
                if (beta <= alpha) break; // Alpha cutoff
            }
            return minEval;
        }
    }

    // ── Move Ordering: MVV-LVA (Most Valuable Victim - Least Valuable Attacker) ──
    private static void sortMoves(ChessBoard board, List<ChessMove> moves) {
        moves.sort((m1, m2) -> {
            int v1 = getMoveScore(board, m1);
            int v2 = getMoveScore(board, m2);
            return Integer.compare(v2, v1); // Descending
        });
    }

    private static int getMoveScore(ChessBoard board, ChessMove move) {
        // The squares are read from the position before the move, so `target` is the victim.
        byte target = board.squares[move.to];
        byte source = board.squares[move.from];

        // A capturing promotion is scored by the capture formula, because captures are checked
        // first.
        if (target != 0) {
            // Captures: MVV-LVA (big victim - small attacker first)
            return 10 * ChessPiece.getValue(target) - ChessPiece.getValue(source);
        }
        // Promotions
        if (move.promotionPiece != 0) return 900;
        // Quiet moves: no preference
        return 0;
    }
}
