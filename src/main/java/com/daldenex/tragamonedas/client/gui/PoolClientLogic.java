/*
 * Client-side controller for a pool minigame screen. It keeps the lobby choices, a local copy of
 * the server's session state, and the client's own aiming input, and turns them into widgets,
 * drawing and outgoing packets. init builds the widgets once, updateWidgets re-evaluates them from
 * viewState and the copied state, handleSync overwrites that copy from each server packet, and
 * render draws either the lobby or the table. The mouse handlers change aimAngle, shotPower and a
 * dragged cue-ball preview locally, then send aim, shot or placement packets. canControlTurn gates
 * most of those turn actions; the power slider is not gated.
 */
package com.daldenex.tragamonedas.client.gui;

import com.mojang.math.Axis;
import com.daldenex.tragamonedas.minigames.pool.PoolAIEngine;
import com.daldenex.tragamonedas.minigames.pool.PoolBallData;
import com.daldenex.tragamonedas.minigames.pool.PoolGameSession;
import com.daldenex.tragamonedas.minigames.pool.PoolPhysicsEngine;
import com.daldenex.tragamonedas.minigames.pool.PoolSoundManager;
import com.daldenex.tragamonedas.network.ClientboundPoolSyncPacket;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.ServerboundPoolActionPacket;
import com.daldenex.tragamonedas.network.ServerboundPoolAimPacket;
import com.daldenex.tragamonedas.network.ServerboundPoolPlaceBallPacket;
import com.daldenex.tragamonedas.network.ServerboundPoolShotPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Its mutable fields fall into three groups: lobby choices that only the client holds, fields that
 * handleSync replaces wholesale, and input fields that outlive syncs. aimAngle and shotPower are
 * taken from the server only while the bot is aiming.
 */
public class PoolClientLogic {

    /**
     * Drawn as a 256x256 region at the GUI origin, so every layout offset in this class sits
     * inside that square.
     */
    public static final ResourceLocation BG_TEX = new ResourceLocation("tragamonedas", "textures/gui/pool_bg.png");
    /**
     * Read as a 128x128 sheet of 32x32 cells, four per row; renderBalls picks a cell by ball id
     * and renderHeader reuses two of them as group markers.
     */
    public static final ResourceLocation BALLS_TEX = new ResourceLocation("tragamonedas", "textures/gui/pool/pool_balls.png");

    /**
     * Purely local: it chooses between the lobby and the table and is never sent to the server.
     * Lobby buttons switch it to PLAYING, and the Lobby and Reset buttons switch it back.
     */
    public enum ViewState {
        LOBBY, PLAYING
    }
    /**
     * Starts in the lobby, so render and the mouse handlers do nothing table-related until a lobby
     * button switches the view.
     */
    public ViewState viewState = ViewState.LOBBY;

    // Lobby selection variables
    public int selectedDifficulty = 1; // 0=Easy, 1=Medium, 2=Hard, -1=Practice
    /**
     * renderLobby highlights a bet button only when this equals its value exactly, so it must stay
     * one of 10, 50, 100, 500 or 1000. It is also the stake sent with ACTION_CREATE_PVP.
     */
    public double selectedBet = 50.0;
    /**
     * An empty string means no message. Failed credit checks set it; the bet buttons and
     * successful create or join actions clear it. Syncs never touch it.
     */
    public String lobbyErrorMsg = "";

    // Server-synced state
    public List<PoolBallData> balls = PoolPhysicsEngine.createRack();
    /**
     * Replaced by ordinal in handleSync; until the first sync the client behaves as if in practice
     * mode, where canControlTurn always allows input.
     */
    public PoolGameSession.GameMode gameMode = PoolGameSession.GameMode.PRACTICE;
    public int aiDifficulty = 1;
    /**
     * IDLE, WAITING_PVP and GAME_OVER count as "not playing" in the isPlaying checks that are
     * repeated in playSoloBtn, updateWidgets and renderLobby.
     */
    public PoolGameSession.GameState state = PoolGameSession.GameState.IDLE;
    /**
     * Expected to be 1 or 2. With any other value canControlTurn returns false in PvP, and
     * renderHeader highlights player 2's box because it uses a plain else.
     */
    public int activePlayer = 1;
    public int player1Group = 0; // 0:Open, 1:Solid, 2:Stripe
    /**
     * Uses the same 0/1/2 encoding as player1Group.
     */
    public int player2Group = 0;
    /**
     * Compared with the local player's display name to decide host, participant and turn
     * ownership; an empty string means no player is seated.
     */
    public String player1Name = "";
    public String player2Name = "";
    /**
     * While a room is waiting, the join check compares credits with this value and the lobby shows
     * it doubled. During a match it is shown unchanged, and a value of zero shows the game mode
     * instead.
     */
    public double pot = 0;
    /**
     * A non-empty value replaces every default banner text in renderBanner.
     */
    public String foulMessage = "";
    /**
     * 600 counts as a full turn: renderHeader draws 100 * shotTimer / 600 pixels, so 300 gives a
     * 50-pixel bar.
     */
    public int shotTimer = 600;

    // Client-local continuous input (for smooth aiming)
    public float aimAngle = 0f;
    /**
     * A fraction of full power. Mouse input clamps it to [0.05, 1], the meter fills 176 *
     * shotPower pixels, and the starting value of 0.5 shows a half-filled bar.
     */
    public float shotPower = 0.50f; 
    /**
     * A single mouseClicked sets at most one of these three flags, because each branch returns.
     * mouseReleased clears them in the order power bar, pullback, cue ball.
     */
    public boolean isDraggingPowerBar = false;
    public boolean isDraggingTablePullback = false;
    public boolean isDraggingCueBall = false;
    /**
     * Felt-space point where a table pullback began; both mouseDragged and mouseReleased measure
     * from it.
     */
    public float dragStartX = 0;
    public float dragStartY = 0;
    /**
     * Felt-space preview of the cue ball while it is dragged in hand. render and renderBalls use
     * it instead of the synced position, and mouseDragged clamps it to x 30..226 and y 54..150.
     */
    public float dragCueX = 68;
    public float dragCueY = 102;

    // Lobby buttons
    public Button playSoloBtn;
    /**
     * All buttons stay null until init runs; updateWidgets null-checks one button per group before
     * it touches that group.
     */
    public Button diffEasyBtn, diffMedBtn, diffHardBtn;
    public Button practiceBtn;
    public Button bet10Btn, bet50Btn, bet100Btn, bet500Btn, bet1kBtn;
    public Button createPvpBtn;
    public Button joinPvpBtn;
    public Button cancelPvpBtn;
    public Button viewTableBtn;
    public Button lobbyExitBtn;

    // Game buttons
    public Button shootBtn;
    /**
     * Lives only in the game view and switches back to the lobby locally.
     */
    public Button lobbyReturnBtn;
    public Button resetBtn;
    public Button resignBtn;

    /**
     * Creates the lobby and game buttons and registers them with the screen.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Home/Lobby Widgets
        
        // Practice Button
        practiceBtn = Button.m_253074_(Component.m_237113_("Free"), btn -> {
            // -1 is the practice sentinel that playSoloBtn and renderLobby test for.
            selectedDifficulty = -1;
            // This click-sound call is repeated in most button handlers; the shoot and reset
            // handlers play PoolSoundManager sounds instead.
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 16, topPos + 54, 48, 16).m_253136_();
        // Each button must be registered through addWidgetPublic after it is built, or it takes no
        // input.
        screen.addWidgetPublic(practiceBtn);

        diffEasyBtn = Button.m_253074_(Component.m_237113_("Easy"), btn -> {
            // renderLobby compares 0, 1 and 2 with the PoolAIEngine DIFFICULTY constants for its
            // label and highlight, so these literals have to match them.
            selectedDifficulty = 0;
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 68, topPos + 54, 52, 16).m_253136_();
        screen.addWidgetPublic(diffEasyBtn);

        diffMedBtn = Button.m_253074_(Component.m_237113_("Med"), btn -> {
            selectedDifficulty = 1;
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 16, topPos + 72, 48, 16).m_253136_();
        screen.addWidgetPublic(diffMedBtn);

        diffHardBtn = Button.m_253074_(Component.m_237113_("Hard"), btn -> {
            selectedDifficulty = 2;
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 68, topPos + 72, 52, 16).m_253136_();
        screen.addWidgetPublic(diffHardBtn);

        // The same button doubles as Continue. If a non-PvP game is already running, it only
        // switches the view and sends nothing, so the running game is not reinitialised.
        playSoloBtn = Button.m_253074_(Component.m_237113_("PLAY SOLO"), btn -> {
            // This is one of three copies of the isPlaying rule in this class; change them
            // together.
            boolean isPlaying = state != PoolGameSession.GameState.IDLE 
                    && state != PoolGameSession.GameState.WAITING_PVP 
                    && state != PoolGameSession.GameState.GAME_OVER;
            if (isPlaying && gameMode != PoolGameSession.GameMode.PVP) {
                viewState = ViewState.PLAYING;
            } else {
                // Practice sends a single ACTION_SET_MODE with argument 0. A bot game sends mode 1
                // and then the difficulty, in that order.
                if (selectedDifficulty == -1) {
                    // Start a free practice game
                    ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_SET_MODE, 0, 0)); // INIT_GAME, practice
                } else {
                    ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_SET_MODE, 1, 0)); // INIT_GAME, vs_ai
                    ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_SET_DIFFICULTY, selectedDifficulty, 0)); // AI_DIFFICULTY
                }
                // The view switches at once without waiting for a sync, so the table shows the
                // previously copied state until the server answers.
                viewState = ViewState.PLAYING;
            }
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 16, topPos + 94, 104, 20).m_253136_();
        screen.addWidgetPublic(playSoloBtn);

        // Bet amount buttons
        bet10Btn = Button.m_253074_(Component.m_237113_("10"), btn -> {
            // The exact values here are what renderLobby's highlight chain tests.
            selectedBet = 10.0;
            // Picking any bet clears an earlier credit error.
            lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 136, topPos + 54, 24, 16).m_253136_();
        bet50Btn = Button.m_253074_(Component.m_237113_("50"), btn -> {
            selectedBet = 50.0;
            lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 162, topPos + 54, 24, 16).m_253136_();
        bet100Btn = Button.m_253074_(Component.m_237113_("100"), btn -> {
            selectedBet = 100.0;
            lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 188, topPos + 54, 28, 16).m_253136_();
        bet500Btn = Button.m_253074_(Component.m_237113_("500"), btn -> {
            selectedBet = 500.0;
            lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 218, topPos + 54, 24, 16).m_253136_();
        bet1kBtn = Button.m_253074_(Component.m_237113_("1000"), btn -> {
            selectedBet = 1000.0;
            lobbyErrorMsg = "";
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 136, topPos + 72, 34, 16).m_253136_();
        // The five bet buttons are registered together, after all of them have been built.
        screen.addWidgetPublic(bet10Btn);
        screen.addWidgetPublic(bet50Btn);
        screen.addWidgetPublic(bet100Btn);
        screen.addWidgetPublic(bet500Btn);
        screen.addWidgetPublic(bet1kBtn);

        // Create PVP Room button
        createPvpBtn = Button.m_253074_(Component.m_237113_("CREATE PVP"), btn -> {
            // The credit check runs on the client against the menu's getPlayerCredits. For
            // example, 40 credits with a 50 bet sets the error text, sends nothing and keeps the
            // lobby view.
            double currentCredits = screen.m_6262_().getPlayerCredits();
            if (currentCredits >= selectedBet) {
                lobbyErrorMsg = "";
                // The stake travels as the last packet argument; the third argument is unused here
                // and sent as 0.
                ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_CREATE_PVP, 0, selectedBet)); // CREATE_PVP_ROOM
                viewState = ViewState.PLAYING;
            } else {
                // The message language follows isSpanishLanguage, like every label in this class.
                lobbyErrorMsg = screen.isSpanishLanguage() ? "Creditos insuficientes!" : "Insufficient credits!";
            }
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 136, topPos + 94, 104, 20).m_253136_();
        screen.addWidgetPublic(createPvpBtn);

        // Join PvP button
        joinPvpBtn = Button.m_253074_(Component.m_237113_("Join"), btn -> {
            // Joining is checked against the copied pot: a pot of 100 with 80 credits shows the
            // error and sends nothing.
            double currentCredits = screen.m_6262_().getPlayerCredits();
            if (currentCredits >= pot) {
                lobbyErrorMsg = "";
                ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_JOIN_PVP, 0, 0)); // JOIN_PVP_ROOM
                viewState = ViewState.PLAYING;
            } else {
                lobbyErrorMsg = screen.isSpanishLanguage() ? "Creditos insuficientes para unirte!" : "Insufficient credits to join!";
            }
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 188, topPos + 154, 48, 16).m_253136_();
        screen.addWidgetPublic(joinPvpBtn);

        // Cancel PvP Room button
        cancelPvpBtn = Button.m_253074_(Component.m_237113_("Cancel"), btn -> {
            // Cancelling sends the packet but leaves viewState alone; the room disappears from the
            // lobby only when a sync changes state.
            ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_CANCEL_PVP, 0, 0)); // CANCEL_PVP_ROOM
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 138, topPos + 154, 48, 16).m_253136_();
        screen.addWidgetPublic(cancelPvpBtn);

        // View Table button
        viewTableBtn = Button.m_253074_(Component.m_237113_("Watch"), btn -> {
            // Watching only switches the local view; the server is not told.
            viewState = ViewState.PLAYING;
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 172, topPos + 154, 64, 16).m_253136_();
        screen.addWidgetPublic(viewTableBtn);

        // Lobby Exit button
        lobbyExitBtn = Button.m_253074_(Component.m_237113_("Exit"), btn -> {
            // Leaves the pool screen entirely through the terminal's own state machine.
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 98, topPos + 226, 60, 18).m_253136_();
        screen.addWidgetPublic(lobbyExitBtn);

        // Game view buttons
        shootBtn = Button.m_253074_(Component.m_237113_("SHOOT!"), btn -> {
            // Play the shot sound locally
            PoolSoundManager.playCueHit(shotPower);
            // The packet carries only the power. In this class the angle is sent only in
            // ServerboundPoolAimPacket, through hover, right-click or scroll aiming.
            ModNetwork.sendToServer(new ServerboundPoolShotPacket(screen.m_6262_().getBlockPos(), shotPower));
        }).m_252987_(leftPos + 18, topPos + 220, 60, 18).m_253136_();
        screen.addWidgetPublic(shootBtn);

        // Needs no local state change; the resulting GAME_OVER arrives by sync.
        resignBtn = Button.m_253074_(Component.m_237113_("Resign"), btn -> {
            ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_RESIGN, 0, 0)); // RESIGN
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 98, topPos + 220, 60, 18).m_253136_();
        screen.addWidgetPublic(resignBtn);

        // The reset sound plays locally before the packet is sent.
        resetBtn = Button.m_253074_(Component.m_237113_("Reset"), btn -> {
            PoolSoundManager.playReset();
            ModNetwork.sendToServer(new ServerboundPoolActionPacket(screen.m_6262_().getBlockPos(), ServerboundPoolActionPacket.ACTION_RESET, 0, 0)); // RESET
            // Return to the lobby without waiting for the server sync
            state = PoolGameSession.GameState.IDLE;
            // Blanking the names makes the host and participant checks fail until the next sync
            // fills them in again.
            player1Name = "";
            player2Name = "";
            // Unlike the other game buttons, Reset also leaves the table view.
            viewState = ViewState.LOBBY;
        }).m_252987_(leftPos + 98, topPos + 220, 60, 18).m_253136_();
        screen.addWidgetPublic(resetBtn);

        lobbyReturnBtn = Button.m_253074_(Component.m_237113_("Lobby"), btn -> {
            // Only the local view changes; whatever game is running keeps going on the server.
            viewState = ViewState.LOBBY;
            Minecraft.m_91087_().m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(leftPos + 178, topPos + 220, 60, 18).m_253136_();
        screen.addWidgetPublic(lobbyReturnBtn);
    }

    /**
     * Update visibility, state, and bounds of all primitive widgets based on GameState
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean visible) {
        // Passing visible=false makes inLobby and inGame both false, which hides every widget
        // managed here.
        boolean inLobby = visible && viewState == ViewState.LOBBY;
        boolean inGame = visible && viewState == ViewState.PLAYING;
        // A waiting room is recognised only in PvP mode with state WAITING_PVP.
        boolean hasWaitingRoom = gameMode == PoolGameSession.GameMode.PVP && state == PoolGameSession.GameState.WAITING_PVP;
        boolean isPlaying = state != PoolGameSession.GameState.IDLE && state != PoolGameSession.GameState.WAITING_PVP && state != PoolGameSession.GameState.GAME_OVER;
        // Falls back to an empty string when the client has no player entity.
        String myName = screen.getMinecraft().f_91074_ != null ? screen.getMinecraft().f_91074_.m_7755_().getString() : "";
        // Being the host requires a waiting room, so isCreator is false once the match starts.
        boolean isCreator = hasWaitingRoom && myName.equals(player1Name);
        // Being a participant requires isPlaying, so nobody counts as a participant in
        // WAITING_PVP, GAME_OVER or IDLE.
        boolean isParticipant = isPlaying && (myName.equals(player1Name) || myName.equals(player2Name));
        boolean isSpanish = screen.isSpanishLanguage();
        // The position is re-read on every call because the join, cancel and view buttons are
        // moved here rather than relying on init's coordinates.
        int leftPos = screen.getGuiLeft();
        int topPos = screen.getGuiTop();

        // Lobby Widgets updates
        if (practiceBtn != null) {
            // Only the mode is checked, not the player names, so any running non-PvP game on this
            // terminal turns the button into Continue.
            boolean isMyActiveSolo = isPlaying && gameMode != PoolGameSession.GameMode.PVP;
            if (isMyActiveSolo) {
                playSoloBtn.m_93666_(Component.m_237113_(isSpanish ? "CONTINUAR" : "CONTINUE"));
            } else {
                playSoloBtn.m_93666_(Component.m_237113_(isSpanish ? "JUGAR SOLO" : "PLAY SOLO"));
            }

            // Each lobby button gets both f_93624_ and f_93623_ set to inLobby; only createPvpBtn
            // differs.
            practiceBtn.f_93624_ = inLobby;
            practiceBtn.f_93623_ = inLobby;

            diffEasyBtn.f_93624_ = inLobby;
            diffEasyBtn.f_93623_ = inLobby;

            diffMedBtn.f_93624_ = inLobby;
            diffMedBtn.f_93623_ = inLobby;

            diffHardBtn.f_93624_ = inLobby;
            diffHardBtn.f_93623_ = inLobby;

            playSoloBtn.f_93624_ = inLobby;
            playSoloBtn.f_93623_ = inLobby;

            bet10Btn.f_93624_ = inLobby;
            bet10Btn.f_93623_ = inLobby;

            bet50Btn.f_93624_ = inLobby;
            bet50Btn.f_93623_ = inLobby;

            bet100Btn.f_93624_ = inLobby;
            bet100Btn.f_93623_ = inLobby;

            bet500Btn.f_93624_ = inLobby;
            bet500Btn.f_93623_ = inLobby;

            bet1kBtn.f_93624_ = inLobby;
            bet1kBtn.f_93623_ = inLobby;

            createPvpBtn.f_93624_ = inLobby;
            // Stays shown but takes its second flag from !hasWaitingRoom, so no second room can be
            // requested while one is waiting.
            createPvpBtn.f_93623_ = inLobby && !hasWaitingRoom;
            // The label is replaced on every call, so the shorter text given in init is never seen
            // once this has run.
            createPvpBtn.m_93666_(Component.m_237113_(isSpanish ? "CREAR SALA PVP" : "CREATE PVP ROOM"));

            lobbyExitBtn.f_93624_ = inLobby;
            lobbyExitBtn.f_93623_ = inLobby;
            lobbyExitBtn.m_93666_(Component.m_237113_(isSpanish ? "Salir" : "Exit"));
        }

        if (joinPvpBtn != null) {
            // Show Join button only if waiting and not the creator
            joinPvpBtn.f_93624_ = inLobby && hasWaitingRoom && !isCreator;
            joinPvpBtn.f_93623_ = inLobby && hasWaitingRoom && !isCreator;
            // The pot is shown with no decimals in US format; %.0f rounds half up, so 99.5 becomes
            // "$100".
            joinPvpBtn.m_93666_(Component.m_237113_(isSpanish ? String.format(java.util.Locale.US, "Unirse ($%.0f)", pot) : String.format(java.util.Locale.US, "Join ($%.0f)", pot)));
            // This overrides the position and width from init, moving the button to x+160 with
            // width 76.
            joinPvpBtn.m_264152_(leftPos + 160, topPos + 154);
            joinPvpBtn.m_93674_(76);
        }

        if (cancelPvpBtn != null) {
            // Show Cancel button only if waiting and the creator
            cancelPvpBtn.f_93624_ = inLobby && hasWaitingRoom && isCreator;
            cancelPvpBtn.f_93623_ = inLobby && hasWaitingRoom && isCreator;
            cancelPvpBtn.m_93666_(Component.m_237113_(isSpanish ? "Cancelar" : "Cancel"));
            cancelPvpBtn.m_264152_(leftPos + 138, topPos + 154);
            cancelPvpBtn.m_93674_(48);
        }

        if (viewTableBtn != null) {
            // Show View/Watch button if waiting (view room) or playing (view match)
            boolean showView = inLobby && (hasWaitingRoom && isCreator || isPlaying);
            viewTableBtn.f_93624_ = showView;
            viewTableBtn.f_93623_ = showView;
            
            // When neither branch matches, the label and position from the previous call remain,
            // but showView is then false.
            if (hasWaitingRoom && isCreator) {
                viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Ver" : "View"));
                viewTableBtn.m_264152_(leftPos + 188, topPos + 154);
                viewTableBtn.m_93674_(48);
            } else if (isPlaying) {
                // Participants see Rejoin and everyone else sees Watch; both only switch
                // viewState.
                if (isParticipant) {
                    viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Volver" : "Rejoin"));
                } else {
                    viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Observar" : "Watch"));
                }
                viewTableBtn.m_264152_(leftPos + 172, topPos + 154);
                viewTableBtn.m_93674_(64);
            }
        }

        // Game view updates
        if (shootBtn != null) {
            // Visible throughout the game view, but clickable only while aiming or placing the cue
            // ball on the local player's turn.
            shootBtn.f_93624_ = inGame;
            // Enabled only while aiming and when the local player controls the turn
            shootBtn.f_93623_ = inGame && (state == PoolGameSession.GameState.AIMING || state == PoolGameSession.GameState.BALL_IN_HAND)
                    && canControlTurn(screen);
            shootBtn.m_93666_(Component.m_237113_(isSpanish ? "DISPARAR" : "SHOOT!"));
        }

        if (resignBtn != null) {
            // Only in PvP, and also during WAITING_PVP because only GAME_OVER and IDLE are
            // excluded.
            boolean showResign = inGame && gameMode == PoolGameSession.GameMode.PVP && state != PoolGameSession.GameState.GAME_OVER && state != PoolGameSession.GameState.IDLE;
            resignBtn.f_93624_ = showResign;
            // The second flag also needs isParticipant, which is false while a room is waiting, so
            // there the button shows without taking clicks.
            resignBtn.f_93623_ = showResign && isParticipant;
            resignBtn.m_93666_(Component.m_237113_(isSpanish ? "Rendirse" : "Resign"));
        }

        if (resetBtn != null) {
            // Non-PvP games can be reset at any time; in PvP the button appears only after
            // GAME_OVER.
            boolean showReset = inGame && (gameMode != PoolGameSession.GameMode.PVP || state == PoolGameSession.GameState.GAME_OVER);
            resetBtn.f_93624_ = showReset;
            resetBtn.f_93623_ = showReset;
            resetBtn.m_93666_(Component.m_237113_(isSpanish ? "Reiniciar" : "Reset"));
        }

        if (lobbyReturnBtn != null) {
            // Always available in the game view, whatever the game state.
            lobbyReturnBtn.f_93624_ = inGame;
            lobbyReturnBtn.f_93623_ = inGame;
            lobbyReturnBtn.m_93666_(Component.m_237113_(isSpanish ? "Lobby" : "Lobby"));
        }
    }

    // --- Client sync handlers ---

    public void handleSync(ClientboundPoolSyncPacket pkt) {
        // The list reference is replaced, so getCueBall and renderBalls see the new objects on the
        // next frame; the drag preview lives in dragCueX/Y and survives the sync.
        this.balls = pkt.balls();
        this.activePlayer = pkt.activePlayer();
        // The enum is looked up by ordinal, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException and the client and server enum orders must match.
        this.gameMode = PoolGameSession.GameMode.values()[pkt.gameMode()];
        this.aiDifficulty = pkt.aiDifficulty();
        // Same ordinal lookup and the same ordering requirement as gameMode.
        this.state = PoolGameSession.GameState.values()[pkt.stateOrdinal()];
        this.player1Group = pkt.player1Group();
        this.player2Group = pkt.player2Group();
        this.player1Name = pkt.player1Name();
        this.player2Name = pkt.player2Name();
        this.pot = pkt.pot();
        this.foulMessage = pkt.foulMessage();
        this.shotTimer = pkt.shotTimer();

        // Take the aim from the server only while the bot is aiming
        if (this.state == PoolGameSession.GameState.AIMING && gameMode == PoolGameSession.GameMode.VS_AI && activePlayer == 2) {
            // Outside the bot's aiming turn, the local aimAngle and shotPower carry across syncs
            // unchanged, including during the other player's turn in PvP.
            this.aimAngle = pkt.aimAngle();
            this.shotPower = pkt.shotPower();
        }
    }

    // --- Client Rendering ---

    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mx, int my) {
        // The font is fetched from the client instance each frame and passed to the lobby, header
        // and banner drawers.
        Font font = Minecraft.m_91087_().f_91062_;

        // Returning early means the table, the aim guide and the hover aim packets are never
        // produced while in the lobby.
        if (viewState == ViewState.LOBBY) {
            renderLobby(g, font, leftPos, topPos, screen);
            return;
        }

        // Draw the table background
        g.m_280218_(BG_TEX, leftPos, topPos, 0, 0, 256, 256);

        // Draw header (player names and groups)
        renderHeader(g, font, leftPos, topPos);

        // Draw the aim guide while aiming or placing the cue ball
        PoolBallData cue = getCueBall();
        // Besides drawing, renderAimSystem can change aimAngle and send packets, so hover aiming
        // happens only on frames where this condition holds.
        if (cue != null && !cue.potted && (state == PoolGameSession.GameState.AIMING || state == PoolGameSession.GameState.BALL_IN_HAND)) {
            // While the cue ball is dragged, the guide starts at the preview position, not the
            // synced one.
            float cueX = isDraggingCueBall ? dragCueX : cue.x;
            float cueY = isDraggingCueBall ? dragCueY : cue.y;
            renderAimSystem(g, cueX, cueY, leftPos, topPos, mx, my, screen);
        }

        // Draw the balls with their shadows
        renderBalls(g, leftPos, topPos);

        // Draw Foul text messages and status
        renderBanner(g, font, leftPos, topPos);

        // Draw the shot power meter
        renderPowerMeter(g, leftPos, topPos);
    }

    /**
     * The panel and highlight rectangles here repeat the button rectangles from init, so moving a
     * button means editing both places.
     */
    private void renderLobby(GuiGraphics g, Font font, int leftPos, int topPos, CasinoTerminalScreen screen) {
        boolean isSpanish = screen.isSpanishLanguage();

        // 1. Lobby solid background
        g.m_280509_(leftPos, topPos, leftPos + 256, topPos + 256, 0xFF140B05);
        // drawRectBorder produces a one-pixel outline just inside the given box.
        drawRectBorder(g, leftPos + 4, topPos + 4, 248, 248, 0xFFD4AF37);

        // Lobby header
        String title = isSpanish ? "BILLAR 8-BALL - MINEPOOL" : "MINEPOOL 8-BALL MASTER";
        // Centred on x = leftPos + 128; a title 120 pixels wide starts at leftPos + 68.
        g.m_280056_(font, title, leftPos + 128 - font.m_92895_(title) / 2, topPos + 10, 0xFFFFD700, false);

        // --- Singleplayer Panel ---
        g.m_280509_(leftPos + 12, topPos + 24, leftPos + 124, topPos + 126, 0xFF1F1208);
        drawRectBorder(g, leftPos + 12, topPos + 24, 112, 102, 0xFF8A6E1C);
        g.m_280056_(font, (isSpanish ? "SOLO / PRACTICA" : "SINGLEPLAYER"), leftPos + 20, topPos + 30, 0xFF39FF14, false);

        // -1 maps to practice, then the PoolAIEngine constants are tested in turn; any value
        // matching none of them falls through to the Hard label.
        String diffName = selectedDifficulty == -1 ? (isSpanish ? "Practica Libre" : "Free Practice") :
                selectedDifficulty == PoolAIEngine.DIFFICULTY_EASY ? (isSpanish ? "Bot (Facil)" : "Bot (Easy)") :
                selectedDifficulty == PoolAIEngine.DIFFICULTY_MEDIUM ? (isSpanish ? "Bot (Medio)" : "Bot (Medium)") : 
                (isSpanish ? "Bot (Dificil)" : "Bot (Hard)");
        g.m_280056_(font, diffName, leftPos + 20, topPos + 42, 0xFFFFD700, false);

        // --- PvP Panel ---
        g.m_280509_(leftPos + 132, topPos + 24, leftPos + 244, topPos + 126, 0xFF1F1208);
        drawRectBorder(g, leftPos + 132, topPos + 24, 112, 102, 0xFF8A6E1C);
        g.m_280056_(font, (isSpanish ? "DUELO PVP APUESTAS" : "PVP DUEL BETS"), leftPos + 138, topPos + 30, 0xFF00E5FF, false);

        // The bet is printed without decimals. The highlight chains below copy init's exact button
        // rectangles, and a value matching no button draws no highlight.
        g.m_280056_(font, String.format(java.util.Locale.US, "%s: %.0f cr", isSpanish ? "Apuesta" : "Bet", selectedBet), leftPos + 138, topPos + 42, 0xFFFFD700, false);

        // Highlight selected difficulty
        if (selectedDifficulty == -1) drawRectBorder(g, leftPos + 16, topPos + 54, 48, 16, 0xFFFFD700);
        else if (selectedDifficulty == PoolAIEngine.DIFFICULTY_EASY) drawRectBorder(g, leftPos + 68, topPos + 54, 52, 16, 0xFFFFD700);
        else if (selectedDifficulty == PoolAIEngine.DIFFICULTY_MEDIUM) drawRectBorder(g, leftPos + 16, topPos + 72, 48, 16, 0xFFFFD700);
        else if (selectedDifficulty == PoolAIEngine.DIFFICULTY_HARD) drawRectBorder(g, leftPos + 68, topPos + 72, 52, 16, 0xFFFFD700);

        // Highlight selected bet
        if (selectedBet == 10) drawRectBorder(g, leftPos + 136, topPos + 54, 24, 16, 0xFFFFD700);
        else if (selectedBet == 50) drawRectBorder(g, leftPos + 162, topPos + 54, 24, 16, 0xFFFFD700);
        else if (selectedBet == 100) drawRectBorder(g, leftPos + 188, topPos + 54, 28, 16, 0xFFFFD700);
        else if (selectedBet == 500) drawRectBorder(g, leftPos + 218, topPos + 54, 24, 16, 0xFFFFD700);
        else if (selectedBet == 1000) drawRectBorder(g, leftPos + 136, topPos + 72, 34, 16, 0xFFFFD700);

        // --- Waiting rooms or active games ---
        g.m_280509_(leftPos + 12, topPos + 132, leftPos + 244, topPos + 218, 0xFF180E06);
        drawRectBorder(g, leftPos + 12, topPos + 132, 232, 86, 0xFFD4AF37);
        g.m_280056_(font, (isSpanish ? "SALAS Y PARTIDAS ACTIVAS" : "AVAILABLE PVP ROOMS"), leftPos + 20, topPos + 139, 0xFFFFD700, false);

        // Both flags repeat the definitions used in updateWidgets so that the text agrees with the
        // visible buttons.
        boolean hasWaitingRoom = gameMode == PoolGameSession.GameMode.PVP && state == PoolGameSession.GameState.WAITING_PVP;
        boolean isPlaying = state != PoolGameSession.GameState.IDLE && state != PoolGameSession.GameState.WAITING_PVP && state != PoolGameSession.GameState.GAME_OVER;

        // The waiting-room card takes precedence; it is impossible together with isPlaying, since
        // WAITING_PVP is excluded there.
        if (hasWaitingRoom) {
            g.m_280509_(leftPos + 16, topPos + 151, leftPos + 240, topPos + 173, 0xFF2A150A);
            drawRectBorder(g, leftPos + 16, topPos + 151, 224, 22, 0xFF8A6E1C);
            // The § sequences are the game's text formatting codes and are interpreted by the
            // font, not printed.
            String line1 = String.format(java.util.Locale.US, "§6[POOL-PVP] §eHost: §f%s", player1Name);
            // Shows twice the copied pot: a 50 stake is displayed as "Pot: $100 cr".
            String line2 = String.format(java.util.Locale.US, "§b%s: §a$%.0f cr", isSpanish ? "Bote" : "Pot", pot * 2);
            // The text is drawn at 0.75 scale from (leftPos+20, topPos+154), so the 10-unit line
            // gap lands 7.5 pixels apart on screen; the m_85836_ and m_85849_ calls stay paired.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 20, topPos + 154, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, line1, 0, 0, 0xFFFFFFFF, false);
            g.m_280056_(font, line2, 0, 10, 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else if (isPlaying) {
            g.m_280509_(leftPos + 16, topPos + 151, leftPos + 240, topPos + 173, 0xFF152238);
            drawRectBorder(g, leftPos + 16, topPos + 151, 224, 22, 0xFF39FF14);
            String line1 = String.format(java.util.Locale.US, "§a● %s: §f%s §7vs §f%s", isSpanish ? "En Juego" : "In Match", player1Name, player2Name);
            // A positive pot is shown as the stake; otherwise the line shows the mode name
            // instead.
            String line2 = pot > 0 ? String.format(java.util.Locale.US, "§6%s: §e$%.0f cr", isSpanish ? "Bote" : "Pot", pot) : 
                    String.format(java.util.Locale.US, "§b%s: §f%s", isSpanish ? "Modo" : "Mode", gameMode == PoolGameSession.GameMode.PRACTICE ? (isSpanish ? "Practica Libre" : "Practice") : (gameMode == PoolGameSession.GameMode.VS_AI ? "Solo vs Bot" : "PvP Casual"));
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 20, topPos + 154, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, line1, 0, 0, 0xFFFFFFFF, false);
            g.m_280056_(font, line2, 0, 10, 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else {
            // Shown for IDLE and GAME_OVER, and for a WAITING_PVP state outside PvP mode.
            String empty1 = isSpanish ? "No hay partidas activas en esta terminal." : "No waiting rooms available.";
            String empty2 = isSpanish ? "Inicia una partida arriba o crea una sala PvP!" : "Select a bet above and create a room!";
            g.m_280056_(font, empty1, leftPos + 20, topPos + 160, 0xFFAAAAAA, false);
            g.m_280056_(font, empty2, leftPos + 20, topPos + 174, 0xFF888888, false);
        }

        // Drawn below the room card, inside the lower panel.
        if (!lobbyErrorMsg.isEmpty()) {
            g.m_280056_(font, lobbyErrorMsg, leftPos + 20, topPos + 196, 0xFFFF3333, false);
        }
    }

    /**
     * Each player gets a name, a group label and, once a group is set, a marker ball; the active
     * side gets a gold name and an outline.
     */
    private void renderHeader(GuiGraphics g, Font font, int leftPos, int topPos) {
        // Only 1 selects player 1; every other value colours player 1 as inactive.
        int p1Color = activePlayer == 1 ? 0xFFFFD700 : 0xFFAAAAAA;
        // Any group value other than 1 or 2 is shown as [OPEN].
        String p1GroupStr = player1Group == 1 ? "SOLIDS" : player1Group == 2 ? "STRIPES" : "[OPEN]";
        g.m_280056_(font, "P1: " + player1Name, leftPos + 18, topPos + 17, p1Color, false);
        // The marker reads cell (32,0) for solids and (32,64) for stripes, which under
        // renderBalls' layout (col = id % 4, row = id / 4) are ids 1 and 9.
        g.m_280056_(font, p1GroupStr, leftPos + 18, topPos + 26, 0xFF39FF14, false);
        // Draw indicator ball of player 1
        if (player1Group == 1) g.m_280411_(BALLS_TEX, leftPos + 104, topPos + 18, 14, 14, 32, 0, 32, 32, 128, 128);
        else if (player1Group == 2) g.m_280411_(BALLS_TEX, leftPos + 104, topPos + 18, 14, 14, 32, 64, 32, 32, 128, 128);

        int p2Color = activePlayer == 2 ? 0xFFFFD700 : 0xFFAAAAAA;
        String p2GroupStr = player2Group == 1 ? "SOLIDS" : player2Group == 2 ? "STRIPES" : "[OPEN]";
        g.m_280056_(font, "P2: " + player2Name, leftPos + 136, topPos + 17, p2Color, false);
        g.m_280056_(font, p2GroupStr, leftPos + 136, topPos + 26, 0xFF39FF14, false);
        // Draw indicator ball of player 2
        if (player2Group == 1) g.m_280411_(BALLS_TEX, leftPos + 222, topPos + 18, 14, 14, 32, 0, 32, 32, 128, 128);
        else if (player2Group == 2) g.m_280411_(BALLS_TEX, leftPos + 222, topPos + 18, 14, 14, 32, 64, 32, 32, 128, 128);

        // Active player border highlight
        if (activePlayer == 1) {
            // The else branch draws player 2's outline for any activePlayer other than 1.
            drawRectBorder(g, leftPos + 14, topPos + 14, 110, 22, 0xFFFFD700);
        } else {
            drawRectBorder(g, leftPos + 132, topPos + 14, 110, 22, 0xFFFFD700);
        }

        // Turn timer bar
        if (gameMode != PoolGameSession.GameMode.PRACTICE && (state == PoolGameSession.GameState.AIMING || state == PoolGameSession.GameState.BALL_IN_HAND)) {
            // The bar is hidden in practice. Its width is 100 * shotTimer / 600, so 450 ticks give
            // 75 pixels; values above 600 draw wider than 100 and negative values give a negative
            // width.
            int timerBarW = (int) (100 * (shotTimer / 600f));
            // The bar sits under whichever player's name is active and is one pixel tall.
            int timerX = activePlayer == 1 ? leftPos + 18 : leftPos + 136;
            g.m_280509_(timerX, topPos + 34, timerX + timerBarW, topPos + 35, 0xFFFF3333);
        }
    }

    private void renderBanner(GuiGraphics g, Font font, int leftPos, int topPos) {
        // The server's foul message wins; the default texts below apply only when it is empty.
        String banner = foulMessage;
        if (banner.isEmpty()) {
            // States without a default, such as GAME_OVER, leave the banner empty, which draws
            // nothing visible.
            if (state == PoolGameSession.GameState.BALL_IN_HAND) {
                banner = "Ball in Hand: Drag & place the cue ball.";
            } else if (state == PoolGameSession.GameState.AIMING) {
                if (gameMode == PoolGameSession.GameMode.VS_AI && activePlayer == 2) {
                    banner = "Bot is calculating shot...";
                } else {
                    banner = "Aim on table / Drag cue / Scroll";
                }
            } else if (state == PoolGameSession.GameState.BALLS_ROLLING) {
                banner = "Balls in motion...";
            }
        }
        // A case-insensitive search for "foul", "scratch" or "lose" picks the alert colour. None
        // of the default texts contain these words, so they always use the other colour.
        int color = banner.toLowerCase().contains("foul") || banner.toLowerCase().contains("scratch") || banner.toLowerCase().contains("lose") ? 0xFFFF4444 : 0xFF00E5FF;
        int textW = font.m_92895_(banner);
        // Centred like the lobby title, around leftPos + 128.
        int tx = leftPos + 128 - textW / 2;
        g.m_280056_(font, banner, tx, topPos + 176, color, false);
    }

    /**
     * Fill width is 176 * shotPower, so 0.5 gives 88 pixels and the 0.05 minimum gives 8. Below
     * 0.5 one colour is used, below 0.8 a second, and from 0.8 a third.
     */
    private void renderPowerMeter(GuiGraphics g, int leftPos, int topPos) {
        int barX = leftPos + 60;
        int barY = topPos + 198;
        int barW = 176;
        int barH = 10;
        int fillW = (int) (barW * shotPower);
        int fillColor = shotPower < 0.5f ? 0xFF39FF14 : shotPower < 0.8f ? 0xFFFFD700 : 0xFFFF3333;
        g.m_280509_(barX, barY, barX + fillW, barY + barH, fillColor);
        // The 4-pixel knob is centred on the end of the fill and extends 2 pixels above and below
        // the bar.
        int knobX = barX + fillW - 2;
        g.m_280509_(knobX, barY - 2, knobX + 4, barY + barH + 2, 0xFFFFFFFF);
    }

    /**
     * Mouse coordinates are made relative to leftPos and topPos, the felt space that ball
     * positions and the PoolPhysicsEngine bounds use.
     */
    private void renderAimSystem(GuiGraphics g, float cueX, float cueY, int leftPos, int topPos, int mx, int my, CasinoTerminalScreen screen) {
        float feltMouseX = mx - leftPos;
        float feltMouseY = my - topPos;
        
        // Aim toward the mouse while it is over the felt
        boolean mouseInsideFelt = feltMouseX >= PoolPhysicsEngine.MIN_X && feltMouseX <= PoolPhysicsEngine.MAX_X && feltMouseY >= PoolPhysicsEngine.MIN_Y && feltMouseY <= PoolPhysicsEngine.MAX_Y;
        // Hover aiming pauses during any drag, so pulling back or moving the cue ball does not
        // also swing the aim.
        if (mouseInsideFelt && !isDraggingPowerBar && !isDraggingTablePullback && !isDraggingCueBall) {
            // This check, not canControlTurn, decides hover aiming: it only skips the bot's turn
            // in VS_AI and does no name test.
            if (gameMode != PoolGameSession.GameMode.VS_AI || activePlayer == 1) {
                // atan2 in screen space, where y grows downward: a cursor straight right of the
                // cue gives 0 and one straight below gives π/2.
                float targetAngle = (float) Math.atan2(feltMouseY - cueY, feltMouseX - cueX);
                // The 0.005-radian threshold stops an aim packet being sent on frames where the
                // cursor has not moved the angle.
                if (Math.abs(targetAngle - aimAngle) > 0.005f) {
                    aimAngle = targetAngle;
                    // Send the aim to the server so viewers see it
                    ModNetwork.sendToServer(new ServerboundPoolAimPacket(screen.m_6262_().getBlockPos(), aimAngle));
                }
            }
        }

        // Compute the aim guide using PoolPhysicsEngine
        PoolBallData cueTemp = new PoolBallData(0, cueX, cueY);
        // A temporary id-0 ball at the preview position lets the guide follow a dragged cue ball,
        // while the collision test runs against the synced list.
        PoolPhysicsEngine.AimResult aim = PoolPhysicsEngine.calculateAim(cueTemp, aimAngle, balls);

        // 1. Draw dotted guide casting ray
        drawDottedLine(g, leftPos + cueX, topPos + cueY, leftPos + aim.ghostX, topPos + aim.ghostY, 0xCCFFFFFF);

        // 2. Draw 12x12 ghost ball target hitbox position
        int gx = (int) (leftPos + aim.ghostX);
        // Truncated to whole pixels; the box below is the 12x12 square centred on the ghost
        // position.
        int gy = (int) (topPos + aim.ghostY);
        drawRectBorder(g, gx - 6, gy - 6, 12, 12, 0x9000E5FF);

        // 3. Draw secondary targets
        if (aim.targetBall != null) {
            // Target ball path vector line (Green)
            float tEndX = aim.targetBall.x + aim.targetDirX * 18.0f;
            // The target-ball line is its direction times 18 and the cue deflection line below is
            // its direction times 14; the direction vectors come from calculateAim.
            float tEndY = aim.targetBall.y + aim.targetDirY * 18.0f;
            drawLine(g, leftPos + aim.targetBall.x, topPos + aim.targetBall.y, leftPos + tEndX, topPos + tEndY, 0xFF39FF14);

            // Cue ball deflection angle guided line (Cyan)
            float cEndX = aim.ghostX + aim.cueReflectX * 14.0f;
            float cEndY = aim.ghostY + aim.cueReflectY * 14.0f;
            drawLine(g, leftPos + aim.ghostX, topPos + aim.ghostY, leftPos + cEndX, topPos + cEndY, 0xFF00E5FF);
        }

        // 4. Draw the cue stick, pulled back according to shot power
        float cueStickDist = 12.0f + shotPower * 18.0f;
        // The stick sits opposite the aim, starting 12 + 18 * shotPower behind the cue and running
        // 65 further; power 0.5 starts it 21 pixels back, so more power pulls it further away.
        float stickStartX = cueX - (float) Math.cos(aimAngle) * cueStickDist;
        float stickStartY = cueY - (float) Math.sin(aimAngle) * cueStickDist;
        float stickEndX = cueX - (float) Math.cos(aimAngle) * (cueStickDist + 65.0f);
        float stickEndY = cueY - (float) Math.sin(aimAngle) * (cueStickDist + 65.0f);
        drawLine(g, leftPos + stickStartX, topPos + stickStartY, leftPos + stickEndX, topPos + stickEndY, 0xFFD4AF37); // Wood color
        // A second, darker line offset by (-1,-1) is drawn over the first to give the stick two
        // tones.
        drawLine(g, leftPos + stickStartX - 1, topPos + stickStartY - 1, leftPos + stickEndX - 1, topPos + stickEndY - 1, 0xFF5C2C16);
    }

    // Track persistent ball rolling angles for rolling effects (16 possible balls)
    private final float[] ballLastX = new float[16];
    /**
     * Indexed by ball id; only ids 0..15 are tracked, and other ids draw with no roll.
     */
    private final float[] ballLastY = new float[16];
    /**
     * Accumulated roll in radians, never wrapped and never reset while this object lives.
     */
    private final float[] ballRollAngle = new float[16];
    /**
     * False until the first renderBalls call ends, so the first frame only records positions
     * instead of adding roll measured from (0,0).
     */
    private boolean ballPositionsInitialized = false;

    /**
     * Two passes over the list, so every shadow is drawn under every ball, not only under its own.
     */
    private void renderBalls(GuiGraphics g, int leftPos, int topPos) {
        // Draw sprite shadows first to get depth
        for (PoolBallData b : balls) {
            // Balls that are potted and shrunk to zero are skipped; potted balls with a scale
            // above zero are still drawn while they shrink.
            if (b.potted && b.scale <= 0f) continue;
            float drawX = b.id == 0 && isDraggingCueBall ? dragCueX : b.x;
            float drawY = b.id == 0 && isDraggingCueBall ? dragCueY : b.y;
            
            // Shadows go only under unpotted balls above 0.3 scale. At scale 1 and position
            // (100,80) the rectangle starts at (95,81) and is 9x4.
            if (!b.potted && b.scale > 0.3f) {
                int sx = (int) (leftPos + drawX - 4.5f * b.scale);
                int sy = (int) (topPos + drawY + 1.5f * b.scale);
                int sw = (int) (9.0f * b.scale);
                int sh = (int) (4.0f * b.scale);
                g.m_280509_(sx, sy, sx + sw, sy + sh, 0x40000000);
            }
        }

        // Draw balls
        for (PoolBallData b : balls) {
            // Same skip rule as the shadow pass.
            if (b.potted && b.scale <= 0f) continue;
            
            float drawX = b.id == 0 && isDraggingCueBall ? dragCueX : b.x;
            float drawY = b.id == 0 && isDraggingCueBall ? dragCueY : b.y;

            // Update rolling angle of ball
            if (b.id >= 0 && b.id < 16) {
                // On the first frame each ball's position is only recorded.
                if (!ballPositionsInitialized) {
                    ballLastX[b.id] = drawX;
                    ballLastY[b.id] = drawY;
                } else {
                    float dx = drawX - ballLastX[b.id];
                    float dy = drawY - ballLastY[b.id];
                    float distSq = dx * dx + dy * dy;
                    // Moves under about 0.03 pixels are ignored without updating the last
                    // position, so slow drift builds up until it crosses the threshold and is then
                    // counted in one step.
                    if (distSq > 0.001f) {
                        float dist = (float) Math.sqrt(distSq);
                        // 0.38 radians of roll per pixel travelled
                        ballRollAngle[b.id] += dist * 0.38f;
                        // The last position updates only when roll was added, which keeps the
                        // accumulation above correct.
                        ballLastX[b.id] = drawX;
                        ballLastY[b.id] = drawY;
                    }
                }
            }

            // Sheet cell from the id: id 5 gives col 1, row 1, so u = 32 and v = 32.
            int col = b.id % 4;
            int row = b.id / 4;
            int u = col * 32;
            int v = row * 32;
            // Ids outside 0..15 get no rotation.
            float currentRoll = b.id >= 0 && b.id < 16 ? ballRollAngle[b.id] : 0.0f;

            // Draw sprite on canvas with scale, rotation, and translation
            g.m_280168_().m_85836_();
            // Positions the sprite at the ball centre before any scaling or rotation, so both
            // happen about the centre.
            g.m_280168_().m_252880_(leftPos + drawX, topPos + drawY, 0);
            // Scaling is skipped at 0.99 and above, which treats near-full balls as full size.
            if (b.scale < 0.99f) {
                g.m_280168_().m_85841_(b.scale, b.scale, 1.0f);
            }

            // Apply roll rotations
            g.m_280168_().m_252781_(Axis.f_252403_.m_252961_(currentRoll));

            // Translate sprite center to pivot
            g.m_280168_().m_252880_(-6f, -6f, 0f);

            // The 32x32 cell is drawn into a 12x12 square whose centre is the ball position.
            g.m_280411_(BALLS_TEX, 0, 0, 12, 12, u, v, 32, 32, 128, 128);
            // Restores the pose saved before the ball was drawn, so the next ball starts from a
            // clean transform.
            g.m_280168_().m_85849_();

            // Shine highlight
            if (!b.potted && b.scale > 0.8f) {
                // The 2x2 highlight is neither scaled nor rotated and appears only on unpotted
                // balls above 0.8 scale.
                int hx = (int) (leftPos + drawX - 3.5f);
                int hy = (int) (topPos + drawY - 3.5f);
                g.m_280509_(hx, hy, hx + 2, hy + 2, 0x40FFFFFF);
            }
        }
        // Set after the first pass even when the list is empty.
        ballPositionsInitialized = true;
    }

    // --- Client mouse input handling triggers ---

    public boolean mouseClicked(double mouseX, double mouseY, int button, CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Returning false in the lobby leaves the click to the screen's widgets.
        if (viewState == ViewState.LOBBY) return false;

        // Power slider click bounding box (y between 192 and 212, x between 60 and 236)
        if (mouseX >= leftPos + 60 && mouseX <= leftPos + 236 && mouseY >= topPos + 192 && mouseY <= topPos + 212) {
            // The hit box is y 192..212, taller than the drawn bar, and is tested first in any
            // state without canControlTurn. Clicking at leftPos+148 gives 88/176 = 0.5.
            isDraggingPowerBar = true;
            shotPower = (float)((mouseX - (leftPos + 60)) / 176.0);
            shotPower = Math.max(0.05f, Math.min(1.0f, shotPower));
            return true;
        }

        // Right click aims directly at the cursor
        if (state == PoolGameSession.GameState.AIMING || state == PoolGameSession.GameState.BALL_IN_HAND) {
            // Right-click aims instantly at the cursor, measured from the synced cue position
            // rather than a drag preview.
            if (button == 1 && canControlTurn(screen)) { // Right button force aims directly
                PoolBallData cue = getCueBall();
                if (cue != null) {
                    float feltX = (float)(mouseX - leftPos);
                    float feltY = (float)(mouseY - topPos);
                    aimAngle = (float) Math.atan2(feltY - cue.y, feltX - cue.x);
                    ModNetwork.sendToServer(new ServerboundPoolAimPacket(screen.m_6262_().getBlockPos(), aimAngle));
                    return true;
                }
            }
        }

        // In-hand ball position dragging
        if (state == PoolGameSession.GameState.BALL_IN_HAND && button == 0 && canControlTurn(screen)) {
            // Tested before the pullback branch, so a left click within 20 pixels of the cue in
            // ball-in-hand drags the ball instead of starting a pullback.
            PoolBallData cue = getCueBall();
            if (cue != null) {
                float feltX = (float)(mouseX - leftPos);
                float feltY = (float)(mouseY - topPos);
                float distToCue = (float) Math.hypot(feltX - cue.x, feltY - cue.y);
                if (distToCue < 20) {
                    isDraggingCueBall = true;
                    // The preview jumps to the cursor at once, even before the first drag event
                    // clamps it.
                    dragCueX = feltX;
                    dragCueY = feltY;
                    return true;
                }
            }
        }

        // Left drag on the felt pulls the cue back
        if ((state == PoolGameSession.GameState.AIMING || state == PoolGameSession.GameState.BALL_IN_HAND) && button == 0 && canControlTurn(screen)) {
            // The pullback starts only from inside the felt bounds; clicks elsewhere on the table
            // art fall through.
            float feltX = (float)(mouseX - leftPos);
            float feltY = (float)(mouseY - topPos);
            // Must be inside felt borders
            if (feltX >= PoolPhysicsEngine.MIN_X && feltX <= PoolPhysicsEngine.MAX_X && feltY >= PoolPhysicsEngine.MIN_Y && feltY <= PoolPhysicsEngine.MAX_Y) {
                // Only the start point is stored; mouseDragged works out power from it.
                isDraggingTablePullback = true;
                dragStartX = feltX;
                dragStartY = feltY;
                return true;
            }
        }

        // Unhandled clicks return false so the screen can process them.
        return false;
    }

    /**
     * Right-drag aiming is tested before any drag flag, so it wins even while a left-button flag
     * is set.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY, CasinoTerminalScreen screen, int leftPos, int topPos) {
        // No drag behaviour applies in the lobby.
        if (viewState == ViewState.LOBBY) return false;

        // Right-clicking and dragging sets angle directly
        if (button == 1 && (state == PoolGameSession.GameState.AIMING || state == PoolGameSession.GameState.BALL_IN_HAND) && canControlTurn(screen)) {
            // Sends an aim packet on every drag event, with no threshold like the one used for
            // hover aiming.
            PoolBallData cue = getCueBall();
            if (cue != null) {
                float feltX = (float)(mouseX - leftPos);
                float feltY = (float)(mouseY - topPos);
                aimAngle = (float) Math.atan2(feltY - cue.y, feltX - cue.x);
                ModNetwork.sendToServer(new ServerboundPoolAimPacket(screen.m_6262_().getBlockPos(), aimAngle));
                return true;
            }
        }

        // Only the x coordinate is used, so dragging off the bar vertically still changes power.
        if (isDraggingPowerBar) {
            shotPower = (float)((mouseX - (leftPos + 60)) / 176.0);
            shotPower = Math.max(0.05f, Math.min(1.0f, shotPower));
            return true;
        }

        // The drag is projected onto the reverse of the aim. With aimAngle 0 and the mouse 35
        // pixels left of the start, pullback = 35 and power = 0.5; 70 pixels or more gives 1.0.
        if (isDraggingTablePullback) {
            float feltX = (float)(mouseX - leftPos);
            float feltY = (float)(mouseY - topPos);
            float deltaX = feltX - dragStartX;
            float deltaY = feltY - dragStartY;
            // Pull back projection length on the angle guide vector
            float pullback = -(deltaX * (float) Math.cos(aimAngle) + deltaY * (float) Math.sin(aimAngle));
            // Pulls of 3 pixels or less, including forward motion, leave shotPower as it was.
            if (pullback > 3.0f) {
                shotPower = Math.max(0.05f, Math.min(1.0f, pullback / 70.0f));
            }
            return true;
        }

        // The preview is clamped to x 30..226 and y 54..150; a cursor at felt x 10 places it at
        // 30.
        if (isDraggingCueBall && state == PoolGameSession.GameState.BALL_IN_HAND) {
            dragCueX = (float) Math.max(30, Math.min(226, mouseX - leftPos));
            dragCueY = (float) Math.max(54, Math.min(150, mouseY - topPos));
            return true;
        }

        // Drags that match none of the cases go to the screen.
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button, CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Releases are ignored in the lobby, which leaves any drag flag set until the next release
        // in the game view.
        if (viewState == ViewState.LOBBY) return false;

        // Releasing the power bar only ends the drag; no packet is sent.
        if (isDraggingPowerBar) {
            isDraggingPowerBar = false;
            return true;
        }

        if (isDraggingTablePullback) {
            isDraggingTablePullback = false;
            float feltX = (float)(mouseX - leftPos);
            float feltY = (float)(mouseY - topPos);
            // A shot fires only if the straight distance from the start exceeds 8 pixels, in any
            // direction, power exceeds 0.08 and the player controls the turn. A 5-pixel drag sends
            // nothing, though power may already have changed.
            float dist = (float) Math.hypot(feltX - dragStartX, feltY - dragStartY);
            if (dist > 8.0f && shotPower > 0.08f && canControlTurn(screen)) {
                // Execute main shot packet
                PoolSoundManager.playCueHit(shotPower);
                // Sound and packet are sent together, matching what the SHOOT! button does.
                ModNetwork.sendToServer(new ServerboundPoolShotPacket(screen.m_6262_().getBlockPos(), shotPower));
            }
            return true;
        }

        // Clearing the flag makes render go back to the synced cue position until the server sends
        // an update.
        if (isDraggingCueBall) {
            isDraggingCueBall = false;
            if (state == PoolGameSession.GameState.BALL_IN_HAND && canControlTurn(screen)) {
                // Sends the clamped preview position; the flag is cleared even when no packet goes
                // out.
                ModNetwork.sendToServer(new ServerboundPoolPlaceBallPacket(screen.m_6262_().getBlockPos(), dragCueX, dragCueY));
            }
            return true;
        }

        // Releases that end no drag go to the screen.
        return false;
    }

    /**
     * Scrolling works only in AIMING, not BALL_IN_HAND. One notch of 1.0 adds 0.08 radians, about
     * 4.6 degrees, and the angle is never wrapped.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta, CasinoTerminalScreen screen) {
        if (viewState == ViewState.PLAYING && state == PoolGameSession.GameState.AIMING && canControlTurn(screen)) {
            aimAngle += (float)(delta * 0.08);
            ModNetwork.sendToServer(new ServerboundPoolAimPacket(screen.m_6262_().getBlockPos(), aimAngle));
            return true;
        }
        return false;
    }

    /**
     * Practice always allows input, VS_AI only on player 1's turn, and PvP only when the local
     * name equals the active seat's name. Any other case, including an unknown mode, returns
     * false.
     */
    private boolean canControlTurn(CasinoTerminalScreen screen) {
        if (gameMode == PoolGameSession.GameMode.PRACTICE) return true;
        if (gameMode == PoolGameSession.GameMode.VS_AI) return activePlayer == 1; // P1 shoots during VS_AI
        if (gameMode == PoolGameSession.GameMode.PVP) {
            // PvP denies control when the client has no player entity.
            if (screen.getMinecraft().f_91074_ == null) return false;
            String myName = screen.getMinecraft().f_91074_.m_7755_().getString();
            if (activePlayer == 1) return myName.equals(player1Name);
            if (activePlayer == 2) return myName.equals(player2Name);
        }
        return false;
    }

    // --- Line draw helper functions ---

    private static void drawDottedLine(GuiGraphics g, float x1, float y1, float x2, float y2, int color) {
        // The dash count is the length divided by 6. Even steps draw a segment from t(i) to t(i+1)
        // and odd steps are gaps: a length of 30 gives 5 steps and dashes at 0–0.2, 0.4–0.6 and
        // 0.8–1.0.
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dist = (float) Math.hypot(dx, dy);
        // Zero-length lines return early, which also prevents dividing by zero further down.
        if (dist <= 0.001f) return;
        int steps = Math.max(1, (int) (dist / 6.0f)); // dashed step length
        for (int i = 0; i <= steps; i += 2) {
            float t1 = (float) i / steps;
            // The min caps the last even step at t = 1, so with a length of 24 (4 steps) the final
            // dash becomes a single point at the end.
            float t2 = (float) Math.min(steps, i + 1) / steps;
            int px1 = (int) (x1 + dx * t1);
            int py1 = (int) (y1 + dy * t1);
            int px2 = (int) (x1 + dx * t2);
            int py2 = (int) (y1 + dy * t2);
            // Each dash is passed as the box spanned by its endpoints plus one pixel, so diagonal
            // dashes come out as small rectangles.
            g.m_280509_(px1, py1, px2 + 1, py2 + 1, color);
        }
    }

    /**
     * Plots one 1x1 point per pixel of length, including both ends: a 10-pixel line makes 11
     * calls.
     */
    private static void drawLine(GuiGraphics g, float x1, float y1, float x2, float y2, int color) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dist = (float) Math.hypot(dx, dy);
        // Same guard as the dotted line, against zero length and division by zero.
        if (dist <= 0.001f) return;
        int steps = Math.max(1, (int) dist);
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            int px = (int) (x1 + dx * t);
            int py = (int) (y1 + dy * t);
            g.m_280509_(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Four one-pixel strips along the inside of the w×h box: for (0,0,12,12) they cover rows 0 and
     * 11 and columns 0 and 11.
     */
    private static void drawRectBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * A linear search for id 0 that returns null if the list has no such ball. A potted cue ball
     * is still returned, and render checks potted itself.
     */
    private PoolBallData getCueBall() {
        for (PoolBallData b : balls) {
            if (b.id == 0) return b;
        }
        return null;
    }
}
