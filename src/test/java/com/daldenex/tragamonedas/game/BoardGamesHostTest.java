/*
 * Plays the page-two games — chess, Connect 4, pool and Arcane Duel — against bots and between
 * players named with the as command, on the terminal and on a BlockBoy. open() creates one shared
 * Host on first use. Then, for each player, it deposits 10 emeralds (100 credits), turns to page 2
 * and clicks the card, so several players share one world and one terminal. Moves are clicks at
 * coordinates computed from the screen origin. Results are read both from the show dump and from
 * the live screen's game logic objects. A paid win of a 2 × 50 pot ends at 100 - 50 + 96 = 146,
 * and a loss at 50.
 */
package com.daldenex.tragamonedas.game;

import static org.junit.jupiter.api.Assertions.*;

import com.daldenex.tragamonedas.client.gui.CasinoTerminalScreen;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.ServerboundPoolResetPacket;
import host.Host;
import com.daldenex.tragamonedas.minigames.pool.PoolBallData;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Chess, Connect 4, pool and Arcane Duel (page 2 of the cards) played through the example host on
 * the terminal at 0 64 0 and on a BlockBoy. Screen at leftPos 112, topPos 15; house edge 4%, so a
 * pot of 2 x 50 pays 96.
 */
class BoardGamesHostTest {
    private static final String CHESS = "250 90", POOL = "320 90", C4 = "250 120", ARCANE = "320 120";
    /**
     * Null until the first open(), which starts it; later calls reuse it so every player joins the
     * same world.
     */
    private Host h;

    /** Logs the player in (first time) with 100 credits and opens the given game card. */
    private String open(String player, boolean portable, String card) {
        if (h == null) { h = new Host(); h.start(); }
        return act("as " + player, "hold minebet:blockboy", "give minecraft:emerald 10", portable ? "useitem" : "use 0 64 0",
                "tick", "quickmove 29", "tick", "click 340 150", "tick", "click " + card, "tick 2");
    }

    private String act(String... cmds) {
        for (String c : cmds) h.exec(c);
        return h.exec("show");
    }

    private static CasinoTerminalScreen screen() { return (CasinoTerminalScreen) Minecraft.m_91087_().f_91080_; }
    /**
     * Reads the balance from the current screen's menu, so it belongs to whichever player last ran
     * as.
     */
    private static double credits() { return screen().m_6262_().getPlayerCredits(); }

    /** Clicks chess squares, "e2e4" from White's side, "B:e7e5" from Black's (flipped) board. */
    private String chess(int wait, String... moves) {
        String s = "";
        for (String m : moves) {
            // A B: prefix makes the move as Alex on the flipped board; any other move is made as
            // Steve.
            boolean black = m.startsWith("B:");
            if (black) m = m.substring(2);
            h.exec("as " + (black ? "Alex" : "Steve"));
            // Selects the origin square, then the target, then waits the given ticks for the
            // reply.
            s = act("click " + square(m.substring(0, 2), black), "tick", "click " + square(m.substring(2, 4), black), "tick " + wait);
        }
        return s;
    }

    private static String square(String sq, boolean flip) {
        // Files map to columns and ranks to rows counted from rank 8, so e2 gives col 4, row 6 and
        // the screen point 211 152.
        int col = sq.charAt(0) - 'a', row = '8' - sq.charAt(1);
        // Black sees the board turned around, so e2 for Black becomes col 3, row 1.
        if (flip) { col = 7 - col; row = 7 - row; }
        return (139 + 18 * col) + " " + (44 + 18 * row);
    }

    @Test
    void chessVsBotShowsMovesCastlesAndIsMatedAtEachLevel() {
        open("Steve", false, CHESS);
        // Picks the level at 140 68, starts the game and selects the e2 pawn.
        String s = act("click 140 68", "click 170 108", "tick 2", "click " + square("e2", false), "tick");
        // Squares are indexed from a8 row by row, so e3 is 44 and e4 is 36.
        assertEquals("[36, 44]", screen().chessLogic.activeLegalMoves.stream().map(m -> m.to).sorted().collect(Collectors.toList()).toString());
        s = chess(15, "e2e4");
        assertTrue(s.contains("MineBot (Ea") && s.contains("WHITE'S TURN"), s);
        // Indices below 16 are ranks 8 and 7, so the last move came from the bot's side.
        assertTrue(screen().chessLogic.lastMoveFrom < 16, "the bot replied");

        act("click 343 250", "tick", "click 180 68", "click 170 108", "tick 2"); // Medium
        // After kingside castling, g1 (62) must hold piece code 6 and f1 (61) piece code 4.
        chess(15, "e2e4", "g1f3", "f1c4", "e1g1");
        assertEquals(6, screen().chessLogic.clientBoard.squares[62]);
        assertEquals(4, screen().chessLogic.clientBoard.squares[61]);

        act("click 299 250", "tick", "click 170 108", "tick 2"); // Reset, then a fresh Medium game
        chess(15, "a2a3", "f2f4");
        // f4 is index 37; the -1 there is the black pawn that captured on it.
        assertEquals(-1, screen().chessLogic.clientBoard.squares[37], "e5xf4");
        s = chess(15, "g2g4");
        assertTrue(s.contains("GAME OVER") && s.contains("Checkmate!"), s);

        act("click 343 250", "tick", "click 216 68", "click 170 108", "tick 2"); // Hard
        s = chess(15, "a2a3", "f2f3", "g2g4");
        assertTrue(s.contains("MineBot (Ha") && s.contains("Checkmate!"), s);
    }

    @Test
    void aWatcherCannotResetAnotherPlayersBotGame() {
        open("Steve", false, CHESS);
        act("click 170 108", "tick 2");
        chess(15, "e2e4");
        open("Alex", false, CHESS);
        act("click 300 177", "tick", "click 299 250", "tick 2"); // Watch, then Reset
        act("as Steve", "tick 10");
        // clientState 2 means the game is still in play after the watcher's reset.
        assertEquals(2, screen().chessLogic.clientState, "Steve's game still runs");
        assertEquals(1, screen().chessLogic.clientBoard.squares[36], "e4");
    }

    @Test
    void chessClockRunsOutOnABlockBoy() {
        open("Steve", true, CHESS);
        // 134 86 chooses the clock and 170 108 starts. At 20 ticks per second, the 1199 ticks
        // leave White's minute at 00:00 without ending the game.
        String s = act("click 134 86", "click 170 108", "tick 1199");
        assertTrue(s.contains("00:00") && s.contains("01:00") && s.contains("WHITE'S TURN"), s);
        s = act("tick 2");
        assertTrue(s.contains("GAME OVER") && s.contains("White ran"), s);
    }

    @Test
    void chessPvpDrawPromotionResignAndCancel() {
        open("Steve", false, CHESS);
        act("click 300 108", "tick 2"); // room for 50, before Alex opens the game
        String s = open("Alex", false, CHESS);
        // Alex's lobby shows Steve's room and its 50 stake.
        assertTrue(s.contains("Unirse ($50)") && s.contains("Host: Steve"), s);
        act("click 300 177", "tick 2");
        // Black's move follows the prefix rule of chess(); d1h5 after f7f5 gives check.
        s = chess(2, "e2e4", "B:f7f5", "d1h5");
        assertTrue(s.contains("CHECK!"), s);
        act("as Alex", "click 200 250", "tick 2");
        s = act("as Steve", "click 250 250", "tick 2");
        assertTrue(s.contains("Draw by Mut"), s);
        // The draw returns both stakes, so Steve is back to 100.
        assertEquals(100, credits());

        act("click 343 250", "tick", "click 300 108", "tick 2", "as Alex", "click 343 250", "tick", "click 300 177", "tick 2");
        // White's a-pawn captures its way to b7 while Black's replies open the way to a8.
        chess(2, "a2a4", "B:b7b5", "a4b5", "B:a7a6", "b5a6", "B:c8b7", "a6b7", "B:b8c6");
        act("as Steve", "click " + square("b7", false), "tick");
        assertEquals(8, screen().chessLogic.activeLegalMoves.size(), "four pieces on b8 and on a8");
        // After the pawn goes to a8, the picker click at 215 96 chooses the bishop, piece code 3
        // at index 0.
        act("click " + square("a8", false), "tick", "click 215 96", "tick 2"); // bishop
        assertEquals(3, screen().chessLogic.clientBoard.squares[0]);
        s = act("as Alex", "click 156 250", "tick 2");
        assertTrue(s.contains("Black resig"), s);
        // Alex lost the 50 stake by resigning.
        assertEquals(50, credits());
        act("as Steve");
        // Steve: 100 - 50 + 96 = 146.
        assertEquals(146, credits());

        act("click 343 250", "tick", "click 300 108", "tick 2");
        // Opening a new room takes 50 again, 146 to 96, and the cancel below gives it back.
        assertEquals(96, credits());
        s = act("click 343 250", "tick", "click 270 177", "tick 2"); // back to the lobby, Cancel
        assertTrue(s.contains("No hay partidas activas"), s);
        assertEquals(146, credits());
    }

    /** Drops in the given columns, waiting for the bot after each. */
    private String drops(String cols) {
        // Column c sits at x = 161 + 26c; 30 ticks give the bot time to answer.
        for (char c : cols.toCharArray()) act("click " + (161 + 26 * (c - '0')) + " 115", "tick 30");
        return h.exec("show");
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void connect4VsBotWinAndDraw(boolean portable) {
        open("Steve", portable, C4);
        act("click 170 110", "tick 2");
        String s = drops("3");
        // Row 4 is one above the bottom row, so the bot's chip (2) landed on top of the player's
        // in column 3.
        assertEquals(2, screen().connect4Logic.board[4][3], "the bot answered on top");
        s = drops("3224555325600044461");
        assertTrue(s.contains("Steve won with 4-in-a-row!"), s);
        assertEquals(4, screen().connect4Logic.winningCoords.size());
        act("click 240 250", "tick", "click 170 110", "tick 2");
        s = drops("366336004231440155225");
        assertTrue(s.contains("It's a Draw! Board is full."), s);
    }

    @Test
    void connect4PvpTurnTimerResignPayoutAndCancel() {
        open("Steve", false, C4);
        act("click 300 118", "tick 2");
        open("Alex", false, C4);
        act("click 300 177", "tick 2", "as Steve");
        drops("0");
        // 300 ticks run out Alex's turn timer before the lobby button is clicked.
        String s = act("as Alex", "tick 300", "click 343 250", "tick");
        // Counts every occupied cell over the 7 columns of each row.
        long chips = java.util.Arrays.stream(screen().connect4Logic.board).mapToLong(r -> IntStream.range(0, 7).filter(c -> r[c] != 0).count()).sum();
        assertEquals(2, chips, "Alex's turn timed out into a random drop");
        assertTrue(s.contains("En Juego: Steve vs Alex") && s.contains("Bote: $100"), s);
        s = act("click 300 177", "tick", "click 150 250", "tick 2");
        assertTrue(s.contains("Alex resigned!"), s);
        assertEquals(50, credits());
        act("as Steve");
        assertEquals(146, credits());
        act("click 343 250", "tick", "click 300 118", "tick 2");
        assertEquals(96, credits());
        act("click 343 250", "tick", "click 270 177", "tick 2");
        assertEquals(146, credits());
    }

    @Test
    void connect4SoloOrNewRoomByAnotherPlayerLeavesThePaidMatch() {
        open("Steve", false, C4);
        act("click 300 118", "tick 2");
        open("Alex", false, C4);
        act("click 300 177", "tick 2");
        open("Bob", false, C4);
        // Bob's own room or solo game must not touch the running Steve-Alex match.
        act("click 170 110", "tick 2", "click 343 250", "tick", "click 300 118", "tick 2"); // PLAY SOLO, Lobby, CREATE
        act("as Alex", "click 150 250", "tick 2"); // resign
        act("as Steve");
        // Steve still receives the full 96 on top of 50.
        assertEquals(146, credits());
    }

    @Test
    void poolPracticeScratchAndEarlyEightBallLossVsHardBot() {
        open("Steve", false, POOL);
        act("click 150 77", "tick", "click 170 119", "tick 2");
        // The drag aims and shoots; 125 ticks let the balls come to rest before the message is
        // read.
        String s = act("click 136 63", "tick", "drag 200 117 225 148", "tick 125");
        assertTrue(s.contains("Scratch! Cue ball replaced at head spot."), s);

        act("click 240 244", "tick", "click 200 95", "tick", "click 170 119", "tick 2");
        s = act("click 262 100", "tick", "drag 200 117 112 135", "tick 125"); // full-power break
        assertTrue(s.contains("Legal pot! Shoot again.") && s.contains("Bot (Hard)"), s);
        s = act("click 300 143", "tick", "drag 250 100 274 62", "tick 125"); // straight at the 8
        assertTrue(s.contains("Player 1 loses! 8-Ball pocketed on foul/early."), s);
    }

    @Test
    void poolPvpFoulBallInHandTimeoutAndResignPayout() {
        open("Steve", false, POOL);
        act("click 300 119", "tick 2");
        open("Alex", false, POOL);
        act("click 300 177", "tick 2", "as Steve");
        String s = act("click 150 117", "tick", "drag 200 117 212 117", "tick 125"); // soft shot at the left rail
        assertTrue(s.contains("Foul: No ball contacted!"), s);
        h.exec("as Alex");
        PoolBallData cue = screen().poolLogic.balls.stream().filter(PoolBallData::isCue).findFirst().get();
        // Table coordinates become screen points by adding leftPos 112 and topPos 15.
        s = act("drag " + Math.round(112 + cue.x) + " " + Math.round(15 + cue.y) + " 160 140", "tick 2");
        cue = screen().poolLogic.balls.stream().filter(PoolBallData::isCue).findFirst().get();
        // Dropped at 160 140, the cue ball lands at 160 - 112 = 48 and 140 - 15 = 125 in table
        // units.
        assertTrue(s.contains("Aim on table") && cue.x == 48 && cue.y == 125, s); // placed by hand
        s = act("click 343 244", "tick");
        assertTrue(s.contains("Bote: $100"), s);
        // 600 ticks without a shot run out Alex's clock, and the turn and ball in hand pass to
        // player 1.
        s = act("click 300 177", "tick 600");
        assertTrue(s.contains("Foul: Shot timeout! Ball in hand.") && screen().poolLogic.activePlayer == 1, s);
        s = act("click 240 244", "tick 2");
        assertTrue(s.contains("Alex resigned!"), s);
        assertEquals(50, credits());
        act("as Steve");
        assertEquals(146, credits());
    }

    @Test
    void poolSoloOrNewRoomByAnotherPlayerLeavesThePaidMatch() {
        open("Steve", false, POOL);
        act("click 300 119", "tick 2");
        open("Alex", false, POOL);
        act("click 300 177", "tick 2");
        open("Bob", false, POOL);
        act("click 170 119", "tick 2", "click 343 244", "tick", "click 300 119", "tick 2"); // PLAY SOLO, Lobby, CREATE
        // Sent while Bob is the acting player, who is not part of the match.
        ModNetwork.sendToServer(new ServerboundPoolResetPacket(new BlockPos(0, 64, 0)));
        act("as Alex");
        assertEquals("PvP Match Started! Steve breaks.", screen().poolLogic.foulMessage, "nor does a reset by a player not in it");
        act("click 240 244", "tick 2"); // resign
        act("as Steve");
        assertEquals(146, credits());
    }

    @Test
    void arcaneTowerClimbsOrBustsAndLockedTiersStayShut() {
        open("Steve", true, ARCANE);
        // The 20 extra emeralds are deposited before the tower tier is chosen.
        String s = act("give minecraft:emerald 20", "quickmove 29", "tick", "click 180 130", "tick", "click 170 99", "tick");
        assertTrue(s.contains("BET TIER 1") && s.contains("[LOCKED]"), s);
        // Retries climbs, restarting after each bust, until a floor is cleared; the assertion caps
        // it at 60 tries.
        for (int tries = 0; !s.contains("NEXT FLOOR >"); tries++) {
            assertTrue(tries < 60, s);
            if (s.contains("START TOWER CLIMB")) s = act("click 240 245", "tick 2");
            s = act("click 170 80", "tick 2");
        }
        assertTrue(s.contains("CASHOUT ($ 13.5)"), s); // 10 x 1.35
        s = act("click 170 245", "tick 2");
        assertTrue(s.contains("FL.2: ILLUSIONIST GOBLIN"), s);
        double before = credits();
        while (s.contains("YOUR GRIMOIRE") && !s.contains("CASHOUT")) s = act("click 170 122", "tick 2");
        // Either the second floor is cleared and cashing out adds exactly 17.5, or the climb
        // busted and the balance is unchanged.
        if (s.contains("CASHOUT ($ 17.5)")) { // 10 x 1.75
            act("click 300 245", "tick 2");
            assertEquals(before + 17.5, credits(), 1e-9);
        } else {
            assertTrue(s.contains("START TOWER CLIMB"), s);
            assertEquals(before, credits());
        }
    }

    @Test
    void arcanePvpDuelPaysTheWinnerAndCancelRefunds() {
        open("Steve", false, ARCANE);
        String s = act("click 300 130", "tick", "click 240 245", "tick 2");
        assertTrue(s.contains("Waiting for an opponent"), s);
        open("Alex", false, ARCANE);
        s = act("click 300 130", "tick");
        assertTrue(s.contains("Host: Steve") && s.contains("$10"), s);
        // Alex joins the 10 room and locks in swords.
        s = act("click 300 80", "tick 2", "click 170 164", "tick 2"); // swords
        assertTrue(s.contains("VS STEVE") && s.contains("[LOCKED IN]"), s);
        s = act("as Steve");
        assertTrue(s.contains("[OPPONENT READY]"), s);
        act("click 170 80", "tick 2"); // golem crushes swords
        // Steve wins the 20 pot less 4%: 100 - 10 + 19.2 = 109.2, and Alex keeps 90.
        assertEquals(109.2, credits(), 1e-9);
        act("as Alex");
        assertEquals(90, credits());

        act("as Steve", "click 240 245", "tick 2");
        // A new room takes the 10 stake: 109.2 - 10 = 99.2.
        assertEquals(99.2, credits(), 1e-9);
        s = act("click 240 245", "tick 2");
        assertTrue(s.contains("No rooms open right now."), s);
        // The cancel closes the only room and returns the 10.
        assertEquals(109.2, credits(), 1e-9);
    }
}
