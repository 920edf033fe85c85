/*
 * Client half of a five-horse betting game inside the casino terminal screen: it builds the chip,
 * bet, clear, start and exit buttons, turns clicks into bet and start packets, and draws the race
 * each frame. Rendering reads the synced race state and, while racing, an animation timeline of
 * per-tick positions and events, which it interpolates by wall-clock time. The chosen chip and
 * horse live in fields shared by the buttons, card clicks, widget updates and drawing. Sounds,
 * commentary and particles are driven by comparing each frame with values remembered from earlier
 * frames. init must run before updateWidgets or render, since both touch the buttons it creates.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketPlaceHorseBet;
import com.daldenex.tragamonedas.network.PacketStartHorseRace;
import com.daldenex.tragamonedas.network.PacketStartHorseRaceAnimation;
import com.daldenex.tragamonedas.network.PacketSyncHorseRaceState;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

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

public class HorseRaceClientLogic {

    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/horses_background.png");
    public static final ResourceLocation HORSE_SPRITES_TEX = new ResourceLocation("tragamonedas", "textures/gui/horse_sprites.png");

    /**
     * Index of the highlighted horse card, 0 to 4; set by card clicks and used by the +BET button.
     */
    public int selectedHorse = 0;
    /**
     * Stake sent with each bet; only the six chip buttons change it, so render's highlight can
     * match it exactly against those six values.
     */
    public double selectedChip = 10.0;

    public Button exitButton;
    public Button chip10Btn, chip50Btn, chip100Btn, chip500Btn, chip1kBtn, chip10kBtn;
    public Button clearBetsBtn, placeBetBtn, startNowBtn;

    /**
     * Seed of the loaded timeline; -1 means none, so any incoming animation reloads.
     */
    private long currentAnimSeed = -1L;
    private int totalAnimTicks = 240;
    /**
     * Timeline rows indexed [tick][horse], copied from the animation packet; render reads five
     * columns per row.
     */
    private double[][] animPositions;
    private int[][] animEvents;
    /**
     * Wall-clock start of playback; render derives the current tick from time since this.
     */
    private long animStartMs = 0L;
    /**
     * Phase, leader and countdown second seen last frame; sounds and commentary fire only when
     * these change.
     */
    private int lastAnnouncedPhase = -1;
    private int lastLeaderHorse = -1;
    private int lastCountdownSec = -1;
    private long lastGallopSoundMs = 0L;
    private boolean winnerCelebrated = false;

    /**
     * Last event code seen per horse during a race, so boost and stumble sounds play once per
     * change rather than every frame.
     */
    private final int[] lastObservedEvent = new int[5];
    private final List<HorseParticle> particles = new ArrayList<>();
    private final Random random = new Random();

    private String commentaryText = "Choose your horses and place your bets!";

    
    private static class HorseParticle {
        float x, y, vx, vy;
        int life, maxLife;
        int color;
        float size;
        /**
         * Type 5 is not listed here but tick handles it with type 1.
         */
        int type; // 0: Dust, 1: Turbo Fire/Star, 2: Sweat drop, 3: Confetti, 4: Drafting Slipstream
        HorseParticle(float x, float y, float vx, float vy, int maxLife, int color, float size, int type) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.life = maxLife; this.maxLife = maxLife; this.color = color;
            this.size = size; this.type = type;
        }
        /**
         * Moves the particle one step, applies type-specific drift, and returns false once its
         * life is spent so the caller can drop it.
         */
        boolean tick() {
            life--;
            x += vx; y += vy;
            if (type == 0) { // Standard Dust
                vx *= 0.92f; vy *= 0.92f; size += 0.05f;
            } else if (type == 1 || type == 5) { // Turbo Fire trail / Gold stars
                vy -= 0.08f; vx *= 0.94f;
            } else if (type == 2) { // Sweat drop
                vy -= 0.04f; size += 0.04f;
            } else if (type == 3) { // Confetti victory shower
                // Confetti falls and wobbles sideways using Math.random, not the class's shared
                // Random.
                vy += 0.04f; vx += (Math.random() - 0.5) * 0.1f;
            } else if (type == 4) { // Draft trail
                vx -= 0.3f; // shoot backwards relative to speed
            }
            return life > 0;
        }
        /**
         * Fades alpha in proportion to remaining life: a 0x88 alpha (136) at half life draws with
         * 68; the square is centred on the position with side at least one pixel.
         */
        void render(GuiGraphics g) {
            float alphaProgress = (float) life / maxLife;
            int alpha = (int)(((color >> 24) & 0xFF) * alphaProgress);
            if (alpha <= 0) return;
            int drawCol = (alpha << 24) | (color & 0x00FFFFFF);
            int px = (int)x, py = (int)y;
            int s = Math.max(1, (int)size);
            g.m_280509_(px - s/2, py - s/2, px + s/2 + 1, py + s/2 + 1, drawCol);
        }
    }

    /**
     * Creates all ten buttons at offsets from the GUI origin and registers them with the screen;
     * the chip buttons only set selectedChip and click, while the bet, clear and start buttons
     * also send packets.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        exitButton = Button.m_253074_(Component.m_237113_("Exit"),
                btn -> screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU))
                .m_252987_(leftPos + 22, topPos + 21, 30, 14).m_253136_();
        screen.addWidgetPublic(exitButton);

        chip10Btn = Button.m_253074_(Component.m_237113_("10"), btn -> { selectedChip = 10.0; playClickSound(); })
                .m_252987_(leftPos + 19, topPos + 224, 18, 16).m_253136_();
        screen.addWidgetPublic(chip10Btn);

        chip50Btn = Button.m_253074_(Component.m_237113_("50"), btn -> { selectedChip = 50.0; playClickSound(); })
                .m_252987_(leftPos + 39, topPos + 224, 18, 16).m_253136_();
        screen.addWidgetPublic(chip50Btn);

        chip100Btn = Button.m_253074_(Component.m_237113_("100"), btn -> { selectedChip = 100.0; playClickSound(); })
                .m_252987_(leftPos + 59, topPos + 224, 22, 16).m_253136_();
        screen.addWidgetPublic(chip100Btn);

        chip500Btn = Button.m_253074_(Component.m_237113_("500"), btn -> { selectedChip = 500.0; playClickSound(); })
                .m_252987_(leftPos + 83, topPos + 224, 22, 16).m_253136_();
        screen.addWidgetPublic(chip500Btn);

        chip1kBtn = Button.m_253074_(Component.m_237113_("1K"), btn -> { selectedChip = 1000.0; playClickSound(); })
                .m_252987_(leftPos + 107, topPos + 224, 20, 16).m_253136_();
        screen.addWidgetPublic(chip1kBtn);

        chip10kBtn = Button.m_253074_(Component.m_237113_("10K"), btn -> { selectedChip = 10000.0; playClickSound(); })
                .m_252987_(leftPos + 129, topPos + 224, 24, 16).m_253136_();
        screen.addWidgetPublic(chip10kBtn);

        // CLEAR sends the bet packet with horse 0, amount 0 and its final flag true, while +BET
        // sends the flag false.
        clearBetsBtn = Button.m_253074_(Component.m_237113_("CLEAR"),
                btn -> {
                    BlockPos pos = screen.m_6262_().getBlockPos();
                    ModNetwork.sendToServer(new PacketPlaceHorseBet(pos, 0, 0.0, true));
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 0.8f));
                })
                .m_252987_(leftPos + 156, topPos + 224, 36, 16).m_253136_();
        screen.addWidgetPublic(clearBetsBtn);

        placeBetBtn = Button.m_253074_(Component.m_237113_("+BET"),
                btn -> placeBetOnHorse(screen, selectedHorse))
                .m_252987_(leftPos + 194, topPos + 224, 36, 16).m_253136_();
        screen.addWidgetPublic(placeBetBtn);

        startNowBtn = Button.m_253074_(Component.m_237113_("\u25b6"),
                btn -> {
                    BlockPos pos = screen.m_6262_().getBlockPos();
                    ModNetwork.sendToServer(new PacketStartHorseRace(pos));
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.3f));
                })
                .m_252987_(leftPos + 232, topPos + 224, 20, 16).m_253136_();
        screen.addWidgetPublic(startNowBtn);
    }

    /**
     * The first flag of every button follows isHorses; the second follows the betting phase, with
     * +BET also needing enough credits for the chip and start also needing a positive pot.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isHorses) {
        exitButton.f_93624_ = isHorses;
        chip10Btn.f_93624_ = isHorses;
        chip50Btn.f_93624_ = isHorses;
        chip100Btn.f_93624_ = isHorses;
        chip500Btn.f_93624_ = isHorses;
        chip1kBtn.f_93624_ = isHorses;
        chip10kBtn.f_93624_ = isHorses;
        clearBetsBtn.f_93624_ = isHorses;
        placeBetBtn.f_93624_ = isHorses;
        startNowBtn.f_93624_ = isHorses;

        // Leaving early when hidden avoids reading race state that another terminal mode does not
        // need.
        if (!isHorses) return;

        PacketSyncHorseRaceState state = screen.m_6262_().getClientHorseRaceState();
        // Phases: 0 = betting, 1 = racing, 2 = finished
        int phase = state != null ? state.phase() : 0;
        boolean isBettingPhase = phase == 0;

        chip10Btn.f_93623_ = isBettingPhase;
        chip50Btn.f_93623_ = isBettingPhase;
        chip100Btn.f_93623_ = isBettingPhase;
        chip500Btn.f_93623_ = isBettingPhase;
        chip1kBtn.f_93623_ = isBettingPhase;
        chip10kBtn.f_93623_ = isBettingPhase;
        clearBetsBtn.f_93623_ = isBettingPhase;

        double credits = screen.m_6262_().getPlayerCredits();
        placeBetBtn.f_93623_ = isBettingPhase && credits >= selectedChip && selectedChip > 0;

        double totalPot = state != null ? state.totalPot() : 0;
        startNowBtn.f_93623_ = isBettingPhase && totalPot > 0;
    }

    /**
     * Hit-tests the five horse cards; a click selects the card and, during betting, places the
     * current chip on it straight away, otherwise it only clicks. Returns true to consume the
     * click.
     */
    public boolean mouseClicked(CasinoTerminalScreen screen, double mouseX, double mouseY, int button) {
        int leftPos = screen.getGuiLeft();
        int topPos = screen.getGuiTop();

        int cardsY = topPos + 163;
        int cardH = 55;
        int cardW = 45;
        for (int i = 0; i < 5; i++) {
            // Cards are 45 wide on a 47 stride, leaving 2-pixel gaps; card 2 starts at leftPos +
            // 113. Bounds are inclusive on both edges.
            int cx = leftPos + 19 + i * 47;
            if (mouseX >= cx && mouseX <= cx + cardW && mouseY >= cardsY && mouseY <= cardsY + cardH) {
                selectedHorse = i;
                PacketSyncHorseRaceState state = screen.m_6262_().getClientHorseRaceState();
                int phase = state != null ? state.phase() : 0;
                if (phase == 0) {
                    placeBetOnHorse(screen, i);
                } else {
                    playClickSound();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Checks credits only against the client's copy of the balance before sending; a failed check
     * plays a different sound and sends nothing.
     */
    private void placeBetOnHorse(CasinoTerminalScreen screen, int horseIdx) {
        double credits = screen.m_6262_().getPlayerCredits();
        if (credits >= selectedChip && selectedChip > 0) {
            BlockPos pos = screen.m_6262_().getBlockPos();
            ModNetwork.sendToServer(new PacketPlaceHorseBet(pos, horseIdx, selectedChip, false));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.2f));
        } else {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0f));
        }
    }

    private void playClickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12490_.get(), 1.0f));
    }

    /**
     * Per-frame draw: loads new timelines, plays phase and countdown sounds, works out horse
     * positions, then draws header, progress bar, track, sprites, particles, commentary, cards and
     * chip highlight in that order, later items on top.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        PacketSyncHorseRaceState state = menu.getClientHorseRaceState();
        PacketStartHorseRaceAnimation anim = menu.getClientHorseRaceAnimation();

        int phase = state != null ? state.phase() : 0;
        int timer = state != null ? state.timerTicks() : -1;
        int winner = state != null ? state.winnerHorse() : -1;

        // A new seed replaces the timeline and restarts the playback clock and the once-per-race
        // celebration flag.
        if (anim != null && anim.seed() != currentAnimSeed) {
            currentAnimSeed = anim.seed();
            animPositions = anim.timelinePositions();
            animEvents = anim.timelineEvents();
            totalAnimTicks = anim.totalTicks();
            animStartMs = System.currentTimeMillis();
            winnerCelebrated = false;
        }

        // Clearing the seed outside racing makes a still-stored timeline reload on the next frame,
        // so the clock restarts on the first racing frame even if the seed repeats.
        if (phase != 1) {
            currentAnimSeed = -1L;
        }

        if (phase != lastAnnouncedPhase) {
            lastAnnouncedPhase = phase;
            if (phase == 1) {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11928_, 1.2f));
            } else if (phase == 2 && !winnerCelebrated) {
                winnerCelebrated = true;
                double[] myBets = state != null ? state.myBets() : new double[5];
                // Confetti needs a valid winner index and a positive bet by this player on it; 45
                // particles spawn over the track area with upward starting speed.
                if (winner >= 0 && winner < 5 && myBets[winner] > 0) {
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12496_, 1.0f));
                    for (int k = 0; k < 45; k++) {
                        int confCol = 0xFF000000 | random.nextInt(0xFFFFFF);
                        particles.add(new HorseParticle(leftPos + 30 + random.nextInt(200), topPos + 50 + random.nextInt(85),
                                (random.nextFloat() - 0.5f) * 1.6f, -0.5f - random.nextFloat() * 1.2f, 65, confCol, 3.0f, 3));
                    }
                } else {
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11975_, 0.9f));
                }
            }
        }

        if (phase == 0 && timer > 0) {
            // Rounds remaining ticks up to whole seconds: 81 ticks gives 100/20 = 5, 80 gives
            // 99/20 = 4.
            int secs = Math.max(0, (timer + 19) / 20);
            // Beeps once per second for the last five seconds, rising in pitch from 1.0 at 5 to
            // 1.6 at 1.
            if (secs <= 5 && secs > 0 && secs != lastCountdownSec) {
                lastCountdownSec = secs;
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent) SoundEvents.f_12216_.get(), 1.0f + (5 - secs) * 0.15f));
            }
        } else if (phase != 0) {
            // The remembered second resets only outside betting, so the next race's countdown can
            // beep again.
            lastCountdownSec = -1;
        }

        double[] positions = new double[5];
        int[] events = new int[5];
        // Playback assumes 50 ms per tick. At 1234 ms elapsed, tickProgress is 24.68, so each
        // horse sits 68% of the way from row 24 to row 25; events come from row 24 without
        // blending.
        if (phase == 1 && animPositions != null && animPositions.length > 0) {
            long elapsed = System.currentTimeMillis() - animStartMs;
            double tickProgress = elapsed / 50.0;
            int tickFloor = (int) tickProgress;
            double frac = tickProgress - tickFloor;

            // Past the last row, positions and events hold at the final row, which relies on
            // animEvents having at least as many rows as animPositions.
            if (tickFloor >= animPositions.length - 1) {
                int lastIdx = animPositions.length - 1;
                System.arraycopy(animPositions[lastIdx], 0, positions, 0, 5);
                System.arraycopy(animEvents[lastIdx], 0, events, 0, 5);
            } else {
                for (int i = 0; i < 5; i++) {
                    double startPos = animPositions[tickFloor][i];
                    double endPos = animPositions[tickFloor + 1][i];
                    positions[i] = startPos + (endPos - startPos) * frac;
                    events[i] = animEvents[tickFloor][i];
                }
            }

            // Gallop sound is throttled to at most once every 320 ms regardless of frame rate.
            if (System.currentTimeMillis() - lastGallopSoundMs > 320) {
                lastGallopSoundMs = System.currentTimeMillis();
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11977_, 0.65f));
            }
        } else if (state != null) {
            // Outside live playback, positions and events come straight from the synced state.
            System.arraycopy(state.horsePositions(), 0, positions, 0, 5);
            System.arraycopy(state.horseEvents(), 0, events, 0, 5);
        }

        if (phase == 1) {
            for (int i = 0; i < 5; i++) {
                int ev = events[i];
                if (ev != lastObservedEvent[i]) {
                    lastObservedEvent[i] = ev;
                    // Only codes 1 and 2 have sounds; code 3 changes the remembered value
                    // silently.
                    if (ev == 1) { // Boost Tick
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.4f));
                    } else if (ev == 2) { // Over-exertion Tick
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11972_, 1.1f));
                    }
                }
            }
        }

        // Strict comparison from 0 means ties go to the lower index, and if no horse has moved the
        // leader is horse 0 at 0 m.
        double leadPos = 0;
        int leaderHorse = 0;
        for (int i = 0; i < 5; i++) {
            if (positions[i] > leadPos) {
                leadPos = positions[i];
                leaderHorse = i;
            }
        }

        // Draws a 512x480 region of the background texture into 256x240, halving it.
        g.m_280411_(BG, leftPos + 8, topPos + 8, 256, 240, 0.0f, 0.0f, 512, 480, 512, 512);
        g.m_280509_(leftPos + 56, topPos + 21, leftPos + 126, topPos + 35, 0xFF0A1810); // Balance rectangle
        g.m_280637_(leftPos + 56, topPos + 21, 70, 14, 0xFFD4AF37); // Balance gold border
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String creditsLabel = currencyName + ": " + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        drawScaledCentered(g, font, creditsLabel, leftPos + 91, topPos + 25, 0xFF39FF14, 0.65f);

        g.m_280509_(leftPos + 130, topPos + 21, leftPos + 248, topPos + 35, 0xFF0A1810);
        String phaseStr;
        int phaseCol;
        if (phase == 0) {
            if (timer > 0) {
                int secs = Math.max(0, (timer + 19) / 20);
                phaseStr = "STARTING IN: " + secs + "s";
                phaseCol = secs <= 4 ? 0xFFFF3333 : 0xFFFFD700;
            } else {
                phaseStr = "WAITING FOR BETS";
                phaseCol = 0xFFFFD700;
            }
        } else if (phase == 1) {
            phaseStr = "LIVE RACE (" + (int) leadPos + "m)";
            phaseCol = 0xFF00E5FF;
        } else {
            // Math.max guards the name lookup when no winner index has been sent.
            phaseStr = "WINNER: #" + (winner + 1) + " " + HorseRaceServerEngine.HORSES[Math.max(0, winner)].name().toUpperCase();
            phaseCol = 0xFF39FF14;
        }
        g.m_280637_(leftPos + 130, topPos + 21, 118, 14, phaseCol); // Live phase rectangle border
        drawScaledCentered(g, font, phaseStr, leftPos + 189, topPos + 25, phaseCol, 0.65f);

        int progBarX = leftPos + 19, progBarY = topPos + 39, progBarW = 234;
        for (int i = 0; i < 5; i++) {
            // Ratio is capped at 1 so a horse past the track length stops at the bar's end; the
            // marker range is 224 pixels, so halfway along is 112 pixels in.
            double pRatio = Math.min(1.0, positions[i] / HorseRaceServerEngine.TRACK_LENGTH);
            int mx = progBarX + (int) (pRatio * (progBarW - 10));
            int col = HorseRaceServerEngine.HORSES[i].colorRgb();
            g.m_280509_(mx, progBarY + 1, mx + 8, progBarY + 7, 0xFF000000 | col);
            // Numbers on horses 0 and 3 are black, the rest white.
            drawScaledCentered(g, font, String.valueOf(i + 1), mx + 4, progBarY + 2, (i == 0 || i == 3) ? 0xFF000000 : 0xFFFFFFFF, 0.5f);
        }

        int trackStartX = leftPos + 19, trackStartY = topPos + 49, trackW = 234, laneH = 18;
        int finishLineX = trackStartX + 212;
        // Alternating 3-pixel white and black blocks over the 90-pixel height of the five 18-pixel
        // lanes give 15 checker pairs.
        for (int fy = trackStartY; fy < trackStartY + 90; fy += 6) {
            g.m_280509_(finishLineX - 3, fy, finishLineX + 3, fy + 3, 0xFFFFFFFF);
            g.m_280509_(finishLineX - 3, fy + 3, finishLineX + 3, fy + 6, 0xFF000000);
        }

        // During a race the sprite frame cycles through four 64-pixel columns every 75 ms;
        // otherwise frame 0 is used.
        int animFrame = (phase == 1) ? (int) ((System.currentTimeMillis() / 75L) % 4L) : 0;

        for (int i = 0; i < 5; i++) {
            int ly = trackStartY + i * laneH;
            HorseRaceServerEngine.HorseProfile h = HorseRaceServerEngine.HORSES[i];

            int hx;
            if (phase == 0) {
                hx = trackStartX + 12;
            } else {
                double pRatio = Math.min(1.0, positions[i] / HorseRaceServerEngine.TRACK_LENGTH);
                // Horses advance over 188 pixels (trackW minus 46) from their start, capped at
                // full length.
                hx = trackStartX + 12 + (int) (pRatio * (trackW - 46));
            }

            if (phase == 1) {
                if (events[i] == 1) { // Turbo
                    int carrotX = hx + 14, carrotY = ly + 4;
                    drawGoldenCarrot(g, carrotX, carrotY);
                    // Turbo adds two fire particles every frame it lasts, so trail density follows
                    // frame rate.
                    particles.add(new HorseParticle(hx - 4, ly + 8, -1.4f, (random.nextFloat() - 0.5f) * 0.6f, 18, 0xFFFFD700, 2.5f, 1));
                    particles.add(new HorseParticle(hx - 6, ly + 10, -1.2f, (random.nextFloat() - 0.5f) * 0.6f, 16, 0xFFFF4400, 2.0f, 1));
                } else if (events[i] == 2) { // Rock trip
                    int rockX = hx - 8, rockY = ly + 12;
                    drawTrackObstacle(g, rockX, rockY);
                    drawSweatDrop(g, hx + 12, ly - 4);
                    particles.add(new HorseParticle(hx + 10, ly + 4, 0.1f, 0.5f, 14, 0x99A0A0A0, 2.0f, 2));
                } else if (events[i] == 3) { // Drafting Slipstream trail
                    drawDraftingWind(g, hx - 8, ly + 6);
                    particles.add(new HorseParticle(hx - 2, ly + 6, -1.8f, 0f, 10, 0x8800E5FF, 1.5f, 4));
                }
                // Dust is added for each horse on about one frame in three.
                if (random.nextInt(3) == 0) {
                    particles.add(new HorseParticle(hx - 2, ly + 14, -0.6f - random.nextFloat() * 0.8f, (random.nextFloat() - 0.5f) * 0.4f, 15, 0x881F4724, 2.0f, 0));
                }
            }
            int spriteU = animFrame * 64;
            int spriteV = i * 48;
            g.m_280411_(HORSE_SPRITES_TEX, hx - 4, ly - 5, 34, 25, spriteU, spriteV, 64, 48, 256, 240);
        }

        // Particles advance once per rendered frame, so their motion speed follows the frame rate;
        // spent ones are removed before drawing.
        particles.removeIf(p -> !p.tick());
        for (HorseParticle p : particles) p.render(g);

        if (phase == 0) {
            if (timer > 0) commentaryText = "Bets open! The race will start soon...";
            else commentaryText = "Choose your horses and place your bets!";
        } else if (phase == 1) {
            // Near the finish the sprint message takes priority over leader changes and boosts; if
            // none of the three cases hold, the previous text stays.
            if (leadPos >= 960.0) {
                commentaryText = "FINAL SPRINT! PHOTO FINISH INCOMING!";
            } else if (leaderHorse != lastLeaderHorse) {
                // lastLeaderHorse is only updated here, so a lead change announces once.
                lastLeaderHorse = leaderHorse;
                commentaryText = "#" + (leaderHorse + 1) + " " + HorseRaceServerEngine.HORSES[leaderHorse].name() + " takes the lead!";
            } else if (events[leaderHorse] == 1) {
                commentaryText = "#" + (leaderHorse + 1) + " " + HorseRaceServerEngine.HORSES[leaderHorse].name() + " activates TURBO BOOST!";
            }
        } else {
            commentaryText = "Race finished! Winner: #" + (winner + 1) + " " + HorseRaceServerEngine.HORSES[Math.max(0, winner)].name();
        }
        drawScaledCentered(g, font, commentaryText, leftPos + 136, topPos + 148, 0xFFFFD700, 0.7f);

        int cardsY = topPos + 163, cardH = 55, cardW = 45;
        double[] myBets = state != null ? state.myBets() : new double[5];
        for (int i = 0; i < 5; i++) {
            int cx = leftPos + 19 + i * 47;
            HorseRaceServerEngine.HorseProfile h = HorseRaceServerEngine.HORSES[i];
            boolean isSelected = (selectedHorse == i);
            boolean isWinner = (phase == 2 && winner == i);
            boolean isHovered = mouseX >= cx && mouseX <= cx + cardW && mouseY >= cardsY && mouseY <= cardsY + cardH;

            // Outline priority is winner, then selected, then hover during betting; at most one
            // outline is drawn per card.
            if (isWinner) g.m_280637_(cx, cardsY, cardW, cardH, 0xFF39FF14);
            else if (isSelected) g.m_280637_(cx, cardsY, cardW, cardH, 0xFFFFD700);
            else if (isHovered && phase == 0) g.m_280637_(cx, cardsY, cardW, cardH, 0xFF00E5FF);

            int silkTextCol = (i == 0 || i == 3) ? 0xFF000000 : 0xFFFFFFFF;
            // Names longer than seven characters are cut to six; a seven-character name stays
            // whole.
            String shortName = h.name().length() > 7 ? h.name().substring(0, 6) : h.name();
            drawScaledCentered(g, font, "#" + (i + 1) + " " + shortName, cx + 22, cardsY + 2, silkTextCol, 0.55f);
            int portraitU = 0;
            int portraitV = i * 48;
            // Card portraits always use the first sprite column, the row chosen by horse index.
            g.m_280411_(HORSE_SPRITES_TEX, cx + 7, cardsY + 8, 30, 22, portraitU, portraitV, 64, 48, 256, 240);
            drawScaledCentered(g, font, String.format(Locale.US, "x%.2f", h.odds()), cx + 22, cardsY + 33, 0xFFFFD700, 0.65f);

            double betAmount = myBets[i];
            if (betAmount > 0) {
                String betStr = "$" + String.format(Locale.US, "%.0f", betAmount);
                drawScaledCentered(g, font, betStr, cx + 22, cardsY + 45, 0xFF39FF14, 0.65f);
            } else {
                String promptStr = phase == 0 ? "+ Bet" : "-";
                int promptCol = phase == 0 ? 0xFF88CC88 : 0xFF666666;
                drawScaledCentered(g, font, promptStr, cx + 22, cardsY + 45, promptCol, 0.55f);
            }
        }

        // The outline is drawn only when selectedChip equals one of the button values, one pixel
        // wider than the button on each side.
        int chipX = -1, chipW = 18;
        if (selectedChip == 10) { chipX = leftPos + 19; chipW = 18; }
        else if (selectedChip == 50) { chipX = leftPos + 39; chipW = 18; }
        else if (selectedChip == 100) { chipX = leftPos + 59; chipW = 22; }
        else if (selectedChip == 500) { chipX = leftPos + 83; chipW = 22; }
        else if (selectedChip == 1000) { chipX = leftPos + 107; chipW = 20; }
        else if (selectedChip == 10000) { chipX = leftPos + 129; chipW = 24; }
        if (chipX != -1) {
            g.m_280637_(chipX - 1, topPos + 223, chipW + 2, 18, 0xFFFFD700);
        }
    }

    private static void drawGoldenCarrot(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 4, y,     x + 7, y + 2, 0xFF55FF55); 
        g.m_280509_(x + 5, y - 1, x + 6, y + 1, 0xFF22AA22);
        g.m_280509_(x + 2, y + 2, x + 6, y + 5, 0xFFFFD700); 
        g.m_280509_(x + 3, y + 5, x + 5, y + 7, 0xFFFFAA00); 
        g.m_280509_(x + 3, y + 7, x + 4, y + 8, 0xFFD48800); 
        g.m_280509_(x + 1, y + 3, x + 2, y + 4, 0xFFFFFFFF); 
    }

    private static void drawTrackObstacle(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y + 2, x + 7, y + 5, 0xFF5C3A21); 
        g.m_280509_(x + 1, y, x + 5, y + 2, 0xFF7A4E2D); 
        g.m_280509_(x + 2, y + 1, x + 4, y + 2, 0xFFA06C42); 
        g.m_280509_(x + 1, y + 4, x + 6, y + 6, 0xFF381F0E); 
    }

    private static void drawSweatDrop(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 1, y,     x + 3, y + 1, 0xFF00E5FF); 
        g.m_280509_(x,     y + 1, x + 4, y + 4, 0xFF00B0FF); 
        g.m_280509_(x + 1, y + 2, x + 2, y + 3, 0xFFFFFFFF); 
    }

    private static void drawDraftingWind(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 8, y, x - 1, y + 1, 0xCC00E5FF); // Long top streak
        g.m_280509_(x - 12, y + 3, x - 3, y + 4, 0xEEFFFFFF); // Deeper mid streak
        g.m_280509_(x - 6, y + 6, x, y + 7, 0xAA00E5FF); // Low tail streak
    }

    /**
     * Measures text at full size, scales that width to centre it, then pushes the pose, translates
     * to the left edge, scales, draws at the origin and pops, so the scale does not leak into
     * later drawing.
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
