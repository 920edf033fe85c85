package com.daldenex.tragamonedas.minigames;

import com.daldenex.tragamonedas.minigames.chess.ChessBoard;
import com.daldenex.tragamonedas.minigames.chess.ChessBotAI;
import com.daldenex.tragamonedas.minigames.chess.ChessMove;
import com.daldenex.tragamonedas.minigames.chess.MoveGenerator;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChessRulesTest {

    /** Starting position with every square between kings and rooks emptied. */
    private static ChessBoard openBackRanks() {
        ChessBoard board = new ChessBoard();
        for (int sq : new int[]{1, 2, 3, 5, 6, 57, 58, 59, 61, 62}) board.squares[sq] = 0;
        return board;
    }

    private static boolean canCastle(ChessBoard board, int to) {
        List<ChessMove> legal = MoveGenerator.generateLegalMoves(board);
        return legal.stream().anyMatch(m -> m.isCastling && m.to == to);
    }

    @Test
    void castlingIsLegalWithAClearPath() {
        ChessBoard board = openBackRanks();
        assertTrue(canCastle(board, 62));
        assertTrue(canCastle(board, 58));
        board.whiteToMove = false;
        assertTrue(canCastle(board, 6));
        assertTrue(canCastle(board, 2));

        board.whiteToMove = true;
        board.makeMove(new ChessMove(60, 62, (byte) 0, true, false, false));
        assertEquals(6, board.squares[62]);
        assertEquals(4, board.squares[61]);
        assertEquals(0, board.squares[63]);
    }

    @Test
    void castlingIsIllegalThroughOrOutOfAttack() {
        ChessBoard board = openBackRanks();
        board.squares[53] = 0;   // open the f-file: f2
        board.squares[45] = -4;  // black rook on f3 watches f1
        assertFalse(canCastle(board, 62));
        assertTrue(canCastle(board, 58));

        board.squares[45] = 0;
        board.squares[52] = 0;   // open the e-file: e2
        board.squares[44] = -4;  // black rook on e3 checks the king
        assertFalse(canCastle(board, 62));
        assertFalse(canCastle(board, 58));
    }

    @Test
    void botReturnsALegalMove() {
        for (ChessBoard board : new ChessBoard[]{new ChessBoard(), openBackRanks()}) {
            for (int difficulty = 1; difficulty <= 2; difficulty++) {
                ChessMove move = ChessBotAI.getBestMove(board, difficulty);
                assertTrue(MoveGenerator.generateLegalMoves(board).contains(move));
            }
        }
    }
}
