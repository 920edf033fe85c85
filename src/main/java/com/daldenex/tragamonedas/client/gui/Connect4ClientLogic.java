/*
 * Drives the client side of a Connect 4 table inside the casino terminal screen: it builds and
 * toggles the lobby and in-game buttons, mirrors game state pushed by the server, draws either the
 * lobby or the board, and turns board clicks into drop requests. `init` must run first to create
 * the buttons, after which `updateWidgets` shows or hides them from the current view and synced
 * state. `handleSync` overwrites the mirrored fields and may start a falling-chip animation that
 * `render` advances once per call. Most actions are sent to the server and only show up locally
 * when the next sync arrives; a few buttons also change local fields at once.
 */
package com.daldenex.tragamonedas.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.daldenex.tragamonedas.minigames.connect4.Connect4Logic;
import com.daldenex.tragamonedas.minigames.connect4.Connect4Session;
import com.daldenex.tragamonedas.network.ClientboundConnect4SyncPacket;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.ServerboundConnect4ActionPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class Connect4ClientLogic {
    /**
     * Background drawn at 256×256 behind the game view; the lobby view does not use it.
     */
    public static final ResourceLocation BG_TEX = new ResourceLocation("tragamonedas",
            "textures/gui/connect4/connect4_bg.png");
    /**
     * Chip sheet with the player 1 chip in the left half (u 0) and the player 2 chip in the right
     * half (u 32), as every chip draw below selects it.
     */
    public static final ResourceLocation CHIPS_TEX = new ResourceLocation("tragamonedas",
            "textures/gui/connect4/connect4_chips.png");
    
    /**
     * LOBBY and PLAYING choose what this client shows, independent of the server's game state; a
     * client can be in PLAYING view while the game is only WAITING_PVP, or in LOBBY while a match
     * is running.
     */
    public enum ViewState {
        LOBBY,
        PLAYING
    }
    
    // --- UI 状态 ---
    public ViewState viewState = ViewState.LOBBY;
    /**
     * Only ever set to one of the five literal bet amounts, so the exact `==` checks in
     * `renderLobby` that highlight the chosen button are reliable.
     */
    public double selectedBet = 50.0;
    /**
     * Non-empty only after a failed credit check in the create-PVP handler; any bet button click
     * clears it again.
     */
    public String lobbyErrorMsg = "";

    // Client-synced game state
    public byte[][] board = new byte[6][7];
    public Connect4Session.GameMode gameMode = Connect4Session.GameMode.VS_AI;
    public Connect4Session.GameState state = Connect4Session.GameState.IDLE;
    public int activePlayer = 1;
    public String player1Name = "";
    public String player2Name = "";
    public double pot = 0.0;
    /**
     * Counts down from 300, the value `renderHeader` treats as a full timer bar.
     */
    public int timerTicks = 300;
    /**
     * `renderBoardChips` only highlights a winner when this is neither 0 nor 3.
     */
    public int winnerPlayer = 0;
    /**
     * Each entry is {row, col}, matching how `renderBoardChips` compares `coord[0]` to the row and
     * `coord[1]` to the column.
     */
    public List<int[]> winningCoords = new ArrayList<>();
    public String roomCode = "";
    public String statusMessage = "";

    /**
     * Per-frame animation state for the last dropped chip; y values are offsets from topPos, and
     * the chip's column fixes its x position.
     */
    public static class FallingChip {
        public final int col;
        public final int targetRow;
        public final byte player;
        public float currentY;
        public float targetY;
        /**
         * Grows by 1.8 on each render call until the chip reaches `targetY`.
         */
        public float velocityY = 0f;
        /**
         * Counts how many times the chip has reached the target: the first time bounces it back
         * up, the second time ends the animation.
         */
        public int bounceTicks = 0;
        public boolean finished = false;

        public FallingChip(int col, int targetRow, byte player, float startY, float targetY) {
            this.col = col;
            this.targetRow = targetRow;
            this.player = player;
            this.currentY = startY;
            this.targetY = targetY;
        }
    }

    /**
     * Holds at most one animation; a new sync with a fresh drop replaces it, and a sync with drop
     * column -1 clears it.
     */
    public FallingChip activeFallingChip = null;
    /**
     * -1 when the mouse is outside the board area; otherwise 0–6. Only recomputed while the
     * PLAYING view renders.
     */
    public int hoveredCol = -1;

    // --- 按钮 (Widgets) ---
    public Button playSoloBtn;
    public Button bet10Btn, bet50Btn, bet100Btn, bet500Btn, bet1kBtn;
    public Button createPvpBtn;
    public Button joinPvpBtn;
    public Button cancelPvpBtn;
    public Button viewTableBtn;
    public Button lobbyExitBtn;
    public Button resignBtn;
    public Button resetBtn;
    public Button lobbyReturnBtn;

    /**
     * Creates every button once, with positions fixed from leftPos/topPos at this moment; only the
     * join, cancel and view buttons are moved again later in `updateWidgets`. Some buttons share
     * bounds, so `updateWidgets` has to keep their visibility apart. Exit and Reset both use (98,
     * 226, 60×18) but belong to different views, and Join and Watch overlap in the room row.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        // --- A. 游戏大厅界面 (大厅 View) ---
        playSoloBtn = Button.m_253074_(Component.m_237113_("PLAY SOLO"), b -> {
            // If a bot game is already running, the button only switches the view back to it. The
            // local state and the server are left alone, so the game in progress is not restarted.
            boolean isMyActiveSolo = (this.gameMode == Connect4Session.GameMode.VS_AI && this.state == Connect4Session.GameState.PLAYING);
            if (isMyActiveSolo) {
                this.viewState = ViewState.PLAYING;
            } else {
                // Local fields are set before the server answers so the board view opens at once;
                // the next sync will overwrite them with the server's values.
                this.gameMode = Connect4Session.GameMode.VS_AI;
                this.state = Connect4Session.GameState.PLAYING;
                this.activePlayer = 1;
                this.viewState = ViewState.PLAYING;
                this.activeFallingChip = null;
                // Names are only filled when a local player exists; otherwise the previous names
                // stay until a sync arrives.
                if (screen.getMinecraft().f_91074_ != null) {
                    this.player1Name = screen.getMinecraft().f_91074_.m_7755_().getString();
                    this.player2Name = "Bot";
                }
                // Asks the server for a bot game, passing mode value 0 with no column, amount or
                // text.
                ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_SET_MODE, 0, 0, ""));
            }
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 16, topPos + 84, 104, 24).m_253136_();
        screen.addWidgetPublic(playSoloBtn);

        // Each bet button stores its amount and clears any earlier "Need ..." error; nothing is
        // sent to the server until a room is created.
        bet10Btn = Button.m_253074_(Component.m_237113_("10"), b -> {
            this.selectedBet = 10.0;
            this.lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 136, topPos + 54, 24, 16).m_253136_();
        bet50Btn = Button.m_253074_(Component.m_237113_("50"), b -> {
            this.selectedBet = 50.0;
            this.lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 162, topPos + 54, 24, 16).m_253136_();
        bet100Btn = Button.m_253074_(Component.m_237113_("100"), b -> {
            this.selectedBet = 100.0;
            this.lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 188, topPos + 54, 28, 16).m_253136_();
        bet500Btn = Button.m_253074_(Component.m_237113_("500"), b -> {
            this.selectedBet = 500.0;
            this.lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 218, topPos + 54, 24, 16).m_253136_();
        bet1kBtn = Button.m_253074_(Component.m_237113_("1K"), b -> {
            this.selectedBet = 1000.0;
            this.lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 136, topPos + 72, 34, 16).m_253136_();

        screen.addWidgetPublic(bet10Btn);
        screen.addWidgetPublic(bet50Btn);
        screen.addWidgetPublic(bet100Btn);
        screen.addWidgetPublic(bet500Btn);
        screen.addWidgetPublic(bet1kBtn);

        createPvpBtn = Button.m_253074_(Component.m_237113_("CREATE PVP ROOM"), b -> {
            // The credit check is made here, on the client, before the request goes out. For
            // example, with selectedBet 500 and 300 credits the request is not sent, the view
            // stays in the lobby and the error reads "Need $500 cr!".
            double userCredits = screen.m_6262_().getPlayerCredits();
            if (userCredits >= selectedBet) {
                this.lobbyErrorMsg = "";
                // The chosen bet travels in the amount slot of the action packet.
                ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_CREATE_PVP, 0, this.selectedBet, ""));
                // Switching to the board view right away means the creator sees the waiting table,
                // with its "Waiting for opponent" banner, once the server syncs WAITING_PVP.
                this.viewState = ViewState.PLAYING;
                this.activeFallingChip = null;
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
            } else {
                this.lobbyErrorMsg = String.format(Locale.US, "Need $%.0f cr!", this.selectedBet);
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
            }
        }).m_252987_(leftPos + 136, topPos + 94, 104, 20).m_253136_();
        screen.addWidgetPublic(createPvpBtn);

        joinPvpBtn = Button.m_253074_(Component.m_237113_("Join"), b -> {
            // Join sends no bet amount; the stake appears only as the pot shown on the button
            // label.
            ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_JOIN_PVP, 0, 0, ""));
            this.viewState = ViewState.PLAYING;
            this.activeFallingChip = null;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 162, topPos + 154, 74, 16).m_253136_();
        screen.addWidgetPublic(joinPvpBtn);

        cancelPvpBtn = Button.m_253074_(Component.m_237113_("Cancel"), b -> {
            // Cancel changes no local state; the lobby updates only when the server syncs the
            // room's new state.
            ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_CANCEL_PVP, 0, 0, ""));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 138, topPos + 154, 48, 16).m_253136_();
        screen.addWidgetPublic(cancelPvpBtn);

        // Only switches the view, so a spectator or returning player sees whatever state the last
        // sync delivered.
        viewTableBtn = Button.m_253074_(Component.m_237113_("Watch"), b -> {
            this.viewState = ViewState.PLAYING;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 172, topPos + 154, 64, 16).m_253136_();
        screen.addWidgetPublic(viewTableBtn);

        lobbyExitBtn = Button.m_253074_(Component.m_237113_("Exit"), b -> {
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 98, topPos + 226, 60, 18).m_253136_();
        screen.addWidgetPublic(lobbyExitBtn);

        // --- B. 游戏局内界面 (对局 View) ---
        resignBtn = Button.m_253074_(Component.m_237113_("Resign"), b -> {
            // Resign leaves the local state untouched and relies on the server's next sync to end
            // the match.
            ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_RESIGN, 0, 0, ""));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 18, topPos + 226, 60, 18).m_253136_();
        screen.addWidgetPublic(resignBtn);

        // Clears the local game and returns to the lobby at once. Setting state to IDLE here hides
        // the "CONTINUE" and room entries in the lobby before the server confirms the reset.
        resetBtn = Button.m_253074_(Component.m_237113_("Reset"), b -> {
            this.activeFallingChip = null;
            ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_RESET, 0, 0, ""));
            this.state = Connect4Session.GameState.IDLE;
            this.player1Name = "";
            this.player2Name = "";
            this.viewState = ViewState.LOBBY;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 98, topPos + 226, 60, 18).m_253136_();
        screen.addWidgetPublic(resetBtn);

        // Only changes the view; the game on the server keeps running, and the lobby then offers
        // Rejoin or Watch for it.
        lobbyReturnBtn = Button.m_253074_(Component.m_237113_("Lobby"), b -> {
            this.viewState = ViewState.LOBBY;
            this.activeFallingChip = null;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(leftPos + 178, topPos + 226, 60, 18).m_253136_();
        screen.addWidgetPublic(lobbyReturnBtn);
    }

    /**
     * Recomputes every button's flags and labels from the current view and synced state.
     * `terminalActive` false hides both views. It also re-places the join, cancel and view
     * buttons, because those share the row at topPos + 154 and change width depending on which
     * ones are shown.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean terminalActive) {
        boolean lobbyVis = terminalActive && this.viewState == ViewState.LOBBY;
        boolean gameVis = terminalActive && this.viewState == ViewState.PLAYING;
        
        // A PVP room is open only in the WAITING_PVP state; `isPlaying` covers both bot and PVP
        // matches.
        boolean hasWaitingRoom = (this.gameMode == Connect4Session.GameMode.PVP && this.state == Connect4Session.GameState.WAITING_PVP);
        boolean isPlaying = (this.state == Connect4Session.GameState.PLAYING);
        
        // An absent local player gives an empty name, so neither `isCreator` nor `isParticipant`
        // can be true.
        String myName = screen.getMinecraft().f_91074_ != null ? screen.getMinecraft().f_91074_.m_7755_().getString() : "";
        // Names are compared exactly here, while `canControlTurn` ignores case.
        boolean isCreator = hasWaitingRoom && myName.equals(this.player1Name);
        boolean isParticipant = isPlaying && (myName.equals(this.player1Name) || myName.equals(this.player2Name));

        boolean isSpanish = screen.isSpanishLanguage();
        int leftPos = screen.getGuiLeft();
        int topPos = screen.getGuiTop();

        // Lobby widgets
        if (playSoloBtn != null) {
            boolean isMyActiveSolo = (this.gameMode == Connect4Session.GameMode.VS_AI && this.state == Connect4Session.GameState.PLAYING);
            if (isMyActiveSolo) {
                playSoloBtn.m_93666_(Component.m_237113_(isSpanish ? "CONTINUAR" : "CONTINUE"));
            } else {
                playSoloBtn.m_93666_(Component.m_237113_(isSpanish ? "JUGAR SOLO" : "PLAY SOLO"));
            }

            playSoloBtn.f_93624_ = lobbyVis;
            playSoloBtn.f_93623_ = lobbyVis;

            bet10Btn.f_93624_ = lobbyVis; bet10Btn.f_93623_ = lobbyVis;
            bet50Btn.f_93624_ = lobbyVis; bet50Btn.f_93623_ = lobbyVis;
            bet100Btn.f_93624_ = lobbyVis; bet100Btn.f_93623_ = lobbyVis;
            bet500Btn.f_93624_ = lobbyVis; bet500Btn.f_93623_ = lobbyVis;
            bet1kBtn.f_93624_ = lobbyVis; bet1kBtn.f_93623_ = lobbyVis;

            createPvpBtn.f_93624_ = lobbyVis;
            // The second flag gets the extra `!hasWaitingRoom` condition, while the first still
            // follows `lobbyVis`, so the button stays shown while a room is open.
            createPvpBtn.f_93623_ = lobbyVis && !hasWaitingRoom; // disable create PVP if a room is open
            createPvpBtn.m_93666_(Component.m_237113_(isSpanish ? "CREAR SALA PVP" : "CREATE PVP ROOM"));

            lobbyExitBtn.f_93624_ = lobbyVis;
            lobbyExitBtn.f_93623_ = lobbyVis;
            lobbyExitBtn.m_93666_(Component.m_237113_(isSpanish ? "Salir" : "Exit"));
        }

        if (joinPvpBtn != null) {
            // Join is offered only to someone other than the host of an open room; the host sees
            // Cancel in the same row instead.
            joinPvpBtn.f_93624_ = lobbyVis && hasWaitingRoom && !isCreator;
            joinPvpBtn.f_93623_ = lobbyVis && hasWaitingRoom && !isCreator;
            // Shows the synced pot with no decimals, e.g. pot 50.0 gives "Join ($50)".
            joinPvpBtn.m_93666_(Component.m_237113_(isSpanish ? String.format(Locale.US, "Unirse ($%.0f)", this.pot) : String.format(Locale.US, "Join ($%.0f)", this.pot)));
            joinPvpBtn.m_264152_(leftPos + 160, topPos + 154);
            joinPvpBtn.m_93674_(76);
        }
        if (cancelPvpBtn != null) {
            cancelPvpBtn.f_93624_ = lobbyVis && hasWaitingRoom && isCreator;
            cancelPvpBtn.f_93623_ = lobbyVis && hasWaitingRoom && isCreator;
            cancelPvpBtn.m_93666_(Component.m_237113_(isSpanish ? "Cancelar" : "Cancel"));
            cancelPvpBtn.m_264152_(leftPos + 138, topPos + 154);
            cancelPvpBtn.m_93674_(48);
        }
        if (viewTableBtn != null) {
            // The view button appears either for the host of a waiting room or for anyone while a
            // match is running. For a host whose match then starts, `hasWaitingRoom` turns false
            // and the `isPlaying` branch relabels the button.
            boolean showView = lobbyVis && ((hasWaitingRoom && isCreator) || isPlaying);
            viewTableBtn.f_93624_ = showView;
            viewTableBtn.f_93623_ = showView;
            if (hasWaitingRoom && isCreator) {
                viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Ver" : "View"));
                viewTableBtn.m_264152_(leftPos + 188, topPos + 154);
                viewTableBtn.m_93674_(48);
            } else if (isPlaying) {
                // A player named in either slot of a running match gets Rejoin; anyone else gets
                // Watch.
                if (isParticipant) {
                    viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Volver" : "Rejoin"));
                } else {
                    viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Observar" : "Watch"));
                }
                viewTableBtn.m_264152_(leftPos + 172, topPos + 154);
                viewTableBtn.m_93674_(64);
            }
        }

        // Playing widgets
        if (resignBtn != null) {
            // Shown in any PVP game view, but its second flag is only set while the match is
            // PLAYING, so after GAME_OVER it stays visible with that flag off.
            resignBtn.f_93624_ = gameVis && (this.gameMode == Connect4Session.GameMode.PVP);
            resignBtn.f_93623_ = gameVis && (this.gameMode == Connect4Session.GameMode.PVP && this.state == Connect4Session.GameState.PLAYING);
            resignBtn.m_93666_(Component.m_237113_(isSpanish ? "Rendirse" : "Resign"));
        }
        if (resetBtn != null) {
            resetBtn.f_93624_ = gameVis;
            // A bot game can be reset at any time, but a PVP game only after GAME_OVER.
            resetBtn.f_93623_ = gameVis && (this.gameMode != Connect4Session.GameMode.PVP || this.state == Connect4Session.GameState.GAME_OVER);
            resetBtn.m_93666_(Component.m_237113_(isSpanish ? "Reiniciar" : "Reset"));
        }
        if (lobbyReturnBtn != null) {
            lobbyReturnBtn.f_93624_ = gameVis;
            lobbyReturnBtn.f_93623_ = gameVis;
            lobbyReturnBtn.m_93666_(Component.m_237113_(isSpanish ? "Lobby" : "Lobby"));
        }
    }

    /**
     * Applies a full state snapshot from the server. Drop column -1 clears the animation. A valid
     * drop (column and row ≥ 0, player > 0) starts one only if that cell is still empty in the old
     * board. The check runs before the board is overwritten below, so a repeated sync of the same
     * drop does not restart the fall. Any other drop values leave the current animation as it is.
     */
    public void handleSync(ClientboundConnect4SyncPacket pkt) {
        if (pkt.lastDropCol() == -1) {
            // No drop to animate: clear any running animation
            this.activeFallingChip = null;
        } else if (pkt.lastDropCol() >= 0 && pkt.lastDropRow() >= 0 && pkt.lastDropPlayer() > 0) {
            if (board[pkt.lastDropRow()][pkt.lastDropCol()] == 0) {
                // Target y matches the chip centres used for drawing, e.g. row 5 gives 58 + 5 × 24
                // = 178. The fall always starts at y 30, above the board.
                int targetY = 58 + (pkt.lastDropRow() * 24);
                this.activeFallingChip = new FallingChip(pkt.lastDropCol(), pkt.lastDropRow(), (byte)pkt.lastDropPlayer(), 30f, targetY);
            }
        }

        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 7; c++) {
                // The flat array is row-major with 7 entries per row, so row 2, column 3 comes
                // from index 2 × 7 + 3 = 17.
                board[r][c] = pkt.boardFlat()[r * 7 + c];
            }
        }
        this.activePlayer = pkt.activePlayer();
        // Mode and state arrive as enum ordinals and are looked up by position in `values()`.
        this.gameMode = Connect4Session.GameMode.values()[pkt.gameMode()];
        this.state = Connect4Session.GameState.values()[pkt.stateOrdinal()];
        this.player1Name = pkt.player1Name();
        this.player2Name = pkt.player2Name();
        this.pot = pkt.pot();
        this.timerTicks = pkt.timerTicks();
        this.winnerPlayer = pkt.winnerPlayer();
        // The list is rebuilt from scratch on each sync, reading the flat array as consecutive
        // (row, col) pairs.
        this.winningCoords.clear();
        for (int i = 0; i < pkt.winningCoordsFlat().length; i += 2) {
            this.winningCoords.add(new int[]{pkt.winningCoordsFlat()[i], pkt.winningCoordsFlat()[i+1]});
        }
        this.roomCode = pkt.roomCode();
        this.statusMessage = pkt.statusMessage();
    }

    /**
     * The lobby view returns early and draws only its own panels. The game view paints its layers
     * in order, so later steps draw over earlier ones: background, header, hover arrow and ghost
     * chip, placed chips, the falling chip, then the banner.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mx, int my) {
        Font font = Minecraft.m_91087_().f_91062_;
        if (this.viewState == ViewState.LOBBY) {
            renderLobby(g, font, leftPos, topPos, screen);
            return;
        }

        // Background
        g.m_280218_(BG_TEX, leftPos, topPos, 0, 0, 256, 256);

        // 1. Header Scoreboard & Turn Indicators
        renderHeader(g, font, leftPos, topPos);

        // 2. Board and Ghost Chips Hovering
        updateHoverAndGhost(g, leftPos, topPos, mx, my, screen);

        // 3. Render Locked Chips on the Board
        renderBoardChips(g, leftPos, topPos);

        // 4. Render and Calculate Falling Chip Physics interpolation
        updateAndRenderFallingChip(g, leftPos, topPos);

        // 5. Footer Banner Messages
        renderBanner(g, font, leftPos, topPos);
    }

    /**
     * The lobby panel outlines use the same bounds as the buttons created in `init`, so the
     * highlight borders below sit exactly on the bet buttons.
     */
    private void renderLobby(GuiGraphics g, Font font, int leftPos, int topPos, CasinoTerminalScreen screen) {
        boolean isSpanish = screen.isSpanishLanguage();
        g.m_280509_(leftPos, topPos, leftPos + 256, topPos + 256, 0xFF0A0E1A); // Deep Dark Blue Background
        drawRectBorder(g, leftPos + 4, topPos + 4, 248, 248, 0xFFD4AF37); // Gold Casino frame

        String title = isSpanish ? "CONECTA 4 - 4 EN LINEA" : "CONNECT 4 - 4 IN A ROW";
        g.m_280056_(font, title, leftPos + 128 - (font.m_92895_(title) / 2), topPos + 10, 0xFFFFD700, false);

        // --- Panel: Solo Game ---
        g.m_280509_(leftPos + 12, topPos + 24, leftPos + 124, topPos + 126, 0xFF12182E); // Inner bg
        drawRectBorder(g, leftPos + 12, topPos + 24, 112, 102, 0xFF00E5FF); // Border blue Vegas neon
        
        g.m_280056_(font, isSpanish ? "SOLO VS BOT" : "SOLO VS BOT", leftPos + 20, topPos + 32, 0xFF39FF14, false); // neon green
        g.m_280056_(font, isSpanish ? "Practica contra" : "Practice against", leftPos + 20, topPos + 46, 0xFFAAAAAA, false);
        g.m_280056_(font, isSpanish ? "la IA Inteligente" : "Smart AI Bot", leftPos + 20, topPos + 58, 0xFFFFD700, false); // gold

        // --- Panel: PvP Bets ---
        g.m_280509_(leftPos + 132, topPos + 24, leftPos + 244, topPos + 126, 0xFF12182E); // Inner bg
        drawRectBorder(g, leftPos + 132, topPos + 24, 112, 102, 0xFF00E5FF); // Vegas blue border

        g.m_280056_(font, isSpanish ? "DUELO PVP APUESTAS" : "PVP DUEL BETS", leftPos + 138, topPos + 32, 0xFF00E5FF, false);
        // Shows the selected bet with no decimals, e.g. 1000.0 shows "Bet: 1000 cr".
        g.m_280056_(font, String.format(Locale.US, "%s: %.0f cr", isSpanish ? "Apuesta" : "Bet", this.selectedBet), leftPos + 138, topPos + 42, 0xFFFFD700, false);
        
        // Highlight the selected bet button
        if (this.selectedBet == 10.0) drawRectBorder(g, leftPos + 136, topPos + 54, 24, 16, 0xFFFFD700);
        else if (this.selectedBet == 50.0) drawRectBorder(g, leftPos + 162, topPos + 54, 24, 16, 0xFFFFD700);
        else if (this.selectedBet == 100.0) drawRectBorder(g, leftPos + 188, topPos + 54, 28, 16, 0xFFFFD700);
        else if (this.selectedBet == 500.0) drawRectBorder(g, leftPos + 218, topPos + 54, 24, 16, 0xFFFFD700);
        else if (this.selectedBet == 1000.0) drawRectBorder(g, leftPos + 136, topPos + 72, 34, 16, 0xFFFFD700);

        // --- Panel: Bet Lobby ---
        g.m_280509_(leftPos + 12, topPos + 132, leftPos + 244, topPos + 218, 0xFF0E1424);
        drawRectBorder(g, leftPos + 12, topPos + 132, 232, 86, 0xFFD4AF37); // Gold border
        g.m_280056_(font, isSpanish ? "SALAS Y PARTIDAS ACTIVAS" : "AVAILABLE PVP ROOMS", leftPos + 20, topPos + 139, 0xFFFFD700, false);

        // These two flags repeat the conditions in `updateWidgets`, so the room card drawn here
        // matches the Join/Cancel/View buttons placed over the same row.
        boolean hasWaitingRoom = (this.gameMode == Connect4Session.GameMode.PVP && this.state == Connect4Session.GameState.WAITING_PVP);
        boolean isPlaying = (this.state == Connect4Session.GameState.PLAYING);

        if (hasWaitingRoom) {
            g.m_280509_(leftPos + 16, topPos + 151, leftPos + 240, topPos + 173, 0xFF182238);
            drawRectBorder(g, leftPos + 16, topPos + 151, 224, 22, 0xFF00E5FF);
            
            String line1 = String.format(Locale.US, "§6[%s] §eHost: §f%s", this.roomCode, this.player1Name);
            // While waiting, the displayed pot is twice the synced pot value; in a running match
            // below, the pot is shown as synced.
            String line2 = String.format(Locale.US, "§b%s: §a$%.0f cr", isSpanish ? "Bote" : "Pot", this.pot * 2.0);

            // Origin moves to the card's text position and everything is scaled by 0.75, so the
            // two lines at y 0 and 10 land about 7.5 pixels apart on screen. The pose is restored
            // afterwards, so later drawing is unscaled.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 20, topPos + 154, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, line1, 0, 0, 0xFFFFFFFF, false);
            g.m_280056_(font, line2, 0, 10, 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else if (isPlaying) {
            g.m_280509_(leftPos + 16, topPos + 151, leftPos + 240, topPos + 173, 0xFF152238);
            drawRectBorder(g, leftPos + 16, topPos + 151, 224, 22, 0xFF39FF14);
            
            String line1 = String.format(Locale.US, "§a● %s: §f%s §7vs §f%s", isSpanish ? "En Juego" : "In Match", this.player1Name, this.player2Name);
            // A positive pot shows its amount. With no pot, the mode is shown instead, with any
            // non-bot mode labelled "PvP Casual".
            String line2 = (this.pot > 0) ? String.format(Locale.US, "§6%s: §e$%.0f cr", isSpanish ? "Bote" : "Pot", this.pot) : String.format(Locale.US, "§b%s: §f%s", isSpanish ? "Modo" : "Mode", (this.gameMode == Connect4Session.GameMode.VS_AI) ? "Solo vs Bot" : "PvP Casual");

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 20, topPos + 154, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, line1, 0, 0, 0xFFFFFFFF, false);
            g.m_280056_(font, line2, 0, 10, 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else {
            String empty1 = isSpanish ? "No hay partidas activas en esta terminal." : "No waiting rooms available.";
            String empty2 = isSpanish ? "Inicia una partida arriba o crea una sala PvP!" : "Select a bet above and create a room!";
            g.m_280056_(font, empty1, leftPos + 20, topPos + 160, 0xFFAAAAAA, false);
            g.m_280056_(font, empty2, leftPos + 20, topPos + 174, 0xFF888888, false);
        }

        if (!this.lobbyErrorMsg.isEmpty()) {
            g.m_280056_(font, this.lobbyErrorMsg, leftPos + 20, topPos + 196, 0xFFFF3333, false);
        }
    }

    /**
     * Each name is coloured for its side only while that player's turn is active in PLAYING;
     * otherwise it is grey.
     */
    private void renderHeader(GuiGraphics g, Font font, int leftPos, int topPos) {
        // Name and Chips - P1
        int p1Color = (this.activePlayer == 1 && this.state == Connect4Session.GameState.PLAYING) ? 0xFFFF4444 : 0xFFAAAAAA; // Red
        g.m_280056_(font, "P1: " + this.player1Name, leftPos + 18, topPos + 16, p1Color, false);
        g.m_280056_(font, "RED CHIPS", leftPos + 18, topPos + 25, 0xFFFF5555, false);
        // Draws the left (player 1) half of the chip sheet scaled down to a 16×16 icon beside the
        // name.
        g.m_280411_(CHIPS_TEX, leftPos + 102, topPos + 16, 16, 16, 0, 0, 32, 32, 64, 32);

        // Name and Chips - P2
        int p2Color = (this.activePlayer == 2 && this.state == Connect4Session.GameState.PLAYING) ? 0xFFFFD700 : 0xFFAAAAAA; // Gold
        g.m_280056_(font, "P2: " + this.player2Name, leftPos + 136, topPos + 16, p2Color, false);
        g.m_280056_(font, "YELLOW CHIPS", leftPos + 136, topPos + 25, 0xFFFFDD33, false);
        g.m_280411_(CHIPS_TEX, leftPos + 220, topPos + 16, 16, 16, 32, 0, 32, 32, 64, 32);

        // Turn highlighting
        if (this.state == Connect4Session.GameState.PLAYING) {
            int boxX = (this.activePlayer == 1) ? leftPos + 14 : leftPos + 132;
            drawRectBorder(g, boxX, topPos + 12, 110, 24, (this.activePlayer == 1) ? 0xFFFF4444 : 0xFFFFD700);
            
            if (this.gameMode == Connect4Session.GameMode.PVP) {
                // Bar width scales with the remaining time, e.g. 150 ticks gives 102 × 150 / 300 =
                // 51 pixels. Colour is green above 150, gold above 60 and red at 60 or less, so
                // 150 itself shows gold.
                int timerBarW = (int) (102.0f * ((float) this.timerTicks / 300.0f));
                int timerColor = this.timerTicks > 150 ? 0xFF39FF14 : (this.timerTicks > 60 ? 0xFFFFD700 : 0xFFFF3333);
                g.m_280509_(boxX + 4, topPos + 32, boxX + 4 + timerBarW, topPos + 34, timerColor);
            }
        }
    }

    /**
     * Works out the hovered column and, when this client may move, draws a down arrow and a
     * translucent chip where a drop would land. The column bounds are the same ones `mouseClicked`
     * uses, so the preview matches the column a click would send.
     */
    private void updateHoverAndGhost(GuiGraphics g, int leftPos, int topPos, int mx, int my, CasinoTerminalScreen screen) {
        // Compute columns bounds
        int bx = leftPos + 36;
        // Seven columns of 26 pixels each give 182. For example, mouse x at leftPos + 100 gives
        // (100 − 36) / 26 = column 2.
        int bw = 182;
        this.hoveredCol = -1;
        if (my >= topPos + 44 && my <= topPos + 194) {
            if (mx >= bx && mx < bx + bw) {
                this.hoveredCol = (mx - bx) / 26;
                // Integer division cannot give a negative or too-large value inside these bounds;
                // the check only guards the range kept by `hoveredCol`.
                if (this.hoveredCol < 0 || this.hoveredCol >= 7) this.hoveredCol = -1;
            }
        }

        // Render Ghost active chip on board top of hovered column
        if (this.hoveredCol != -1 && this.state == Connect4Session.GameState.PLAYING && canControlTurn(screen)) {
            // Render indicator arrow pointing down
            int arrowX = leftPos + 49 + this.hoveredCol * 26;
            int arrowY = topPos + 44;
            g.m_280509_(arrowX - 4, arrowY - 4, arrowX + 5, arrowY - 2, 0xFFFFD700);
            g.m_280509_(arrowX - 2, arrowY - 2, arrowX + 3, arrowY, 0xFFFFD700);
            g.m_280509_(arrowX - 1, arrowY, arrowX + 2, arrowY + 2, 0xFFFFD700);

            // Draw Ghost Chip at the landing row
            int landRow = Connect4Logic.getLandingRow(this.board, this.hoveredCol);
            // When `getLandingRow` returns -1 no ghost is drawn, though the arrow still shows.
            if (landRow != -1) {
                int gx = leftPos + 49 + this.hoveredCol * 26;
                int gy = topPos + 58 + landRow * 24;
                int u = (this.activePlayer == 1) ? 0 : 32;
                // The alpha applies to every following draw, so it is reset to opaque straight
                // after the ghost chip.
                RenderSystem.setShaderColor(1f, 1f, 1f, 0.45f); // Transparent Ghost Chip
                g.m_280411_(CHIPS_TEX, gx - 11, gy - 11, 22, 22, u, 0, 32, 32, 64, 32);
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            }
        }
    }

    /**
     * Draws every occupied cell. The falling chip's target cell is skipped so the piece does not
     * appear in place before its animation lands. Once a game has a winner, the chips listed in
     * `winningCoords` pulse with a gold outline and all others are dimmed.
     */
    private void renderBoardChips(GuiGraphics g, int leftPos, int topPos) {
        boolean hasWinner = (this.state == Connect4Session.GameState.GAME_OVER && this.winnerPlayer != 0 && winnerPlayer != 3);
        long time = System.currentTimeMillis();
        // Pulse factor swings between 0.85 and 1.15, repeating about every 785 ms (2π / 0.008), so
        // winning chips range from 18 to 25 pixels.
        float pulse = (float) (1.0 + 0.15 * Math.sin(time * 0.008));

        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 7; c++) {
                byte val = board[r][c];
                if (val == 0) continue;
                if (activeFallingChip != null && activeFallingChip.col == c && activeFallingChip.targetRow == r) continue;

                boolean isWinningChip = false;
                if (hasWinner) {
                    for (int[] coord : winningCoords) {
                        if (coord[0] == r && coord[1] == c) {
                            isWinningChip = true;
                            break;
                        }
                    }
                }

                int cx = leftPos + 49 + c * 26;
                int cy = topPos + 58 + r * 24;
                int u = (val == 1) ? 0 : 32;

                // The colour is set for every chip, not just dimmed ones, so a dimmed chip never
                // leaves its tint on the next one.
                if (hasWinner && !isWinningChip) {
                    // Dim the non-winning chips
                    RenderSystem.setShaderColor(0.5f, 0.5f, 0.5f, 0.5f);
                } else {
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }

                // Winning chips pulse
                int size = isWinningChip ? (int)(22 * pulse) : 22;
                g.m_280411_(CHIPS_TEX, cx - size / 2, cy - size / 2, size, size, u, 0, 32, 32, 64, 32);

                // Glow border for winning chip
                if (isWinningChip) {
                    drawRectBorder(g, cx - size / 2 - 1, cy - size / 2 - 1, size + 2, size + 2, 0xFFFFD700);
                }
            }
        }
        // Resets the colour so the falling chip and banner drawn afterwards are not tinted by the
        // last chip's setting.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Advances the animation one step per render call and draws the chip. Starting at 30 with
     * target 178 (row 5), y after n steps is 30 + 1.8 × n(n+1)/2. It reaches 193.8 at step 13 and
     * snaps to 178. It then rises with velocity -3.2, slowing through 176.6 and 177.0, and passes
     * 178 again two steps later, which finishes it.
     */
    private void updateAndRenderFallingChip(GuiGraphics g, int leftPos, int topPos) {
        if (this.activeFallingChip == null) return;

        FallingChip chip = this.activeFallingChip;
        if (!chip.finished) {
            chip.velocityY += 1.8f; // Gravity acceleration
            chip.currentY += chip.velocityY;
            
            // Collision check with target Y
            if (chip.currentY >= chip.targetY) {
                // Snapping to the target keeps the chip from being drawn below its slot when a
                // large step overshoots.
                chip.currentY = chip.targetY;
                chip.bounceTicks++;
                
                // The first landing plays the sound and starts the bounce; the second landing ends
                // the animation without a bounce.
                if (chip.bounceTicks == 1) {
                    chip.velocityY = -3.2f; // Bounce upward
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12635_, 1.2F));
                } else {
                    chip.finished = true;
                }
            }
        }

        // Draw falling chip
        int cx = leftPos + 49 + chip.col * 26;
        int cy = topPos + (int) chip.currentY;
        int u = (chip.player == 1) ? 0 : 32;
        g.m_280411_(CHIPS_TEX, cx - 11, cy - 11, 22, 22, u, 0, 32, 32, 64, 32);

        // The finished chip is still drawn for this one call at its resting place before being
        // dropped. On later calls the chip is drawn from `board` by `renderBoardChips`, since its
        // cell is no longer skipped.
        if (chip.finished) {
            this.activeFallingChip = null;
        }
    }

    private void renderBanner(GuiGraphics g, Font font, int leftPos, int topPos) {
        // Any server-sent status message takes precedence. With no message, a hint is shown only
        // for PLAYING and WAITING_PVP; in other states the empty string is drawn and nothing
        // shows.
        String banner = this.statusMessage;
        if (banner.isEmpty()) {
            if (this.state == Connect4Session.GameState.PLAYING) {
                banner = "Click on any column to drop your chip.";
            } else if (this.state == Connect4Session.GameState.WAITING_PVP) {
                banner = "Waiting for opponent to join...";
            }
        }
        int color = (this.state == Connect4Session.GameState.GAME_OVER) ? 0xFFFFD700 : 0xFF00E5FF;
        int textW = font.m_92895_(banner);
        // Centred on x 128 using the measured text width.
        g.m_280056_(font, banner, leftPos + 128 - (textW / 2), topPos + 205, color, false);
    }

    // --- 鼠标输入 ---
    public boolean mouseClicked(double mx, double my, int button, CasinoTerminalScreen screen, int leftPos, int topPos) {
        // In the lobby every click is left unhandled here, so it is free for the lobby buttons.
        if (this.viewState == ViewState.LOBBY) return false;

        // Lock inputs while chip is animating falling
        if (this.activeFallingChip != null && !this.activeFallingChip.finished) {
            return false;
        }

        // Only a left button press (button 0) counts, and only when this client holds the current
        // turn.
        if (button == 0 && this.state == Connect4Session.GameState.PLAYING && canControlTurn(screen)) {
            int bx = leftPos + 36;
            int bw = 182;
            // Detect board column bounds
            if (my >= topPos + 44 && my <= topPos + 194 && mx >= bx && mx < bx + bw) {
                int col = (int) ((mx - bx) / 26.0);
                // A column is rejected locally when its top cell (row 0) is filled. The request
                // only names the column, so the landing row is left for the server to work out.
                if (col >= 0 && col < 7 && board[0][col] == 0) {
                    // Send drop request to server
                    ModNetwork.sendToServer(new ServerboundConnect4ActionPacket(screen.m_6262_().getBlockPos(), ServerboundConnect4ActionPacket.ACTION_DROP, col, 0, ""));
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
                    // Returns true only after a drop request was sent; every other path returns
                    // false.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Against the bot, the local player controls player 1 only when their name matches player 1,
     * ignoring case. In PVP, the turn belongs to whoever's
     * name matches the active player's slot, ignoring case. Any other state or mode gives no
     * control.
     */
    private boolean canControlTurn(CasinoTerminalScreen screen) {
        // The PLAYING check comes first, so any other state returns false before any name is
        // compared.
        if (this.state != Connect4Session.GameState.PLAYING) return false;
        if (this.gameMode == Connect4Session.GameMode.VS_AI) return this.activePlayer == 1 && screen.getMinecraft().f_91074_ != null
                && screen.getMinecraft().f_91074_.m_7755_().getString().equalsIgnoreCase(this.player1Name);
        if (this.gameMode == Connect4Session.GameMode.PVP) {
            if (screen.getMinecraft().f_91074_ == null) return false;
            String name = screen.getMinecraft().f_91074_.m_7755_().getString();
            if (this.activePlayer == 1) return name.equalsIgnoreCase(this.player1Name);
            if (this.activePlayer == 2) return name.equalsIgnoreCase(this.player2Name);
        }
        return false;
    }

    /**
     * Draws a one-pixel outline inside the w×h box as four filled strips: top and bottom span the
     * full width, and the sides span the full height, overlapping at the corners. For example, a
     * 24×16 box covers x to x + 24 and y to y + 16.
     */
    private static void drawRectBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
