/*
 * Checks the chess engine through ChessBoard, MoveGenerator and ChessBotAI: castling legality and
 * how a castle moves the rook, perft move counts, recognition of game endings, and the bot's
 * choices. Squares are numbered 0 to 63 from a8 row by row down to h1, so 60 is e1 and 4 is e8.
 * Pieces are signed bytes, positive for white, and 1 to 6 run from pawn to king, as the fen
 * helper's " pnbrqk" lookup shows. Test boards start either from the opening position with squares
 * cleared or from FEN text. perft copies the board before each move so the parent position stays
 * intact.
 */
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
        // Clears b8, c8, d8, f8 and g8, then b1, c1, d1, f1 and g1, which leaves kings and rooks
        // facing each other on open back ranks.
        for (int sq : new int[]{1, 2, 3, 5, 6, 57, 58, 59, 61, 62}) board.squares[sq] = 0;
        return board;
    }

    private static boolean canCastle(ChessBoard board, int to) {
        List<ChessMove> legal = MoveGenerator.generateLegalMoves(board);
        // Only moves flagged as castling count. The king's target square tells the side apart: 62
        // (g1) or 6 (g8) for kingside, 58 (c1) or 2 (c8) for queenside.
        return legal.stream().anyMatch(m -> m.isCastling && m.to == to);
    }

    @Test
    void castlingIsLegalWithAClearPath() {
        ChessBoard board = openBackRanks();
        assertTrue(canCastle(board, 62));
        assertTrue(canCastle(board, 58));
        // Only the side to move changes, so the same board is checked from black's side.
        board.whiteToMove = false;
        assertTrue(canCastle(board, 6));
        assertTrue(canCastle(board, 2));

        board.whiteToMove = true;
        board.makeMove(new ChessMove(60, 62, (byte) 0, true, false, false));
        // After kingside castling the king (6) stands on g1, the rook (4) on f1, and h1 (63) is
        // empty.
        assertEquals(6, board.squares[62]);
        assertEquals(4, board.squares[61]);
        assertEquals(0, board.squares[63]);
    }

    @Test
    void castlingIsIllegalThroughOrOutOfAttack() {
        ChessBoard board = openBackRanks();
        board.squares[53] = 0;   // open the f-file: f2
        board.squares[45] = -4;  // black rook on f3 watches f1
        // The king is not in check, but it would cross an attacked f1, so only the kingside castle
        // is lost.
        assertFalse(canCastle(board, 62));
        assertTrue(canCastle(board, 58));

        board.squares[45] = 0;
        board.squares[52] = 0;   // open the e-file: e2
        board.squares[44] = -4;  // black rook on e3 checks the king
        // A king in check may castle to neither side.
        assertFalse(canCastle(board, 62));
        assertFalse(canCastle(board, 58));
    }

    /** A board from the first four FEN fields. */
    private static ChessBoard fen(String fen) {
        // Only the first four space-separated fields are read, so move clocks keep whatever the
        // new board holds.
        String[] f = fen.split(" ");
        ChessBoard b = new ChessBoard();
        java.util.Arrays.fill(b.squares, (byte) 0);
        int sq = 0;
        // With the slashes removed, one pass runs from a8 to h1, and each digit skips that many
        // empty squares.
        for (char c : f[0].replace("/", "").toCharArray()) {
            if (Character.isDigit(c)) { sq += c - '0'; continue; }
            byte type = (byte) " pnbrqk".indexOf(Character.toLowerCase(c));
            b.squares[sq++] = Character.isUpperCase(c) ? type : (byte) -type;
        }
        b.whiteToMove = f[1].equals("w");
        b.castlingRights = 0;
        // Rights are bits 0 to 3 in the order K, Q, k, q.
        for (char c : f[2].toCharArray()) if ("KQkq".indexOf(c) >= 0) b.castlingRights |= (byte) (1 << "KQkq".indexOf(c));
        // For "e3" this gives ('8' - '3') * 8 + ('e' - 'a') = 5 * 8 + 4 = 44.
        b.enPassantTarget = f[3].equals("-") ? -1 : ('8' - f[3].charAt(1)) * 8 + f[3].charAt(0) - 'a';
        return b;
    }

    private static long perft(ChessBoard board, int depth) {
        // Depth zero counts the position itself as one leaf.
        if (depth == 0) return 1;
        long n = 0;
        for (ChessMove m : MoveGenerator.generateLegalMoves(board)) {
            // makeMove changes the board in place, so each move is played on a copy and the next
            // sibling starts from the same position.
            ChessBoard next = board.copy();
            next.makeMove(m);
            n += perft(next, depth - 1);
        }
        return n;
    }

    /** Published leaf counts of standard test positions: pins, checks, en passant, castling, promotion. */
    @Test
    void moveCountsMatchTheKnownPerftNumbers() {
        // Expected leaf counts for the opening position and three positions that exercise pins, en
        // passant, castling and promotion.
        assertEquals(8902, perft(new ChessBoard(), 3));
        assertEquals(2039, perft(fen("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -"), 2));
        assertEquals(2812, perft(fen("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - -"), 3));
        assertEquals(9467, perft(fen("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq -"), 3));
    }

    @Test
    void gameEndsAreRecognised() {
        ChessBoard fool = fen("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq -");
        // The fool's mate position: white is in check with no legal reply.
        assertEquals(MoveGenerator.GameStatus.CHECKMATE, MoveGenerator.getGameStatus(fool));
        // Black's king on h8 has no legal move and is not in check.
        assertEquals(MoveGenerator.GameStatus.STALEMATE, MoveGenerator.getGameStatus(fen("7k/5Q2/6K1/8/8/8/8/8 b - -")));
        // A lone knight can't force mate, so the game ends.
        assertEquals(MoveGenerator.GameStatus.INSUFFICIENT_MATERIAL, MoveGenerator.getGameStatus(fen("7k/8/6K1/8/8/8/8/2N5 b - -")));
        // A bishop and a knight together can still mate, so the game goes on.
        assertEquals(MoveGenerator.GameStatus.IN_PROGRESS, MoveGenerator.getGameStatus(fen("7k/8/6K1/8/8/8/8/1BN5 b - -")));
        ChessBoard slow = fen("7k/8/6K1/8/8/8/8/R7 b - -");
        // A clock of 100 half-moves ends the game even with a rook on the board.
        slow.halfmoveClock = 100;
        assertEquals(MoveGenerator.GameStatus.FIFTY_MOVES_DRAW, MoveGenerator.getGameStatus(slow));
    }

    @Test
    void botTakesAMateInOneAtEveryLevel() {
        ChessBoard board = fen("rnbqkbnr/pppp1ppp/8/4p3/6P1/5P2/PPPPP2P/RNBQKBNR b KQkq -");
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            // d8 (3) to h4 (39) mates at once, and every difficulty must find it.
            assertEquals(new ChessMove(3, 39), ChessBotAI.getBestMove(board, difficulty), "Qh4#");
        }
    }

    @Test
    void hardBotMatesAtOnceRatherThanLater() {
        ChessBoard board = fen("6k1/8/8/8/8/r7/1r6/7K b - -");
        // a3 (40) to a1 (56) mates at once, since the rook on b2 covers the second rank, and the
        // hardest level must take it.
        assertEquals(new ChessMove(40, 56), ChessBotAI.getBestMove(board, 3), "Ra1#");
    }

    @Test
    void botReturnsALegalMove() {
        for (ChessBoard board : new ChessBoard[]{new ChessBoard(), openBackRanks()}) {
            for (int difficulty = 1; difficulty <= 3; difficulty++) {
                ChessMove move = ChessBotAI.getBestMove(board, difficulty);
                // The bot's move must be one of the generated legal moves, checked on both test
                // boards at every difficulty.
                assertTrue(MoveGenerator.generateLegalMoves(board).contains(move));
            }
        }
    }
}
