/*
 * Client-side state and drawing for a chess minigame inside a casino terminal screen, shown as
 * either a lobby or a board view. init builds the buttons once. Their handlers either change local
 * lobby choices or send PacketChessAction or PacketChessMove to the server, built on the
 * terminal's block position. handleSync overwrites the shared fields with the state carried by
 * PacketChessSync. updateWidgets then sets each button's f_93624_ and f_93623_ flags and its label
 * from those same fields, and render and mouseClicked read them to draw the board and turn clicks
 * into moves. The widget blocks in updateWidgets test for null, so they do nothing until init has
 * run.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.minigames.chess.ChessBoard;
import com.daldenex.tragamonedas.minigames.chess.ChessMove;
import com.daldenex.tragamonedas.minigames.chess.ChessPiece;
import com.daldenex.tragamonedas.minigames.chess.MoveGenerator;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketChessAction;
import com.daldenex.tragamonedas.network.PacketChessMove;
import com.daldenex.tragamonedas.network.PacketChessSync;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class ChessClientLogic {

    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/chess_bg.png");
    public static final ResourceLocation PIECES_TEX = new ResourceLocation("tragamonedas", "textures/gui/chess/pieces.png");

    /**
     * Which view this client draws. It is kept apart from the server-synced clientState, so a
     * player can sit in the lobby while a game runs, and the reverse.
     */
    public enum ViewState {
        LOBBY,
        PLAYING
    }

    public ViewState viewState = ViewState.LOBBY;

    /**
     * Lobby picks that stay local until a PLAY SOLO or CREATE PVP ROOM press sends them.
     * botDifficulty and timeControlMinutes further down hold the values the server last synced.
     */
    public int selectedDifficulty = 2;
    public int soloTimeControl = 5;
    public double selectedBet = 50.0;
    public int pvpTimeControl = 5;
    public String lobbyErrorMsg = "";
    /**
     * Mirror of the server board, overwritten on each sync. It is used for drawing and for
     * generating legal moves on the client; a move is sent to the server only as from, to and a
     * promotion byte.
     */
    public final ChessBoard clientBoard = new ChessBoard();

    /**
     * Server game state. renderSideHUD labels it 0 LOBBY, 1 WAITING P2, 2 as a turn or check, and
     * 3 GAME OVER.
     */
    public int clientState = 0;
    public UUID whiteUUID = new UUID(0, 0);
    public UUID blackUUID = new UUID(0, 0);
    public String whiteName = "White";
    public String blackName = "Black";
    /**
     * 300000 ms is 5 × 60000, matching the default timeControlMinutes of 5 until the first sync
     * replaces it.
     */
    public long whiteTimeMs = 300000;
    public long blackTimeMs = 300000;
    /**
     * -1 means no last move. renderBoard highlights the last move only when both ends are set.
     */
    public int lastMoveFrom = -1;
    public int lastMoveTo = -1;
    public boolean isCheck = false;
    public double betAmount = 0.0;
    public UUID drawOfferedBy = new UUID(0, 0);
    public UUID winnerUUID = new UUID(0, 0);
    public String endReason = "";
    public String roomCode = ""; // Código de sala mostrado en el lobby
    public int botDifficulty = 2;
    public int timeControlMinutes = 5;

    /**
     * Counts as a bot game when blackUUID is null, equals the all-zero UUID the fields start with,
     * or when blackName contains "Bot". The name test uses a case-sensitive contains.
     */
    public boolean isVsBot() {
        return blackUUID == null || blackUUID.equals(new UUID(0, 0)) || (blackName != null && blackName.contains("Bot"));
    }

    /**
     * -1 means nothing is selected. activeLegalMoves holds only the legal moves that start on
     * selectedSquare, rebuilt by refreshLegalMoves.
     */
    public int selectedSquare = -1;
    public List<ChessMove> activeLegalMoves = new ArrayList<>();
    /**
     * Both ends are set while a promotion move waits for a piece choice. render shows the modal,
     * and mouseClicked routes clicks to it, whenever pendingPromotionFrom is not -1.
     */
    public int pendingPromotionFrom = -1;
    public int pendingPromotionTo = -1;

    public Button diffEasyBtn, diffMedBtn, diffHardBtn;
    public Button soloTime1Btn, soloTime3Btn, soloTime5Btn, soloTime10Btn;
    public Button playSoloBtn;
    public Button bet10Btn, bet50Btn, bet100Btn, bet500Btn, bet1kBtn;
    public Button pvpTime1Btn, pvpTime3Btn, pvpTime5Btn, pvpTime10Btn;
    public Button createPvpBtn, joinPvpBtn, cancelPvpBtn, viewTableBtn, lobbyExitBtn;
    public Button resignBtn, offerDrawBtn, acceptDrawBtn, resetBtn, lobbyReturnBtn;

    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        // The position is read once here and captured by every handler below, so all packets from
        // this screen name the same terminal.
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Each option button is built at a fixed offset from leftPos and topPos. updateWidgets
        // later uses the selected value to set the second flag, so the currently chosen option is
        // marked differently.
        diffEasyBtn = Button.m_253074_(Component.m_237113_("Easy"), b -> {
            selectedDifficulty = 1;
            playClick();
        }).m_252987_(leftPos + 16, topPos + 46, 32, 16).m_253136_();
        screen.addWidgetPublic(diffEasyBtn);

        diffMedBtn = Button.m_253074_(Component.m_237113_("Med"), b -> {
            selectedDifficulty = 2;
            playClick();
        }).m_252987_(leftPos + 52, topPos + 46, 32, 16).m_253136_();
        screen.addWidgetPublic(diffMedBtn);

        diffHardBtn = Button.m_253074_(Component.m_237113_("Hard"), b -> {
            selectedDifficulty = 3;
            playClick();
        }).m_252987_(leftPos + 88, topPos + 46, 32, 16).m_253136_();
        screen.addWidgetPublic(diffHardBtn);

        soloTime1Btn = Button.m_253074_(Component.m_237113_("1m"), b -> {
            soloTimeControl = 1;
            playClick();
        }).m_252987_(leftPos + 16, topPos + 64, 24, 15).m_253136_();
        screen.addWidgetPublic(soloTime1Btn);

        soloTime3Btn = Button.m_253074_(Component.m_237113_("3m"), b -> {
            soloTimeControl = 3;
            playClick();
        }).m_252987_(leftPos + 42, topPos + 64, 24, 15).m_253136_();
        screen.addWidgetPublic(soloTime3Btn);

        soloTime5Btn = Button.m_253074_(Component.m_237113_("5m"), b -> {
            soloTimeControl = 5;
            playClick();
        }).m_252987_(leftPos + 68, topPos + 64, 24, 15).m_253136_();
        screen.addWidgetPublic(soloTime5Btn);

        soloTime10Btn = Button.m_253074_(Component.m_237113_("10m"), b -> {
            soloTimeControl = 10;
            playClick();
        }).m_252987_(leftPos + 94, topPos + 64, 26, 15).m_253136_();
        screen.addWidgetPublic(soloTime10Btn);

        playSoloBtn = Button.m_253074_(Component.m_237113_("PLAY SOLO"), b -> {
            // The player UUID is looked up on each press and may be null.
            UUID myUUIDLocal = screen.getMinecraft().f_91074_ != null ? screen.getMinecraft().f_91074_.m_20148_() : null;
            boolean isMyActiveSolo = clientState == 2 && isVsBot() && myUUIDLocal != null && myUUIDLocal.equals(whiteUUID);

            // The running game is resumed only when it is this player's own bot game as white and
            // the lobby picks match the synced settings. Example: a game at difficulty 2 with the
            // lobby set to 3 sends action 0 again with 3 and soloTimeControl.
            if (isMyActiveSolo && selectedDifficulty == botDifficulty && soloTimeControl == timeControlMinutes) {
                // Continuar partida existente de IA
                viewState = ViewState.PLAYING;
            } else {
                // Iniciar o REINICIAR con la nueva configuración
                ModNetwork.sendToServer(new PacketChessAction(pos, 0, 0.0, selectedDifficulty, soloTimeControl));
                viewState = ViewState.PLAYING;
            }
            playClick();
        }).m_252987_(leftPos + 16, topPos + 84, 104, 22).m_253136_();
        screen.addWidgetPublic(playSoloBtn);

        bet10Btn = Button.m_253074_(Component.m_237113_("10"), b -> {
            selectedBet = 10.0;
            lobbyErrorMsg = "";
            playClick();
        }).m_252987_(leftPos + 136, topPos + 46, 20, 15).m_253136_();
        screen.addWidgetPublic(bet10Btn);

        bet50Btn = Button.m_253074_(Component.m_237113_("50"), b -> {
            selectedBet = 50.0;
            lobbyErrorMsg = "";
            playClick();
        }).m_252987_(leftPos + 158, topPos + 46, 20, 15).m_253136_();
        screen.addWidgetPublic(bet50Btn);

        bet100Btn = Button.m_253074_(Component.m_237113_("100"), b -> {
            selectedBet = 100.0;
            lobbyErrorMsg = "";
            playClick();
        }).m_252987_(leftPos + 180, topPos + 46, 24, 15).m_253136_();
        screen.addWidgetPublic(bet100Btn);

        bet500Btn = Button.m_253074_(Component.m_237113_("500"), b -> {
            selectedBet = 500.0;
            lobbyErrorMsg = "";
            playClick();
        }).m_252987_(leftPos + 206, topPos + 46, 24, 15).m_253136_();
        screen.addWidgetPublic(bet500Btn);

        bet1kBtn = Button.m_253074_(Component.m_237113_("1K"), b -> {
            selectedBet = 1000.0;
            lobbyErrorMsg = "";
            playClick();
        }).m_252987_(leftPos + 232, topPos + 46, 20, 15).m_253136_();
        screen.addWidgetPublic(bet1kBtn);

        pvpTime1Btn = Button.m_253074_(Component.m_237113_("1m"), b -> {
            pvpTimeControl = 1;
            playClick();
        }).m_252987_(leftPos + 136, topPos + 64, 24, 15).m_253136_();
        screen.addWidgetPublic(pvpTime1Btn);

        pvpTime3Btn = Button.m_253074_(Component.m_237113_("3m"), b -> {
            pvpTimeControl = 3;
            playClick();
        }).m_252987_(leftPos + 162, topPos + 64, 24, 15).m_253136_();
        screen.addWidgetPublic(pvpTime3Btn);

        pvpTime5Btn = Button.m_253074_(Component.m_237113_("5m"), b -> {
            pvpTimeControl = 5;
            playClick();
        }).m_252987_(leftPos + 188, topPos + 64, 24, 15).m_253136_();
        screen.addWidgetPublic(pvpTime5Btn);

        pvpTime10Btn = Button.m_253074_(Component.m_237113_("10m"), b -> {
            pvpTimeControl = 10;
            playClick();
        }).m_252987_(leftPos + 214, topPos + 64, 26, 15).m_253136_();
        screen.addWidgetPublic(pvpTime10Btn);

        createPvpBtn = Button.m_253074_(Component.m_237113_("CREATE PVP ROOM"), b -> {
            // The credit check runs on the client against the menu's reported credits. Example:
            // selectedBet 500 with 300 credits sets "Need $500 cr!", plays a different sound and
            // returns without sending or changing the view.
            double userCredits = screen.m_6262_().getPlayerCredits();
            if (selectedBet > 0 && userCredits < selectedBet) {
                lobbyErrorMsg = String.format(Locale.US, "Need $%.0f cr!", selectedBet);
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
                return;
            }
            lobbyErrorMsg = "";
            // The PvP create action carries the bet and pvpTimeControl, and passes 0 for the
            // difficulty slot.
            ModNetwork.sendToServer(new PacketChessAction(pos, 1, selectedBet, 0, pvpTimeControl));
            viewState = ViewState.PLAYING;
            playClick();
        }).m_252987_(leftPos + 136, topPos + 84, 104, 22).m_253136_();
        screen.addWidgetPublic(createPvpBtn);

        joinPvpBtn = Button.m_253074_(Component.m_237113_("Join"), b -> {
            // Join sends the synced betAmount of the waiting room, not the lobby's selectedBet.
            ModNetwork.sendToServer(new PacketChessAction(pos, 2, betAmount, 0, 0));
            viewState = ViewState.PLAYING;
            playClick();
        }).m_252987_(leftPos + 162, topPos + 154, 74, 16).m_253136_();
        screen.addWidgetPublic(joinPvpBtn);

        cancelPvpBtn = Button.m_253074_(Component.m_237113_("Cancel"), b -> {
            // Action code 6 is the same one the Reset button sends.
            ModNetwork.sendToServer(new PacketChessAction(pos, 6, 0.0, 0, 0));
            playClick();
        }).m_252987_(leftPos + 138, topPos + 154, 48, 16).m_253136_();
        screen.addWidgetPublic(cancelPvpBtn);

        viewTableBtn = Button.m_253074_(Component.m_237113_("Watch"), b -> {
            viewState = ViewState.PLAYING;
            playClick();
        }).m_252987_(leftPos + 172, topPos + 154, 64, 16).m_253136_();
        screen.addWidgetPublic(viewTableBtn);

        lobbyExitBtn = Button.m_253074_(Component.m_237113_("Exit"), b -> {
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
            playClick();
        }).m_252987_(leftPos + 98, topPos + 226, 60, 18).m_253136_();
        screen.addWidgetPublic(lobbyExitBtn);

        resignBtn = Button.m_253074_(Component.m_237113_("Resign"), b -> {
            ModNetwork.sendToServer(new PacketChessAction(pos, 3, 0.0, 0, 0));
            playClick();
        }).m_252987_(leftPos + 18, topPos + 226, 52, 18).m_253136_();
        screen.addWidgetPublic(resignBtn);

        offerDrawBtn = Button.m_253074_(Component.m_237113_("Draw"), b -> {
            ModNetwork.sendToServer(new PacketChessAction(pos, 4, 0.0, 0, 0));
            playClick();
        }).m_252987_(leftPos + 72, topPos + 226, 44, 18).m_253136_();
        screen.addWidgetPublic(offerDrawBtn);

        acceptDrawBtn = Button.m_253074_(Component.m_237113_("Accept"), b -> {
            ModNetwork.sendToServer(new PacketChessAction(pos, 5, 0.0, 0, 0));
            playClick();
        }).m_252987_(leftPos + 118, topPos + 226, 46, 18).m_253136_();
        screen.addWidgetPublic(acceptDrawBtn);

        resetBtn = Button.m_253074_(Component.m_237113_("Reset"), b -> {
            // Reset sends action 6, then clears the local game fields at once instead of waiting
            // for a sync. The next PacketChessSync overwrites them with whatever the server holds.
            ModNetwork.sendToServer(new PacketChessAction(pos, 6, 0.0, 0, 0));
            clientState = 0;
            whiteUUID = new UUID(0,0);
            blackUUID = new UUID(0,0);
            whiteName = "White";
            blackName = "Black";
            selectedSquare = -1;
            activeLegalMoves.clear();
            pendingPromotionFrom = -1;
            pendingPromotionTo = -1;
            // ¡Cambiamos libremente el modo de vista a LOBBY!
            viewState = ViewState.LOBBY;
            playClick();
        }).m_252987_(leftPos + 166, topPos + 226, 42, 18).m_253136_();
        screen.addWidgetPublic(resetBtn);

        lobbyReturnBtn = Button.m_253074_(Component.m_237113_("Lobby"), b -> {
            // Retornar manualmente al Lobby
            viewState = ViewState.LOBBY;
            playClick();
        }).m_252987_(leftPos + 210, topPos + 226, 42, 18).m_253136_();
        screen.addWidgetPublic(lobbyReturnBtn);
    }

    public void handleSync(PacketChessSync pkt) {
        // This copies exactly 64 squares, so pkt.board() must have at least 64 entries or
        // arraycopy throws.
        System.arraycopy(pkt.board(), 0, clientBoard.squares, 0, 64);
        clientBoard.whiteToMove = pkt.whiteToMove();
        this.isCheck = pkt.isCheck();
        this.whiteTimeMs = pkt.whiteTimeMs();
        this.blackTimeMs = pkt.blackTimeMs();
        this.lastMoveFrom = pkt.lastMoveFrom();
        this.lastMoveTo = pkt.lastMoveTo();
        // The old state is kept before being overwritten because the view switch below needs the
        // transition from 1 to 2.
        int prevState = this.clientState;
        this.clientState = pkt.state();
        this.whiteUUID = pkt.whiteUUID();
        this.blackUUID = pkt.blackUUID();
        this.whiteName = pkt.whiteName();
        this.blackName = pkt.blackName();
        this.betAmount = pkt.betAmount();
        this.drawOfferedBy = pkt.drawOfferedBy();
        this.winnerUUID = pkt.winnerUUID();
        this.endReason = pkt.endReason();
        
        // The lobby's difficulty choice follows the server's value only when that value changes,
        // so a local pick not yet sent survives routine syncs.
        if (this.botDifficulty != pkt.botDifficulty()) {
            this.selectedDifficulty = pkt.botDifficulty();
        }
        // This assignment must stay after the comparison above, or that comparison would always
        // see equal values.
        this.botDifficulty = pkt.botDifficulty();
        this.timeControlMinutes = pkt.timeControl();
        this.roomCode = pkt.roomCode();

        // Si el estado cambia de WAITING a PLAYING, el jugador que estaba en el Lobby 
        // (u otro espectador) se sincroniza dinámicamente a la vista del tablero de ajedrez.
        if (prevState == 1 && this.clientState == 2 && this.viewState == ViewState.LOBBY) {
            this.viewState = ViewState.PLAYING;
        }

        // The board may have changed under the selection, so the targets are filtered again. A
        // square that no longer holds a piece of the side to move yields an empty list.
        if (selectedSquare != -1) {
            refreshLegalMoves();
        }
    }

    public void updateWidgets(CasinoTerminalScreen screen, boolean isChess) {
        // Both flags are false when isChess is false, which hides every chess widget when another
        // game is active.
        boolean inLobby = isChess && viewState == ViewState.LOBBY;
        boolean inGame = isChess && viewState == ViewState.PLAYING;
        boolean hasWaitingRoom = clientState == 1;
        boolean isPlaying = clientState == 2;
        
        UUID myUUID = screen.getMinecraft().f_91074_ != null ? screen.getMinecraft().f_91074_.m_20148_() : null;
        // Host means the waiting room's white player; isParticipant covers either colour, but only
        // in state 2.
        boolean isHost = hasWaitingRoom && myUUID != null && myUUID.equals(whiteUUID);
        boolean isParticipant = isPlaying && myUUID != null && (myUUID.equals(whiteUUID) || myUUID.equals(blackUUID));

        boolean isSpanish = screen.isSpanishLanguage();
        
        // The null check means all lobby buttons are handled only after init has assigned them.
        if (playSoloBtn != null) {
            diffEasyBtn.f_93624_ = inLobby; diffEasyBtn.f_93623_ = inLobby && selectedDifficulty != 1;
            diffMedBtn.f_93624_ = inLobby; diffMedBtn.f_93623_ = inLobby && selectedDifficulty != 2;
            diffHardBtn.f_93624_ = inLobby; diffHardBtn.f_93623_ = inLobby && selectedDifficulty != 3;

            soloTime1Btn.f_93624_ = inLobby; soloTime1Btn.f_93623_ = inLobby && soloTimeControl != 1;
            soloTime3Btn.f_93624_ = inLobby; soloTime3Btn.f_93623_ = inLobby && soloTimeControl != 3;
            soloTime5Btn.f_93624_ = inLobby; soloTime5Btn.f_93623_ = inLobby && soloTimeControl != 5;
            soloTime10Btn.f_93624_ = inLobby; soloTime10Btn.f_93623_ = inLobby && soloTimeControl != 10;

            // Uses the same test as the PLAY SOLO handler, so the CONTINUE label appears exactly
            // when pressing it would resume without sending.
            boolean isMyActiveSolo = isPlaying && isVsBot() && myUUID != null && myUUID.equals(whiteUUID);
            if (isMyActiveSolo) {
                playSoloBtn.m_93666_(Component.m_237113_(isSpanish ? "CONTINUAR" : "CONTINUE"));
            } else {
                playSoloBtn.m_93666_(Component.m_237113_(isSpanish ? "JUGAR SOLO" : "PLAY SOLO"));
            }
            playSoloBtn.f_93624_ = inLobby;
            playSoloBtn.f_93623_ = inLobby;

            bet10Btn.f_93624_ = inLobby; bet10Btn.f_93623_ = inLobby;
            bet50Btn.f_93624_ = inLobby; bet50Btn.f_93623_ = inLobby;
            bet100Btn.f_93624_ = inLobby; bet100Btn.f_93623_ = inLobby;
            bet500Btn.f_93624_ = inLobby; bet500Btn.f_93623_ = inLobby;
            bet1kBtn.f_93624_ = inLobby; bet1kBtn.f_93623_ = inLobby;

            pvpTime1Btn.f_93624_ = inLobby; pvpTime1Btn.f_93623_ = inLobby && pvpTimeControl != 1;
            pvpTime3Btn.f_93624_ = inLobby; pvpTime3Btn.f_93623_ = inLobby && pvpTimeControl != 3;
            pvpTime5Btn.f_93624_ = inLobby; pvpTime5Btn.f_93623_ = inLobby && pvpTimeControl != 5;
            pvpTime10Btn.f_93624_ = inLobby; pvpTime10Btn.f_93623_ = inLobby && pvpTimeControl != 10;

            createPvpBtn.f_93624_ = inLobby;
            // Creating is blocked while this terminal already has a waiting room.
            createPvpBtn.f_93623_ = inLobby && !hasWaitingRoom;
            createPvpBtn.m_93666_(Component.m_237113_(isSpanish ? "CREAR SALA PVP" : "CREATE PVP ROOM"));

            lobbyExitBtn.f_93624_ = inLobby; lobbyExitBtn.f_93623_ = inLobby;
            lobbyExitBtn.m_93666_(Component.m_237113_(isSpanish ? "Salir" : "Exit"));
        }

        int leftPos = screen.getGuiLeft();
        int topPos = screen.getGuiTop();

        // The join label includes the synced bet, and the button is moved and resized on each call
        // to x+160 with width 76. This differs from the 162 and 74 used in init.
        if (joinPvpBtn != null) {
            joinPvpBtn.f_93624_ = inLobby && hasWaitingRoom && !isHost;
            joinPvpBtn.f_93623_ = inLobby && hasWaitingRoom && !isHost;
            joinPvpBtn.m_93666_(Component.m_237113_(isSpanish ? String.format(Locale.US, "Unirse ($%.0f)", betAmount) : String.format(Locale.US, "Join ($%.0f)", betAmount))); 
            joinPvpBtn.m_264152_(leftPos + 160, topPos + 154);
            joinPvpBtn.m_93674_(76);
        }
        if (cancelPvpBtn != null) {
            cancelPvpBtn.f_93624_ = inLobby && hasWaitingRoom && isHost;
            cancelPvpBtn.f_93623_ = inLobby && hasWaitingRoom && isHost;
            cancelPvpBtn.m_93666_(Component.m_237113_(isSpanish ? "Cancelar" : "Cancel"));
            cancelPvpBtn.m_264152_(leftPos + 138, topPos + 154);
            cancelPvpBtn.m_93674_(48);
        }
        if (viewTableBtn != null) {
            // The same button serves three roles. The host of a waiting room gets View at x+188;
            // in state 2 a player in the match gets Rejoin and anyone else gets Watch, both at
            // x+172 with width 64.
            boolean showView = inLobby && ((hasWaitingRoom && isHost) || isPlaying);
            viewTableBtn.f_93624_ = showView;
            viewTableBtn.f_93623_ = showView;
            if (hasWaitingRoom && isHost) {
                viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Ver" : "View"));
                viewTableBtn.m_264152_(leftPos + 188, topPos + 154);
                viewTableBtn.m_93674_(48);
            } else if (isPlaying) {
                if (isParticipant) {
                    viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Volver" : "Rejoin"));
                } else {
                    viewTableBtn.m_93666_(Component.m_237113_(isSpanish ? "Observar" : "Watch"));
                }
                viewTableBtn.m_264152_(leftPos + 172, topPos + 154);
                viewTableBtn.m_93674_(64);
            }
        }

        if (resignBtn != null) {
            // Resign and Draw are offered only when blackUUID is set and not the all-zero UUID, so
            // bot games counted by the zero-UUID test get neither.
            boolean isPvPGame = clientState == 2 && blackUUID != null && !blackUUID.equals(new UUID(0, 0));
            resignBtn.f_93624_ = inGame && isPvPGame;
            resignBtn.f_93623_ = inGame && isPvPGame && clientState == 2;
            resignBtn.m_93666_(Component.m_237113_(isSpanish ? "Rendirse" : "Resign"));

            offerDrawBtn.f_93624_ = inGame && isPvPGame;
            offerDrawBtn.f_93623_ = inGame && isPvPGame && clientState == 2;
            offerDrawBtn.m_93666_(Component.m_237113_(isSpanish ? "Tablas" : "Draw"));

            // Accept shows only for an offer made by someone other than this player.
            boolean drawPending = (drawOfferedBy != null && !drawOfferedBy.equals(new UUID(0, 0)) && !drawOfferedBy.equals(myUUID));
            acceptDrawBtn.f_93624_ = inGame && drawPending;
            acceptDrawBtn.f_93623_ = inGame && drawPending;
            acceptDrawBtn.m_93666_(Component.m_237113_(isSpanish ? "Aceptar" : "Accept"));

            resetBtn.f_93624_ = inGame;
            resetBtn.f_93623_ = inGame;
            resetBtn.m_93666_(Component.m_237113_(isSpanish ? "Reiniciar" : "Reset"));

            lobbyReturnBtn.f_93624_ = inGame;
            lobbyReturnBtn.f_93623_ = inGame;
            lobbyReturnBtn.m_93666_(Component.m_237113_(isSpanish ? "Lobby" : "Lobby"));
        }
    }

    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mx, int my) {
        Font font = Minecraft.m_91087_().f_91062_;

        // The lobby returns early, so the background, board, HUD and modal are drawn only in the
        // PLAYING view.
        if (viewState == ViewState.LOBBY) {
            renderLobby(g, font, leftPos, topPos, screen);
            return;
        }

        // Renderizado del tablero de juego (ViewState.PLAYING)
        g.m_280218_(BG, leftPos, topPos, 0, 0, 256, 256);
        renderBoard(g, font, leftPos, topPos);
        renderSideHUD(g, font, leftPos, topPos);

        // The modal is drawn last so it sits over the board and pieces.
        if (pendingPromotionFrom != -1) {
            renderPromotionModal(g, font, leftPos, topPos, mx, my);
        }
    }

    private void renderLobby(GuiGraphics g, Font font, int leftPos, int topPos, CasinoTerminalScreen screen) {
        boolean isSpanish = screen.isSpanishLanguage();
        
        // Fondo del Lobby Premium
        g.m_280509_(leftPos, topPos, leftPos + 256, topPos + 256, 0xFF0A0E1A);
        drawRectBorder(g, leftPos + 4, topPos + 4, 248, 248, 0xFFD4AF37); // Borde dorado

        // Título general
        String title = isSpanish ? "ROYAL CHESS - AJEDREZ CLASICO" : "ROYAL CHESS - CLASSIC CHESS";
        g.m_280056_(font, title, leftPos + 128 - font.m_92895_(title) / 2, topPos + 10, 0xFFFFD700, false);

        // Separadores de paneles
        g.m_280509_(leftPos + 12, topPos + 24, leftPos + 124, topPos + 126, 0xFF12182E);
        drawRectBorder(g, leftPos + 12, topPos + 24, 112, 102, 0xFF00E5FF);
        g.m_280056_(font, isSpanish ? "SOLO VS BOT" : "SOLO VS BOT", leftPos + 20, topPos + 32, 0xFF39FF14, false);

        g.m_280509_(leftPos + 132, topPos + 24, leftPos + 244, topPos + 126, 0xFF12182E);
        drawRectBorder(g, leftPos + 132, topPos + 24, 112, 102, 0xFF00E5FF);
        g.m_280056_(font, isSpanish ? "DUELO PVP APUESTAS" : "PVP DUEL BETS", leftPos + 138, topPos + 32, 0xFF00E5FF, false);

        // Resaltar botones de apuesta seleccionados
        if (selectedBet == 10.0) drawRectBorder(g, leftPos + 136, topPos + 46, 20, 15, 0xFFFFD700);
        else if (selectedBet == 50.0) drawRectBorder(g, leftPos + 158, topPos + 46, 20, 15, 0xFFFFD700);
        else if (selectedBet == 100.0) drawRectBorder(g, leftPos + 180, topPos + 46, 24, 15, 0xFFFFD700);
        else if (selectedBet == 500.0) drawRectBorder(g, leftPos + 206, topPos + 46, 24, 15, 0xFFFFD700);
        else if (selectedBet == 1000.0) drawRectBorder(g, leftPos + 232, topPos + 46, 20, 15, 0xFFFFD700);

        // SECCIÓN: SALAS PVP DISPONIBLES Y PARTIDAS ACTIVAS
        g.m_280509_(leftPos + 12, topPos + 132, leftPos + 244, topPos + 218, 0xFF12182E);
        drawRectBorder(g, leftPos + 12, topPos + 132, 232, 86, 0xFFD4AF37);
        g.m_280056_(font, isSpanish ? "SALAS Y PARTIDAS ACTIVAS" : "ACTIVE ROOMS & MATCHES", leftPos + 20, topPos + 139, 0xFFFFD700, false);

        // Only one card shows: waiting room, active match, or the empty text, chosen by
        // clientState.
        boolean hasWaiting = clientState == 1;
        boolean isPlaying = clientState == 2;

        if (hasWaiting) {
            g.m_280509_(leftPos + 16, topPos + 151, leftPos + 240, topPos + 173, 0xFF1E1730); // Card de Espera
            drawRectBorder(g, leftPos + 16, topPos + 151, 224, 22, 0xFFFFD700);
            
            // Falls back to "CH-PVP" when the synced code is null or empty.
            String roomLabel = (roomCode != null && !roomCode.isEmpty()) ? roomCode : "CH-PVP";
            String line1 = String.format(Locale.US, "§6[%s] §eHost: §f%s", roomLabel, whiteName);
            // Uses the room's time control synced from the server.
            String line2 = String.format(Locale.US, "§b%s: §a$%.0f cr §7• §f%dm", isSpanish ? "Apuesta" : "Bet", betAmount, timeControlMinutes);

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 20, topPos + 154, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, line1, 0, 0, 0xFFFFFFFF, false);
            g.m_280056_(font, line2, 0, 10, 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else if (isPlaying) {
            g.m_280509_(leftPos + 16, topPos + 151, leftPos + 240, topPos + 173, 0xFF152238); // Card de Juego Activo
            drawRectBorder(g, leftPos + 16, topPos + 151, 224, 22, 0xFF39FF14);

            String line1 = String.format(Locale.US, "§a● %s: §f%s §7vs §f%s", isSpanish ? "En Juego" : "In Match", whiteName, blackName);
            // The pot is twice the single stake; a 100 bet shows 200. With no bet, the mode line
            // picks a label from isVsBot.
            String line2 = betAmount > 0 ? 
                           String.format(Locale.US, "§6%s: §e$%.0f cr §7• §f%dm", isSpanish ? "Bote" : "Pot", betAmount * 2.0, timeControlMinutes) : 
                           String.format(Locale.US, "§b%s: §f%s §7• §f%dm", isSpanish ? "Modo" : "Mode", isVsBot() ? "Solo vs Bot" : "PvP Casual", timeControlMinutes);

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 20, topPos + 154, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, line1, 0, 0, 0xFFFFFFFF, false);
            g.m_280056_(font, line2, 0, 10, 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else {
            String empty1 = isSpanish ? "No hay partidas activas en esta terminal." : "No active matches on this terminal.";
            String empty2 = isSpanish ? "Inicia una partida arriba o crea una sala PvP!" : "Start a solo game above or create a PvP room!";
            g.m_280056_(font, empty1, leftPos + 20, topPos + 160, 0xFFAAAAAA, false);
            g.m_280056_(font, empty2, leftPos + 20, topPos + 174, 0xFF777777, false);
        }

        // Set only by the CREATE PVP ROOM credit check and cleared by the bet buttons.
        if (!lobbyErrorMsg.isEmpty()) {
            g.m_280056_(font, lobbyErrorMsg, leftPos + 20, topPos + 196, 0xFFFF3333, false);
        }
    }

    private void renderBoard(GuiGraphics g, Font font, int leftPos, int topPos) {
        // The board is 8 × 18 = 144 pixels square at a fixed offset. mouseClicked uses the same
        // origin and size for hit testing.
        int boardStartX = leftPos + 18;
        int boardStartY = topPos + 20;
        int sqSize = 18;

        // Flipping maps row r to 7 - r and column c to 7 - c, both when drawing and when reading
        // clicks.
        boolean isFlipped = isBlackPerspective();

        if (lastMoveFrom != -1 && lastMoveTo != -1) {
            drawSquareHighlight(g, boardStartX, boardStartY, sqSize, lastMoveFrom, isFlipped, 0x60FFFF00);
            drawSquareHighlight(g, boardStartX, boardStartY, sqSize, lastMoveTo, isFlipped, 0x60FFFF00);
        }

        if (selectedSquare != -1) {
            drawSquareHighlight(g, boardStartX, boardStartY, sqSize, selectedSquare, isFlipped, 0x8000E5FF);
        }

        if (isCheck) {
            // The red square marks the king of the side to move, since that side is the one in
            // check. A -1 result draws nothing.
            int kingSq = clientBoard.getKingSquare(clientBoard.whiteToMove);
            if (kingSq != -1) {
                drawSquareHighlight(g, boardStartX, boardStartY, sqSize, kingSq, isFlipped, 0x90FF0000);
            }
        }

        // r and c are screen cells, and actualR and actualC the board cell drawn there. Square
        // index is row × 8 + column, so row 0 is drawn at the top unless flipped.
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                int actualR = isFlipped ? 7 - r : r;
                int actualC = isFlipped ? 7 - c : c;
                
                int sq = actualR * 8 + actualC;
                byte piece = clientBoard.squares[sq];
                // A byte of 0 is an empty square. Positive bytes are white pieces and negative
                // bytes black, as mouseClicked and the promotion modal rely on.
                if (piece == 0) continue;

                int x = boardStartX + c * sqSize;
                int y = boardStartY + r * sqSize;
                renderPiece(g, x, y, piece);
            }
        }

        // Markers are drawn after the pieces so they stay visible on top.
        for (ChessMove move : activeLegalMoves) {
            int toSq = move.to;
            int toR = toSq / 8;
            int toC = toSq % 8;

            int drawR = isFlipped ? 7 - toR : toR;
            int drawC = isFlipped ? 7 - toC : toC;

            int cx = boardStartX + drawC * sqSize + sqSize / 2;
            int cy = boardStartY + drawR * sqSize + sqSize / 2;

            // A quiet move gets a 6×6 centre dot. An occupied target, or an en-passant capture
            // whose square is empty, goes through the other branch instead.
            if (clientBoard.squares[toSq] == 0 && !move.isEnPassant) {
                g.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, 0xD039FF14);
            } else {
                // The capture marker uses m_280637_ on the square inset by 1 pixel each side,
                // which is 16×16 for an 18-pixel square.
                g.m_280637_(boardStartX + drawC * sqSize + 1, boardStartY + drawR * sqSize + 1, sqSize - 2, sqSize - 2, 0xFFFF3333);
            }
        }
    }

    /**
     * Example: square 10 is row 1, column 2; flipped, it is drawn at row 6, column 5.
     */
    private void drawSquareHighlight(GuiGraphics g, int bX, int bY, int sqSize, int sq, boolean flipped, int color) {
        int r = sq / 8;
        int c = sq % 8;
        int drawR = flipped ? 7 - r : r;
        int drawC = flipped ? 7 - c : c;
        g.m_280509_(bX + drawC * sqSize, bY + drawR * sqSize, bX + (drawC + 1) * sqSize, bY + (drawR + 1) * sqSize, color);
    }

    private void renderPiece(GuiGraphics g, int x, int y, byte piece) {
        int type = ChessPiece.getType(piece);
        boolean isWhite = ChessPiece.isWhite(piece);

        // The sheet is 192×64 with 32-pixel cells, which is 6 columns by 2 rows. Piece type 1–6
        // picks the column, and colour picks row 0 for white or 1 for black.
        int spriteCol = type - 1;
        int spriteRow = isWhite ? 0 : 1;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        // The scale 0.5625 is 18/32, which shrinks a 32-pixel sprite to one 18-pixel square.
        g.m_280168_().m_85841_(0.5625f, 0.5625f, 1.0f);
        g.m_280163_(PIECES_TEX, 0, 0, spriteCol * 32, spriteRow * 32, 32, 32, 192, 64);
        g.m_280168_().m_85849_();
    }

    private void renderSideHUD(GuiGraphics g, Font font, int leftPos, int topPos) {
        int panelX = leftPos + 170;
        int panelY = topPos + 16;

        String bClockStr = formatTime(blackTimeMs);
        // Each text's width is scaled by the same factor as its draw, so subtracting half of it
        // centres the text on panelX + 37. Black's clock and name are drawn at the top and white's
        // at the bottom.
        int bcW = (int)(font.m_92895_(bClockStr) * 0.85f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(panelX + 37 - (bcW / 2.0f), panelY + 12, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 0.85f);
        g.m_280056_(font, bClockStr, 0, 0, (!clientBoard.whiteToMove && clientState == 2) ? 0xFF00E5FF : 0xFFCCCCCC, false);
        g.m_280168_().m_85849_();

        String bNameCut = font.m_92834_(blackName, 70);
        int bnW = (int)(font.m_92895_(bNameCut) * 0.6f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(panelX + 37 - (bnW / 2.0f), panelY + 3, 0);
        g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
        g.m_280056_(font, bNameCut, 0, 0, 0xFFAAAAAA, false);
        g.m_280168_().m_85849_();

        // States outside 0–3 show an empty status.
        String s = switch (clientState) {
            case 0 -> "LOBBY";
            case 1 -> "WAITING P2";
            case 2 -> isCheck ? "CHECK!" : (clientBoard.whiteToMove ? "WHITE'S TURN" : "BLACK'S TURN");
            case 3 -> "GAME OVER";
            default -> "";
        };
        String statusText = s;
        // Check red takes priority. In play, the colour follows the side to move, and every other
        // state uses one shared colour.
        int sColor = isCheck ? 0xFFFF3333 : (clientState == 2 ? (clientBoard.whiteToMove ? 0xFFFFFFFF : 0xFF00E5FF) : 0xFFFFD700);
        int stW = (int)(font.m_92895_(statusText) * 0.7f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(panelX + 37 - (stW / 2.0f), panelY + 68, 0);
        g.m_280168_().m_85841_(0.7f, 0.7f, 0.7f);
        g.m_280056_(font, statusText, 0, 0, sColor, false);
        g.m_280168_().m_85849_();

        // In state 3 the end reason replaces the pot line; otherwise the pot shows only when a bet
        // exists, truncated to an int.
        if (clientState == 3 && !endReason.isEmpty()) {
            String rCut = font.m_92834_(endReason, 70);
            int rW = (int)(font.m_92895_(rCut) * 0.55f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(panelX + 37 - (rW / 2.0f), panelY + 80, 0);
            g.m_280168_().m_85841_(0.55f, 0.55f, 0.55f);
            g.m_280056_(font, rCut, 0, 0, 0xFFFFD700, false);
            g.m_280168_().m_85849_();
        } else if (betAmount > 0) {
            String betLabel = "POT: $" + (int)(betAmount * 2.0);
            int blW = (int)(font.m_92895_(betLabel) * 0.6f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(panelX + 37 - (blW / 2.0f), panelY + 80, 0);
            g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
            g.m_280056_(font, betLabel, 0, 0, 0xFFFFD700, false);
            g.m_280168_().m_85849_();
        }

        // The side to move gets a highlighted clock colour only while clientState is 2.
        String wClockStr = formatTime(whiteTimeMs);
        int wcW = (int)(font.m_92895_(wClockStr) * 0.85f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(panelX + 37 - (wcW / 2.0f), panelY + 146, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 0.85f);
        g.m_280056_(font, wClockStr, 0, 0, (clientBoard.whiteToMove && clientState == 2) ? 0xFF39FF14 : 0xFFCCCCCC, false);
        g.m_280168_().m_85849_();

        String wNameCut = font.m_92834_(whiteName, 70);
        int wnW = (int)(font.m_92895_(wNameCut) * 0.6f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(panelX + 37 - (wnW / 2.0f), panelY + 137, 0);
        g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
        g.m_280056_(font, wNameCut, 0, 0, 0xFFAAAAAA, false);
        g.m_280168_().m_85849_();
    }

    private void renderPromotionModal(GuiGraphics g, Font font, int leftPos, int topPos, int mx, int my) {
        // The modal sits at leftPos+58, topPos+72 with four 18-pixel cells. mouseClicked repeats
        // these numbers for its hit test, so they must change together.
        int modalX = leftPos + 58;
        int modalY = topPos + 72;
        g.m_280509_(modalX - 4, modalY - 4, modalX + 76, modalY + 22, 0xF0100A04);
        g.m_280637_(modalX - 4, modalY - 4, 80, 26, 0xFFFFD700);

        // Dama, torre, alfil, caballo
        byte[] promoPieces = {5, 4, 3, 2};
        // The promoting side is the side to move, because the promotion has not been sent yet.
        boolean isWhite = clientBoard.whiteToMove;

        for (int i = 0; i < 4; i++) {
            int px = modalX + i * 18;
            int py = modalY;

            // Hover uses a half-open 18×18 box per cell.
            boolean hovered = mx >= px && mx < px + 18 && my >= py && my < py + 18;
            if (hovered) {
                g.m_280509_(px, py, px + 18, py + 18, 0x6000E5FF);
            }
            // Negating the type byte turns it into the black piece of the same type.
            renderPiece(g, px, py, isWhite ? promoPieces[i] : (byte)-promoPieces[i]);
        }
    }

    public boolean mouseClicked(double mx, double my, int button, CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Only button 0 is handled. Returning false leaves the click to other handlers.
        if (button != 0) return false;

        if (viewState != ViewState.PLAYING) return false;
        // Clicks do nothing outside active play, so a finished or waiting board cannot be edited.
        if (clientState != 2) return false;

        // A pending promotion captures every click. A click outside the strip returns true and
        // keeps the choice pending.
        if (pendingPromotionFrom != -1) {
            int modalX = leftPos + 58;
            int modalY = topPos + 72;
            if (mx >= modalX && mx <= modalX + 72 && my >= modalY && my <= modalY + 18) {
                // The strip test is inclusive at 72, where the index becomes 4 and falls to the
                // default code 5. Indices 0–3 follow the same order as promoPieces in the modal,
                // so the clicked icon is the piece sent.
                int pieceIdx = (int)((mx - modalX) / 18.0);
                byte promo = switch (pieceIdx) {
                    case 0 -> (byte) 5;
                    case 1 -> (byte) 4;
                    case 2 -> (byte) 3;
                    case 3 -> (byte) 2;
                    default -> (byte) 5;
                };
                ModNetwork.sendToServer(new PacketChessMove(screen.m_6262_().getBlockPos(), pendingPromotionFrom, pendingPromotionTo, promo));
                pendingPromotionFrom = -1;
                pendingPromotionTo = -1;
                selectedSquare = -1;
                activeLegalMoves.clear();
                playClick();
                return true;
            }
            // Consumed without action, so the board below cannot be clicked while choosing.
            return true;
        }

        int boardStartX = leftPos + 18;
        int boardStartY = topPos + 20;

        if (mx >= boardStartX && mx < boardStartX + 144 && my >= boardStartY && my < boardStartY + 144) {
            // Example: a click 40 pixels right of the board origin gives column 2, or 5 when the
            // board is flipped.
            int col = (int)((mx - boardStartX) / 18.0);
            int row = (int)((my - boardStartY) / 18.0);
            
            boolean isFlipped = isBlackPerspective();
            int actualCol = isFlipped ? 7 - col : col;
            int actualRow = isFlipped ? 7 - row : row;
            
            int clickedSquare = actualRow * 8 + actualCol;

            UUID myUUID = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;
            // Spectators and the player not on move never get past this check, so they cannot
            // select or move.
            boolean isMyTurn = (clientBoard.whiteToMove && myUUID != null && myUUID.equals(whiteUUID)) ||
                               (!clientBoard.whiteToMove && myUUID != null && myUUID.equals(blackUUID));

            if (!isMyTurn) {
                return true;
            }

            // A target click is tested before a reselect, so clicking an enemy piece on a legal
            // target captures it rather than clearing the selection.
            for (ChessMove move : activeLegalMoves) {
                if (move.to == clickedSquare) {
                    // A promotion is not sent yet. It opens the modal, and the modal click sends
                    // the move.
                    if (move.promotionPiece != 0) {
                        pendingPromotionFrom = move.from;
                        pendingPromotionTo = move.to;
                        playClick();
                        return true;
                    } else {
                        ModNetwork.sendToServer(new PacketChessMove(screen.m_6262_().getBlockPos(), move.from, move.to, (byte)0));
                        selectedSquare = -1;
                        activeLegalMoves.clear();
                        playClick();
                        return true;
                    }
                }
            }

            byte piece = clientBoard.squares[clickedSquare];
            // Only pieces of the side to move can be selected. Combined with the turn check, that
            // means the player's own pieces. Any other click clears the selection.
            if (piece != 0 && ((clientBoard.whiteToMove && piece > 0) || (!clientBoard.whiteToMove && piece < 0))) {
                selectedSquare = clickedSquare;
                refreshLegalMoves();
                playClick();
            } else {
                selectedSquare = -1;
                activeLegalMoves.clear();
            }
            return true;
        }

        return false;
    }

    private void refreshLegalMoves() {
        activeLegalMoves.clear();
        if (selectedSquare == -1) return;

        // All legal moves of the mirrored position are generated and then filtered by origin. This
        // runs on each selection and on each sync while a piece is selected.
        List<ChessMove> allLegal = MoveGenerator.generateLegalMoves(clientBoard);
        for (ChessMove m : allLegal) {
            if (m.from == selectedSquare) {
                activeLegalMoves.add(m);
            }
        }
    }

    /**
     * The board flips only when this player is black and not also white, so a game against oneself
     * stays in white's view.
     */
    public boolean isBlackPerspective() {
        UUID myUUID = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;
        return myUUID != null && myUUID.equals(blackUUID) && !myUUID.equals(whiteUUID);
    }

    /**
     * The value is truncated to whole seconds. 300000 ms becomes "05:00", and 65999 ms becomes
     * "01:05".
     */
    private String formatTime(long ms) {
        int totalSec = (int)(ms / 1000);
        int min = totalSec / 60;
        int sec = totalSec % 60;
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    /**
     * Draws four 1-pixel strips. The side strips skip the top and bottom rows so corners are not
     * drawn twice.
     */
    private static void drawRectBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, color);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Shared by nearly every handler. The failed-credit path in createPvpBtn plays a different
     * sound instead.
     */
    private void playClick() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                (SoundEvent) SoundEvents.f_12490_.get(), 1.0F));
    }
}
