/*
 * Runs one Connect Four match on the server, either against a bot or between two players who stake
 * credits, and pushes the match state to clients. Client requests arrive through handleAction,
 * which creates, joins, cancels or resets a room, or routes a chosen column to executeDrop;
 * serverTick plays the bot's delayed move or the PvP timer's forced move through the same
 * executeDrop. executeDrop places a piece and then either calls endGame, which settles the pot, or
 * passes the turn. Credits are deducted when a room is created or joined, and are returned or paid
 * out in handleAction and endGame. Most changes end with syncAll, which flattens the state into
 * one packet for the watching clients.
 */
package com.daldenex.tragamonedas.minigames.connect4;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ClientboundConnect4SyncPacket;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.ServerboundConnect4ActionPacket;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * One session is tied either to a terminal block entity or to a player holding a portable
 * terminal; the other reference is null, and that choice decides where getLevel and syncAll look
 * for the level and the recipients.
 */
public class Connect4Session {
    public enum GameMode {
        VS_AI,
        PVP
    }

    /**
     * IDLE means no match is set up, and WAITING_PVP means a paid room has no opponent yet. Only
     * PLAYING accepts drops and advances timers. ANIMATING_DROP is never assigned in this class.
     */
    public enum GameState {
        IDLE,
        WAITING_PVP,
        PLAYING,
        ANIMATING_DROP,
        GAME_OVER
    }

    /**
     * Null for portable sessions built with the two-argument constructor, which is why later code
     * checks it before use.
     */
    private final CasinoTerminalBlockEntity blockEntity;
    private final Player portablePlayer;

    /**
     * Indexed as board[row][column]: 6 rows by 7 columns, with 0 meaning an empty cell and 1 or 2
     * meaning that player's piece.
     */
    public byte[][] board = new byte[6][7];
    public GameMode gameMode = GameMode.VS_AI;
    public GameState state = GameState.IDLE;
    /**
     * Either 1 (Red, player 1) or 2 (Yellow, player 2 or the bot), and it is also the piece value
     * that executeDrop writes.
     */
    public int activePlayer = 1;

    public UUID player1UUID = null;
    public String player1Name = "";
    public UUID player2UUID = null;
    public String player2Name = "";
    /**
     * betAmount is each player's stake. pot holds the credits already taken, so it equals one
     * stake while waiting and two once a second player joins.
     */
    public double betAmount = 0.0;
    public double pot = 0.0;
    /**
     * Turn countdown in server ticks; at the usual 20 ticks per second, 300 gives 15 seconds per
     * PvP move.
     */
    public int timerTicks = 300;

    /**
     * The -1 row and column and the 0 player mean that no piece has been dropped since the last
     * reset.
     */
    public int lastDropCol = -1;
    public int lastDropRow = -1;
    public int lastDropPlayer = 0;
    /**
     * 0 while a game is undecided, 1 or 2 for the winner, and 3 for a draw, which endGame uses to
     * refund both players.
     */
    public int winnerPlayer = 0;
    public List<int[]> winningCoords = new ArrayList<>();

    public String roomCode = "";
    public String statusMessage = "";

    /**
     * aiThinkTimer counts the bot's delay down. pendingAiCol holds the column the bot has chosen,
     * and -1 means no move is queued.
     */
    private int aiThinkTimer = 0;
    private int pendingAiCol = -1;

    public Connect4Session(CasinoTerminalBlockEntity blockEntity) {
        this(blockEntity, null);
    }

    public Connect4Session(CasinoTerminalBlockEntity blockEntity, Player player) {
        this.blockEntity = blockEntity;
        this.portablePlayer = player;
        this.board = new byte[6][7];
        this.state = GameState.IDLE;
    }

    /**
     * Callers set state before calling this method, because it only chooses between WAITING_PVP
     * and PLAYING when state is already non-IDLE. An IDLE session stays IDLE.
     */
    public void resetBoard() {
        board = new byte[6][7];
        if (this.state != GameState.IDLE) {
            this.state = (gameMode == GameMode.PVP && player2UUID == null) ? GameState.WAITING_PVP : GameState.PLAYING;
        }
        activePlayer = 1;
        timerTicks = 300;
        lastDropCol = -1;
        lastDropRow = -1;
        lastDropPlayer = 0;
        winnerPlayer = 0;
        winningCoords.clear();
        // The status text follows the state just chosen, so a PvP room with no second player shows
        // its room code.
        if (this.state == GameState.IDLE) {
            statusMessage = "";
        } else if (gameMode == GameMode.PVP && player2UUID == null) {
            statusMessage = "Room created (" + roomCode + "). Waiting for opponent...";
        } else if (gameMode == GameMode.PVP) {
            statusMessage = "PvP Match! " + player1Name + " (Red) goes first.";
        } else {
            statusMessage = "Solo match vs Bot. Your turn (Red)!";
        }
        pendingAiCol = -1;
        aiThinkTimer = 0;
        syncAll();
    }

    public void tick(Level level) {
        serverTick();
    }

    /**
     * Does nothing unless a game is PLAYING, so the bot and the timer both freeze in waiting, idle
     * and finished sessions.
     */
    public void serverTick() {
        if (state != GameState.PLAYING)
            return;

        if (gameMode == GameMode.VS_AI) {
            if (activePlayer == 2) {
                // The bot acts over two phases. On the first tick of its turn it picks a column
                // and starts a 14-tick delay. It then counts down, and once the timer reaches 0
                // the piece is dropped.
                if (pendingAiCol == -1) {
                    // Bot picks its move now and plays it after a short delay
                    pendingAiCol = Connect4Logic.calculateBestMove(board, (byte) 2);
                    aiThinkTimer = 14;
                } else {
                    aiThinkTimer--;
                    if (aiThinkTimer <= 0) {
                        executeDrop(pendingAiCol, (byte) 2);
                        // Clearing the queued column here matters when the drop is rejected.
                        // activePlayer then stays 2, so the next tick picks a new move.
                        pendingAiCol = -1;
                    }
                }
            }
        } else if (gameMode == GameMode.PVP) {
            // The countdown stops at 0. A successful forced drop sets it back to 300 inside
            // executeDrop.
            if (timerTicks > 0) {
                timerTicks--;
                // Clients get a refresh once a second, for example at 280 and 260, and not on
                // every tick.
                if (timerTicks % 20 == 0) {
                    syncAll();
                }

                if (timerTicks == 0) {
                    // Turn timer runs out - randomly drop a piece for the active player
                    int autoCol = getRandomAvailableCol();
                    // -1 means every column is full. In that case no piece is placed and the timer
                    // stays at 0.
                    if (autoCol != -1) {
                        executeDrop(autoCol, (byte) activePlayer);
                    }
                }
            }
        }
    }

    /**
     * Dispatches on actionId. intParam carries a column for drops, doubleParam carries the
     * requested stake for room creation, and strParam is not read.
     */
    public void handleAction(Player player, int actionId, int intParam, double doubleParam, String strParam) {
        // Starting a bot game or a new room would overwrite a staked PvP match, so both requests
        // are ignored while one is waiting or running.
        if ((actionId == ServerboundConnect4ActionPacket.ACTION_SET_MODE || actionId == ServerboundConnect4ActionPacket.ACTION_CREATE_PVP) && gameMode == GameMode.PVP
                && (state == GameState.WAITING_PVP || state == GameState.PLAYING)) {
            return; // A paid match is waiting or running
        }
        // Sets state to PLAYING before resetBoard so that resetBoard does not keep the session
        // IDLE.
        if (actionId == ServerboundConnect4ActionPacket.ACTION_SET_MODE) { // PLAY_AI (Instant Solo Match vs AI, no room code, no bet)
            this.gameMode = GameMode.VS_AI;
            this.player1UUID = player.m_20148_();
            this.player1Name = player.m_7755_().getString();
            this.player2UUID = null;
            this.player2Name = "Bot";
            this.betAmount = 0.0;
            this.pot = 0.0;
            this.roomCode = "";
            this.state = GameState.PLAYING;
            resetBoard();
        } else if (actionId == ServerboundConnect4ActionPacket.ACTION_CREATE_PVP) { // CREATE_PVP_MATCH
            // The stake has a floor of 10: a request for 5 creates a room at 10, and a request for
            // 25 stays 25.
            double bet = Math.max(10.0, doubleParam);
            double userCredits = PlayerCredits.get(player);
            // The stake is deducted and the new balance is sent to the client right away. If the
            // player has too little, the request is ignored and nothing changes.
            if (userCredits >= bet) {
                PlayerCredits.set(player, userCredits - bet);
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits - bet));
                }
                this.gameMode = GameMode.PVP;
                this.player1UUID = player.m_20148_();
                this.player1Name = player.m_7755_().getString();
                this.player2UUID = null;
                this.player2Name = "Waiting...";
                this.betAmount = bet;
                this.pot = bet;
                this.roomCode = generateRoomCode();
                this.state = GameState.WAITING_PVP;
                resetBoard();
            }
        } else if (actionId == ServerboundConnect4ActionPacket.ACTION_JOIN_PVP) { // JOIN_PVP_MATCH
            // A join needs an open PvP room with no second player. The room creator cannot join
            // their own room.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP && player2UUID == null
                    && !player.m_20148_().equals(player1UUID)) {
                double userCredits = PlayerCredits.get(player);
                if (userCredits >= betAmount) {
                    PlayerCredits.set(player, userCredits - betAmount);
                    if (player instanceof ServerPlayer sp) {
                        ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits - betAmount));
                    }
                    this.player2UUID = player.m_20148_();
                    this.player2Name = player.m_7755_().getString();
                    // Both stakes now sit in the pot: with a stake of 25, the pot becomes 50.
                    this.pot = betAmount * 2.0;
                    this.state = GameState.PLAYING;
                    this.activePlayer = 1;
                    this.timerTicks = 300;
                    this.statusMessage = "PvP Match Started! " + player1Name + " (Red) goes first.";
                    syncAll();
                }
            }
        } else if (actionId == ServerboundConnect4ActionPacket.ACTION_CANCEL_PVP) { // CANCEL_PVP_MATCH
            // Only the room creator can cancel, and only before anyone joins. Their stake is
            // returned in full and the session goes back to IDLE.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP && player.m_20148_().equals(player1UUID)) {
                double userCredits = PlayerCredits.get(player);
                PlayerCredits.set(player, userCredits + betAmount);
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits + betAmount));
                }
                this.gameMode = GameMode.VS_AI;
                this.player1UUID = null;
                this.player1Name = "";
                this.player2UUID = null;
                this.player2Name = "";
                this.betAmount = 0.0;
                this.pot = 0.0;
                this.roomCode = "";
                this.state = GameState.IDLE;
                this.board = new byte[6][7];
                this.winningCoords.clear();
                this.statusMessage = "";
                syncAll();
            }
        } else if (actionId == ServerboundConnect4ActionPacket.ACTION_DROP) { // DROP_PIECE
            if (state != GameState.PLAYING)
                return;

            // Validate turn
            if (gameMode == GameMode.PVP) {
                // In PvP the sender must be the UUID for the current turn. In a bot game, only
                // player 1's turn accepts client drops.
                UUID activeUUID = activePlayer == 1 ? player1UUID : player2UUID;
                if (activeUUID != null && !player.m_20148_().equals(activeUUID)) {
                    return; // Not your turn
                }
            } else if (gameMode == GameMode.VS_AI) {
                if (activePlayer != 1)
                    return; // Bot is thinking
            }

            // The column is not range-checked here; executeDrop relies on Connect4Logic.dropPiece
            // returning -1 for a column it rejects.
            int col = intParam;
            executeDrop(col, (byte) activePlayer);
        } else if (actionId == ServerboundConnect4ActionPacket.ACTION_RESIGN) { // RESIGN
            if (state == GameState.PLAYING) {
                if (gameMode == GameMode.PVP && !isPvpParticipant(player))
                    return;
                // Anyone who is not player 1, including player 2, makes player 1 the winner. In a
                // bot game the resigning player 1 hands the win to the bot.
                int winner = player.m_20148_().equals(player1UUID) ? 2 : 1;
                endGame(winner, player.m_7755_().getString() + " resigned!");
            }
        } else if (actionId == ServerboundConnect4ActionPacket.ACTION_RESET) { // RESET_ROOM
            // Outsiders cannot reset a PvP room that is waiting or in progress. In any other
            // state, anyone may reset.
            if (gameMode == GameMode.PVP && (state == GameState.WAITING_PVP || state == GameState.PLAYING)
                    && !isPvpParticipant(player)) {
                return;
            }
            // The creator of an unjoined room gets the stake back. In a running match, endGame
            // settles the pot first, and then the whole session is cleared to IDLE below.
            if (gameMode == GameMode.PVP && state == GameState.WAITING_PVP && player.m_20148_().equals(player1UUID)) {
                // Refund bet if room was created but no opponent joined yet
                double userCredits = PlayerCredits.get(player);
                PlayerCredits.set(player, userCredits + betAmount);
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(userCredits + betAmount));
                }
            } else if (gameMode == GameMode.PVP && state == GameState.PLAYING) {
                // Resignation if resetting in the middle of an active match
                int winner = player.m_20148_().equals(player1UUID) ? 2 : 1;
                endGame(winner, player.m_7755_().getString() + " resigned/reset!");
            }

            this.gameMode = GameMode.VS_AI;
            this.player1UUID = null;
            this.player1Name = "";
            this.player2UUID = null;
            this.player2Name = "";
            this.betAmount = 0.0;
            this.pot = 0.0;
            this.roomCode = "";
            this.state = GameState.IDLE;
            this.board = new byte[6][7];
            this.winningCoords.clear();
            this.statusMessage = "";
            this.lastDropCol = -1;
            this.lastDropRow = -1;
            this.lastDropPlayer = 0;
            this.winnerPlayer = 0;
            this.pendingAiCol = -1;
            this.aiThinkTimer = 0;
            syncAll();
        }
    }

    /**
     * True only when the player's UUID matches one of the two seated players.
     */
    private boolean isPvpParticipant(Player player) {
        UUID id = player.m_20148_();
        return id.equals(player1UUID) || id.equals(player2UUID);
    }

    /**
     * Shared by player drops, the bot and the PvP timer, so the win, draw and turn-swap rules live
     * in one place.
     */
    private void executeDrop(int col, byte playerPiece) {
        int row = Connect4Logic.dropPiece(board, col, playerPiece);
        if (row == -1)
            return; // Column full or invalid

        lastDropCol = col;
        lastDropRow = row;
        lastDropPlayer = playerPiece;

        // Check for 4-in-a-row victory
        List<int[]> win = Connect4Logic.checkWin(board, row, col, playerPiece);
        if (!win.isEmpty()) {
            winningCoords = win;
            String winnerName = (playerPiece == 1) ? player1Name : player2Name;
            endGame(playerPiece, winnerName + " won with 4-in-a-row!");
            return;
        }

        // Check for draw
        if (Connect4Logic.isBoardFull(board)) {
            endGame(3, "It's a Draw! Board is full.");
            return;
        }

        // Swap turn
        activePlayer = (activePlayer == 1) ? 2 : 1;
        timerTicks = 300;

        if (gameMode == GameMode.VS_AI) {
            statusMessage = (activePlayer == 1) ? "Your turn (Red)" : "Bot is thinking...";
        } else {
            statusMessage = (activePlayer == 1) ? player1Name + "'s (Red)" : player2Name + "'s (Yellow)";
            statusMessage += " turn.";
        }

        syncAll();
    }

    /**
     * Falls back in order: the block entity's level, the portable player's level, then the current
     * server's level. It returns null only when none of these is available.
     */
    private Level getLevel() {
        if (blockEntity != null && blockEntity.m_58904_() != null)
            return blockEntity.m_58904_();
        if (portablePlayer != null && portablePlayer.m_9236_() != null)
            return portablePlayer.m_9236_();
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        if (srv != null)
            return srv.m_129783_();
        return null;
    }

    /**
     * Sets GAME_OVER first, so later drops and timer ticks are ignored.
     */
    private void endGame(int winner, String message) {
        this.state = GameState.GAME_OVER;
        this.winnerPlayer = winner;
        this.statusMessage = message;

        Level lvl = getLevel();
        // Pays out only for PvP with credits still in the pot. Setting pot to 0 afterwards keeps a
        // second call from paying again.
        if (gameMode == GameMode.PVP && pot > 0.0 && lvl instanceof ServerLevel sLevel) {
            if (winner == 3) {
                // Draw - refund both players
                refundPlayer(sLevel, player1UUID, betAmount);
                refundPlayer(sLevel, player2UUID, betAmount);
            } else {
                // Award pot (minus house edge) to connected winner
                UUID winnerUUID = (winner == 1) ? player1UUID : player2UUID;
                if (winnerUUID != null) {
                    ServerPlayer sPlayer = sLevel.m_7654_().m_6846_().m_11259_(winnerUUID);
                    if (sPlayer != null) {
                        double prize = blockEntity != null ? blockEntity
                                .applyHouseEdge(GameType.CONNECT_FOUR, pot)
                                : GlobalCasinoData.get(sLevel).applyHouseEdge(
                                        GameType.CONNECT_FOUR, pot);
                        double current = PlayerCredits.get(sPlayer);
                        PlayerCredits.set(sPlayer, current + prize);
                        ModNetwork.sendToPlayer(sPlayer, new SyncCreditsPacket(current + prize));
                    }
                }
            }
            pot = 0.0;
        }

        syncAll();
    }

    /**
     * Adds the amount to an online player's balance and syncs it. A null UUID or a player who is
     * not online gets nothing.
     */
    private void refundPlayer(ServerLevel sLevel, UUID uuid, double amount) {
        if (uuid == null)
            return;
        ServerPlayer sPlayer = sLevel.m_7654_().m_6846_().m_11259_(uuid);
        if (sPlayer != null) {
            double current = PlayerCredits.get(sPlayer);
            PlayerCredits.set(sPlayer, current + amount);
            ModNetwork.sendToPlayer(sPlayer, new SyncCreditsPacket(current + amount));
        }
    }

    /**
     * A column counts as available when its row-0 cell is empty. For example, if only columns 2
     * and 5 qualify, one of those two is picked with equal chance.
     */
    private int getRandomAvailableCol() {
        List<Integer> cols = new ArrayList<>();
        for (int c = 0; c < 7; c++) {
            if (board[0][c] == 0) {
                cols.add(c);
            }
        }
        if (cols.isEmpty())
            return -1;
        return cols.get(new Random().nextInt(cols.size()));
    }

    /**
     * Builds "C4-" plus 4 characters from a 32-character set, giving about a million possible
     * codes. Codes are not checked for uniqueness.
     */
    private String generateRoomCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Random r = new Random();
        StringBuilder sb = new StringBuilder("C4-");
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * The level lookup repeats getLevel's fallback order. The position falls back from the block
     * to the portable player and then to a fixed constant.
     */
    public void syncAll() {
        Level lvl = blockEntity != null ? blockEntity.m_58904_()
                : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null) {
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null)
                lvl = srv.m_129783_();
        }
        BlockPos pos = blockEntity != null ? blockEntity.m_58899_()
                : (portablePlayer != null ? portablePlayer.m_20183_() : BlockPos.f_121853_);

        // Row-major flattening: cell (r, c) goes to index r * 7 + c, so row 2, column 3 lands at
        // 17.
        byte[] flat = new byte[42];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 7; c++) {
                flat[r * 7 + c] = board[r][c];
            }
        }

        // Each winning coordinate pair becomes two consecutive entries, so four pairs make an
        // array of length 8.
        int[] winningFlat = new int[winningCoords.size() * 2];
        for (int i = 0; i < winningCoords.size(); i++) {
            winningFlat[i * 2] = winningCoords.get(i)[0];
            winningFlat[i * 2 + 1] = winningCoords.get(i)[1];
        }

        ClientboundConnect4SyncPacket pkt = new ClientboundConnect4SyncPacket(
                pos, flat, activePlayer, gameMode.ordinal(), state.ordinal(),
                player1Name, player2Name, betAmount, pot, timerTicks,
                lastDropCol, lastDropRow, lastDropPlayer, winnerPlayer,
                winningFlat, roomCode, statusMessage);

        // Block sessions send to the players tracking the chunk that contains the terminal.
        if (blockEntity != null && lvl instanceof ServerLevel sl) {
            ModNetwork.sendToTrackingChunk(sl.m_6325_(sl.m_46745_(pos).m_7697_().f_45578_,
                    sl.m_46745_(pos).m_7697_().f_45579_), pkt);
        } else {
            // Portable sessions: send to every player with a terminal menu that has no block position
            MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
            if (srv != null) {
                // Portable sessions have no position to match against, so every portable terminal
                // menu receives the packet, whichever session it shows.
                for (ServerPlayer sp : srv.m_6846_().m_11314_()) {
                    if (sp.f_36096_ instanceof CasinoTerminalMenu menu
                            && menu.getBlockPos() == null) {
                        ModNetwork.sendToPlayer(sp, pkt);
                    }
                }
            }
        }
    }
}
