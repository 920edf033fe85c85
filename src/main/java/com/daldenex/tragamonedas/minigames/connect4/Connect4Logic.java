package com.daldenex.tragamonedas.minigames.connect4;

import java.util.ArrayList;
import java.util.List;

/**
 * Board rules and the bot for Connect 4. The board is byte[6][7] with row 0 at the top; a cell
 * holds 0 when empty, else the piece of player 1 or 2.
 */
public class Connect4Logic {

    private static final int ROWS = 6;
    private static final int COLS = 7;

    // Plies the bot looks ahead after its own move.
    private static final int SEARCH_DEPTH = 5;
    private static final int WIN_SCORE = 1000000;
    // Centre columns first, so alpha-beta cuts sooner and ties favour the centre.
    private static final int[] COLUMN_ORDER = {3, 2, 4, 1, 5, 0, 6};
    // Row and column steps of the four line directions: horizontal, vertical, two diagonals.
    private static final int[][] DIRECTIONS = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};

    /**
     * The row a piece dropped in col would land on, or -1 if the column is full or out of range.
     */
    public static int getLandingRow(byte[][] board, int col) {
        if (col < 0 || col >= COLS) return -1;
        for (int r = ROWS - 1; r >= 0; r--) {
            if (board[r][col] == 0) return r;
        }
        return -1;
    }

    /**
     * Places the piece in the lowest empty cell of col and returns its row, or -1 (board
     * untouched) if the column is full or out of range.
     */
    public static int dropPiece(byte[][] board, int col, byte piece) {
        int row = getLandingRow(board, col);
        if (row != -1) {
            board[row][col] = piece;
        }
        return row;
    }

    /**
     * The cells {row, col} of every line of four or more through the given cell, each cell once;
     * empty if that piece made no line. The list is mutable.
     */
    public static List<int[]> checkWin(byte[][] board, int row, int col, byte piece) {
        List<int[]> cells = new ArrayList<>();
        if (piece == 0 || board[row][col] != piece) return cells;
        for (int[] d : DIRECTIONS) {
            List<int[]> line = new ArrayList<>();
            // Walk back to the start of the run, then collect it forwards.
            int r = row, c = col;
            while (inside(r - d[0], c - d[1]) && board[r - d[0]][c - d[1]] == piece) {
                r -= d[0];
                c -= d[1];
            }
            while (inside(r, c) && board[r][c] == piece) {
                line.add(new int[]{r, c});
                r += d[0];
                c += d[1];
            }
            if (line.size() >= 4) {
                // The dropped cell lies on every line, so only the first line adds it.
                boolean first = cells.isEmpty();
                for (int[] cell : line) {
                    if (first || cell[0] != row || cell[1] != col) cells.add(cell);
                }
            }
        }
        return cells;
    }

    /** True when every column is full, which only the top row needs to show. */
    public static boolean isBoardFull(byte[][] board) {
        for (int c = 0; c < COLS; c++) {
            if (board[0][c] == 0) return false;
        }
        return true;
    }

    /**
     * Picks a column for aiPiece: a winning drop if there is one, else a drop that blocks the
     * opponent's immediate win, else the best by alpha-beta search with a line-count heuristic.
     * Works on a copy, so the given board is unchanged. Returns -1 only when the board is full.
     */
    public static int calculateBestMove(byte[][] board, byte aiPiece) {
        byte opponent = aiPiece == 1 ? (byte) 2 : (byte) 1;
        byte[][] work = new byte[ROWS][];
        for (int r = 0; r < ROWS; r++) work[r] = board[r].clone();

        int winning = findWinningColumn(work, aiPiece);
        if (winning != -1) return winning;
        int block = findWinningColumn(work, opponent);
        if (block != -1) return block;

        int bestCol = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int col : COLUMN_ORDER) {
            int row = dropPiece(work, col, aiPiece);
            if (row == -1) continue;
            // The best score so far is the lower bound: a column that cannot beat it is cut early.
            int alpha = bestCol == -1 ? Integer.MIN_VALUE + 1 : bestScore;
            int score = minimax(work, row, col, SEARCH_DEPTH, alpha, Integer.MAX_VALUE, false, aiPiece, opponent);
            work[row][col] = 0;
            if (bestCol == -1 || score > bestScore) {
                bestScore = score;
                bestCol = col;
            }
        }
        return bestCol;
    }

    /** A column where piece wins at once, or -1. The board is restored before returning. */
    private static int findWinningColumn(byte[][] board, byte piece) {
        for (int col : COLUMN_ORDER) {
            int row = dropPiece(board, col, piece);
            if (row == -1) continue;
            boolean wins = !checkWin(board, row, col, piece).isEmpty();
            board[row][col] = 0;
            if (wins) return col;
        }
        return -1;
    }

    /**
     * Scores the position after the last drop at (lastRow, lastCol), from the AI's side. Quicker
     * wins score higher and quicker losses lower, via the remaining depth.
     */
    private static int minimax(byte[][] board, int lastRow, int lastCol, int depth, int alpha, int beta,
                               boolean aiToMove, byte aiPiece, byte opponent) {
        byte lastPiece = board[lastRow][lastCol];
        if (!checkWin(board, lastRow, lastCol, lastPiece).isEmpty()) {
            return lastPiece == aiPiece ? WIN_SCORE + depth : -WIN_SCORE - depth;
        }
        if (isBoardFull(board)) return 0;
        if (depth == 0) return scorePosition(board, aiPiece, opponent);

        byte mover = aiToMove ? aiPiece : opponent;
        int best = aiToMove ? Integer.MIN_VALUE + 1 : Integer.MAX_VALUE;
        for (int col : COLUMN_ORDER) {
            int row = dropPiece(board, col, mover);
            if (row == -1) continue;
            int score = minimax(board, row, col, depth - 1, alpha, beta, !aiToMove, aiPiece, opponent);
            board[row][col] = 0;
            if (aiToMove) {
                best = Math.max(best, score);
                alpha = Math.max(alpha, score);
            } else {
                best = Math.min(best, score);
                beta = Math.min(beta, score);
            }
            if (beta <= alpha) break;
        }
        return best;
    }

    /** Static score: centre pieces and every open window of four, weighted by how full it is. */
    private static int scorePosition(byte[][] board, byte aiPiece, byte opponent) {
        int score = 0;
        for (int r = 0; r < ROWS; r++) {
            if (board[r][COLS / 2] == aiPiece) score += 3;
            else if (board[r][COLS / 2] == opponent) score -= 3;
        }
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                for (int[] d : DIRECTIONS) {
                    int endR = r + 3 * d[0], endC = c + 3 * d[1];
                    if (!inside(endR, endC)) continue;
                    int mine = 0, theirs = 0;
                    for (int i = 0; i < 4; i++) {
                        byte cell = board[r + i * d[0]][c + i * d[1]];
                        if (cell == aiPiece) mine++;
                        else if (cell == opponent) theirs++;
                    }
                    score += scoreWindow(mine, theirs);
                }
            }
        }
        return score;
    }

    private static int scoreWindow(int mine, int theirs) {
        // A window holding both colours can never become a line.
        if (mine > 0 && theirs > 0) return 0;
        if (mine == 3) return 50;
        if (mine == 2) return 10;
        if (theirs == 3) return -80;
        if (theirs == 2) return -10;
        return 0;
    }

    private static boolean inside(int r, int c) {
        return r >= 0 && r < ROWS && c >= 0 && c < COLS;
    }
}
