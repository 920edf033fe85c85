/*
 * Runs the client side of a 5x5 mines betting game inside the casino terminal screen: it builds
 * the widgets, turns clicks into start, flip, random-pick and cash-out packets, and draws the
 * board from the state the menu last received from the server. Only the server decides results;
 * this class reads the synced state from the menu and compares it with the state it saw on the
 * previous frame, and each change starts flips, particles, a shake or a flash once. The screen
 * must call init before updateWidgets, render or mouseClicked, because those methods use the
 * widget fields that init assigns.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.game.mines.MinesServerEngine;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketFlipMinesTile;
import com.daldenex.tragamonedas.network.PacketStartMinesGame;
import com.daldenex.tragamonedas.network.PacketSyncMinesState;
import com.daldenex.tragamonedas.network.PacketTakeMinesWin;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One instance holds the player's bet and mine selection and the animation state; the selection
 * lives on across rounds, while init resets only the flip arrays.
 */
public class MinesClientLogic {

    // ==========================================
    // BACKGROUND TEXTURE
    // ==========================================
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas",
            "textures/gui/mines_background.png");

    // ==========================================
    // STATE & WIDGETS
    // ==========================================
    public double currentBet = 10.0;
    /**
     * Kept between 1 and 24 by setMines, so a 25-tile board always has at least one mine and one
     * gem. It is sent with each start packet, and between rounds it is also the mine count shown
     * on screen.
     */
    public int currentMines = 3;

    // Widget declarations
    public EditBox betInput;
    public Button plus10Btn, plus50Btn, doubleBtn, randomPickBtn;
    public Button actionButton, exitButton;
    public Button m1Btn, m3Btn, m5Btn, m10Btn, m20Btn, mDecBtn, mIncBtn;

    // ==========================================
    // VISUAL ANIMATION & VFX STATE
    // ==========================================
    // Flip tracking
    private final boolean[] isFlipping = new boolean[25];
    /**
     * A start time can lie in the future, because the cascading reveal staggers tiles; render
     * holds such tiles at zero progress until that time passes.
     */
    private final long[] flipStartMs = new long[25];
    /**
     * Set the first time a sync shows a tile open. The cascading reveal uses it to skip tiles that
     * were already revealed in play.
     */
    private final boolean[] previouslyOpened = new boolean[25];

    // Particle system (client-side)
    private final List<MinesParticle> particles = new ArrayList<>();
    private final Random random = new Random();

    // State triggers and tracking
    private int lastKnownState = 0;
    /**
     * Both are compared with the synced state on every render call, so each state change or new
     * gem fires its effects once rather than every frame.
     */
    private int lastKnownDiamonds = 0;

    // Screen shake and flash effect parameters
    private float screenShake = 0f;
    /**
     * Both values are set when a round is busted and then shrink by a constant factor on each
     * render call, so how long they last depends on the frame rate.
     */
    private float redFlashAlpha = 0f;

    private final ItemStack diamondItem = new ItemStack(Items.f_42415_);
    private final ItemStack tntItem = new ItemStack(Items.f_41996_);

    public MinesClientLogic() {
    }

    // ==========================================
    // WIDGET INITIALIZATION
    // ==========================================
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;

        // 1. Quick mine preset selection buttons
        this.m1Btn = Button.m_253074_(Component.m_237113_("1"), b -> setMines(1))
                .m_252987_(leftPos + 22, topPos + 56, 18, 14).m_253136_();
        // The x, y and width of the five preset buttons are repeated in render's highlight block,
        // and the two must be changed together or the border will frame the wrong button.
        screen.addWidgetPublic(this.m1Btn);

        this.m3Btn = Button.m_253074_(Component.m_237113_("3"), b -> setMines(3))
                .m_252987_(leftPos + 42, topPos + 56, 18, 14).m_253136_();
        screen.addWidgetPublic(this.m3Btn);

        this.m5Btn = Button.m_253074_(Component.m_237113_("5"), b -> setMines(5))
                .m_252987_(leftPos + 62, topPos + 56, 18, 14).m_253136_();
        screen.addWidgetPublic(this.m5Btn);

        this.m10Btn = Button.m_253074_(Component.m_237113_("10"), b -> setMines(10))
                .m_252987_(leftPos + 24, topPos + 72, 26, 14).m_253136_();
        screen.addWidgetPublic(this.m10Btn);

        this.m20Btn = Button.m_253074_(Component.m_237113_("20"), b -> setMines(20))
                .m_252987_(leftPos + 52, topPos + 72, 26, 14).m_253136_();
        screen.addWidgetPublic(this.m20Btn);

        this.mDecBtn = Button.m_253074_(Component.m_237113_("-"), b -> addMines(-1))
                .m_252987_(leftPos + 22, topPos + 90, 16, 14).m_253136_();
        // The step buttons go through setMines as well, so pressing "-" at 1 mine or "+" at 24
        // leaves the count unchanged.
        screen.addWidgetPublic(this.mDecBtn);

        this.mIncBtn = Button.m_253074_(Component.m_237113_("+"), b -> addMines(1))
                .m_252987_(leftPos + 64, topPos + 90, 16, 14).m_253136_();
        screen.addWidgetPublic(this.mIncBtn);

        // 2. Bet input box
        this.betInput = new EditBox(font, leftPos + 22, topPos + 205, 40, 17, Component.m_237113_("Bet"));
        this.betInput.m_94144_("10");
        this.betInput.m_94199_(6);
        // Text that does not parse, or parses below 1, leaves currentBet at its old value, so the
        // box and currentBet can differ for a while. For that reason, starting a game and enabling
        // the button both parse the box text again.
        this.betInput.m_94151_(val -> {
            try {
                double v = Double.parseDouble(val);
                if (v >= 1.0) {
                    this.currentBet = v;
                }
            } catch (Exception ignored) {
            }
        });
        screen.addWidgetPublic(this.betInput);

        // 3. Betting modifiers
        this.plus10Btn = Button.m_253074_(Component.m_237113_("+10"), b -> addBet(10.0))
                .m_252987_(leftPos + 64, topPos + 205, 26, 17).m_253136_();
        screen.addWidgetPublic(this.plus10Btn);

        this.plus50Btn = Button.m_253074_(Component.m_237113_("+50"), b -> addBet(50.0))
                .m_252987_(leftPos + 92, topPos + 205, 26, 17).m_253136_();
        screen.addWidgetPublic(this.plus50Btn);

        this.doubleBtn = Button.m_253074_(Component.m_237113_("2X"), b -> multiplyBet(2.0))
                .m_252987_(leftPos + 120, topPos + 205, 28, 17).m_253136_();
        screen.addWidgetPublic(this.doubleBtn);

        // 4. Action buttons
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Sends tile index -1 with the flag set, so no tile is chosen here; handleRandomPick sends
        // nothing unless a round is in progress.
        this.randomPickBtn = Button.m_253074_(Component.m_237113_("PICK RANDOM"), b -> handleRandomPick(screen, pos))
                .m_252987_(leftPos + 22, topPos + 224, 126, 17).m_253136_();
        screen.addWidgetPublic(this.randomPickBtn);

        // This button's label is drawn from the live game state by renderActionButtonContent, so
        // one widget serves as start, replay and cash out.
        this.actionButton = new MinesActionButton(leftPos + 164, topPos + 205, 86, 38, screen, font, this,
                b -> handleActionClick(screen, pos));
        screen.addWidgetPublic(this.actionButton);

        // Leaves the game view without sending anything to the server.
        this.exitButton = Button.m_253074_(Component.m_237113_("Exit"),
                b -> screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU)).m_252987_(leftPos + 22,
                        topPos + 21, 30, 14).m_253136_();
        screen.addWidgetPublic(this.exitButton);

        // Reset client state
        for (int i = 0; i < 25; i++) {
            // Clearing these stops a reopened screen from replaying flips or skipping tiles left
            // over from an earlier board. The last-seen state and gem counters are not cleared
            // here.
            isFlipping[i] = false;
            previouslyOpened[i] = false;
        }
    }

    /**
     * A button with an empty label whose render pass first draws the normal button and then lays
     * the state-dependent text over it, measured from its own position and size.
     */
    private static class MinesActionButton extends Button {
        private final CasinoTerminalScreen screen;
        private final Font font;
        private final MinesClientLogic logic;

        public MinesActionButton(int x, int y, int width, int height, CasinoTerminalScreen screen, Font font,
                MinesClientLogic logic, Button.OnPress onPress) {
            // The label is empty because renderActionButtonContent draws all of the text on top of
            // the button.
            super(x, y, width, height, Component.m_237119_(), onPress, f_252438_);
            this.screen = screen;
            this.font = font;
            this.logic = logic;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            super.m_87963_(g, mx, my, pt);
            // Passes the button's current bounds so that the text stays centred wherever the
            // button sits.
            logic.renderActionButtonContent(g, screen, font, this.m_252754_(), this.m_252907_(), this.m_5711_(),
                    this.m_93694_());
        }
    }

    private void setMines(int count) {
        // Example: setMines(30) gives 24 and setMines(0) gives 1.
        this.currentMines = Math.max(1, Math.min(24, count));
    }

    private void addMines(int delta) {
        setMines(this.currentMines + delta);
    }

    private void addBet(double delta) {
        this.currentBet += delta;
        // No rounding is applied here; the box shows one decimal place. For example, a bet of
        // 12.25 plus 10 is shown as "22.3" while currentBet holds 22.25.
        this.betInput.m_94144_(String.format(Locale.US, "%.1f", this.currentBet));
    }

    private void multiplyBet(double factor) {
        // The result is rounded down to one decimal place and is never below 1. For example, 3.33
        // doubled is 6.66, times 10 is 66.6, which floors to 66, giving 6.6.
        this.currentBet = Math.max(1.0, Math.floor(this.currentBet * factor * 10.0) / 10.0);
        this.betInput.m_94144_(String.format(Locale.US, "%.1f", this.currentBet));
    }

    private void handleRandomPick(CasinoTerminalScreen screen, BlockPos pos) {
        PacketSyncMinesState state = screen.m_6262_().getClientMinesState();
        // Only state 1 allows picks, which is the same rule mouseClicked uses for tile clicks.
        if (state != null && state.state() == 1) {
            ModNetwork.sendToServer(new PacketFlipMinesTile(pos, -1, true));
        }
    }

    private void handleActionClick(CasinoTerminalScreen screen, BlockPos pos) {
        PacketSyncMinesState state = screen.m_6262_().getClientMinesState();
        // A missing state counts as 0, so before the first sync the button acts as a start button.
        int st = (state != null) ? state.state() : 0;

        // The block position read from the menu at click time is preferred; the position captured
        // in init is used only when that is null.
        BlockPos targetPos = screen.m_6262_().getBlockPos() != null
                ? screen.m_6262_().getBlockPos()
                : pos;

        // This condition must match the one in updateWidgets. In state 1 with no gem found yet,
        // the button sends another start packet instead of a cash-out.
        if (st == 0 || st == 2 || st == 3 || (st == 1 && state.diamondsFound() == 0)) {
            double bet = this.currentBet;
            try {
                // The box text is parsed again here because currentBet ignores values below 1. A
                // box holding "0.5" would be sent as is, but updateWidgets disables the button for
                // any bet below 1.
                bet = Double.parseDouble(betInput.m_94155_());
            } catch (Exception ignored) {
            }

            // The mine count goes with the bet because the packet carries the whole round setup;
            // the client keeps no round of its own.
            ModNetwork.sendToServer(new PacketStartMinesGame(targetPos, bet, currentMines));

            // Play start sound
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    (SoundEvent) SoundEvents.f_12490_.get(), 1.0f));
        } else if (st == 1 && state.diamondsFound() > 0) {
            // Cashing out is offered only once at least one gem is found, so a win is never zero
            // times the multiplier.
            ModNetwork.sendToServer(new PacketTakeMinesWin(targetPos));

            // Play cash-out sound
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 1.2f));
        }
    }

    private void renderActionButtonContent(GuiGraphics g, CasinoTerminalScreen screen, Font font, int btnX, int btnY,
            int btnW, int btnH) {
        PacketSyncMinesState state = screen.m_6262_().getClientMinesState();
        // Here st is never 0 when state is null, so the branches below that read state always have
        // it.
        int st = (state != null) ? state.state() : 0;
        int cx = btnX + btnW / 2;

        // Between rounds the label shows the local currentBet, not the bet of the last round the
        // server synced.
        if (st == 0) {
            drawScaledCentered(g, font, "START GAME", cx, btnY + 9, -1, 0.95f);
            drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", currentBet), cx, btnY + 22, 0xFF39FF14,
                    0.85f);
        } else if (st == 1) {
            if (state.diamondsFound() == 0) {
                drawScaledCentered(g, font, "PICK A TILE", cx, btnY + 9, 0xFF888888, 0.9f);
                drawScaledCentered(g, font, currentMines + " MINES", cx, btnY + 22, 0xFFFF3333, 0.8f);
            } else {
                // The payout shown is only a preview, bet times the current multiplier. The amount
                // actually credited comes from the server and shows up as winnings in state 3.
                double winVal = state.bet() * state.currentMultiplier();
                drawScaledCentered(g, font, "CASH OUT", cx, btnY + 9, 0xFFFFD700, 1.0f);
                drawScaledCentered(g, font, "+$" + String.format(Locale.US, "%.1f", winVal), cx, btnY + 22, 0xFF39FF14,
                        0.9f);
            }
        } else if (st == 2) {
            drawScaledCentered(g, font, "BUSTED!", cx, btnY + 9, 0xFFFF3333, 0.95f);
            drawScaledCentered(g, font, "PLAY AGAIN", cx, btnY + 22, 0xFFFFAAAA, 0.8f);
        } else {
            // Any state other than 0, 1 and 2 lands here, state 3 among them, and shows the synced
            // winnings.
            drawScaledCentered(g, font, "WON!", cx, btnY + 9, 0xFF00E5FF, 1.0f);
            drawScaledCentered(g, font, "+$" + String.format(Locale.US, "%.1f", state.winnings()), cx, btnY + 22,
                    0xFF39FF14, 0.85f);
        }
    }

    // ==========================================
    // UPDATE BUTTON ENABLEMENT
    // ==========================================
    public void updateWidgets(CasinoTerminalScreen screen, boolean isMines) {
        // Every widget gets the first flag from isMines, so the whole set appears or goes away
        // together when the terminal changes view.
        this.betInput.f_93624_ = isMines;
        this.plus10Btn.f_93624_ = isMines;
        this.plus50Btn.f_93624_ = isMines;
        this.doubleBtn.f_93624_ = isMines;
        this.randomPickBtn.f_93624_ = isMines;
        this.actionButton.f_93624_ = isMines;
        this.exitButton.f_93624_ = isMines;
        this.m1Btn.f_93624_ = isMines;
        this.m3Btn.f_93624_ = isMines;
        this.m5Btn.f_93624_ = isMines;
        this.m10Btn.f_93624_ = isMines;
        this.m20Btn.f_93624_ = isMines;
        this.mDecBtn.f_93624_ = isMines;
        this.mIncBtn.f_93624_ = isMines;

        // When the game view is hidden nothing more is done; the menu state is not read.
        if (!isMines)
            return;

        PacketSyncMinesState state = screen.m_6262_().getClientMinesState();
        int st = (state != null) ? state.state() : 0;

        // Bet and mine settings can only be changed between rounds
        boolean canEdit = (st == 0 || st == 2 || st == 3);
        this.betInput.m_94186_(canEdit);
        this.plus10Btn.f_93623_ = canEdit;
        this.plus50Btn.f_93623_ = canEdit;
        this.doubleBtn.f_93623_ = canEdit;
        this.m1Btn.f_93623_ = canEdit;
        this.m3Btn.f_93623_ = canEdit;
        this.m5Btn.f_93623_ = canEdit;
        this.m10Btn.f_93623_ = canEdit;
        this.m20Btn.f_93623_ = canEdit;
        this.mDecBtn.f_93623_ = canEdit;
        this.mIncBtn.f_93623_ = canEdit;

        // Random pick is allowed only while a round is running, which matches the check in
        // handleRandomPick.
        this.randomPickBtn.f_93623_ = (st == 1);

        // This is parsed the same way as in handleActionClick so that the enable check tests the
        // same value a click would send.
        double checkBet = this.currentBet;
        try {
            checkBet = Double.parseDouble(betInput.m_94155_());
        } catch (Exception ignored) {
        }

        // The start branch needs enough credits and a bet of at least 1. For example, with 25
        // credits a box of "30" disables the button and "20" enables it.
        if (st == 0 || st == 2 || st == 3 || (st == 1 && state.diamondsFound() == 0)) {
            this.actionButton.f_93623_ = ((screen.m_6262_())
                    .getPlayerCredits() >= checkBet && checkBet >= 1.0);
        } else if (st == 1) {
            // For states outside 0 to 3 neither branch runs, and the button keeps whatever flag it
            // last had.
            this.actionButton.f_93623_ = (state.diamondsFound() > 0);
        }
    }

    // ==========================================
    // MOUSE CLICK HANDLING
    // ==========================================
    public boolean mouseClicked(CasinoTerminalScreen screen, double mouseX, double mouseY, int button) {
        PacketSyncMinesState state = screen.m_6262_().getClientMinesState();
        // Returning false lets the screen pass the click on to its own handlers when no round is
        // in progress.
        if (state == null || state.state() != 1)
            return false;

        int leftPos = screen.getGuiLeft();
        int topPos = screen.getGuiTop();

        int gridStartX = leftPos + 90;
        int gridStartY = topPos + 41;
        // This geometry must match the tile grid in render; each tile starts 32 pixels after the
        // previous one.
        int tileSize = 29;
        int tileGap = 3;

        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                int index = r * 5 + c;
                if (state.opened()[index])
                    continue; // Already opened

                int tx = gridStartX + c * (tileSize + tileGap);
                int ty = gridStartY + r * (tileSize + tileGap);

                // The bounds include both edges, so a tile takes 30 pixels and the 3-pixel gap
                // keeps neighbours from overlapping. Example: mouseX at leftPos+125 falls in the
                // second column (122 to 151), and in the top row that is index 1.
                if (mouseX >= tx && mouseX <= tx + tileSize && mouseY >= ty && mouseY <= ty + tileSize) {
                    BlockPos pos = screen.m_6262_().getBlockPos();
                    // The flip starts on the client right away, without waiting for the sync;
                    // because isFlipping is already set, render will not restart it when the tile
                    // arrives as opened.
                    ModNetwork.sendToServer(new PacketFlipMinesTile(pos, index, false));

                    // Instant animation flip trigger
                    isFlipping[index] = true;
                    flipStartMs[index] = System.currentTimeMillis();
                    return true;
                }
            }
        }
        return false;
    }

    // ==========================================
    // RENDER GRAPHICS
    // ==========================================
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        PacketSyncMinesState state = menu.getClientMinesState();

        int st = state != null ? state.state() : 0;
        int curDiamonds = state != null ? state.diamondsFound() : 0;
        // The synced mine count is used only while a round is running; at every other time the
        // header shows the current selection.
        int activeMines = (st == 1 && state != null) ? state.minesCount() : currentMines;

        // ==========================================
        // STATE CHANGE DETECTION
        // ==========================================
        if (st != lastKnownState) {
            // Recorded before the effects run, so they fire only on the frame the state first
            // changes.
            lastKnownState = st;
            if (st == 2) { // STATE_BUST
                int lastIdx = state != null ? state.lastPickedIndex() : 12;
                if (lastIdx >= 0 && lastIdx < 25) {
                    int r = lastIdx / 5;
                    int c = lastIdx % 5;
                    // The tile pitch is 32 and 14 is roughly half of the 29-pixel tile, so this is
                    // the tile's centre. Example: index 7 gives r=1 and c=2, so cx = leftPos+168
                    // and cy = topPos+87.
                    int cx = leftPos + 90 + c * 32 + 14;
                    int cy = topPos + 41 + r * 32 + 14;
                    triggerBustExplosion(cx, cy);
                }
                // With a decay of 0.88 per frame, a shake of 9 falls below the 0.05 cutoff after
                // about 41 render calls.
                screenShake = 9.0f;
                redFlashAlpha = 0.75f;
                triggerCascadingReveal();
            } else if (st == 3) { // STATE_WIN
                // Confetti comes from the centre tile, index 12, where r = c = 2.
                int cx = leftPos + 90 + 64 + 14;
                int cy = topPos + 41 + 64 + 14;
                triggerWinConfetti(cx, cy);
                triggerCascadingReveal();
            }
        }

        // Diamond pick detection
        if (curDiamonds != lastKnownDiamonds) {
            lastKnownDiamonds = curDiamonds;
            // The sparkles are placed at lastPickedIndex, so they fall on the tile the server last
            // revealed and not on the spot the mouse clicked.
            if (st == 1 && state != null && state.lastPickedIndex() >= 0 && state.lastPickedIndex() < 25) {
                int idx = state.lastPickedIndex();
                int r = idx / 5;
                int c = idx % 5;
                int cx = leftPos + 90 + c * 32 + 14;
                int cy = topPos + 41 + r * 32 + 14;
                triggerDiamondSparkles(cx, cy);
            }
        }

        // Handle tile reveal tracking to trigger flipping on receipt of network sync
        if (state != null) {
            // The flip started here is for tiles opened by the server without a local click, such
            // as random picks or a sync arriving after the screen reopens.
            for (int i = 0; i < 25; i++) {
                // A tile counts as newly opened only the first time the synced state shows it
                // open. previouslyOpened latches until a state-0 or state-1 sync reports it closed again.
                if (state.opened()[i] && !previouslyOpened[i]) {
                    previouslyOpened[i] = true;
                    if (!isFlipping[i]) {
                        isFlipping[i] = true;
                        flipStartMs[i] = System.currentTimeMillis();
                    }
                } else if (!state.opened()[i] && (st == 0 || st == 1)) {
                    // Clearing only in states 0 and 1 keeps bust and win boards revealed until a
                    // new round resets them. In state 1 a flip begun on click keeps running.
                    previouslyOpened[i] = false;
                    if (st == 0) {
                        isFlipping[i] = false;
                    }
                }
            }
        }

        // Screen shake decay
        if (screenShake > 0.05f) {
            // Both values fall off geometrically and snap to zero below a small cutoff, so they
            // never stay at tiny non-zero values.
            screenShake *= 0.88f;
        } else {
            screenShake = 0f;
        }

        // Alpha flash logic
        if (redFlashAlpha > 0.02f) {
            // The flash goes from 0.75 to below 0.02 in about 35 render calls; the draw step later
            // tests against 0.01, but that lower bound is never reached.
            redFlashAlpha *= 0.90f;
        } else {
            redFlashAlpha = 0f;
        }

        // A fresh random offset on each frame, of up to plus or minus screenShake pixels on each
        // axis, gives the jitter.
        float shakeX = (screenShake > 0f) ? (random.nextFloat() - 0.5f) * screenShake * 2f : 0f;
        float shakeY = (screenShake > 0f) ? (random.nextFloat() - 0.5f) * screenShake * 2f : 0f;

        // ==========================================
        // RENDERING CONTENT
        // ==========================================
        g.m_280168_().m_85836_();
        // This offset covers everything drawn until the matching call at the end of render,
        // particles and the flash border included.
        g.m_280168_().m_252880_(shakeX, shakeY, 0f);

        // Background texture
        g.m_280411_(BG, leftPos + 8, topPos + 8, 256, 240, 0f, 0f, 512, 480, 512, 512);

        // Header row: player credits counter
        g.m_280509_(leftPos + 54, topPos + 21, leftPos + 126, topPos + 35, 0xFF0A1810);
        g.m_280637_(leftPos + 54, topPos + 21, 72, 14, 0xFFD4AF37);

        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        // The currency name is read from the config on every frame, so a config change shows up
        // without reopening the screen.
        String creditsLabel = currencyName + ": " + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        drawScaledCentered(g, font, creditsLabel, leftPos + 90, topPos + 25, 0xFF39FF14, 0.65f);

        // Header row: status summary (Mines / Gems)
        int safeGems = 25 - activeMines;
        String statusSummary = "MINES: " + activeMines + " | GEMS: " + safeGems;

        g.m_280509_(leftPos + 130, topPos + 21, leftPos + 248, topPos + 35, 0xFF0A1810);
        g.m_280637_(leftPos + 130, topPos + 21, 118, 14, 0xFF00E5FF);
        drawScaledCentered(g, font, statusSummary, leftPos + 189, topPos + 25, 0xFF00E5FF, 0.65f);

        // Label for mine count selector
        drawScaledCentered(g, font, activeMines + " MINES", leftPos + 51, topPos + 94, 0xFFFFD700, 0.70f);

        // Highlight the active quick select button with a yellow border
        int qBtnX = -1, qBtnY = -1, qBtnW = -1;
        // This compares currentMines with the preset values, so step counts such as 4 leave all
        // five presets unframed.
        if (currentMines == 1) {
            qBtnX = leftPos + 22;
            qBtnY = topPos + 56;
            qBtnW = 18;
        } else if (currentMines == 3) {
            qBtnX = leftPos + 42;
            qBtnY = topPos + 56;
            qBtnW = 18;
        } else if (currentMines == 5) {
            qBtnX = leftPos + 62;
            qBtnY = topPos + 56;
            qBtnW = 18;
        } else if (currentMines == 10) {
            qBtnX = leftPos + 24;
            qBtnY = topPos + 72;
            qBtnW = 26;
        } else if (currentMines == 20) {
            qBtnX = leftPos + 52;
            qBtnY = topPos + 72;
            qBtnW = 26;
        }
        if (qBtnX != -1) {
            g.m_280637_(qBtnX, qBtnY, qBtnW, 14, 0xFFFFD700);
        }

        // Multiplier info
        double nextMult = (state != null) ? state.nextMultiplier()
                : MinesServerEngine.getMultiplier(currentMines, 1);
        // Before any gem is found the current multiplier is shown as 1.00x. With no synced state
        // at all, the next multiplier is worked out locally for the first pick with the selected
        // mine count.
        double curMult = (state != null && state.diamondsFound() > 0) ? state.currentMultiplier() : 1.0;
        // Example: 3 mines with 2 gems found gives 22 - 2 = 20 gems left.
        int remainingGems = safeGems - (state != null ? state.diamondsFound() : 0);

        drawScaledCentered(g, font, "NEXT TILE", leftPos + 51, topPos + 137, 0xFFFFD700, 0.65f);
        drawScaledCentered(g, font, String.format(Locale.US, "%.2f", nextMult) + "x", leftPos + 51, topPos + 150,
                0xFF00E5FF, 0.85f);

        drawScaledCentered(g, font, remainingGems + " GEMS LEFT", leftPos + 51, topPos + 167, 0xFF39FF14, 0.60f);
        drawScaledCentered(g, font, "CURRENT: " + String.format(Locale.US, "%.2f", curMult) + "x", leftPos + 51,
                topPos + 180, 0xFFE2E8F0, 0.55f);

        // ==========================================
        // RENDERING TILE GRID
        // ==========================================
        int gridStartX = leftPos + 90;
        int gridStartY = topPos + 41;
        int tileSize = 29;
        int tileGap = 3;

        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                int index = r * 5 + c;
                int tx = gridStartX + c * (tileSize + tileGap);
                int ty = gridStartY + r * (tileSize + tileGap);

                boolean isOpened = state != null && state.opened()[index];
                boolean isTrap = state != null && state.traps()[index];
                // After a bust or a win every trap is shown, including ones the player never
                // opened.
                boolean isRoundOver = st == 2 || st == 3; // bust or cashout
                boolean isHovered = st == 1 && !isOpened && mouseX >= tx && mouseX <= tx + tileSize
                        && mouseY >= ty && mouseY <= ty + tileSize;

                // Flip progress math
                float scaleX = 1.0f;
                boolean showContent = isOpened || (isRoundOver && isTrap);

                if (isFlipping[index]) {
                    // Flip progress runs from 0 to 1 over 220 ms of wall-clock time. A tile whose
                    // start time lies in the future, as set by the cascading reveal, is held at
                    // zero progress until its turn comes.
                    float progress = Math.max(0f, (System.currentTimeMillis() - flipStartMs[index]) / 220.0f); // flipping speed
                    // Once progress reaches 1 the flag clears and the tile draws at full width
                    // from then on.
                    if (progress >= 1.0f) {
                        isFlipping[index] = false;
                    } else {
                        // Simulate rotation using scales
                        scaleX = Math.abs((float) Math.cos(progress * Math.PI));
                        // The width follows |cos(progress*pi)|, so it falls to 0 at 110 ms, where
                        // the face changes, and grows back to full by 220 ms. For example, at 55
                        // ms the width is about 0.71.
                        showContent = (progress >= 0.5f);
                    }
                }

                int centerX = tx + tileSize / 2;
                int centerY = ty + tileSize / 2;

                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(centerX, centerY, 0f);
                g.m_280168_().m_85841_(scaleX, 1.0f, 1.0f);

                int drawX = -tileSize / 2;
                int drawY = -tileSize / 2;

                // Once the round is over the closed face is never drawn, so tiles in the cascading
                // reveal show their contents at once and animate only through the changing width.
                if (!showContent && !isRoundOver) {
                    // Draw closed tile
                    g.m_280509_(drawX, drawY, drawX + tileSize, drawY + tileSize, isHovered ? 0xFF242C38 : 0xFF181C24);
                    g.m_280637_(drawX, drawY, tileSize, tileSize, isHovered ? 0xFF00E5FF : 0xFF2E3846);
                    g.m_280637_(drawX + 4, drawY + 4, tileSize - 8, tileSize - 8, isHovered ? 0x6600E5FF : 0x2200E5FF);
                } else {
                    if (showContent && isOpened) {
                        if (isTrap) {
                            g.m_280509_(drawX, drawY, drawX + tileSize, drawY + tileSize, 0xAA2A1212);
                            g.m_280637_(drawX, drawY, tileSize, tileSize, 0xFFFF3333);
                            g.m_280480_(tntItem, drawX + 6, drawY + 6);
                        } else {
                            g.m_280509_(drawX, drawY, drawX + tileSize, drawY + tileSize, 0xAA0A2218);
                            g.m_280637_(drawX, drawY, tileSize, tileSize, 0xFF39FF14);
                            g.m_280480_(diamondItem, drawX + 6, drawY + 6);
                        }
                    } else if (isRoundOver) {
                        // Tiles that were not opened use fainter colours than opened ones, so the
                        // revealed board stays apart from the player's own picks.
                        if (isTrap) {
                            g.m_280509_(drawX, drawY, drawX + tileSize, drawY + tileSize, 0x66441111);
                            g.m_280637_(drawX, drawY, tileSize, tileSize, 0x88FF3333);
                            g.m_280480_(tntItem, drawX + 6, drawY + 6);
                        } else {
                            g.m_280509_(drawX, drawY, drawX + tileSize, drawY + tileSize, 0x440E1B18);
                            g.m_280637_(drawX, drawY, tileSize, tileSize, 0x6600E5FF);
                            g.m_280480_(diamondItem, drawX + 6, drawY + 6);
                        }
                    }
                }
                g.m_280168_().m_85849_();
            }
        }

        // ==========================================
        // RENDER VFX PARTICLES
        // ==========================================
        particles.removeIf(p -> !p.tick());
        for (MinesParticle mp : particles) {
            mp.render(g);
        }

        // Red flash border overlay
        if (redFlashAlpha > 0.01f) {
            // The alpha goes in the top byte; at 0.75 it becomes 191. The four strips cover the
            // 10-pixel margin around the panel.
            int rCol = (int) (redFlashAlpha * 255) << 24 | 0xFF0000;
            g.m_280509_(leftPos + 8, topPos + 8, leftPos + 264, topPos + 18, rCol);
            g.m_280509_(leftPos + 8, topPos + 238, leftPos + 264, topPos + 248, rCol);
            g.m_280509_(leftPos + 8, topPos + 8, leftPos + 18, topPos + 248, rCol);
            g.m_280509_(leftPos + 254, topPos + 8, leftPos + 264, topPos + 248, rCol);
        }

        // Closes the shake transform opened before the background was drawn.
        g.m_280168_().m_85849_();
    }

    // ==========================================
    // TRIGGER LOGIC EFFECTS
    // ==========================================
    private void triggerCascadingReveal() {
        long now = System.currentTimeMillis();
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 5; c++) {
                int index = r * 5 + c;
                // Skipping tiles already revealed keeps the player's picks from flipping a second
                // time. Each tile's start is delayed by 35 ms per step of row plus column, so the
                // far corner starts 280 ms late and ends at 500 ms.
                if (!previouslyOpened[index]) {
                    isFlipping[index] = true;
                    flipStartMs[index] = now + (r + c) * 35L; // Diagonal waterfall flip
                }
            }
        }
    }

    private void triggerDiamondSparkles(float cx, float cy) {
        // The colours cycle through three values by i modulo 3. The -0.8 added to vy lifts the
        // burst, because screen y grows downward.
        for (int i = 0; i < 20; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 0.8f + random.nextFloat() * 2.5f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed - 0.8f;
            int col = (i % 3 == 0) ? 0xFF00E5FF : (i % 3 == 1 ? 0xFFFFD700 : 0xFFFFFFFF);
            particles.add(new MinesParticle(cx, cy, vx, vy, 22, col, 2.5f, 0)); // Type 0: Sparkle
        }
    }

    private void triggerBustExplosion(float cx, float cy) {
        // Shockwave
        particles.add(new MinesParticle(cx, cy, 0f, 0f, 22, 0xFFFFFFFF, 3.0f, 4));
        // Two shockwave rings with different lifetimes and starting sizes give a double ripple.
        particles.add(new MinesParticle(cx, cy, 0f, 0f, 28, 0xFFFF4400, 2.0f, 4));

        // The loop adds 45 sparks, and 23 smoke puffs for the even values of i, for 70 particles
        // in all with the shockwaves.
        for (int i = 0; i < 45; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 1.0f + random.nextFloat() * 4.0f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed;

            int col = (i % 2 == 0) ? 0xFFFFD700 : 0xFFFF3300;
            particles.add(new MinesParticle(cx, cy, vx, vy, 25 + random.nextInt(15), col, 2.0f, 2)); // Type 2: Spark

            // Smoke puffs
            if (i % 2 == 0) {
                // The smoke moves at 40% of its spark's velocity, so it stays near the blast while
                // the sparks fly out.
                particles.add(new MinesParticle(cx, cy, vx * 0.4f, vy * 0.4f, 30 + random.nextInt(20),
                        0x99444444, 3.5f, 1)); // Type 1: Smoke
            }
        }
    }

    private void triggerWinConfetti(float cx, float cy) {
        // The six colours are used in turn by i modulo 6. The -1.2 added to vy throws the burst
        // upward before gravity on type 3 pulls it down.
        for (int i = 0; i < 50; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 1.8f + random.nextFloat() * 4.0f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed - 1.2f;

            int[] cols = { 0xFF00E5FF, 0xFFFFD700, 0xFF39FF14, 0xFFFF3333, 0xFFFFFFFF, 0xFFE040FB };
            particles.add(new MinesParticle(cx, cy, vx, vy, 35, cols[i % cols.length], 3.0f, 3)); // Type 3: Confetti
        }
    }

    // ==========================================
    // VFX CLASS DEFINITION
    // ==========================================
    private static class MinesParticle {
        /**
         * Positions and velocities are in screen pixels and pixels per frame; life counts down
         * from maxLife and also scales the alpha.
         */
        float x, y, vx, vy;
        int life, maxLife, color;
        float size;
        int type; // 0: Sparkle, 1: Smoke, 2: SparkSpray, 3: Confetti, 4: Shockwave

        MinesParticle(float x, float y, float vx, float vy, int maxLife, int color, float size, int type) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.life = maxLife;
            this.maxLife = maxLife;
            this.color = color;
            this.size = size;
            this.type = type;
        }

        boolean tick() {
            life--;
            x += vx;
            y += vy;

            // Negative y is up on screen, so sparkle and smoke drift up, while sparks and confetti
            // gain 0.06 per frame downward.
            if (type == 0) { // Sparkle
                vy -= 0.02f; // Slight upward drift
                vx *= 0.95f; // Air friction
            } else if (type == 1) { // Smoke puff expansion
                vy -= 0.03f; // Rises
                vx *= 0.95f;
                size += 0.14f; // Expand puff size
            } else if (type == 2 || type == 3) { // Sparks and Confetti
                vy += 0.06f; // Gravity
                vx *= 0.96f;

            } else if (type == 4) { // Shockwave ripple
                // The shockwave does not move and only grows, so a ring of size 3 reaches about 51
                // after 22 frames.
                size += 2.2f; // Expanding ripple outwards
            }
            // When this returns false, render's removeIf drops the particle before it is drawn
            // again.
            return life > 0;
        }

        void render(GuiGraphics g) {
            // Alpha fades in a straight line from the colour's own alpha. Example: smoke starting
            // at 153 with life 15 of 30 is drawn at 76.
            float alphaProgress = (float) life / (float) maxLife;
            int alpha = (int) (((color >> 24) & 0xFF) * alphaProgress);
            if (alpha <= 0)
                return;

            int drawCol = (alpha << 24) | (color & 0x00FFFFFF);
            int px = (int) x;
            int py = (int) y;
            // At least 1, so a very small size still draws a one-pixel square.
            int s = Math.max(1, (int) size);

            if (type == 4) {
                // Expanding outline square for the shockwave
                g.m_280637_(px - s, py - s, s * 2, s * 2, drawCol);
            } else {
                // Small filled square
                g.m_280509_(px - s / 2, py - s / 2, px + s / 2 + 1, py + s / 2 + 1, drawCol);
            }
        }
    }

    // ==========================================
    // SCALING UTILITY
    // ==========================================
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color,
            float scale) {
        // The width is measured unscaled and then scaled, so centring uses the width as drawn.
        // Example: text 60 pixels wide at 0.65 becomes 39 and starts 19.5 pixels left of cx.
        int w = (int) (font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        // Only x is centred; cy is the top edge of the text, not its vertical middle.
        g.m_280168_().m_252880_(cx - (w / 2f), cy, 0f);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }
}
