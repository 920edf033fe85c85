/*
 * Client-side controller for the chicken road game on the casino terminal screen. init builds the
 * widgets, updateWidgets switches and gates them from the server-synced state, and clicks become
 * start, step and take-win packets. render draws the board, particles and chicken every frame. The
 * synced state comes from the menu's getClientChickenState, and a null state is treated as state
 * 0. Between frames the class keeps its own animation state (last seen state and row, hop timing,
 * shake), so one-shot effects fire on changes. init must run before updateWidgets or
 * handleActionClick, since those use the widget fields.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.game.chicken.ChickenRoadServerEngine;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketStartChicken;
import com.daldenex.tragamonedas.network.PacketStepChicken;
import com.daldenex.tragamonedas.network.PacketSyncChickenState;
import com.daldenex.tragamonedas.network.PacketTakeWinChicken;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds the local bet and difficulty choice, the widgets and the per-frame animation state. The
 * game outcome itself is only read from PacketSyncChickenState, where state 1 is a round in
 * progress, 2 is the CRASHED result and 3 is the WON result.
 */
public class ChickenRoadClientLogic {
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/chicken_road_background.png");
    public static final ResourceLocation CHICKEN_MOB_TEX = new ResourceLocation("tragamonedas", "textures/gui/chicken_mob.png");

    /**
     * Starts at 10 to match the text placed in betInput. It is updated by the box's responder,
     * addBet and multiplyBet, and is read for the PLAY label and the credit check.
     */
    public double currentBet = 10.0;
    public int currentDifficulty = 0; // 0 = Easy, 1 = Medium, 2 = Hard

    // UI components
    public EditBox betInput;
    public Button easyBtn, medBtn, hardBtn;
    public Button plus10Btn, plus50Btn, doubleBtn;
    public Button actionButton, exitButton;

    // Particle Systems & Animation State
    private final List<ChickenParticle> particles = new ArrayList<>();
    private final Random random = new Random();
    
    /**
     * Values seen on the previous render. A difference from the synced state fires one-shot
     * effects. Both start at 0, the same value a null state yields, so opening the screen with no
     * state fires nothing.
     */
    private int lastKnownState = 0;
    private int lastKnownRow = 0;
    /**
     * Both values are set on a crash and decay multiplicatively each frame in render.
     */
    private float screenShake = 0;
    private float redFlashAlpha = 0;

    /**
     * Set by triggerHopAnimation and consumed in render, which interpolates from the start point
     * to the target over 200 ms measured with the wall clock.
     */
    private boolean isHopping = false;
    private long hopStartMs = 0;
    private float hopStartX = 0, hopStartY = 0;
    private float hopTargetX = 0, hopTargetY = 0;

    /**
     * Centre of the chicken in screen coordinates. It is also the origin of every particle burst.
     */
    private float chickenCurrentX = 0;
    private float chickenCurrentY = 0;

    // Custom high-res tile icons
    private final ItemStack cookedChickenItem = new ItemStack(Items.f_42582_);
    private final ItemStack wheatSeedsItem = new ItemStack(Items.f_42404_);
    private final ItemStack tntItem = new ItemStack(Items.f_41996_);

    /**
     * One particle, advanced by exactly one tick per render call. Its motion speed therefore
     * follows the frame rate, not real time.
     */
    private static class ChickenParticle {
        float x, y, vx, vy;
        int life, maxLife;
        int color;
        float size;
        int type; // 0 = Feather, 1 = Smoke rising, 2 = Seed sparkles, 3 = Sparks / confetti, 4 = Bust Blast

        ChickenParticle(float x, float y, float vx, float vy, int maxLife, int color, float size, int type) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.life = maxLife; this.maxLife = maxLife;
            this.color = color; this.size = size; this.type = type;
        }

        /**
         * Decrements life before moving, so a particle with maxLife 20 reports false on its 20th
         * tick and is removed. It is drawn after 19 ticks at most.
         */
        boolean tick() {
            life--;
            x += vx;
            y += vy;
            if (type == 0) {
                vy += 0.02f; // gravity
                vx *= 0.94f;
                // Adds the sine drift straight to x rather than to vx, so the sway stays within
                // 0.5 px per tick and does not build up.
                x += (float) Math.sin(life * 0.35) * 0.5f; // Flutter drift
            } else if (type == 1) {
                vy -= 0.03f; // hover upward
                vx *= 0.95f;
                size += 0.14f;
            } else if (type == 2 || type == 3) {
                vy += 0.07f; // gravity
                vx *= 0.96f;
            } else if (type == 4) {
                // The callers give blasts zero velocity, so they only grow. For example, the white
                // core starts at size 3 and reaches 45 after its 22 ticks.
                size += 2.0f; // Rapid bust blast expansion
            }
            return life > 0;
        }

        void render(GuiGraphics g) {
            // Fades linearly with remaining life. For example, alpha 0xFF at life 11 of 22 gives
            // 127, and smoke (alpha 0x99) at half life gives 76.
            float alphaProgress = (float) life / maxLife;
            int alpha = (int) (((color >> 24) & 0xFF) * alphaProgress);
            if (alpha <= 0) return;
            // Keeps the RGB of the colour and replaces only its alpha byte with the faded value.
            int drawCol = (alpha << 24) | (color & 0x00FFFFFF);

            int px = (int) x;
            int py = (int) y;
            // Clamped to at least 1 so that small or truncated sizes still produce a visible
            // square.
            int s = Math.max(1, (int) size);
            // Blast particles use a box of side 2s centred on the particle, through a different
            // call from the other types.
            if (type == 4) {
                g.m_280637_(px - s, py - s, s * 2, s * 2, drawCol);
            } else {
                // Integer halving plus 1 on the far edge gives a box s wide for odd s. For
                // example, s=3 spans px-1 to px+2.
                g.m_280509_(px - s / 2, py - s / 2, px + s / 2 + 1, py + s / 2 + 1, drawCol);
            }
        }
    }

    /**
     * Creates every widget at fixed offsets from the GUI corner and registers it with the screen.
     * The block position is read once here and captured by the action-button lambda for later
     * packets.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        BlockPos pos = screen.m_6262_().getBlockPos();

        easyBtn = Button.m_253074_(Component.m_237113_("EASY"), btn -> setDifficulty(0)).m_252987_(leftPos + 22, topPos + 205, 40, 17).m_253136_();
        screen.addWidgetPublic(easyBtn);

        medBtn = Button.m_253074_(Component.m_237113_("MED"), btn -> setDifficulty(1)).m_252987_(leftPos + 64, topPos + 205, 40, 17).m_253136_();
        screen.addWidgetPublic(medBtn);

        hardBtn = Button.m_253074_(Component.m_237113_("HARD"), btn -> setDifficulty(2)).m_252987_(leftPos + 106, topPos + 205, 44, 17).m_253136_();
        screen.addWidgetPublic(hardBtn);

        betInput = new EditBox(font, leftPos + 22, topPos + 224, 40, 17, Component.m_237113_("Bet"));
        betInput.m_94144_("10");
        betInput.m_94199_(6);
        // Accepts the text only when it parses to a value of at least 1. Otherwise, for example
        // "0.5" or "abc", currentBet keeps its last valid value.
        betInput.m_94151_(val -> {
            try {
                double v = Double.parseDouble(val);
                if (v >= 1) currentBet = v;
            } catch (Exception ignored) {}
        });
        screen.addWidgetPublic(betInput);

        plus10Btn = Button.m_253074_(Component.m_237113_("+10"), btn -> addBet(10)).m_252987_(leftPos + 64, topPos + 224, 28, 17).m_253136_();
        screen.addWidgetPublic(plus10Btn);

        plus50Btn = Button.m_253074_(Component.m_237113_("+50"), btn -> addBet(50)).m_252987_(leftPos + 94, topPos + 224, 28, 17).m_253136_();
        screen.addWidgetPublic(plus50Btn);

        doubleBtn = Button.m_253074_(Component.m_237113_("2X"), btn -> multiplyBet(2)).m_252987_(leftPos + 124, topPos + 224, 28, 17).m_253136_();
        screen.addWidgetPublic(doubleBtn);

        // Its label is drawn by renderActionButtonContent from the live state. The click goes to
        // handleActionClick with the position captured above.
        actionButton = new ChickenActionButton(leftPos + 164, topPos + 205, 86, 38, screen, font, this, btn -> handleActionClick(screen, pos));
        screen.addWidgetPublic(actionButton);

        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU))
                .m_252987_(leftPos + 22, topPos + 21, 30, 14).m_253136_();
        screen.addWidgetPublic(exitButton);

        // Start position of the chicken. render resets it to these same two offsets, so change all
        // three places together.
        chickenCurrentX = leftPos + 12;
        chickenCurrentY = topPos + 113;
    }

    /**
     * Only stored locally. It is sent with the next start packet, and during a round render shows
     * the server's difficulty instead.
     */
    private void setDifficulty(int diff) {
        currentDifficulty = diff;
    }

    private void addBet(double delta) {
        // No upper limit is applied here. The box text is rewritten with one decimal place using
        // the US locale, so the decimal separator is always a dot.
        currentBet += delta;
        betInput.m_94144_(String.format(Locale.US, "%.1f", currentBet));
    }

    private void multiplyBet(double factor) {
        // Floors to one decimal and keeps the result at least 1. For example, 7.37 × 2 = 14.74
        // gives floor(147.4)/10 = 14.7.
        currentBet = Math.max(1.0, Math.floor(currentBet * factor * 10.0) / 10.0);
        betInput.m_94144_(String.format(Locale.US, "%.1f", currentBet));
    }

    /**
     * In states 0, 2 and 3 this starts a new round. In state 1 it cashes out only after at least
     * one step. With state 1 and row 0 it does nothing, which matches the gating in updateWidgets.
     */
    private void handleActionClick(CasinoTerminalScreen screen, BlockPos pos) {
        PacketSyncChickenState state = screen.m_6262_().getClientChickenState();
        int st = state != null ? state.state() : 0;

        if (st == 0 || st == 2 || st == 3) {
            double bet = currentBet;
            // The bet sent is reparsed from the box text, and unparseable text falls back to
            // currentBet.
            try { bet = Double.parseDouble(betInput.m_94155_()); } catch (Exception e) {}
            ModNetwork.sendToServer(new PacketStartChicken(pos, bet, currentDifficulty));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0f));
        } else if (st == 1 && state.currentRow() > 0) {
            ModNetwork.sendToServer(new PacketTakeWinChicken(pos));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 1.2f));
        }
    }

    // Custom Action Button Item Renderer class
    private static class ChickenActionButton extends Button {
        private final CasinoTerminalScreen screen;
        private final Font font;
        private final ChickenRoadClientLogic logic;

        public ChickenActionButton(int x, int y, int width, int height, CasinoTerminalScreen screen, Font font, ChickenRoadClientLogic logic, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237119_(), onPress, Button.f_252438_);
            this.screen = screen;
            this.font = font;
            this.logic = logic;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            super.m_87963_(g, mx, my, pt); // Draw vanilla border/hover button aesthetics
            logic.renderActionButtonContent(g, screen, font, this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_());
        }
    }

    /**
     * Chooses two centred lines from the synced state. During a round past row 0, the payout
     * preview is the bet times getMultiplier for the current row, for example bet 10 at multiplier
     * 1.5 shows "+$15.0". Any state other than 0, 1 or 2 falls into the WON branch. There the
     * state is non-null, because a null state gives 0.
     */
    private void renderActionButtonContent(GuiGraphics g, CasinoTerminalScreen screen, Font font, int btnX, int btnY, int btnW, int btnH) {
        PacketSyncChickenState state = screen.m_6262_().getClientChickenState();
        int st = state != null ? state.state() : 0;
        int cx = btnX + btnW / 2;

        if (st == 0) {
            drawScaledCentered(g, font, "PLAY", cx, btnY + 9, 0xFFFFFFFF, 1.0f);
            // Shows the local currentBet, not the raw text in the box.
            drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", currentBet), cx, btnY + 22, 0xFF39FF14, 0.85f);
        } else if (st == 1) {
            if (state.currentRow() == 0) {
                drawScaledCentered(g, font, "PICK A TILE", cx, btnY + 9, 0xFFFFD700, 0.9f);
                drawScaledCentered(g, font, "STEP 1", cx, btnY + 22, 0xFFFFFFFF, 0.8f);
            } else {
                double mult = ChickenRoadServerEngine.getMultiplier(state.difficulty(), state.currentRow());
                double winVal = state.bet() * mult;
                drawScaledCentered(g, font, "CASH OUT", cx, btnY + 9, 0xFFFFD700, 1.0f);
                drawScaledCentered(g, font, "+$" + String.format(Locale.US, "%.1f", winVal), cx, btnY + 22, 0xFF39FF14, 0.9f);
            }
        } else if (st == 2) {
            drawScaledCentered(g, font, "CRASHED", cx, btnY + 9, 0xFFFF3333, 0.95f);
            drawScaledCentered(g, font, "TRY AGAIN", cx, btnY + 22, 0xFFFFAAAA, 0.8f);
        } else {
            drawScaledCentered(g, font, "WON!", cx, btnY + 9, 0xFF00E5FF, 1.0f);
            drawScaledCentered(g, font, "+$" + String.format(Locale.US, "%.1f", state.winnings()), cx, btnY + 22, 0xFF39FF14, 0.85f);
        }
    }

    /**
     * The first flag on all nine widgets follows isChicken. The remaining gating runs only while
     * this game is shown.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isChicken) {
        betInput.f_93624_ = isChicken;
        easyBtn.f_93624_ = isChicken;
        medBtn.f_93624_ = isChicken;
        hardBtn.f_93624_ = isChicken;
        plus10Btn.f_93624_ = isChicken;
        plus50Btn.f_93624_ = isChicken;
        doubleBtn.f_93624_ = isChicken;
        actionButton.f_93624_ = isChicken;
        exitButton.f_93624_ = isChicken;

        if (!isChicken) return;

        PacketSyncChickenState state = screen.m_6262_().getClientChickenState();
        int st = state != null ? state.state() : 0;

        // The bet and difficulty can only change between rounds (states 0, 2 and 3), so the values
        // cannot change while a round started with them is running.
        boolean canEdit = st == 0 || st == 2 || st == 3;
        betInput.m_94186_(canEdit);
        easyBtn.f_93623_ = canEdit;
        medBtn.f_93623_ = canEdit;
        hardBtn.f_93623_ = canEdit;
        plus10Btn.f_93623_ = canEdit;
        plus50Btn.f_93623_ = canEdit;
        doubleBtn.f_93623_ = canEdit;

        if (st == 0 || st == 2 || st == 3) {
            // Starting requires the credits to cover currentBet. In state 1 cashing out needs at
            // least one completed step. For any other state value this flag keeps its previous
            // setting.
            actionButton.f_93623_ = screen.m_6262_().getPlayerCredits() >= currentBet && currentBet > 0;
        } else if (st == 1) {
            actionButton.f_93623_ = state.currentRow() > 0;
        }
    }

    /**
     * Only active during a round. It hit-tests the four pads of the current column, sends the
     * chosen lane index and starts the hop locally without waiting for the server. It returns true
     * to consume the click.
     */
    public boolean mouseClicked(CasinoTerminalScreen screen, double mouseX, double mouseY, int button) {
        PacketSyncChickenState state = screen.m_6262_().getClientChickenState();
        if (state != null && state.state() == 1) {
            int currentStep = state.currentRow();
            // The board has six columns (0 to 5), so from step 6 on there is no column to click.
            if (currentStep >= 6) return false;

            int leftPos = screen.getGuiLeft();
            int topPos = screen.getGuiTop();
            // The same geometry as the board loop in render: columns are 35 px apart, and for
            // example step 2 puts the column at leftPos+98. The bounds are inclusive on all sides.
            // Keep both places in sync.
            int colX = leftPos + 28 + currentStep * 35;
            int padW = 32, padH = 26;

            for (int r = 0; r < 4; r++) {
                int padY = topPos + 62 + r * 34;
                if (mouseX >= colX && mouseX <= colX + padW && mouseY >= padY && mouseY <= padY + padH) {
                    BlockPos pos = screen.m_6262_().getBlockPos();
                    ModNetwork.sendToServer(new PacketStepChicken(pos, r));
                    
                    // Trigger buttery smooth local hop animation!
                    triggerHopAnimation(colX + padW / 2f, padY + padH / 2f);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The hop starts from wherever the chicken currently is, so a click during a hop continues
     * from the interpolated point instead of jumping.
     */
    private void triggerHopAnimation(float targetX, float targetY) {
        isHopping = true;
        hopStartMs = System.currentTimeMillis();
        hopStartX = chickenCurrentX;
        hopStartY = chickenCurrentY;
        hopTargetX = targetX;
        hopTargetY = targetY;
    }

    /**
     * Per frame, in order: detect state changes, decay and apply shake, draw the background and
     * panels, draw the six-column board, tick and draw particles, advance the hop, draw the
     * chicken raised in Z, then draw the red edge flash.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        PacketSyncChickenState state = menu.getClientChickenState();
        int st = state != null ? state.state() : 0;
        int curStep = state != null ? state.currentRow() : 0;

        // 1. Trigger Animations, Screen Shake & Explosions based on state transitions
        if (st != lastKnownState) {
            lastKnownState = st;
            if (st == 2) {
                triggerBustExplosion(chickenCurrentX, chickenCurrentY);
                screenShake = 9.0f;
                redFlashAlpha = 0.75f;
            } else if (st == 3) {
                triggerWinConfetti(chickenCurrentX, chickenCurrentY);
            } else if (st == 1 && curStep == 0) {
                chickenCurrentX = leftPos + 12;
                chickenCurrentY = topPos + 113;
            }
        }
        // Each new row during a round bursts seeds at the chicken's position on that frame, which
        // may still be mid-hop.
        if (curStep != lastKnownRow) {
            lastKnownRow = curStep;
            if (st == 1 && curStep > 0) {
                triggerSafeSeeds(chickenCurrentX, chickenCurrentY);
            }
        }

        // Decay Shake & Red Flash
        if (screenShake > 0.05f) screenShake *= 0.88f; else screenShake = 0;
        if (redFlashAlpha > 0.02f) redFlashAlpha *= 0.90f; else redFlashAlpha = 0;

        // Each axis gets a fresh random offset in [-shake, shake) every frame.
        float shakeX = screenShake > 0 ? (random.nextFloat() - 0.5f) * screenShake * 2.0f : 0;
        float shakeY = screenShake > 0 ? (random.nextFloat() - 0.5f) * screenShake * 2.0f : 0;

        // Apply screen shake to all rendering!
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(shakeX, shakeY, 0.0f);

        // 2. Background
        g.m_280411_(BG, leftPos + 8, topPos + 8, 256, 240, 0.0f, 0.0f, 512, 480, 512, 512);

        // Dynamic Sleek Credit Panel
        g.m_280509_(leftPos + 54, topPos + 21, leftPos + 126, topPos + 35, 0xFF0A1810);
        g.m_280637_(leftPos + 54, topPos + 21, 72, 14, 0xFFD4AF37); // Gold border
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String creditsLabel = currencyName + ": " + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        drawScaledCentered(g, font, creditsLabel, leftPos + 90, topPos + 25, 0xFF39FF14, 0.65f);

        // Difficulty display panel
        int diff = (st == 1 && state != null) ? state.difficulty() : currentDifficulty;
        String diffName = diff == 0 ? "EASY (1 TRAP)" : (diff == 1 ? "MEDIUM (2 TRAPS)" : "HARD (3 TRAPS)");
        int diffCol = diff == 0 ? 0xFF39FF14 : (diff == 1 ? 0xFFFFD700 : 0xFFFF3333);

        g.m_280509_(leftPos + 128, topPos + 21, leftPos + 248, topPos + 35, 0xFF0A1810);
        g.m_280637_(leftPos + 128, topPos + 21, 120, 14, diffCol);
        drawScaledCentered(g, font, diffName, leftPos + 188, topPos + 25, diffCol, 0.65f);

        // Highlight selected difficulty preset
        int selBtnX = currentDifficulty == 0 ? leftPos + 22 : (currentDifficulty == 1 ? leftPos + 64 : leftPos + 106);
        int selBtnW = currentDifficulty == 2 ? 44 : 40;
        g.m_280637_(selBtnX, topPos + 205, selBtnW, 17, 0xFFFFD700);

        // 3. Render Staircase Tracker dashboard
        int padW = 32, padH = 26;
        // Column c shows the multiplier for c+1 safe steps. This is the same call the action
        // button makes with currentRow, so the badge of the column just passed matches the
        // cash-out preview.
        for (int c = 0; c < 6; c++) {
            int colX = leftPos + 28 + c * 35;
            int badgeY = topPos + 42;
            
            // Multiplier Badge
            double mult = ChickenRoadServerEngine.getMultiplier(diff, c + 1);
            String mStr = String.format(Locale.US, "%.2f", mult) + "x";
            
            int badgeBg = 0xFF0F141C;
            int badgeBorder = 0xFF434C5E;
            int badgeTxtCol = 0xFF888888;

            // During a round, passed columns are green and the current one is gold. After a win,
            // passed columns stay green. Every other case keeps the grey defaults.
            if (st == 1) {
                if (c < curStep) {
                    badgeBg = 0xFF15803D; // Green success background
                    badgeBorder = 0xFF39FF14; // Neon green border
                    badgeTxtCol = 0xFFFFFFFF; // Solid high-visibility white text
                } else if (c == curStep) {
                    badgeBg = 0xFF3B2F04; // Dark gold highlight
                    badgeBorder = 0xFFFFD700; // Gold accent
                    badgeTxtCol = 0xFFFFD700;
                }
            } else if (st == 3 && c < curStep) {
                badgeBg = 0xFF15803D; // turn success green on win celebration
                badgeBorder = 0xFF39FF14;
                badgeTxtCol = 0xFFFFFFFF; // Solid high-visibility white text
            }
            g.m_280509_(colX, badgeY, colX + padW, badgeY + 12, badgeBg);
            g.m_280637_(colX, badgeY, padW, 12, badgeBorder);
            drawScaledCentered(g, font, mStr, colX + padW / 2, badgeY + 3, badgeTxtCol, 0.55f);

            // Columns rows (4 lanes, render top to bottom mapping directly)
            for (int r = 0; r < 4; r++) {
                int padY = topPos + 62 + r * 34;
                
                // Only the current column is highlighted, and only during a round. The hover test
                // uses the same inclusive bounds as mouseClicked.
                boolean isInteractiveCol = (st == 1 && c == curStep);
                boolean isHovered = isInteractiveCol && mouseX >= colX && mouseX <= colX + padW && mouseY >= padY && mouseY <= padY + padH;

                if (isInteractiveCol) {
                     int pulseCol = isHovered ? 0xFFFFFFFF : 0xFFFFD700;
                     g.m_280637_(colX - 1, padY - 1, padW + 2, padH + 2, pulseCol); // Outer glowing border
                     if (isHovered) {
                         g.m_280509_(colX, padY, colX + padW, padY + padH, 0x33FFD700); // Hover translucent gold
                     }
                }

                if (state != null) {
                    // Requires chosenColumns to cover six entries and traps to cover six columns
                    // of four lanes.
                    int chosenTrack = state.chosenColumns()[c];
                    // Traps are shown once the round has ended or when the column has already been
                    // passed.
                    boolean isRevealed = (st == 2 || st == 3 || c < curStep);
                    
                    if (chosenTrack == r) {
                        if (state.traps()[c][r]) {
                            // Player picked a trap! Dark red flash
                            g.m_280509_(colX + 3, padY + 3, colX + padW - 3, padY + padH - 3, 0xAA2A1515);
                        } else {
                            // Skips the seed icon on the tile the chicken stands on (column
                            // curStep-1), so the icon does not sit under the sprite.
                            boolean isCurrentChickenTile = (st == 1 && c == curStep - 1);
                            if (!isCurrentChickenTile) {
                                g.m_280480_(wheatSeedsItem, colX + 8, padY + 5); // Safe green platform seed icon
                            }
                        }
                    } else if (isRevealed && state.traps()[c][r]) {
                        g.m_280509_(colX + 3, padY + 3, colX + padW - 3, padY + padH - 3, 0x55FF2222);
                        g.m_280480_(tntItem, colX + 8, padY + 5); // Red reveal warning
                    }
                }
            }
        }

        // 4. Particle animations updates & rendering
        particles.removeIf(p -> !p.tick());
        for (ChickenParticle cp : particles) {
            cp.render(g);
        }

        // 5. Calculate True Arcs and Animation Hop interpolation
        if (isHopping) {
            long elapsed = System.currentTimeMillis() - hopStartMs;
            // t runs from 0 to 1 over 200 ms. The arc lifts the chicken by 16·sin(πt) (screen y
            // grows downward), for example about 11.3 px at t=0.25 and 16 px at t=0.5. From t≥1
            // on, it snaps to the target.
            float t = elapsed / 200.0f; // 200ms leap
            if (t >= 1.0f) {
                isHopping = false;
                chickenCurrentX = hopTargetX;
                chickenCurrentY = hopTargetY;
            } else {
                // Parabolic arc hop (leap higher)
                float arcY = (float) (-Math.sin(t * Math.PI) * 16.0);
                chickenCurrentX = hopStartX + (hopTargetX - hopStartX) * t;
                chickenCurrentY = hopStartY + (hopTargetY - hopStartY) * t + arcY;
            }
        } else if (st == 0 && (chickenCurrentX < leftPos || chickenCurrentX > leftPos + 24)) {
            chickenCurrentX = leftPos + 12;
            chickenCurrentY = topPos + 113;
        }

        // Push Z depth so the chicken always renders over the tiles, text and highlights!
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0f, 0.0f, 150.0f); // Push 150px forward along the Z axis

        // 6. Draw flipping chicken sprite or cooked chicken bust
        if (st == 2) {
            g.m_280480_(cookedChickenItem, (int) chickenCurrentX - 8, (int) chickenCurrentY - 8);
        } else {
            float bob = 0;
            if (!isHopping) {
                // An idle bob of ±1.5 px with a period of about 785 ms (2π / 0.008). It is off
                // during hops so it does not add to the arc.
                bob = (float) Math.sin(System.currentTimeMillis() * 0.008) * 1.5f;
            }
            // Render the 32x32 chicken texture downscaled to 24x24
            int sprW = 24, sprH = 24;
            // Draws the 32×32 texture region at 24×24, centred on the chicken position plus the
            // bob.
            g.m_280411_(CHICKEN_MOB_TEX, (int) chickenCurrentX - sprW / 2, (int) (chickenCurrentY - sprH / 2 + bob), sprW, sprH, 0.0f, 0.0f, 32, 32, 32, 32);
        }

        // Restore Z-depth pose
        g.m_280168_().m_85849_();

        // 7. Pulsing Red Warning screen-edge glow!
        if (redFlashAlpha > 0.01f) {
            // The alpha byte comes from the flash strength, for example 0.75 gives 191. Four 10 px
            // bands line the edges of the 256×240 background area.
            int rCol = ((int) (redFlashAlpha * 255) << 24) | 0x00FF0000;
            g.m_280509_(leftPos + 8, topPos + 8, leftPos + 264, topPos + 18, rCol); // Top
            g.m_280509_(leftPos + 8, topPos + 238, leftPos + 264, topPos + 248, rCol); // Bottom
            g.m_280509_(leftPos + 8, topPos + 8, leftPos + 18, topPos + 248, rCol); // Left
            g.m_280509_(leftPos + 254, topPos + 8, leftPos + 264, topPos + 248, rCol); // Right
        }

        // Restore screen-shake pose
        g.m_280168_().m_85849_();
    }

    // Helper to scatter satisfying particles during particle interactions
    private void triggerBustExplosion(float cx, float cy) {
        // Central expanding blast rings
        particles.add(new ChickenParticle(cx, cy, 0.0f, 0.0f, 22, 0xFFFFFFFF, 3.0f, 4)); // Rapid white core blast
        particles.add(new ChickenParticle(cx, cy, 0.0f, 0.0f, 28, 0xFFFF6600, 2.0f, 4)); // Rapid orange fire blast

        // Large tumbling feather cloud
        for (int i = 0; i < 50; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 1.2f + random.nextFloat() * 4.2f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed - 0.8f;
            // Cycles through three colours by index, so the 50 feathers split 17/17/16.
            int col = (i % 3 == 0) ? 0xFFFFFFFF : (i % 3 == 1 ? 0xFFE2E8F0 : 0xFFCBD5E1);
            particles.add(new ChickenParticle(cx, cy, vx, vy, 35 + random.nextInt(25), col, 2.5f, 0));
        }

        // Devastating fire flames & sparks
        for (int i = 0; i < 40; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 1.0f + random.nextFloat() * 3.5f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed;
            int col = (i % 2 == 0) ? 0xFFFFD700 : 0xFFFF3300;
            particles.add(new ChickenParticle(cx, cy, vx, vy, 20 + random.nextInt(15), col, 2.0f, 3));
            if (i % 2 == 0) {
                // Every second spark also leaves a slower puff at 40% of its velocity with a
                // longer life.
                particles.add(new ChickenParticle(cx, cy, vx * 0.4f, vy * 0.4f, 30 + random.nextInt(20), 0x99555555, 3.5f, 1)); // Smoke
            }
        }
    }

    /**
     * Twenty seed particles, each living exactly 20 ticks. They are biased upward by 0.8 and
     * alternate between two colours.
     */
    private void triggerSafeSeeds(float cx, float cy) {
        // Miniature sparkling green wheat seeds burst
        for (int i = 0; i < 20; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 1.0f + random.nextFloat() * 2.5f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed - 0.8f;
            int col = (i % 2 == 0) ? 0xFFFFD700 : 0xFF39FF14;
            particles.add(new ChickenParticle(cx, cy, vx, vy, 20, col, 2.5f, 2));
        }
    }

    /**
     * Forty-five confetti particles, cycling through the six colours by index, so the first three
     * colours appear 8 times and the last three 7 times.
     */
    private void triggerWinConfetti(float cx, float cy) {
        // Magnificent confetti celebration explosion
        for (int i = 0; i < 45; i++) {
            float angle = (float) (random.nextDouble() * 2 * Math.PI);
            float speed = 1.8f + random.nextFloat() * 4.0f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed - 1.2f;
            int[] cols = { 0xFF39FF14, 0xFFFFD700, 0xFF00E5FF, 0xFFFF3333, 0xFFFFFFFF, 0xFFE040FB };
            particles.add(new ChickenParticle(cx, cy, vx, vy, 35, cols[i % cols.length], 3.0f, 3));
        }
    }

    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        // The width is m_92895_ of the text times scale, and the translation puts the scaled text
        // centred on cx with cy as its top. For example, 40 px at 0.65 gives w = 26, so the text
        // starts at cx-13.
        int w = (int) (font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2f, cy, 0.0f);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }
}
