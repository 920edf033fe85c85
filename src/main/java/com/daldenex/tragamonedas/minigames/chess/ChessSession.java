/*
 * Runs one chess game on a casino terminal block or, when the block entity is null, on a portable
 * terminal. It is a lobby state machine that takes setup and in-game requests through handleAction
 * and handleMove, checks moves against MoveGenerator's legal moves, runs both clocks and the bot,
 * and settles bets. tick is called repeatedly by its owner: it checks that both players are still
 * present, counts down the side to move and triggers bot moves. Changes pass through executeMove,
 * endGame or the action handlers, which mark the block entity dirty and call sync to push the full
 * state to clients. Credits are taken when a game is started or joined, and are paid out only in
 * endGame or when a waiting host resets.
 */
package com.daldenex.tragamonedas.minigames.chess;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketChessSync;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * All game state lives in public fields that sync reads directly and resetLobby restores;
 * resetLobby leaves isVsBot, botDifficulty, timeControlMinutes and both clocks untouched.
 */
public class ChessSession {
    /**
     * Fills the black seat in bot games; awardCredits, refundCreditsByUUID and endGame skip it, so
     * no credits ever move for the bot.
     */
    public static final UUID BOT_UUID = new UUID(0, 0);

    /**
     * Null for a portable session; every use of be is guarded, and isPlayerValid and sync switch
     * to portable behaviour when it is null.
     */
    private final CasinoTerminalBlockEntity be;
    private final Player portablePlayer;

    /**
     * Flow is CONFIG_LOBBY to IN_GAME for a bot game or to WAITING_OPPONENT for a hosted one, then
     * IN_GAME on join, GAME_OVER through endGame, and back to CONFIG_LOBBY through resetLobby.
     * sync sends the ordinal, so reordering the constants changes what clients receive.
     */
    public enum State {
        CONFIG_LOBBY,    // Game setup
        WAITING_OPPONENT,// Waiting for a player to join
        IN_GAME,         // Game is running
        GAME_OVER        // White or Black won/drew
    }

    public final ChessBoard board = new ChessBoard();
    public State state = State.CONFIG_LOBBY;

    public UUID whitePlayerUUID = null;
    public UUID blackPlayerUUID = null; // Can be BOT_UUID
    public String whitePlayerName = "White";
    public String blackPlayerName = "Black";

    public boolean isVsBot = true;
    /**
     * START_BOT rejects values outside 1 to 3.
     */
    public int botDifficulty = 2; // 1 Easy, 2 Medium, 3 Hard
    public int timeControlMinutes = 5;
    /**
     * Milliseconds, overwritten with timeCtrl * 60 * 1000 at each game start; the defaults match
     * the default 5 minutes.
     */
    public int whiteTimeMs = 300000;
    public int blackTimeMs = 300000;
    public double betAmount = 0.0;
    public String roomCode = ""; // Generated room code for hosted games

    /**
     * -1 means no move yet; executeMove sets both and sync sends them.
     */
    public int lastMoveFrom = -1;
    public int lastMoveTo = -1;

    /**
     * Cleared by every executed move; only the other seated player may accept it.
     */
    public UUID drawOfferedBy = null;
    public UUID winnerUUID = null;

    public String endReason = "";
    /**
     * Counts tick calls while the bot is to move; executeMove resets it, so every bot turn waits
     * the full delay.
     */
    private int botDelayTicks = 0;

    public ChessSession(CasinoTerminalBlockEntity be) {
        this(be, null);
    }

    public ChessSession(CasinoTerminalBlockEntity be, Player player) {
        this.be = be;
        this.portablePlayer = player;
    }

    /**
     * Nothing happens outside IN_GAME, so the clocks do not run while a host waits for an
     * opponent. Each call takes 50 ms off the side to move, so a 5-minute clock of 300000 ms lasts
     * 6000 calls.
     */
    public void tick(Level level) {
        if (level.f_46443_) return;

        if (state == State.IN_GAME) {
            // Validate players connectivity every tick
            boolean p1Valid = isPlayerValid(level, whitePlayerUUID);
            // A bot in the black seat counts as present without a lookup; a human seat must pass
            // isPlayerValid, and a failing side forfeits to the other before the clock is touched.
            boolean p2Valid = (isVsBot && BOT_UUID.equals(blackPlayerUUID)) || isPlayerValid(level, blackPlayerUUID);

            if (!p1Valid) {
                endGame(level, blackPlayerUUID, "White resigned/forfeited");
                return;
            }
            if (!p2Valid) {
                endGame(level, whitePlayerUUID, "Black resigned/forfeited");
                return;
            }

            // Decrement active clock
            if (board.whiteToMove) {
                // Clamped at zero so clients never receive a negative time, and the game ends on
                // the same call that reaches zero.
                whiteTimeMs = Math.max(0, whiteTimeMs - 50);
                if (whiteTimeMs <= 0) {
                    endGame(level, blackPlayerUUID, "White ran out of time");
                    return;
                }
            } else {
                blackTimeMs = Math.max(0, blackTimeMs - 50);
                if (blackTimeMs <= 0) {
                    endGame(level, whitePlayerUUID, "Black ran out of time");
                    return;
                }
            }

            // Handle Bot turn
            if (isVsBot && !board.whiteToMove && BOT_UUID.equals(blackPlayerUUID)) {
                botDelayTicks++;
                if (botDelayTicks >= 12) { // Delay of 0.6s before the bot moves
                    botDelayTicks = 0;
                    // A null result leaves the turn open with the counter at zero, so the next
                    // attempt comes after another 12 calls.
                    ChessMove botMove = ChessBotAI.getBestMove(board, botDifficulty);
                    if (botMove != null) {
                        executeMove(level, botMove);
                    }
                }
            }

            // Periodic sync every 10 ticks
            if (level.m_46467_() % 10 == 0) {
                sync(level);
            }
        }
    }

    /**
     * Requests outside IN_GAME, from the player whose turn it is not, or matching no legal move
     * are dropped without any reply.
     */
    public void handleMove(ServerPlayer sp, int from, int to, byte promo) {
        if (state != State.IN_GAME) return;
        UUID pUUID = sp.m_20148_();
        boolean isWhiteTurn = board.whiteToMove;
        if (isWhiteTurn && !pUUID.equals(whitePlayerUUID)) return;
        if (!isWhiteTurn && !pUUID.equals(blackPlayerUUID)) return;

        // Generate all legal moves and find the one matching choice
        List<ChessMove> legalMoves = MoveGenerator.generateLegalMoves(board);
        ChessMove match = null;
        // A non-promotion move with matching squares is taken at once; for promotions, promo picks
        // among the variants. Example: a pawn reaching the last rank with promo 0 takes the
        // variant whose promotionPiece is 5, while a promo that no legal move carries leaves match
        // null and the request is dropped.
        for (ChessMove m : legalMoves) {
            if (m.from == from && m.to == to) {
                if (m.promotionPiece == 0) { // promo piece not needed
                    match = m;
                    break;
                }
                if (promo == 0) {
                    // Default promotion choice is the queen
                    if (m.promotionPiece == 5) {
                        match = m;
                        break;
                    }
                } else {
                    if (m.promotionPiece == promo) {
                        match = m;
                        break;
                    }
                }
            }
        }

        if (match != null) {
            executeMove(sp.m_9236_(), match);
        }
    }

    /**
     * Applies the move without checks of its own; both callers pass a move taken from legal moves
     * or from the bot.
     */
    private void executeMove(Level level, ChessMove move) {
        board.makeMove(move);
        lastMoveFrom = move.from;
        lastMoveTo = move.to;
        // Any executed move withdraws a pending draw offer.
        drawOfferedBy = null;
        botDelayTicks = 0;

        // Assess check/stalemate/checkmate
        MoveGenerator.GameStatus status = MoveGenerator.getGameStatus(board);
        if (status == MoveGenerator.GameStatus.CHECKMATE) {
            UUID winner = board.whiteToMove ? blackPlayerUUID : whitePlayerUUID;
            String side = board.whiteToMove ? "Black" : "White";
            endGame(level, winner, "Checkmate! " + side + " wins!");
        } else if (status == MoveGenerator.GameStatus.STALEMATE) {
            endGame(level, null, "Draw by Stalemate (Ahogado)");
        } else if (status == MoveGenerator.GameStatus.INSUFFICIENT_MATERIAL) {
            endGame(level, null, "Draw by Insufficient Material");
        } else if (status == MoveGenerator.GameStatus.FIFTY_MOVES_DRAW) {
            endGame(level, null, "Draw by 50-Move Rule");
        } else {
            // Only the non-terminal branch syncs here, because endGame marks the block and syncs
            // itself.
            if (be != null) be.m_6596_();
            sync(level);
        }
    }

    /**
     * actionId selects the request; bet and timeCtrl are read only by the two start actions, and
     * diff only by START_BOT. Rejected requests return without changing state or credits.
     */
    public void handleAction(ServerPlayer sp, int actionId, double bet, int diff, int timeCtrl) {
        Level level = sp.m_9236_();
        UUID pUUID = sp.m_20148_();
        double credits = PlayerCredits.get(sp);

        switch (actionId) {
            case 0: { // START_BOT
                if (!canStartNewGame(pUUID) || !isValidSetup(bet, timeCtrl)) return;
                if (diff < 1 || diff > 3) return;
                // The stake is taken only after every check passes and before the session is set
                // up, so a rejected request costs nothing.
                if (bet > 0 && credits < bet) return; // Not enough credits
                if (bet > 0) {
                    deductCredits(sp, bet);
                }
                isVsBot = true;
                roomCode = "";
                botDifficulty = diff;
                timeControlMinutes = timeCtrl;
                betAmount = bet;
                whitePlayerUUID = pUUID;
                blackPlayerUUID = BOT_UUID;
                whitePlayerName = sp.m_7755_().getString();
                blackPlayerName = "MineBot (" + (diff == 1 ? "Easy" : (diff == 2 ? "Medium" : "Hard")) + ")";
                // Example: timeCtrl 5 gives 5 * 60 * 1000 = 300000 ms; isValidSetup has already
                // bounded timeCtrl so the product fits in an int.
                whiteTimeMs = timeCtrl * 60 * 1000;
                blackTimeMs = timeCtrl * 60 * 1000;
                board.resetToStartingPosition();
                lastMoveFrom = -1;
                lastMoveTo = -1;
                drawOfferedBy = null;
                winnerUUID = null;
                endReason = "";

                state = State.IN_GAME;
                if (be != null) be.m_6596_();
                sync(level);
                break;
            }
            case 1: { // ENTER_HOST
                if (!canStartNewGame(pUUID) || !isValidSetup(bet, timeCtrl)) return;
                if (bet > 0 && credits < bet) return;
                if (bet > 0) {
                    deductCredits(sp, bet);
                }
                isVsBot = false;
                // The code is "CH-" followed by a number from 1000 to 9999.
                roomCode = "CH-" + (1000 + new Random().nextInt(9000));
                timeControlMinutes = timeCtrl;
                betAmount = bet;
                whitePlayerUUID = pUUID;
                blackPlayerUUID = null;
                whitePlayerName = sp.m_7755_().getString();
                blackPlayerName = "Waiting...";
                whiteTimeMs = timeCtrl * 60 * 1000;
                blackTimeMs = timeCtrl * 60 * 1000;
                board.resetToStartingPosition();
                lastMoveFrom = -1;
                lastMoveTo = -1;
                drawOfferedBy = null;
                winnerUUID = null;
                endReason = "";

                // The host's stake is already taken, but the clocks stay frozen until a guest
                // joins because tick acts only in IN_GAME.
                state = State.WAITING_OPPONENT;
                if (be != null) be.m_6596_();
                sync(level);
                break;
            }
            case 2: { // JOIN_GUEST
                // Any player other than the host may join while waiting; the guest pays the stored
                // betAmount, not the bet argument.
                if (state != State.WAITING_OPPONENT) return;
                if (pUUID.equals(whitePlayerUUID)) return;
                if (betAmount > 0 && credits < betAmount) return;
                if (betAmount > 0) {
                    deductCredits(sp, betAmount);
                }
                blackPlayerUUID = pUUID;
                blackPlayerName = sp.m_7755_().getString();
                state = State.IN_GAME;
                if (be != null) be.m_6596_();
                sync(level);
                break;
            }
            case 3: { // RESIGN
                if (state != State.IN_GAME) return;
                if (pUUID.equals(whitePlayerUUID)) {
                    endGame(level, blackPlayerUUID, "White resigned");
                } else if (pUUID.equals(blackPlayerUUID)) {
                    endGame(level, whitePlayerUUID, "Black resigned");
                }
                break;
            }
            case 4: { // OFFER_DRAW
                if (state != State.IN_GAME) return;
                if (pUUID.equals(whitePlayerUUID) || pUUID.equals(blackPlayerUUID)) {
                    // A later offer replaces an earlier one, including one made by the other side.
                    drawOfferedBy = pUUID;
                    sync(level);
                }
                break;
            }
            case 5: { // ACCEPT_DRAW
                if (state != State.IN_GAME) return;
                if (drawOfferedBy != null && !drawOfferedBy.equals(pUUID) && (pUUID.equals(whitePlayerUUID) || pUUID.equals(blackPlayerUUID))) {
                    endGame(level, null, "Draw by Mutual Agreement");
                }
                break;
            }
            case 6: { // RESET_LOBBY
                // A host leaving before anyone joined gets the stake back here, since endGame
                // never runs for a game that did not start.
                if (state == State.WAITING_OPPONENT && pUUID.equals(whitePlayerUUID)) {
                    // Refund white player credits
                    if (betAmount > 0) {
                        refundCredits(sp, betAmount);
                    }
                    resetLobby();
                    if (be != null) be.m_6596_();
                    sync(level);
                } else if (state == State.IN_GAME) {
                    if (isVsBot) {
                        // Only White may reset a bot game. The game is settled as a loss to the bot
                        // before the lobby is cleared.
                        if (pUUID.equals(whitePlayerUUID)) {
                            // endGame runs first so the bot is recorded as winner and nothing is
                            // paid, then resetLobby overwrites the GAME_OVER result.
                            endGame(level, blackPlayerUUID, sp.m_7755_().getString() + " resigned/reset");
                            resetLobby();
                            if (be != null) be.m_6596_();
                            sync(level);
                        }
                    } else {
                        if (pUUID.equals(whitePlayerUUID) || pUUID.equals(blackPlayerUUID)) {
                            UUID other = pUUID.equals(whitePlayerUUID) ? blackPlayerUUID : whitePlayerUUID;
                            // The leaving player loses: endGame pays the opponent the pot after
                            // house edge before the lobby is cleared.
                            endGame(level, other, sp.m_7755_().getString() + " resigned/reset");
                            // Reset to lobby immediately
                            resetLobby();
                            if (be != null) be.m_6596_();
                            sync(level);
                        }
                    }
                } else if (state == State.GAME_OVER) {
                    resetLobby();
                    if (be != null) be.m_6596_();
                    sync(level);
                }
                break;
            }
        }
    }

    /**
     * A new game may start from the lobby or after a finished game; White may also restart a
     * running bot game, which replaces it without calling endGame.
     */
    private boolean canStartNewGame(UUID pUUID) {
        if (state == State.CONFIG_LOBBY || state == State.GAME_OVER) return true;
        return state == State.IN_GAME && isVsBot && pUUID.equals(whitePlayerUUID);
    }

    /**
     * Rejects NaN, infinite and negative bets. timeCtrl must lie between 1 and Integer.MAX_VALUE /
     * 60000 = 35791 minutes, so timeCtrl * 60 * 1000 cannot overflow an int.
     */
    private static boolean isValidSetup(double bet, int timeCtrl) {
        if (!Double.isFinite(bet) || bet < 0) return false;
        return timeCtrl > 0 && timeCtrl <= Integer.MAX_VALUE / (60 * 1000);
    }

    /**
     * Settles the bet for the finished game: a human winner gets both stakes after house edge, a
     * bot win pays nothing because the stake was taken at start, and a draw refunds each human
     * stake. Example: betAmount 10 sends a pot of 20 through applyHouseEdge. A player that
     * level.m_46003_ does not find receives nothing.
     */
    private void endGame(Level level, UUID winner, String reason) {
        state = State.GAME_OVER;
        winnerUUID = winner;
        endReason = reason;

        if (betAmount > 0) {
            if (winner != null && !BOT_UUID.equals(winner)) {
                double pot = betAmount * 2.0;
                // Uses the terminal's own house edge, and the level-wide GlobalCasinoData for
                // portable sessions.
                double payout = be != null ? be.applyHouseEdge(GameType.CHESS, pot) : GlobalCasinoData.get(level).applyHouseEdge(GameType.CHESS, pot);
                awardCredits(level, winner, payout);
            } else if (winner == null) {
                // Draw refund
                if (whitePlayerUUID != null) {
                    refundCreditsByUUID(level, whitePlayerUUID, betAmount);
                }
                if (blackPlayerUUID != null && !BOT_UUID.equals(blackPlayerUUID)) {
                    refundCreditsByUUID(level, blackPlayerUUID, betAmount);
                }
            }
        }
        if (be != null) be.m_6596_();
        sync(level);
    }

    public void resetLobby() {
        state = State.CONFIG_LOBBY;
        whitePlayerUUID = null;
        blackPlayerUUID = null;
        whitePlayerName = "White";
        blackPlayerName = "Black";
        board.resetToStartingPosition();
        lastMoveFrom = -1;
        lastMoveTo = -1;
        drawOfferedBy = null;
        winnerUUID = null;
        endReason = "";
        roomCode = "";
        betAmount = 0.0;
        botDelayTicks = 0;
    }

    /**
     * Clamps at zero so the balance never goes negative, then sends the new balance to that
     * player.
     */
    private void deductCredits(ServerPlayer sp, double amount) {
        double cur = PlayerCredits.get(sp);
        double next = Math.max(0.0, cur - amount);
        PlayerCredits.set(sp, next);
        ModNetwork.sendToPlayer(sp,
                new SyncCreditsPacket(next));
    }

    private void refundCredits(ServerPlayer sp, double amount) {
        double cur = PlayerCredits.get(sp);
        double next = cur + amount;
        PlayerCredits.set(sp, next);
        ModNetwork.sendToPlayer(sp,
                new SyncCreditsPacket(next));
    }

    /**
     * Null and the bot UUID are ignored, and the refund reaches only a player that level.m_46003_
     * finds.
     */
    private void refundCreditsByUUID(Level level, UUID uuid, double amount) {
        if (uuid == null || BOT_UUID.equals(uuid)) return;
        ServerPlayer sp = (ServerPlayer) level.m_46003_(uuid);
        if (sp != null) refundCredits(sp, amount);
    }

    private void awardCredits(Level level, UUID uuid, double amount) {
        if (uuid == null || BOT_UUID.equals(uuid)) return;
        ServerPlayer sp = (ServerPlayer) level.m_46003_(uuid);
        if (sp != null) {
            double cur = PlayerCredits.get(sp);
            double next = cur + amount;
            PlayerCredits.set(sp, next);
            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(next));
        }
    }

    /**
     * With a terminal block the player must be within reach of its position; in a portable session
     * sp.m_6084_() must hold and their open menu must still be a CasinoTerminalMenu. A player not
     * found in level is invalid, which tick treats as a forfeit.
     */
    private boolean isPlayerValid(Level level, UUID uuid) {
        if (uuid == null) return false;
        ServerPlayer sp = (ServerPlayer) level.m_46003_(uuid);
        if (sp == null) return false;
        if (be != null) {
            return CasinoTerminalMenu.isWithinReach(sp, be.m_58899_());
        } else {
            return sp.m_6084_() && sp.f_36096_ instanceof CasinoTerminalMenu;
        }
    }

    /**
     * Packs the whole session into one packet on every call; null UUIDs are sent as new UUID(0, 0)
     * and a null roomCode as an empty string.
     */
    public void sync(Level level) {
        boolean isCheck = MoveGenerator.isKingInCheck(board, board.whiteToMove);
        PacketChessSync pkt = new PacketChessSync(
                be != null ? be.m_58899_() : BlockPos.f_121853_,
                board.squares,
                board.whiteToMove,
                whiteTimeMs,
                blackTimeMs,
                lastMoveFrom,
                lastMoveTo,
                isCheck,
                state.ordinal(),
                whitePlayerUUID != null ? whitePlayerUUID : new UUID(0, 0),
                blackPlayerUUID != null ? blackPlayerUUID : new UUID(0, 0),
                whitePlayerName,
                blackPlayerName,
                betAmount,
                drawOfferedBy != null ? drawOfferedBy : new UUID(0, 0),
                winnerUUID != null ? winnerUUID : new UUID(0, 0),
                endReason,
                botDifficulty,
                timeControlMinutes,
                roomCode != null ? roomCode : ""
        );
        // Block sessions send to players tracking the chunk that holds the terminal. Portable
        // sessions walk the players from serverLevel.m_7654_().m_6846_().m_11314_() and send to
        // each one whose open CasinoTerminalMenu has no block position.
        if (be != null && level instanceof ServerLevel serverLevel) {
            ModNetwork.sendToTrackingChunk(
                    serverLevel.m_6325_(level.m_46745_(be.m_58899_()).m_7697_().f_45578_,
                            level.m_46745_(be.m_58899_()).m_7697_().f_45579_), pkt);
        } else if (level instanceof ServerLevel serverLevel) {
            // Portable chess: find all players with chess open and send
            for (ServerPlayer sp : serverLevel.m_7654_().m_6846_().m_11314_()) {
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    if (menu.getBlockPos() == null) { // BlockPos null means portable item
                        ModNetwork.sendToPlayer(sp, pkt);
                    }
                }
            }
        }
    }
}
