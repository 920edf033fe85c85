/*
 * Client-side half of a crash betting game shown inside the casino terminal screen, driven
 * entirely by the PacketSyncCrashState that the screen's menu holds. init builds the bet fields
 * and buttons, and their listeners keep currentBet and autoCashout in step with what the player
 * types or clicks. updateWidgets and render are then called with the latest synced state: the
 * first shows the widgets and gates them by game phase, the second draws the arena, rocket,
 * particles and labels. Clicks on the main button send PacketStartCrash or PacketCashOutCrash for
 * the block position captured in init. init must run before the other two, since both read the
 * widgets it creates.
 */
package com.daldenex.tragamonedas.client.gui;

import com.mojang.math.Axis;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketCashOutCrash;
import com.daldenex.tragamonedas.network.PacketStartCrash;
import com.daldenex.tragamonedas.network.PacketSyncCrashState;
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

/**
 * Rendering and input logic for the Creeper Crash game screen.
 */
public class CreeperCrashClientLogic {
    
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/creeper_crash_background.png");
    public static final ResourceLocation ROCKET_TEX = new ResourceLocation("tragamonedas", "textures/gui/creeper_rocket.png");

    // Bet state
    public double currentBet = 10.0;
    /**
     * Only values of at least 1.01 are stored here by the input listener; anything lower or
     * unparsable leaves it at 0.
     */
    public double autoCashout = 0.0; // 0 means disabled

    // Widgets
    public EditBox betInput;
    public EditBox autoCashoutInput;
    public Button plus10Btn;
    public Button plus50Btn;
    public Button plus100Btn;
    public Button halfBtn;
    public Button doubleBtn;
    public Button maxBtn;
    public Button actionButton; // "BET" / "CASH OUT" main button
    public Button exitButton;

    // Particle effects list
    private final List<CrashParticle> particles = new ArrayList<>();

    // Tracking
    private final Random random = new Random();
    /**
     * Starts at 0, and a missing synced state is also read as 0, so opening the screen while
     * betting triggers no transition effects.
     */
    private int lastKnownState = 0; // 0=BETTING, 1=COUNTDOWN, 2=FLYING, 3=CRASHED, 4=WAITING
    private double lastKnownMultiplier = 1.0;
    private long stateChangeTime = 0;
    /**
     * Set to 6 on a crash, raised to a floor during fast flights, and multiplied by 0.88 on every
     * render call until it drops below 0.05.
     */
    private float screenShake = 0f;
    private float redFlashAlpha = 0f;
    /**
     * Kept between frames so the crash explosion can spawn where the rocket was last drawn,
     * because the crashed state no longer computes a position.
     */
    private double rocketX = 0;
    private double rocketY = 0;

    // Dynamic Button subclass to coordinate content rendering
    private static class CrashActionButton extends Button {
        private final CasinoTerminalScreen screen;
        private final Font font;
        private final CreeperCrashClientLogic logic;

        public CrashActionButton(int x, int y, int w, int h, CasinoTerminalScreen screen, Font font, CreeperCrashClientLogic logic, Button.OnPress onPress) {
            super(x, y, w, h, Component.m_237119_(), onPress, f_252438_);
            this.screen = screen;
            this.font = font;
            this.logic = logic;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            super.m_87963_(g, mx, my, pt);
            logic.renderActionButtonContent(g, screen, font, this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_());
        }
    }

    /**
     * Lightweight effect sprite whose type selects both its motion in tick and its shape in
     * render; life counts down from maxLife and drives the fade.
     */
    private static class CrashParticle {
        float x, y, vx, vy;
        int life, maxLife, color;
        float size;
        int type; // 0 = glow smoke, 1 = exhaust flame, 2 = explosion spark, 3 = ring pulse

        CrashParticle(float x, float y, float vx, float vy, int life, int color, float size, int type) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.life = life; this.maxLife = life; this.color = color; this.size = size; this.type = type;
        }

        /**
         * Moves the particle once and reports whether it is still alive; a particle created with
         * life 18 survives 17 ticks and is dropped on the 18th. Screen y grows downward, so adding
         * to vy pulls flames and sparks down while subtracting lets smoke drift up.
         */
        boolean tick() {
            life--;
            x += vx; y += vy;
            if (type == 1 || type == 2) {
                vy += 0.08f; // slight gravity for sparks
                vx *= 0.96f;
            } else if (type == 0) {
                vy -= 0.03f; // smoke floats up
                vx *= 0.95f;
                size += 0.12f;
            } else if (type == 3) {
                size += 1.8f; // expanding blast ring
            }
            return life > 0;
        }

        void render(GuiGraphics g) {
            // Alpha fades in proportion to remaining life: for 0x88AAAAAA at half life, 136 × 0.5
            // gives an alpha of 68.
            float p = (float) life / maxLife;
            int a = (int) (((color >> 24) & 0xFF) * p);
            if (a <= 0) return;
            int drawCol = (a << 24) | (color & 0xFFFFFF);
            int px = (int) x;
            int py = (int) y;
            // Clamped to at least 1 so even tiny or shrinking particles still cover a pixel.
            int s = Math.max(1, (int) size);
            if (type == 3) {
                // Draw a square ring effect
                g.m_280637_(px - s, py - s, s * 2, s * 2, drawCol);
            } else {
                // Roughly centred square; with s = 3 it spans px-1 to px+2 because s/2 truncates
                // to 1.
                g.m_280509_(px - s / 2, py - s / 2, px + s / 2 + 1, py + s / 2 + 1, drawCol);
            }
        }
    }

    /**
     * All widget positions are offsets from leftPos and topPos, and the block position is captured
     * once here so every packet sent by the action button targets the same terminal.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Bet input
        betInput = new EditBox(font, leftPos + 20, topPos + 197, 46, 16, Component.m_237113_("Bet"));
        betInput.m_94144_("10");
        betInput.m_94199_(8);
        // The listener only accepts parsable values of 1 or more; anything else keeps the previous
        // currentBet, so the box text and currentBet can disagree.
        betInput.m_94151_(val -> {
            try {
                double v = Double.parseDouble(val);
                if (v >= 1.0) currentBet = v;
            } catch (Exception ignored) {}
        });
        screen.addWidgetPublic(betInput);

        // Auto cashout input
        autoCashoutInput = new EditBox(font, leftPos + 20, topPos + 221, 46, 16, Component.m_237113_("Auto"));
        autoCashoutInput.m_94144_("0");
        autoCashoutInput.m_94199_(6);
        autoCashoutInput.m_94151_(val -> {
            try {
                double v = Double.parseDouble(val);
                // Thresholds below 1.01 turn auto cash-out off by storing 0.
                autoCashout = v >= 1.01 ? v : 0;
            } catch (Exception ignored) { autoCashout = 0; }
        });
        screen.addWidgetPublic(autoCashoutInput);

        // Quick bet buttons (+10, +50, +100)
        plus10Btn = Button.m_253074_(Component.m_237113_("+10"), btn -> addBet(10))
                .m_252987_(leftPos + 70, topPos + 197, 24, 16).m_253136_();
        screen.addWidgetPublic(plus10Btn);

        plus50Btn = Button.m_253074_(Component.m_237113_("+50"), btn -> addBet(50))
                .m_252987_(leftPos + 96, topPos + 197, 24, 16).m_253136_();
        screen.addWidgetPublic(plus50Btn);

        plus100Btn = Button.m_253074_(Component.m_237113_("+100"), btn -> addBet(100))
                .m_252987_(leftPos + 122, topPos + 197, 26, 16).m_253136_();
        screen.addWidgetPublic(plus100Btn);

        // Half, Double, Max quick bet adjustment controls
        halfBtn = Button.m_253074_(Component.m_237113_("1/2"), btn -> multiplyBet(0.5))
                .m_252987_(leftPos + 70, topPos + 221, 24, 16).m_253136_();
        screen.addWidgetPublic(halfBtn);

        doubleBtn = Button.m_253074_(Component.m_237113_("2X"), btn -> multiplyBet(2.0))
                .m_252987_(leftPos + 96, topPos + 221, 24, 16).m_253136_();
        screen.addWidgetPublic(doubleBtn);

        maxBtn = Button.m_253074_(Component.m_237113_("MAX"), btn -> {
            double credits = screen.m_6262_().getPlayerCredits();
            if (credits > 0) {
                // Floors the credits to one decimal so the bet never exceeds the balance: 123.47
                // becomes 123.4.
                currentBet = Math.floor(credits * 10.0) / 10.0;
                betInput.m_94144_(String.format(Locale.US, "%.1f", currentBet));
            }
        }).m_252987_(leftPos + 122, topPos + 221, 26, 16).m_253136_();
        screen.addWidgetPublic(maxBtn);

        // Main bet / cash out button
        actionButton = new CrashActionButton(leftPos + 154, topPos + 197, 90, 40, screen, font, this, btn -> {
            handleActionClick(screen, pos);
        });
        screen.addWidgetPublic(actionButton);

        // EXIT button
        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> {
            // Leaves this game by switching the whole terminal back to its main menu.
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
        }).m_252987_(leftPos + 14, topPos + 18, 32, 14).m_253136_();
        screen.addWidgetPublic(exitButton);
    }

    /**
     * Picks two label lines from the phase code 0 to 4, treating a missing state as betting, and
     * centres them on the button.
     */
    private void renderActionButtonContent(GuiGraphics g, CasinoTerminalScreen screen, Font font, int btnX, int btnY, int btnW, int btnH) {
        PacketSyncCrashState state = screen.m_6262_().getClientCrashState();
        int st = state != null ? state.state() : 0;
        int cx = btnX + btnW / 2;

        if (st == 0) {
            drawScaledCentered(g, font, "BET", cx, btnY + 10, 0xFFFFFFFF, 1.0f);
            drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", currentBet), cx, btnY + 23, 0xFF39FF14, 0.9f);
        } else if (st == 1) {
            // Treats 20 timer units as a second and adds 1, so a timer of 45 shows 3s and a timer
            // of 0 still shows 1s rather than 0.
            int sec = (state != null ? state.countdownTimer() / 20 : 3) + 1;
            drawScaledCentered(g, font, "LAUNCH IN", cx, btnY + 10, 0xFFFFD700, 0.9f);
            drawScaledCentered(g, font, sec + "s...", cx, btnY + 23, 0xFFFFFFFF, 0.9f);
        } else if (st == 2) {
            // state is non-null here because a null state maps to phase 0.
            if (state.cashedOut()) {
                drawScaledCentered(g, font, "CASHED OUT", cx, btnY + 10, 0xFF00E5FF, 0.9f);
                drawScaledCentered(g, font, "+$" + String.format(Locale.US, "%.1f", state.winnings()), cx, btnY + 23, 0xFF39FF14, 0.9f);
            } else {
                // Shows what cashing out right now would pay, for example a bet of 10 at 2.35x
                // displays $23.5.
                double winAmount = state.bet() * state.multiplier();
                drawScaledCentered(g, font, "CASH OUT", cx, btnY + 10, 0xFFFFD700, 1.05f);
                drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", winAmount), cx, btnY + 23, 0xFF39FF14, 0.95f);
            }
        } else if (st == 3) {
            drawScaledCentered(g, font, "CRASHED", cx, btnY + 10, 0xFFFF3333, 0.95f);
            drawScaledCentered(g, font, "@" + String.format(Locale.US, "%.2f", state.crashPoint()) + "x", cx, btnY + 23, 0xFFFFAAAA, 0.85f);
        } else {
            drawScaledCentered(g, font, "WAITING", cx, btnY + 10, 0xFFAAAAAA, 0.9f);
            drawScaledCentered(g, font, "NEXT ROUND", cx, btnY + 23, 0xFF888888, 0.8f);
        }
    }

    private void addBet(double delta) {
        currentBet += delta;
        betInput.m_94144_(String.format(Locale.US, "%.1f", currentBet));
    }

    private void multiplyBet(double factor) {
        // Floors to one decimal and never goes below 1: halving 1.5 gives 0.75, floored to 0.7,
        // then raised to 1.0.
        currentBet = Math.max(1.0, Math.floor(currentBet * factor * 10.0) / 10.0);
        betInput.m_94144_(String.format(Locale.US, "%.1f", currentBet));
    }

    /**
     * Acts only in the betting phase, where it places a bet, or mid-flight before a cash-out,
     * where it sends one; clicks in other phases do nothing.
     */
    private void handleActionClick(CasinoTerminalScreen screen, BlockPos pos) {
        PacketSyncCrashState state = screen.m_6262_().getClientCrashState();
        int st = state != null ? state.state() : 0;
        if (st == 0) {
            double bet = currentBet;
            // The packet takes the text box contents only when they are at least 1, matching the
            // listener. Otherwise currentBet is sent.
            try { double typed = Double.parseDouble(betInput.m_94155_()); if (typed >= 1.0) bet = typed; } catch (Exception ignored) {}
            double autoCo = autoCashout;
            // Sends the raw parsed text without the 1.01 floor the listener applies, and falls
            // back to the stored autoCashout only when the text does not parse.
            try { autoCo = Double.parseDouble(autoCashoutInput.m_94155_()); } catch (Exception ignored) {}
            // Send packet to place the bet and launch
            ModNetwork.sendToServer(new PacketStartCrash(pos, bet, autoCo));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0f));
        } else if (st == 2 && !state.cashedOut()) {
            // Send packet to cashout mid-flight
            ModNetwork.sendToServer(new PacketCashOutCrash(pos));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 1.2f));
        }
    }

    /**
     * First sets the f_93624_ flag of all ten widgets from isCrash, then returns early for other
     * games so the crash state is not consulted while hidden.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isCrash) {
        betInput.f_93624_ = isCrash;
        autoCashoutInput.f_93624_ = isCrash;
        plus10Btn.f_93624_ = isCrash;
        plus50Btn.f_93624_ = isCrash;
        plus100Btn.f_93624_ = isCrash;
        halfBtn.f_93624_ = isCrash;
        doubleBtn.f_93624_ = isCrash;
        maxBtn.f_93624_ = isCrash;
        actionButton.f_93624_ = isCrash;
        exitButton.f_93624_ = isCrash;

        if (!isCrash) return;

        PacketSyncCrashState state = screen.m_6262_().getClientCrashState();
        int st = state != null ? state.state() : 0;
        // Editing controls are only enabled while betting; during countdown, flight and afterwards
        // they are locked.
        boolean canEdit = (st == 0);

        betInput.m_94186_(canEdit);
        autoCashoutInput.m_94186_(canEdit);
        plus10Btn.f_93623_ = canEdit;
        plus50Btn.f_93623_ = canEdit;
        plus100Btn.f_93623_ = canEdit;
        halfBtn.f_93623_ = canEdit;
        doubleBtn.f_93623_ = canEdit;
        maxBtn.f_93623_ = canEdit;

        if (st == 0) {
            // Betting is allowed only when the synced credits cover the bet, so typing or adding
            // more than the balance disables the button instead of sending a packet.
            actionButton.f_93623_ = screen.m_6262_().getPlayerCredits() >= currentBet && currentBet > 0;
        } else if (st == 1) {
            actionButton.f_93623_ = false; // Cannot interrupt the countdown
        } else if (st == 2) {
            actionButton.f_93623_ = !state.cashedOut(); // Can only cashout if still alive
        } else {
            actionButton.f_93623_ = false;
        }
    }

    /**
     * Draw order matters: transition effects and decay are applied first, then everything inside
     * one shaken transform from background to red flash, which is popped at the end.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        PacketSyncCrashState state = menu.getClientCrashState();

        int st = state != null ? state.state() : 0;
        double mult = state != null ? state.multiplier() : 1.0;

        // Detect state transitions
        if (st != lastKnownState) {
            lastKnownState = st;
            stateChangeTime = System.currentTimeMillis();

            if (st == 3) { // CRASHED state!
                triggerCrashExplosion((float)rocketX, (float)rocketY);
                screenShake = 6.0f;
                redFlashAlpha = 0.6f;
            }
        }
        lastKnownMultiplier = mult;

        // Animate Shake and Red Flash decays
        if (screenShake > 0.05f) {
            // The decay is per frame, not per unit of time: a crash shake of 6 needs about 38
            // frames to fall under 0.05, so its duration depends on frame rate.
            screenShake *= 0.88f;
        } else {
            screenShake = 0;
        }

        if (redFlashAlpha > 0.02f) {
            redFlashAlpha *= 0.90f;
        } else {
            redFlashAlpha = 0;
        }

        // Each axis gets a fresh random offset between -screenShake and +screenShake every frame.
        float shakeX = (screenShake > 0) ? (random.nextFloat() - 0.5f) * screenShake * 2.0f : 0;
        float shakeY = (screenShake > 0) ? (random.nextFloat() - 0.5f) * screenShake * 2.0f : 0;

        // Push custom draw transform
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(shakeX, shakeY, 0);

        // Background
        g.m_280411_(BG, leftPos + 8, topPos + 8, 256, 240, 0, 0, 512, 480, 512, 512);

        // Status Credits Header (Top Center)
        g.m_280509_(leftPos + 48, topPos + 18, leftPos + 120, topPos + 32, 0xFF0A1810);
        g.m_280637_(leftPos + 48, topPos + 18, 72, 14, 0xFFD4AF37); // Gold outline
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String creditsLabel = currencyName + ": " + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        drawScaledCentered(g, font, creditsLabel, leftPos + 84, topPos + 22, 0xFF39FF14, 0.65f);

        // History Top Bar (x: 123-247, y: 18-32)
        if (state != null && state.history() != null && state.history().length > 0) {
            double[] hist = state.history();
            int hx = leftPos + 123;
            int hy = topPos + 18;
            
            for (int i = 0; i < Math.min(6, hist.length); i++) {
                double val = hist[i];
                int badgeBg;
                if (val < 2.0) badgeBg = 0xFF881A1A; // Red
                else if (val < 10.0) badgeBg = 0xFF15803D; // Green
                else if (val < 50.0) badgeBg = 0xFFD97706; // Amber
                else badgeBg = 0xFF7E22CE; // Purple

                int bx = hx + i * 21;
                g.m_280509_(bx, hy, bx + 19, hy + 14, badgeBg);
                g.m_280637_(bx, hy, 19, 14, 0xFF000000);

                String hStr = String.format(Locale.US, "%.1f", val) + "x";
                drawScaledCentered(g, font, hStr, bx + 9, hy + 4, 0xFFFFFFFF, 0.5f);
            }
        }

        // Game arena (x: 14-242, y: 36-176)
        int arenaStartX = leftPos + 14;
        int arenaStartY = topPos + 36;
        int arenaW = 228;
        int arenaH = 140;

        // The flight runs from a launch point 24 pixels in from the arena's left and 18 above its
        // bottom, to a target 32 from the right and 24 below the top.
        int startX = arenaStartX + 24;
        int startY = arenaStartY + arenaH - 18;
        int endX = arenaStartX + arenaW - 32;
        int endY = arenaStartY + 24;

        // Countdown: rocket vibrates on the launch pad
        if (st == 1) {
            // Shakes the idle rocket vertically by up to 1.2 pixels.
            float vibrate = (float) Math.sin(System.currentTimeMillis() * 0.05) * 1.2f;
            rocketX = startX;
            rocketY = startY + vibrate;
            // Particles for countdown
            if (random.nextFloat() < 0.35f) {
                particles.add(new CrashParticle((float)rocketX, (float)rocketY + 8, (random.nextFloat() - 0.5f) * 0.8f, 0.6f + random.nextFloat() * 0.8f, 25, 0x88AAAAAA, 2.5f, 0));
                particles.add(new CrashParticle((float)rocketX, (float)rocketY + 6, (random.nextFloat() - 0.5f) * 1.2f, 1.0f + random.nextFloat() * 1.2f, 16, 0xFFFF7700, 2.0f, 1));
            }
        } else if (st == 2) {
            // Flight path: progress approaches 1 as the multiplier grows
            double progress = Math.min(1.0, (mult - 1.0) / (mult + 2.5));
            rocketX = startX + (endX - startX) * progress;
            // The 0.72 exponent makes height grow faster than horizontal distance early on, so the
            // path curves upward before flattening.
            rocketY = startY - (startY - endY) * Math.pow(progress, 0.72);

            // Progressive camera shake for extreme altitudes
            if (mult > 50.0) {
                screenShake = Math.max(screenShake, 1.8f);
            } else if (mult > 10.0) {
                screenShake = Math.max(screenShake, 1.0f);
            } else if (mult > 4.0) {
                screenShake = Math.max(screenShake, 0.4f);
            }

            // Exhaust particle streams behind the rocket
            float angleRad = (float) Math.atan2((startY - endY) * 0.72 * Math.pow(progress, -0.27), endX - startX);
            float tailX = (float) (rocketX - Math.cos(angleRad) * 12);
            // The tail sits 12 pixels behind the heading; y is added because screen y points down
            // while the angle is measured with y up.
            float tailY = (float) (rocketY + Math.sin(angleRad) * 12);

            // Two flames per frame, one gold and one orange-red, fired backwards from the heading
            // with up to 0.25 radians of spread.
            for (int p = 0; p < 2; p++) {
                float spdV = 1.2f + random.nextFloat() * 1.8f;
                float spdAngle = angleRad + (float)Math.PI + (random.nextFloat() - 0.5f) * 0.5f;
                float vx = (float) Math.cos(spdAngle) * spdV;
                float vy = -(float) Math.sin(spdAngle) * spdV;
                particles.add(new CrashParticle(tailX, tailY, vx, vy, 18, p == 0 ? 0xFFFFD700 : 0xFFFF4500, 2.5f, 1));
            }

            // Smoke
            if (random.nextFloat() < 0.6f) {
                particles.add(new CrashParticle(tailX, tailY, (random.nextFloat() - 0.5f) * 0.5f, (random.nextFloat() - 0.5f) * 0.5f, 32, 0x88667766, 3.0f, 0));
            }
        }

        // Tick & render particles
        particles.removeIf(p -> !p.tick());
        for (CrashParticle cp : particles) {
            cp.render(g);
        }

        // Render Rocket (Using custom PoseStack translation and rotation!)
        if (st == 1 || st == 2) {
            float rotAngle = 45.0f; // Idle pointing forward/upwards
            if (st == 2) {
                // Recomputes the same progress as the flight path; the clamp to 0.01 keeps the
                // negative power finite at launch.
                double progress = Math.min(1.0, (mult - 1.0) / (mult + 2.5));
                // Derivative of parametric curve yields rotation angle
                double dy = -(startY - endY) * 0.72 * Math.pow(Math.max(0.01, progress), -0.28);
                double dx = endX - startX;
                rotAngle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90.0f;
            }

            // Translate, then rotate, then scale, so the rotation turns the rocket about its own
            // position rather than the screen origin.
            g.m_280168_().m_85836_();
            g.m_280168_().m_85837_(rocketX, rocketY, 0);
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotAngle)); // Rotate pose matrix
            
            // Scale the 128x128 texture down
            float rScale = 0.28f;
            g.m_280168_().m_85841_(rScale, rScale, 1.0f);

            // Drawing at -64,-64 centres the 128-pixel texture on the rocket point, and the 0.28
            // scale shrinks it to about 36 pixels.
            g.m_280411_(ROCKET_TEX, -64, -64, 128, 128, 0, 0, 128, 128, 128, 128);
            g.m_280168_().m_85849_();
        }

        // Status Labels in Center Area
        if (st == 1) {
            // Same countdown arithmetic as the button label, so both always show the same second.
            int sec = (state != null ? state.countdownTimer() / 20 : 3) + 1;
            drawScaledCentered(g, font, "LAUNCH IN: " + sec + "s", arenaStartX + arenaW / 2, arenaStartY + 45, 0xFFFFD700, 1.4f);
            drawScaledCentered(g, font, "STARTING ENGINES", arenaStartX + arenaW / 2, arenaStartY + 65, 0xFFAAAAAA, 0.75f);
        } else if (st == 2) {
            // Draw massive live dynamic multiplier
            String mStr = String.format(Locale.US, "%.2f", mult) + "x";
            int multColor;
            if (mult < 2.0) multColor = 0xFFFFFFFF;
            else if (mult < 10.0) multColor = 0xFFFFD700;
            else if (mult < 50.0) multColor = 0xFFFF7700;
            else if (mult < 100.0) multColor = 0xFFFF1133;
            else multColor = 0xFFE040FB;

            // Font grows with the multiplier, capped at +0.8
            float fontScale = 1.8f + (float) Math.min(0.8f, (mult - 1.0) * 0.04f);

            // A dark copy drawn one pixel down and right first acts as a drop shadow under the
            // coloured multiplier.
            drawScaledCentered(g, font, mStr, arenaStartX + arenaW / 2 + 1, arenaStartY + 46, 0xAA000000, fontScale);
            drawScaledCentered(g, font, mStr, arenaStartX + arenaW / 2, arenaStartY + 45, multColor, fontScale);

            if (state.cashedOut()) {
                drawScaledCentered(g, font, "WON $" + String.format(Locale.US, "%.1f", state.winnings()) + "!", arenaStartX + arenaW / 2, arenaStartY + 75, 0xFF39FF14, 0.90f);
            }
        } else if (st == 3) {
            // Draw CRASHED Failure
            String cStr = "CRASHED AT " + String.format(Locale.US, "%.2f", state.crashPoint()) + "x!";
            drawScaledCentered(g, font, cStr, arenaStartX + arenaW / 2 + 1, arenaStartY + 46, 0xFF000000, 1.6f);
            drawScaledCentered(g, font, cStr, arenaStartX + arenaW / 2, arenaStartY + 45, 0xFFFF0033, 1.6f);
            drawScaledCentered(g, font, "ROUND OVER", arenaStartX + arenaW / 2, arenaStartY + 70, 0xFFFFAAAA, 0.80f);
        } else if (st == 4 || st == 0) {
            drawScaledCentered(g, font, "CREEPER CRASH", arenaStartX + arenaW / 2, arenaStartY + 40, 0xFF39FF14, 1.4f);
            drawScaledCentered(g, font, "PLACE YOUR BET AND LAUNCH", arenaStartX + arenaW / 2, arenaStartY + 60, 0xFFAAAAAA, 0.75f);
        }

        // Red flash border around the GUI on crash
        if (redFlashAlpha > 0.01f) {
            // Converts the fading flash strength into an alpha byte: 0.6 gives 153 on the red
            // border.
            int rCol = ((int)(redFlashAlpha * 255) << 24) | 0xFF0000;
            // Four 10-pixel bands trace the inside edge of the 256×240 panel that starts at
            // leftPos + 8.
            g.m_280509_(leftPos + 8, topPos + 8, leftPos + 264, topPos + 18, rCol); // Top
            g.m_280509_(leftPos + 8, topPos + 238, leftPos + 264, topPos + 248, rCol); // Bottom
            g.m_280509_(leftPos + 8, topPos + 8, leftPos + 18, topPos + 248, rCol); // Left
            g.m_280509_(leftPos + 254, topPos + 8, leftPos + 264, topPos + 248, rCol); // Right
        }

        // Pops the shake transform pushed before the background, leaving the pose stack as it was
        // on entry.
        g.m_280168_().m_85849_();
    }

    // Trigger vector explosion particles
    private void triggerCrashExplosion(float cx, float cy) {
        // Blast rings
        particles.add(new CrashParticle(cx, cy, 0, 0, 22, 0xFFFFFFFF, 4.0f, 3));
        particles.add(new CrashParticle(cx, cy, 0, 0, 28, 0xFFFFD700, 2.0f, 3));

        // Explosive sparks and flames
        for (int i = 0; i < 40; i++) {
            // Spreads the burst evenly in all directions at speeds between 1.5 and 6 pixels per
            // tick.
            float angle = (float)(random.nextDouble() * 2 * Math.PI);
            float speed = 1.5f + random.nextFloat() * 4.5f;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed;
            
            int col = (i % 3 == 0) ? 0xFFFF2200 : (i % 3 == 1) ? 0xFFFFD700 : 0xFF2A2A2A;
            int life = 20 + random.nextInt(20);
            float size = 2.0f + random.nextFloat() * 3.0f;
            particles.add(new CrashParticle(cx, cy, vx, vy, life, col, size, (i % 3 == 2) ? 0 : 2));
        }
    }

    /**
     * Measures the text at the requested scale, moves left by half that width and only then
     * scales, so cx is the true centre and cy the top edge; the push and pop keep each call's
     * transform local.
     */
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        int w = (int)(font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2.0f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }
}
