/*
 * Checks Connect4Logic on a 6-by-7 byte board in which 0 is empty and 1 and 2 are the players. The
 * tests cover dropping pieces, landing rows, win lines in every direction, full columns and a full
 * board, and how the bot picks a column. play drops pieces in the order given. Every bot call goes
 * through botMoveKeepingBoard, which also checks that the board passed in comes back unchanged.
 */
package com.daldenex.tragamonedas.minigames;

import com.daldenex.tragamonedas.minigames.connect4.Connect4Logic;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class Connect4LogicTest {

    /** Drops pieces in turn: "1:3" drops player 1 in column 3. */
    private static byte[][] play(String... drops) {
        byte[][] board = new byte[6][7];
        for (String d : drops) {
            // Player and column are read as the single digits before and after the colon.
            Connect4Logic.dropPiece(board, d.charAt(2) - '0', (byte) (d.charAt(0) - '0'));
        }
        return board;
    }

    private static int cellsOfLastWin(byte[][] board, int col, int piece) {
        int row = Connect4Logic.getLandingRow(board, col);
        // The landing row is found first, and dropPiece must return that same row.
        assertEquals(row, Connect4Logic.dropPiece(board, col, (byte) piece));
        List<int[]> cells = Connect4Logic.checkWin(board, row, col, (byte) piece);
        // Every reported cell must hold the winner's piece. The list size is the result, and 0
        // means no win.
        for (int[] c : cells) assertEquals(piece, board[c[0]][c[1]]);
        return cells.size();
    }

    @Test
    void winsAreFoundInAllFourDirections() {
        // Bottom row, columns 0 to 2, completed at column 3.
        assertEquals(4, cellsOfLastWin(play("1:0", "1:1", "1:2"), 3, 1));
        assertEquals(4, cellsOfLastWin(play("2:5", "2:5", "2:5"), 5, 2));
        // Player 1 sits one row higher in each column from 0 to 3, a rising diagonal.
        assertEquals(4, cellsOfLastWin(play("1:0", "2:1", "1:1", "2:2", "2:2", "1:2", "2:3", "2:3", "2:3"), 3, 1));
        // The mirror image from column 6 down to column 3, the other diagonal.
        assertEquals(4, cellsOfLastWin(play("1:6", "2:5", "1:5", "2:4", "2:4", "1:4", "2:3", "2:3", "2:3"), 3, 1));
        // Filling the gap at column 2 joins five pieces, and all five are reported, not just four.
        assertEquals(5, cellsOfLastWin(play("1:0", "1:1", "1:3", "1:4"), 2, 1));
        // Player 2's piece in column 2 breaks the line, so there is no win.
        assertEquals(0, cellsOfLastWin(play("1:0", "1:1", "2:2"), 3, 1));
    }

    @Test
    void fullColumnsAndBoardAreDetected() {
        byte[][] board = new byte[6][7];
        for (int col = 0; col < 7; col++) {
            // Fills each column to the top, and the board counts as full only after the last
            // column, 6, is filled.
            for (int i = 0; i < 6; i++) Connect4Logic.dropPiece(board, col, (byte) ((col / 2 + i) % 2 + 1));
            assertEquals(col == 6, Connect4Logic.isBoardFull(board));
        }
        // A drop into a full column gives -1, as does asking for a landing row in column 7, past
        // the edge.
        assertEquals(-1, Connect4Logic.dropPiece(board, 0, (byte) 1));
        assertEquals(-1, Connect4Logic.getLandingRow(board, 7));
    }

    @Test
    void botWinsAtOnceOrElseBlocksAndLeavesTheBoardAlone() {
        // Bot (2) can finish column 0 while player 1 threatens column 3: winning comes first.
        assertEquals(0, botMoveKeepingBoard(play("2:0", "1:1", "2:0", "1:2", "2:0", "1:4")));
        // Player 1 threatens the bottom row at column 3 and the bot has nothing to finish.
        assertEquals(3, botMoveKeepingBoard(play("1:0", "2:0", "1:1", "2:1", "1:2")));
    }

    @Test
    void botPlaysTheOnlyOpenColumnAndGivesUpOnAFullBoard() {
        byte[][] board = new byte[6][7];
        for (int col = 0; col < 7; col++) {
            for (int i = 0; i < 6; i++) Connect4Logic.dropPiece(board, col, (byte) ((col / 2 + i) % 2 + 1));
        }
        // Clears one cell of column 4 so that it is the only column still open.
        board[0][4] = 0;
        assertEquals(4, botMoveKeepingBoard(board));
        board[0][4] = 1;
        assertEquals(-1, botMoveKeepingBoard(board));
    }

    private static int botMoveKeepingBoard(byte[][] board) {
        byte[][] before = new byte[6][];
        // Each row is cloned so that any change made during the bot's search shows up in the
        // comparison.
        for (int r = 0; r < 6; r++) before[r] = board[r].clone();
        int col = Connect4Logic.calculateBestMove(board, (byte) 2);
        assertArrayEquals(before, board);
        return col;
    }
}
