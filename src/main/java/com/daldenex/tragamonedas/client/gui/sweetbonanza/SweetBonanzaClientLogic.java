/*
 * Runs the client side of a 6 by 5 tumble slot. The buttons set the bet and the modes, a spin
 * sends a start packet to the server, and the BonanzaResult that comes back is replayed one step
 * at a time as an animation. render is called every frame and calls updateAnimationState first, so
 * the state machine (DROP_IN, HIGHLIGHT_WIN, EXPLODE, then RESOLVE_MULTIPLIERS, an optional
 * CELEBRATION, then IDLE) only advances while the screen draws. Each TumbleStep overwrites
 * displayGrid, displayBombs and cellDropOffsets, which the grid loop reads; the totals are applied
 * once per spin. init creates the buttons and must run before updateWidgets, which dereferences
 * them.
 */
package com.daldenex.tragamonedas.client.gui.sweetbonanza;

import com.daldenex.tragamonedas.client.gui.CasinoTerminalScreen;
import com.daldenex.tragamonedas.minigames.BonanzaResult;
import com.daldenex.tragamonedas.minigames.FoodSymbol;
import com.daldenex.tragamonedas.minigames.TumbleStep;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketStartSweetBonanza;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side rendering and animation for Sweet Bonanza: tumble drops, win highlights,
 * explosion particles and the big-win banner.
 */
public class SweetBonanzaClientLogic {

    // Texture resources
    public static final ResourceLocation BG_TEX = new ResourceLocation("tragamonedas", "textures/gui/sweet_bonanza_bg.png");
    public static final ResourceLocation TNT_BOMB_TEX = new ResourceLocation("tragamonedas", "textures/gui/sweetbonanza/tnt_bomb.png");

    /**
     * The grid is row-major with index r * COLS + c, and TOTAL_CELLS must equal 6 * 5, because
     * every per-cell array and every step array is walked up to it.
     */
    public static final int COLS = 6;
    public static final int ROWS = 5;
    public static final int TOTAL_CELLS = 30;

    // ════════════ Client Animation Stateful Variables ═════════════
    public enum State {
        IDLE,               // Waiting for user input
        DROP_IN,            // Reels tumbling and dropped down
        HIGHLIGHT_WIN,      // Scaling up matching cluster cells
        EXPLODE,            // Winning cells burst into particles
        RESOLVE_MULTIPLIERS,// Applying the round's final result
        CELEBRATION         // Big-win banner
    }

    /**
     * The bet chip handlers only act while this is IDLE, and triggerSpin returns at once unless it
     * is IDLE.
     */
    public State currentState = State.IDLE;
    /**
     * Wall-clock time at which the current state began; every duration in updateAnimationState is
     * measured as now minus this.
     */
    private long stateStartMs = 0;
    /**
     * Absolute time before which IDLE will not start an automatic or free spin; it begins at 0, so
     * an automatic spin can fire on the first idle frame.
     */
    private long autoSpinCooldownMs = 0;
    /**
     * Set once RESOLVE_MULTIPLIERS has copied the result totals, so the repeated frames of that
     * state do not add the free spins again; triggerSpin clears it.
     */
    private boolean resultsAppliedForCurrentSpin = false;

    // Live render representation
    private final int[] displayGrid = new int[TOTAL_CELLS]; // food symbols
    /**
     * A value above 0 makes renderGridSymbol draw the bomb with its multiplier label instead of
     * the food item.
     */
    private final int[] displayBombs = new int[TOTAL_CELLS]; // multipliers
    /**
     * Lift in pixels, loaded as the step's drop distance times 30 (one row) and decayed to 0
     * during DROP_IN.
     */
    private final float[] cellDropOffsets = new float[TOTAL_CELLS]; // drop distances
    /**
     * Written by HIGHLIGHT_WIN for winning cells only, and reset to 1 in EXPLODE and in loadStep.
     */
    private final float[] cellScale = new float[TOTAL_CELLS]; // scale factor (for win highlight pulse)

    /**
     * The server outcome for the current spin; it is null from triggerSpin until handleResult, and
     * DROP_IN stays put at the end of its slide while it is null.
     */
    private BonanzaResult pendingResult = null;
    private int currentStepIndex = 0;
    /**
     * Steps are replayed in order; currentStepIndex picks the step whose win is added when its
     * highlight ends.
     */
    private List<TumbleStep> activeSteps = new ArrayList<>();
    /**
     * Cells highlighted, pulsed and exploded for the loaded step; an empty list makes DROP_IN go
     * straight to RESOLVE_MULTIPLIERS.
     */
    private List<Integer> currentWinningIndices = new ArrayList<>();

    /**
     * The chip buttons never push the bet below 10; the bet is also the base of the big-win
     * threshold, which is ten times the bet.
     */
    public double selectedBet = 10.0;
    public boolean turboActive = false;
    public boolean autoSpinActive = false;
    /**
     * While this is above 0, spins cost nothing, IDLE starts them even with AUTO off, and the left
     * panel shows the count instead of the multiplier.
     */
    public int freeSpinsRemaining = 0;
    /**
     * Reset to 1 when a spin starts, and replaced by the result's total multiplier in
     * RESOLVE_MULTIPLIERS.
     */
    public int totalMultiplierActive = 1; // start multiplier
    public double lastWinAmount = 0.0; // total win of the last round
    /**
     * Grows by each step's win as its highlight ends, then is replaced by the result total; the
     * TOTAL WIN label falls back to lastWinAmount while this is 0.
     */
    public double currentSpinWin = 0.0; // win accumulated during the current spin

    // Particle for explosion sparkles
    public static class SweetParticle {
        /**
         * Position and velocity are in screen pixels per render call, because render ticks every
         * particle once per frame.
         */
        float x, y, vx, vy, size;
        /**
         * life counts down from maxLife, and the ratio of the two fades the alpha.
         */
        int life, maxLife;
        int color;

        SweetParticle(float x, float y, float vx, float vy, float size, int maxLife, int color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.size = size;
            this.life = maxLife;
            this.maxLife = maxLife;
            this.color = color;
        }

        /**
         * Moves first and changes velocity afterwards, so the first frame uses the spawn velocity
         * unchanged; returns false when life reaches 0, so removeIf in render drops the particle.
         */
        boolean tick() {
            life--;
            x += vx;
            y += vy;
            vx *= 0.94f; // air resistance
            vy += 0.15f; // gravity
            return life > 0;
        }

        void render(GuiGraphics g) {
            // Scales the colour's own alpha by the life left; an alpha of 0xFF at life 10 of 25
            // gives 255 * 0.4 = 102.
            float alpha = (float) life / maxLife;
            int alphaBits = (int) (((color >> 24) & 0xFF) * alpha);
            int col = (alphaBits << 24) | (color & 0xFFFFFF);
            // The half-size is at least 1, and the square spans from x - sz to x + sz, so sizes 2
            // to 4 give squares 4 to 8 pixels wide.
            int sz = Math.max(1, (int) size);
            g.m_280509_((int) x - sz, (int) y - sz, (int) x + sz, (int) y + sz, col);
        }
    }

    /**
     * Filled only by spawnExplosionParticles; render ticks and draws the particles.
     */
    private final List<SweetParticle> particles = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Before any result arrives, fills the grid with a repeating run of the first eight FoodSymbol
     * values, with no bombs, no lift and normal scale, so the enum needs at least eight constants.
     */
    public SweetBonanzaClientLogic() {
        // Init default grid state
        FoodSymbol[] defaults = FoodSymbol.values();
        for (int i = 0; i < TOTAL_CELLS; i++) {
            // With six columns and a run of eight, the pattern shifts from row to row; cell 9 gets
            // defaults[1].
            displayGrid[i] = defaults[i % 8].ordinal();
            displayBombs[i] = 0;
            cellDropOffsets[i] = 0;
            cellScale[i] = 1.0f;
        }
    }

    // ════════════ Inner Retro Glossy Buttons ═════════════
    public AbstractButton backButton;
    /**
     * All eight buttons stay null until init creates them.
     */
    public AbstractButton spinButton;
    public AbstractButton turboButton;
    public AbstractButton autoButton;
    public AbstractButton chipMinBtn;
    public AbstractButton chip10Btn;
    public AbstractButton chip2xBtn;
    public AbstractButton chipMaxBtn;

    /**
     * A flat coloured button with a gold frame and a scaled text label; pressing it forwards to an
     * OnPress callback.
     */
    private static class CandyCustomButton extends AbstractButton {
        private final Button.OnPress onPress;
        private final String label;
        private final int primaryColor;
        private final int hoverColor;

        /**
         * hoverColor replaces primaryColor as the fill while the mouse is over the button.
         */
        public CandyCustomButton(int x, int y, int width, int height, String label, int primaryColor, int hoverColor, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237113_(label));
            this.label = label;
            this.primaryColor = primaryColor;
            this.hoverColor = hoverColor;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            // The callback receives a newly built Button that carries the label, not this button,
            // so a handler must not rely on the button it is given; every handler in init ignores
            // it.
            this.onPress.m_93750_(Button.m_253074_(Component.m_237113_(this.label), this.onPress).m_253136_());
        }

        /**
         * Hovering switches the fill, frame and text colours together; the text is drawn at 0.6
         * scale and offset by (height - 6) / 2, so an 18-high button puts it 6 pixels down.
         */
        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = this.m_198029_();
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), hovered ? hoverColor : primaryColor);
            // Draw golden retro pixel borders
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), hovered ? 0xFFFFFFFF : 0xFFFFD700);
            // Render custom text
            drawScaledCentered(g, font, this.m_6035_().getString(), this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + (this.m_93694_() - 6) / 2, hovered ? 0xFFFFFFFF : 0xFFFFD700, 0.6f);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Last panel origin, used to position explosion particles
    private int lastLeftPos = 0;
    /**
     * init and every render call refresh both values, so particles follow the panel if the screen
     * moves.
     */
    private int lastTopPos = 0;

    /**
     * Creates and registers the eight buttons at fixed offsets from the panel origin. The bet
     * chips do nothing unless the state is IDLE, while BACK, TURBO and AUTO act in any state.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        this.lastLeftPos = leftPos;
        this.lastTopPos = topPos;
        // Back button
        backButton = new CandyCustomButton(leftPos + 6, topPos + 6, 36, 18, "< BACK", 0xFF2A103D, 0xFF4A1E6D,
                btn -> {
                    screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
                    playClick();
                });
        screen.addWidgetPublic(backButton);

        // Betting chips group
        chipMinBtn = new CandyCustomButton(leftPos + 14, topPos + 220, 16, 12, "-", 0xFF200E34, 0xFF3A185C,
                btn -> {
                    // Steps down by 10 with a floor of 10: 30 becomes 20, 15 becomes 10, and 10
                    // stays 10.
                    if (currentState == State.IDLE) { selectedBet = Math.max(10.0, selectedBet - 10.0); playClick(); }
                });
        screen.addWidgetPublic(chipMinBtn);

        chip10Btn = new CandyCustomButton(leftPos + 32, topPos + 220, 16, 12, "+", 0xFF200E34, 0xFF3A185C,
                btn -> {
                    // There is no upper limit here; triggerSpin is what refuses a bet above the
                    // player's credits.
                    if (currentState == State.IDLE) { selectedBet += 10.0; playClick(); }
                });
        screen.addWidgetPublic(chip10Btn);

        chip2xBtn = new CandyCustomButton(leftPos + 50, topPos + 220, 22, 12, "2X", 0xFF200E34, 0xFF3A185C,
                btn -> {
                    // Doubling compounds, e.g. 10, 20, 40, 80, with no cap here.
                    if (currentState == State.IDLE) { selectedBet = selectedBet * 2.0; playClick(); }
                });
        screen.addWidgetPublic(chip2xBtn);

        chipMaxBtn = new CandyCustomButton(leftPos + 74, topPos + 220, 20, 12, "MAX", 0xFF200E34, 0xFF3A185C,
                btn -> {
                    if (currentState == State.IDLE) {
                        // Bets all whole credits: 57.8 credits gives a bet of 57, and anything
                        // under 10 still gives 10, which triggerSpin will then refuse.
                        double credits = screen.m_6262_().getPlayerCredits();
                        selectedBet = Math.max(10.0, Math.floor(credits));
                        playClick();
                    }
                });
        screen.addWidgetPublic(chipMaxBtn);

        turboButton = new CandyCustomButton(leftPos + 100, topPos + 220, 36, 12, "TURBO", 0xFF200E34, 0xFF3A185C,
                btn -> {
                    // Durations are read on every frame, so toggling turbo mid-round shortens or
                    // lengthens the remaining phases at once.
                    turboActive = !turboActive;
                    playClick();
                });
        screen.addWidgetPublic(turboButton);

        autoButton = new CandyCustomButton(leftPos + 140, topPos + 220, 36, 12, "AUTO", 0xFF200E34, 0xFF3A185C,
                btn -> {
                    // Turning AUTO off stops only new automatic spins; banked free spins still
                    // start on their own in IDLE.
                    autoSpinActive = !autoSpinActive;
                    playClick();
                });
        screen.addWidgetPublic(autoButton);

        // Spin button
        spinButton = new CandyCustomButton(leftPos + 184, topPos + 188, 56, 54, "SPIN", 0xFF2E7D32, 0xFF43A047,
                btn -> triggerSpin(screen));
        screen.addWidgetPublic(spinButton);
    }

    /**
     * Shows or hides all eight buttons according to isVisible; the chips' second flag depends only
     * on freeSpinsRemaining.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isVisible) {
        backButton.f_93624_ = isVisible;
        chipMinBtn.f_93624_ = isVisible;
        chip10Btn.f_93624_ = isVisible;
        chip2xBtn.f_93624_ = isVisible;
        chipMaxBtn.f_93624_ = isVisible;
        turboButton.f_93624_ = isVisible;
        autoButton.f_93624_ = isVisible;
        spinButton.f_93624_ = isVisible;
        // Bet chips are locked during free spins.
        chipMinBtn.f_93623_ = freeSpinsRemaining <= 0;
        chip10Btn.f_93623_ = freeSpinsRemaining <= 0;
        chip2xBtn.f_93623_ = freeSpinsRemaining <= 0;
        chipMaxBtn.f_93623_ = freeSpinsRemaining <= 0;

        // Labels are only refreshed while the buttons are visible, so hidden buttons keep their
        // last text until they are shown again.
        if (isVisible) {
            turboButton.m_93666_(Component.m_237113_("TURBO: " + (turboActive ? "ON" : "OFF")));
            autoButton.m_93666_(Component.m_237113_("AUTO: " + (autoSpinActive ? "ON" : "OFF")));
            if (freeSpinsRemaining > 0) {
                spinButton.m_93666_(Component.m_237113_("FREE (" + freeSpinsRemaining + ")"));
            } else {
                spinButton.m_93666_(Component.m_237113_("SPIN"));
            }
        }
    }

    /**
     * Starts a round. It refuses unless the state is IDLE, charges nothing when a free spin is
     * banked, and otherwise needs credits at least equal to the bet. The check is local; the
     * outcome arrives later through handleResult.
     */
    private void triggerSpin(CasinoTerminalScreen screen) {
        if (currentState != State.IDLE) return;

        double credits = screen.m_6262_().getPlayerCredits();
        double cost = (freeSpinsRemaining > 0) ? 0.0 : selectedBet;

        // A failed check plays a sound, shows the message if a local player exists, and turns AUTO
        // off so IDLE does not retry on every frame.
        if (freeSpinsRemaining <= 0 && credits < cost) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12018_, 0.4f));
            if (Minecraft.m_91087_().f_91074_ != null) {
                // The cost is formatted with one decimal, so a bet of 25 reads as $25.0.
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("\u00a7c[Sweet Bonanza] Not enough credits! Requires $" + String.format(Locale.US, "%.1f", cost)), true);
            }
            autoSpinActive = false;
            return;
        }

        // Consume a free spin if available, then start
        boolean isFree = freeSpinsRemaining > 0;
        // The free spin is used up before any reply, so a spin that never gets a result still
        // consumes it.
        if (isFree) {
            freeSpinsRemaining--;
        }

        // Clearing the flag and the old result makes DROP_IN wait for the new handleResult and
        // lets RESOLVE_MULTIPLIERS apply the new totals exactly once.
        this.resultsAppliedForCurrentSpin = false;
        this.pendingResult = null;
        ModNetwork.sendToServer(new PacketStartSweetBonanza(selectedBet, false, isFree));
        // The grid animates from its current offsets, normally 0, while the request is in flight.
        currentState = State.DROP_IN;
        stateStartMs = System.currentTimeMillis();
        currentSpinWin = 0.0;
        totalMultiplierActive = 1; // reset per round

        // Play spinning start sound
        playSpinSound();
    }

    /**
     * Stores the server outcome and starts replaying its tumbles from step 0. With no tumbles it
     * returns to IDLE and leaves the win, multiplier and free-spin fields untouched.
     */
    public void handleResult(BonanzaResult res) {
        this.pendingResult = res;
        this.activeSteps = res.getTumbles();
        this.currentStepIndex = 0;

        if (this.activeSteps.isEmpty()) {
            currentState = State.IDLE;
            return;
        }

        // Load step 0 parameters immediately
        loadStep(0);
    }

    /**
     * Copies one step into the display arrays and restarts DROP_IN. An index past the last step
     * moves to RESOLVE_MULTIPLIERS instead. Every step array must hold at least TOTAL_CELLS
     * entries.
     */
    private void loadStep(int stepIdx) {
        if (stepIdx >= activeSteps.size()) {
            currentState = State.RESOLVE_MULTIPLIERS;
            stateStartMs = System.currentTimeMillis();
            return;
        }

        this.currentStepIndex = stepIdx;
        TumbleStep step = activeSteps.get(stepIdx);
        int[] g = step.getGrid();
        int[] b = step.getBombMultipliers();
        int[] drops = step.getDropDistances();

        for (int i = 0; i < TOTAL_CELLS; i++) {
            this.displayGrid[i] = g[i];
            this.displayBombs[i] = b[i];
            // Cells start lifted by their drop distance
            this.cellDropOffsets[i] = drops[i] * 30.0f; 
            // Clears any leftover pulse from the previous step's highlight.
            cellScale[i] = 1.0f;
        }

        // An empty list from the step ends the chain after this drop settles.
        this.currentWinningIndices = step.getWinningIndices();
        this.currentState = State.DROP_IN;
        this.stateStartMs = System.currentTimeMillis();
    }

    // ════════════ Main Render ═════════════
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        // The origin is stored before anything else, so particles spawned during this frame use
        // the current panel position.
        this.lastLeftPos = leftPos;
        this.lastTopPos = topPos;
        Font font = Minecraft.m_91087_().f_91062_;
        
        // Because the state machine advances here, nothing progresses without render calls, and a
        // long gap between frames finishes at most one phase per frame.
        updateAnimationState(screen);

        // 1. Background
        g.m_280411_(BG_TEX, leftPos, topPos, 256, 256, 0, 0, 512, 512, 512, 512);

        // 2. Title
        drawScaledCentered(g, font, "* SWEET BONANZA *", leftPos + 128, topPos + 11, 0xFFFFD700, 0.85f);

        // ── LEFT PANEL ──────────────────────────────
        // Dynamic Credits Display (Left Panel)
        double credits = screen.m_6262_().getPlayerCredits();
        drawScaledCentered(g, font, "CREDITS", leftPos + 37, topPos + 36, 0xFFFFD700, 0.60f);
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", credits), leftPos + 37, topPos + 48, 0xFF39FF14, 0.72f);

        // Divider
        g.m_280509_(leftPos + 16, topPos + 60, leftPos + 58, topPos + 61, 0x66FFD700);

        // Last Win Display (Left Panel)
        drawScaledCentered(g, font, "LAST WIN", leftPos + 37, topPos + 67, 0xFF00E5FF, 0.50f);
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", lastWinAmount), leftPos + 37, topPos + 77, 0xFFFFD700, 0.65f);

        // Multiplier or Free Spins (Left Panel)
        if (freeSpinsRemaining > 0) {
            drawScaledCentered(g, font, "FREE SPINS", leftPos + 37, topPos + 112, 0xFFFF4081, 0.60f);
            drawScaledCentered(g, font, String.valueOf(freeSpinsRemaining), leftPos + 37, topPos + 145, 0xFFFFD700, 1.15f);
        } else {
            drawScaledCentered(g, font, "MULTIPLIER", leftPos + 37, topPos + 112, 0xFFFFD700, 0.55f);
            // The value turns cyan only when the multiplier is above 1.
            drawScaledCentered(g, font, totalMultiplierActive + "X", leftPos + 37, topPos + 145, (totalMultiplierActive > 1) ? 0xFF00E5FF : 0xFFFFFFFF, 1.05f);
        }

        // ── GRID (6 columns × 30px) ───────────
        int gridBaseX = leftPos + 68;
        int gridBaseY = topPos + 28; // grid top
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                // Row-major indexing: idx 13 is column 1, row 2, drawn at x = base + 30 and y =
                // base + 60 minus its lift.
                int idx = r * COLS + c;
                int cellX = gridBaseX + c * 30;
                int cellY = (int) (gridBaseY + r * 30 - cellDropOffsets[idx]); // positions lifted due to tumble drop

                // Highlight winning cells
                boolean isWinning = (currentState == State.HIGHLIGHT_WIN) && currentWinningIndices.contains(idx);
                // The highlight is drawn only during HIGHLIGHT_WIN, so winners look normal while
                // they are dropping or exploding.
                if (isWinning) {
                    g.m_280509_(cellX + 1, cellY + 1, cellX + 29, cellY + 29, 0x44FFD700);
                    g.m_280637_(cellX + 1, cellY + 1, 28, 28, 0xFFFFD700); // Golden highlight border
                }

                // Render symbol item
                renderGridSymbol(g, idx, cellX, cellY);
            }
        }

        // ── BOTTOM PANEL bet and win display ──────────────────
        drawScaledCentered(g, font, "BET AMOUNT", leftPos + 54, topPos + 189, 0xFFFFD700, 0.52f);
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", selectedBet), leftPos + 54, topPos + 198, 0xFF39FF14, 0.68f);
        drawScaledCentered(g, font, "TOTAL WIN", leftPos + 138, topPos + 189, 0xFFFFD700, 0.52f);
        // Shows the running win during a spin and falls back to the last round's total while it is
        // 0, which is also the case throughout a losing spin.
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", (currentSpinWin > 0) ? currentSpinWin : lastWinAmount), leftPos + 138, topPos + 198, 0xFFFFD700, 0.68f);

        // 3. Tick and draw particles
        particles.removeIf(p -> !p.tick());
        // Each particle is ticked before it is drawn and removed on the tick that reaches 0, so a
        // particle with life 25 is drawn 24 times.
        for (SweetParticle sp : particles) {
            sp.render(g);
        }

        // 4. Big-win overlay
        if (currentState == State.CELEBRATION && pendingResult != null && pendingResult.getTotalWin() >= (selectedBet * 10.0)) {
            // Drawn at a z offset of 400 inside a push/pop pair, so later drawing is not shifted.
            // The banner needs the result total to reach ten times the current bet, e.g. 100 on a
            // bet of 10.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 400);
            renderBigWinBanner(g, font, leftPos, topPos);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Moves the origin to the cell centre before applying the pulse scale, so a symbol grows about
     * its middle rather than its corner.
     */
    private void renderGridSymbol(GuiGraphics g, int idx, int cellX, int cellY) {
        int symId = displayGrid[idx];
        int bombVal = displayBombs[idx];
        float scale = cellScale[idx];

        g.m_280168_().m_85836_();
        // Place center at cell center
        g.m_280168_().m_252880_(cellX + 15, cellY + 15, 0);
        g.m_280168_().m_85841_(scale, scale, scale);

        // A bomb value above 0 hides the food symbol of that cell.
        if (bombVal > 0) {
            // Draw custom bomb multiplier graphics (TNT multiplier texture)
            g.m_280411_(TNT_BOMB_TEX, -11, -11, 22, 22, 0, 0, 64, 64, 64, 64);
            // Multiplier label with drop shadow
            drawScaledCentered(g, net.minecraft.client.Minecraft.m_91087_().f_91062_, bombVal + "x", 0, 1, 0xFF000000, 0.55f);
            // The black copy one pixel lower is drawn first, so the white text sits on top of it
            // as a shadow.
            drawScaledCentered(g, net.minecraft.client.Minecraft.m_91087_().f_91062_, bombVal + "x", 0, 0, 0xFFFFFFFF, 0.55f);
        } else {
            // Render pure vanilla item 
            FoodSymbol sym = FoodSymbol.fromOrdinal(symId);
            // The ordinal in displayGrid is mapped back to a FoodSymbol, and the -8 offset centres
            // the 16-pixel item on the cell.
            ItemStack stack = new ItemStack(sym.getItem());
            // Centered dynamic scaled item
            g.m_280480_(stack, -8, -8);
        }

        g.m_280168_().m_85849_();
    }

    /**
     * Advances the round once per render. Each duration has a normal and a turbo value, and every
     * move into a timed state resets stateStartMs so that phase measures from now.
     */
    private void updateAnimationState(CasinoTerminalScreen screen) {
        long now = System.currentTimeMillis();
        long elapsed = now - stateStartMs;

        int dropDuration = turboActive ? 120 : 250;
        int highlightDuration = turboActive ? 150 : 350;
        
        switch (currentState) {
            // Each frame multiplies the current lift by 1 - t, so it shrinks faster than linearly
            // and reaches 0 once t hits 1; a lift of 60 first seen at t = 0.5 becomes 30.
            case DROP_IN:
                // Interpolate down!
                float t = Math.min(1.0f, (float) elapsed / dropDuration);
                // Slide symbols down to final grid placement
                for (int i = 0; i < TOTAL_CELLS; i++) {
                    // Slide down towards 0 offset
                    cellDropOffsets[i] = cellDropOffsets[i] * (1.0f - t);
                    // Lifts under half a pixel snap to 0, so cells land exactly on their row.
                    if (cellDropOffsets[i] < 0.5f) cellDropOffsets[i] = 0;
                }

                // With no result yet, the state stays here with the cells at rest until
                // handleResult arrives.
                if (t >= 1.0f && pendingResult != null) {
                    // Drop finished, check winning clusters
                    if (!currentWinningIndices.isEmpty()) {
                        currentState = State.HIGHLIGHT_WIN;
                        stateStartMs = now;
                        playWinPopSound();
                    } else {
                        // No winning clusters, finish the round
                        currentState = State.RESOLVE_MULTIPLIERS;
                        stateStartMs = now;
                    }
                }
                break;

            // The pulse is sin(elapsed / duration * pi) * 0.25, which rises from 0 to 0.25 at half
            // the duration and falls back, so winners peak at 1.25 scale, e.g. at 175 ms of 350.
            case HIGHLIGHT_WIN:
                // Glowing scale pulse matching winning cells
                float pulse = (float) Math.sin(((float) elapsed / highlightDuration) * Math.PI) * 0.25f;
                for (int idx : currentWinningIndices) {
                    cellScale[idx] = 1.0f + pulse;
                }

                // The step's win is added only when the highlight ends, so it shows as the
                // explosion starts.
                if (elapsed >= highlightDuration) {
                    // Move to explosion phase
                    currentState = State.EXPLODE;
                    stateStartMs = now;
                    spawnExplosionParticles();
                    
                    // Add this step's cluster wins to running step collector
                    TumbleStep step = activeSteps.get(currentStepIndex);
                    currentSpinWin += step.getStepWin();
                }
                break;

            case EXPLODE:
                // Wait for the explosion to finish
                int explodeDuration = turboActive ? 80 : 180;
                if (elapsed >= explodeDuration) {
                    // Reset scales
                    for (int i = 0; i < TOTAL_CELLS; i++) {
                        cellScale[i] = 1.0f;
                    }
                    // Move to load the next step of tumble chain
                    loadStep(currentStepIndex + 1);
                }
                break;

            case RESOLVE_MULTIPLIERS:
                // The result totals replace the running sum, so the total is kept rather than the
                // summed step wins. Free spins are added, so they stack with any still banked.
                if (!resultsAppliedForCurrentSpin && pendingResult != null) {
                    resultsAppliedForCurrentSpin = true;
                    // Apply the round's final totals
                    totalMultiplierActive = pendingResult.getTotalMultiplier();
                    currentSpinWin = pendingResult.getTotalWin();
                    lastWinAmount = pendingResult.getTotalWin();

                    if (pendingResult.getFreeSpinsWon() > 0) {
                        freeSpinsRemaining += pendingResult.getFreeSpinsWon();
                    }
                }

                int resolveDuration = turboActive ? 200 : 500;
                if (elapsed >= resolveDuration) {
                    if (pendingResult != null && pendingResult.getTotalWin() >= (selectedBet * 10.0)) {
                        currentState = State.CELEBRATION;
                    } else {
                        currentState = State.IDLE;
                    }
                    stateStartMs = now;
                    // The next automatic spin comes no sooner than 250 ms (turbo) or 800 ms after
                    // the round ends.
                    autoSpinCooldownMs = now + (turboActive ? 250 : 800);
                }
                break;

            case CELEBRATION:
                // Keep beautiful big win celebration for 1.8 seconds
                if (elapsed >= 1800) {
                    currentState = State.IDLE;
                    autoSpinCooldownMs = now + 400; // Auto-spin wait
                }
                break;

            case IDLE:
                // Check automatic sequential spins (auto mode or pending free spins)
                if (autoSpinActive || freeSpinsRemaining > 0) {
                    if (now >= autoSpinCooldownMs) {
                        triggerSpin(screen);
                    }
                }
                break;
        }
    }

    /**
     * Sprays 12 particles from the unlifted centre of each winning cell, coloured by its food
     * symbol; for idx 13 that centre is base + 45, base + 75.
     */
    private void spawnExplosionParticles() {
        int gridBaseX = lastLeftPos + 68;
        int gridBaseY = lastTopPos + 28;
        for (int idx : currentWinningIndices) {
            int c = idx % COLS;
            int r = idx / COLS;
            int px = gridBaseX + c * 30 + 15;
            int py = gridBaseY + r * 30 + 15;

            FoodSymbol sym = FoodSymbol.fromOrdinal(displayGrid[idx]);
            int color = sym.getParticleColor();

            // Spray 12 particles
            for (int k = 0; k < 12; k++) {
                // vx spans -2 to 2 and vy spans -3.5 to 0.5, so most particles start moving upward
                // before gravity turns them down.
                float vx = (random.nextFloat() - 0.5f) * 4.0f;
                float vy = (random.nextFloat() - 0.5f) * 4.0f - 1.5f;
                // Size is 2 to 4 and lifetime is 25 frames.
                particles.add(new SweetParticle(px, py, vx, vy, random.nextInt(3) + 2, 25, color));
            }
        }
        playPopSound();
    }

    /**
     * A fixed 170 by 80 box offset from the panel, showing lastWinAmount, which
     * RESOLVE_MULTIPLIERS has already set to the total before CELEBRATION begins.
     */
    private void renderBigWinBanner(GuiGraphics g, Font font, int leftPos, int topPos) {
        int bx = leftPos + 48;
        int by = topPos + 60;
        int bw = 170;
        int bh = 80;

        // Sweet retro dynamic box
        g.m_280509_(bx, by, bx + bw, by + bh, 0xF8180628);
        g.m_280637_(bx, by, bw, bh, 0xFFFFD700);
        g.m_280637_(bx + 1, by + 1, bw - 2, bh - 2, 0xFFFF4081);

        drawScaledCentered(g, font, "* MEGA SWEET WIN! *", bx + bw / 2, by + 12, 0xFFFFD700, 1.05f);
        
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", lastWinAmount), bx + bw / 2, by + 34, 0xFF39FF14, 1.25f);
        
        // The multiplier line appears only when the multiplier is above 1.
        if (totalMultiplierActive > 1) {
            drawScaledCentered(g, font, "TOTAL MULTIPLIER: " + totalMultiplierActive + "X!", bx + bw / 2, by + 58, 0xFF00E5FF, 0.70f);
        }
    }

    /**
     * Measures the text, scales that width, and translates so the scaled text is centred on cx
     * with its top at cy; a width of 40 at 0.5 gives w = 20 and a start of cx - 10. The push/pop
     * pair restores the pose afterwards.
     */
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        int w = (int) (font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2.0f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void playClick() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 0.35f));
    }

    private void playSpinSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12642_, 0.4f, 1.4f));
    }

    private void playWinPopSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11967_, 0.4f, 1.6f));
    }

    private void playPopSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11752_, 0.35f, 1.5f));
    }
}
