/*
 * Client-side roulette view for the casino terminal: it mirrors the server's roulette round (phase
 * ordinal, timer, winning number and this player's stakes) from sync packets, and builds and
 * toggles the betting widgets. It turns left clicks on the drawn table into bet packets, and each
 * frame it draws the credits, the status line, the animated wheel and ball, and the table with
 * stake badges. init must run before updateWidgets, because updateWidgets dereferences the widgets
 * init creates. The hit boxes in mouseClicked and the cells drawn by render use the same offsets
 * from leftPos/topPos, so a layout change must be made in both. The spin animation is timed from
 * spinStartTime, which both handleSyncState and render may set.
 */
package com.daldenex.tragamonedas.client.gui;

import com.mojang.math.Axis;
import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity.RouletteState;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketClearRouletteBets;
import com.daldenex.tragamonedas.network.PacketPlaceRouletteBet;
import com.daldenex.tragamonedas.network.PacketSyncRouletteState;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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
 * Holds per-screen client state only; nothing here changes a bet by itself, it only sends packets,
 * and the stakes shown come back through handleSyncState.
 */
public class RouletteClientLogic {
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/roulette_bg.png");
    public static final ResourceLocation WHEEL_TEX = new ResourceLocation("tragamonedas", "textures/gui/roulette_wheel.png");

    // Pocket numbers in the order they appear on the wheel texture
    public static final int[] WHEEL_ORDER = {
        0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10,
        5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26
    };

    // Multi-stage Spin Timers
    private float wheelAngle = 0f;
    /**
     * Phase seen on the previous render frame, so render can tell when the round has just switched
     * into SPINNING.
     */
    private RouletteState lastSeenState = null;
    /**
     * Wall-clock millisecond at which the current spin animation counts as started; 0 means no
     * spin has been timed yet on this instance.
     */
    private long spinStartTime = 0;
    /**
     * Re-armed whenever a spin is timed, and set on the first SHOW_RESULT frame, so the landing
     * sound plays once per result.
     */
    private boolean hasTriggeredLandSound = false;

    // Roulette Widgets
    public int selectedChip = 10;
    /**
     * Created in init; the chip lambdas read customBetInput only when clicked, so building the
     * buttons before the edit box is fine.
     */
    public Button chip10Btn, chip50Btn, chip100Btn, chip500Btn, chip1kBtn, chip10kBtn;
    public EditBox customBetInput;
    public Button clearBetsBtn, exitBtn;

    /**
     * Mirrors of the last sync packet; the ordinal is clamped to the last RouletteState wherever
     * it is turned back into a state.
     */
    public int clientStateOrdinal = 0;
    public int clientTimer = 0;
    public int clientWinningNumber = 0;
    /**
     * Stake per bet target: 0 to 36 for single numbers, 40 to 45 for the outside boxes, 50 to 52
     * for dozens and 60 to 62 for the 2:1 columns, as used by mouseClicked and render.
     */
    public final Map<Integer, Double> clientBets = new HashMap<>();

    /**
     * Copies a server sync into the client fields, and when a spin is seen it backdates the
     * animation clock so a late joiner sees the spin at the right point.
     */
    public void handleSyncState(PacketSyncRouletteState pkt) {
        if (pkt.stateOrdinal() == RouletteState.SPINNING.ordinal()) {
            // Times the spin only on the transition into SPINNING or if no spin has been timed
            // yet; later syncs within the same spin leave the clock alone, so the animation does
            // not restart.
            if (clientStateOrdinal != pkt.stateOrdinal() || spinStartTime == 0) {
                // First time we detect this SPINNING state for this turn, initialize start time based on remaining timer if we just joined mid-spin
                float elapsedMs = Math.max(0.0F, (120 - pkt.timer()) * 50.0F);
                // The timer counts down in 50 ms ticks from 120, a 6 s spin that matches the 6000
                // ms animation; e.g. timer 80 gives (120 - 80) * 50 = 2000 ms, so the clock starts
                // 2 s in the past, and a timer above 120 is clamped to 0 ms.
                spinStartTime = System.currentTimeMillis() - (long)elapsedMs;
                hasTriggeredLandSound = false;
            }
        }
        this.clientStateOrdinal = pkt.stateOrdinal();
        this.clientTimer = pkt.timer();
        this.clientWinningNumber = pkt.winningNumber();
        // Bets are replaced wholesale rather than merged, so a target the server no longer reports
        // loses its badge.
        this.clientBets.clear();
        this.clientBets.putAll(pkt.playerBets());
    }

    /**
     * Builds the six chip buttons, the custom amount box, the clear button and the exit button at
     * fixed offsets from leftPos/topPos, and registers each with the screen; the chip strip at
     * topPos + 192 must match the highlight offsets in render.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        
        // Captured once for the clear-bets lambda; every clear request goes to this terminal's
        // position.
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Chip Selection Buttons
        chip10Btn = Button.m_253074_(Component.m_237113_("10"), b -> {
            // Each chip button sets selectedChip and writes the same amount into the edit box,
            // because mouseClicked reads the bet amount from the box first.
            selectedChip = 10;
            customBetInput.m_94144_("10");
        }).m_252987_(leftPos + 16, topPos + 192, 22, 15).m_253136_();
        screen.addWidgetPublic(chip10Btn);

        chip50Btn = Button.m_253074_(Component.m_237113_("50"), b -> {
            selectedChip = 50;
            customBetInput.m_94144_("50");
        }).m_252987_(leftPos + 40, topPos + 192, 22, 15).m_253136_();
        screen.addWidgetPublic(chip50Btn);

        chip100Btn = Button.m_253074_(Component.m_237113_("100"), b -> {
            selectedChip = 100;
            customBetInput.m_94144_("100");
        }).m_252987_(leftPos + 64, topPos + 192, 26, 15).m_253136_();
        screen.addWidgetPublic(chip100Btn);

        chip500Btn = Button.m_253074_(Component.m_237113_("500"), b -> {
            selectedChip = 500;
            customBetInput.m_94144_("500");
        }).m_252987_(leftPos + 92, topPos + 192, 26, 15).m_253136_();
        screen.addWidgetPublic(chip500Btn);

        chip1kBtn = Button.m_253074_(Component.m_237113_("1K"), b -> {
            selectedChip = 1000;
            customBetInput.m_94144_("1000");
        }).m_252987_(leftPos + 120, topPos + 192, 24, 15).m_253136_();
        screen.addWidgetPublic(chip1kBtn);

        chip10kBtn = Button.m_253074_(Component.m_237113_("10K"), b -> {
            selectedChip = 10000;
            customBetInput.m_94144_("10000");
        }).m_252987_(leftPos + 146, topPos + 192, 28, 15).m_253136_();
        screen.addWidgetPublic(chip10kBtn);

        // Custom Bet amount edit input (at y+192)
        customBetInput = new EditBox(font, leftPos + 176, topPos + 192, 34, 15, Component.m_237113_("Bet"));
        // Starts at 10 to agree with the default selectedChip, so the first click bets 10.
        customBetInput.m_94144_("10");
        customBetInput.m_94199_(7); // up to 7 digits
        // Only a whole number of at least 10 updates selectedChip; text that does not parse, or a
        // smaller value, leaves the previous selection, and mouseClicked clamps its own parse
        // separately.
        customBetInput.m_94151_(val -> {
            try {
                int v = Integer.parseInt(val);
                if (v >= 10) selectedChip = v;
            } catch (Exception ignored) {}
        });
        screen.addWidgetPublic(customBetInput);

        // Asks the server to clear this player's stakes at the terminal; the badges disappear only
        // when the next sync arrives.
        clearBetsBtn = Button.m_253074_(Component.m_237113_("LIMPIAR"), b -> {
            ModNetwork.sendToServer(new PacketClearRouletteBets(pos));
            // Pitch 0.9 here and 1.1 in placeBet makes clearing sound lower than placing a bet.
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 0.9f));
        }).m_252987_(leftPos + 212, topPos + 192, 46, 15).m_253136_();
        screen.addWidgetPublic(clearBetsBtn);

        // Top bar back to menu
        exitBtn = Button.m_253074_(Component.m_237113_("Exit"), b -> {
            // Leaves roulette by switching the terminal screen back to its main menu state.
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
        }).m_252987_(leftPos + 14, topPos + 14, 32, 14).m_253136_();
        screen.addWidgetPublic(exitBtn);
    }

    /**
     * Called to show or hide every roulette widget and, while shown, enable only what the current
     * phase allows.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isRoulette) {
        chip10Btn.f_93624_ = isRoulette;
        chip50Btn.f_93624_ = isRoulette;
        chip100Btn.f_93624_ = isRoulette;
        chip500Btn.f_93624_ = isRoulette;
        chip1kBtn.f_93624_ = isRoulette;
        chip10kBtn.f_93624_ = isRoulette;
        customBetInput.f_93624_ = isRoulette;
        clearBetsBtn.f_93624_ = isRoulette;
        exitBtn.f_93624_ = isRoulette;

        // When hidden, the active flags are left as they were; they are recomputed on the next
        // call with isRoulette true.
        if (!isRoulette) return;

        // Determine if betting is enabled
        RouletteState state = RouletteState.values()[Math.min(clientStateOrdinal, RouletteState.values().length - 1)];
        // Betting is open only in WAITING_FOR_BETS and COUNTDOWN; during SPINNING and SHOW_RESULT
        // every chip, the box and the clear button are disabled.
        boolean canBet = (state == RouletteState.WAITING_FOR_BETS || state == RouletteState.COUNTDOWN);
        // The chip that equals selectedChip is disabled, which marks it as chosen; a custom amount
        // such as 250 leaves all six chips enabled.
        chip10Btn.f_93623_ = canBet && selectedChip != 10;
        chip50Btn.f_93623_ = canBet && selectedChip != 50;
        chip100Btn.f_93623_ = canBet && selectedChip != 100;
        chip500Btn.f_93623_ = canBet && selectedChip != 500;
        chip1kBtn.f_93623_ = canBet && selectedChip != 1000;
        chip10kBtn.f_93623_ = canBet && selectedChip != 10000;
        customBetInput.m_94186_(canBet);
        clearBetsBtn.f_93623_ = canBet;
    }

    /**
     * Maps a left click on the table to one bet target and sends it; returns true only when a bet
     * packet was sent, so the caller can pass other clicks on.
     */
    public boolean mouseClicked(double mx, double my, int button, CasinoTerminalScreen screen, int leftPos, int topPos) {
        if (button != 0) return false;

        // Repeats the betting-phase rule here so a click cannot place a bet even if the widget
        // flags are stale.
        RouletteState state = RouletteState.values()[Math.min(clientStateOrdinal, RouletteState.values().length - 1)];
        boolean canBet = (state == RouletteState.WAITING_FOR_BETS || state == RouletteState.COUNTDOWN);
        if (!canBet) return false;

        // The typed amount wins; if the box text does not parse as a number, the selected chip
        // value is used instead.
        double betAmount = 10;
        try {
            betAmount = Double.parseDouble(customBetInput.m_94155_());
        } catch (Exception ignored) {
            betAmount = selectedChip;
        }
        // Anything below 10, including zero or a negative number, is raised to the minimum bet of
        // 10.
        if (betAmount < 10) betAmount = 10;

        double credits = screen.m_6262_().getPlayerCredits();
        // The check uses the credits the menu reports on this client; a click that would overdraw
        // sends nothing and returns false.
        if (credits < betAmount) return false;

        BlockPos pos = screen.m_6262_().getBlockPos();

        int tableStartX = leftPos + 110;
        int tableStartY = topPos + 48;

        // 1. Check Zero (0)
        if (mx >= tableStartX && mx <= tableStartX + 12 && my >= tableStartY && my <= tableStartY + 54) {
            placeBet(pos, 0, betAmount);
            return true;
        }

        // 2. Check Numbers Grid
        int gridX = tableStartX + 13;
        
        // x from gridX to gridX + 120. y from tableStartY to tableStartY + 54
        if (mx >= gridX && mx <= gridX + 120 && my >= tableStartY && my <= tableStartY + 54) {
            // Cells are 10 px wide and 18 px tall; e.g. mx = gridX + 25 and my = tableStartY + 20
            // give col 2 and row 1, which is number 3 * 3 - 1 = 8.
            int col = (int)((mx - gridX) / 10.0);
            int row = (int)((my - tableStartY) / 18.0);
            // The inclusive right and bottom edges give col 12 or row 3; these are rejected here,
            // so the click falls through to the later checks.
            if (col >= 0 && col < 12 && row >= 0 && row < 3) {
                // Row 0 holds multiples of 3 (3, 6 ... 36), row 1 holds one less and row 2 two
                // less, the same layout render draws.
                int i = switch (row) {
                    case 0 -> (col + 1) * 3;
                    case 1 -> (col + 1) * 3 - 1;
                    case 2 -> (col + 1) * 3 - 2;
                    default -> -1;
                };
                int number = i;
                if (number >= 1 && number <= 36) {
                    placeBet(pos, number, betAmount);
                    return true;
                }
            }
        }

        // 3. Check Right Column 2:1 Bets
        int colBetsX = tableStartX + 134;
        // The 2:1 strip starts one pixel right of the grid's inclusive right edge, so a click on
        // that edge goes to a number cell, not here.
        if (mx >= colBetsX && mx <= colBetsX + 13 && my >= tableStartY && my <= tableStartY + 54) {
            int row = (int)((my - tableStartY) / 18.0);
            // Rows map to targets 60, 61 and 62; a click on the very bottom edge gives row 3 and
            // no bet.
            if (row == 0) { placeBet(pos, 60, betAmount); return true; }
            if (row == 1) { placeBet(pos, 61, betAmount); return true; }
            if (row == 2) { placeBet(pos, 62, betAmount); return true; }
        }

        // 4. Check Dozens
        // Y starts at topPos + 48 + 3 * 18 + 2 = topPos + 48 + 54 + 2 = topPos + 104
        if (my >= topPos + 104 && my <= topPos + 119) {
            // Shared edges such as gridX + 40 fall to the earlier branch because of the else-if
            // order, so a boundary click picks the lower dozen.
            if (mx >= gridX && mx <= gridX + 40) {
                placeBet(pos, 50, betAmount);
                return true;
            } else if (mx >= gridX + 40 && mx <= gridX + 80) {
                placeBet(pos, 51, betAmount);
                return true;
            } else if (mx >= gridX + 80 && mx <= gridX + 120) {
                placeBet(pos, 52, betAmount);
                return true;
            }
        }

        // 5. Check Outside Bets
        // Y starts at topPos + 121
        if (my >= topPos + 121 && my <= topPos + 136) {
            // Six 20 px boxes in drawn order: 1-18 (44), even (42), red (40), black (41), odd (43)
            // and 19-36 (45), with shared edges going to the left box.
            if (mx >= gridX && mx <= gridX + 20) {
                placeBet(pos, 44, betAmount);
                return true;
            } else if (mx >= gridX + 20 && mx <= gridX + 40) {
                placeBet(pos, 42, betAmount);
                return true;
            } else if (mx >= gridX + 40 && mx <= gridX + 60) {
                placeBet(pos, 40, betAmount);
                return true;
            } else if (mx >= gridX + 60 && mx <= gridX + 80) {
                placeBet(pos, 41, betAmount);
                return true;
            } else if (mx >= gridX + 80 && mx <= gridX + 100) {
                placeBet(pos, 43, betAmount);
                return true;
            } else if (mx >= gridX + 100 && mx <= gridX + 120) {
                placeBet(pos, 45, betAmount);
                return true;
            }
        }
        
        // Clicks outside every box, including the gaps between rows, place nothing.
        return false;
    }

    /**
     * Sends one bet request for the target and plays a click; the stake shown changes only after
     * the server's next sync.
     */
    private void placeBet(BlockPos pos, int target, double amount) {
        ModNetwork.sendToServer(new PacketPlaceRouletteBet(pos, target, amount));
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.1f));
    }

    /**
     * Draws one frame of the roulette view: it reads the synced state, advances the wheel and ball
     * animation from wall-clock time, plays the landing sound once, and draws the table with hover
     * highlights and stake badges.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        getBlockEntity(menu);

        // 1. Panoramic Background
        g.m_280411_(BG, leftPos + 8, topPos + 8, 256, 240, 0.0f, 0.0f, 1024, 1024, 1024, 1024);

        // Credits
        int creditPanelW = 80;
        int creditPanelH = 14;
        int creditPanelX = leftPos + 48;
        int creditPanelY = topPos + 14;
        g.m_280509_(creditPanelX, creditPanelY, creditPanelX + creditPanelW, creditPanelY + creditPanelH, 0xFF0A1810);
        g.m_280637_(creditPanelX, creditPanelY, creditPanelW, creditPanelH, 0xFFD4AF37);
        // Locale.US keeps the decimal point a dot whatever the client locale, e.g. 1234.5 credits
        // prints as 1234.5.
        String creditsStr = String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String label = currencyName + ": " + creditsStr;
        float creditTextScale = 0.7f;
        int tw = (int)(font.m_92895_(label) * creditTextScale);
        // Centers the scaled label inside the 80 x 14 credit panel; the 6 is the scaled text
        // height used for vertical centering.
        int tx = leftPos + 48 + (80 - tw) / 2;
        int ty = topPos + 14 + (14 - 6) / 2;
        // Each scaled draw is wrapped in push and pop so its translate and scale do not leak into
        // later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, ty, 0);
        g.m_280168_().m_85841_(creditTextScale, creditTextScale, creditTextScale);
        g.m_280056_(font, label, 0, 0, 0xFF39FF14, false);
        g.m_280168_().m_85849_();

        // Center timer status
        RouletteState curState = RouletteState.values()[Math.min(clientStateOrdinal, RouletteState.values().length - 1)];
        // Timer values are in 20-per-second ticks, so COUNTDOWN shows rouletteTimer / 20 whole
        // seconds, e.g. 97 shows 4s.
        int rouletteTimer = clientTimer;
        int winNumber = clientWinningNumber;
        
        // Track state changes for sounds & triggers
        if (curState == RouletteState.SPINNING) {
            // Seeing the switch into SPINNING here starts the animation clock at the current
            // time and re-arms the landing sound, only if no sync has set the clock yet.
            if (lastSeenState != RouletteState.SPINNING && spinStartTime == 0) {
                spinStartTime = System.currentTimeMillis();
                hasTriggeredLandSound = false;
            }
        }
        lastSeenState = curState;

        // Default label for WAITING_FOR_BETS and any phase not matched below.
        String statusLabel = "ESPERANDO APUESTAS";
        int statusColor = 0xFFA0A0AA;
        if (curState == RouletteState.COUNTDOWN) {
            statusLabel = "GIRANDO EN: " + (rouletteTimer / 20) + "s";
            statusColor = 0xFFFFD700;
        } else if (curState == RouletteState.SPINNING) {
            statusLabel = "BOLA RODANDO...";
            statusColor = 0xFFFF003F;
        } else if (curState == RouletteState.SHOW_RESULT) {
            // 0 is green; any other number is red or black by CasinoTerminalBlockEntity.isRed.
            String colName = (winNumber == 0) ? "VERDE" : CasinoTerminalBlockEntity.isRed(winNumber) ? "ROJO" : "NEGRO";
            statusLabel = "GANADOR: " + winNumber + " (" + colName + ")";
            statusColor = (winNumber == 0) ? 0xFF00FF66 : CasinoTerminalBlockEntity.isRed(winNumber) ? 0xFFFF3333 : 0xFFFFFFFF;
        }
        
        float slScale = 0.75f;
        int slW = (int)(font.m_92895_(statusLabel) * slScale);
        g.m_280168_().m_85836_();
        // Centers the status text on x = leftPos + 195 by shifting left half its scaled width.
        g.m_280168_().m_252880_(leftPos + 195 - slW / 2.0f, topPos + 18, 0);
        g.m_280168_().m_85841_(slScale, slScale, slScale);
        g.m_280056_(font, statusLabel, 0, 0, statusColor, false);
        g.m_280168_().m_85849_();

        // 2. Render animated wheel at left (centered at leftPos + 58, topPos + 106. size 80x80)
        float wheelCenterX = leftPos + 58.0f;
        float wheelCenterY = topPos + 106.0f;
        
        float rOuterTrack = 36.5f; // Outside edge where the roulette ball rolls
        float rPocket = 28.6f;     // Inside radius where the ball falls into the pockets (drop zone)
        
        float ballX = wheelCenterX;
        float ballY = wheelCenterY;
        
        float pocketStride = 360.0f / 37.0f; // 9.7297 degrees per pocket
        // getWinningIndex falls back to index 0 for a number not on the wheel, and a negative
        // number also uses index 0.
        int winIdx = (winNumber >= 0) ? getWinningIndex(winNumber) : 0;
        // The angle offset of the winning pocket relative to the wheel's local index 0
        float winningPocketAngleOnWheel = winIdx * pocketStride;

        if (curState == RouletteState.SPINNING) {
            // Elapsed time since spinStartTime is normalized over 6000 ms and clamped to 0..1, so
            // the ball rests in its pocket if the spin runs longer than 6 s.
            long elapsed = System.currentTimeMillis() - spinStartTime;
            float t = Math.min(1.0f, Math.max(0.0f, elapsed / 6000.0f)); // 6.0-second slow-motion spin duration

            // Eased cubic slow-down for the wheel spin
            float ease = 1.0f - (float)Math.pow(1.0f - t, 3.0);
            
            // Wheel rotates two full turns: 2 * 360 = 720 degrees total rotation across 6 seconds
            float totalWheelDeg = 720.0f;
            // Cubic ease-out: t = 0.5 gives ease = 1 - 0.5^3 = 0.875, so the wheel is already at
            // 630 of its 720 degrees halfway through.
            wheelAngle = ease * totalWheelDeg;

            // Ball runs 4 extra turns ahead of its final position and lands aligned with the winning pocket
            // It spins in a circular path at the track radius (36.5)
            float finalPocketAngle = winningPocketAngleOnWheel + totalWheelDeg;
            // The ball starts 1440 degrees behind its target and ends on it; relative to the wheel
            // it covers 720 * (1 - ease) degrees, so at t = 1 it sits at winIdx * pocketStride
            // from the wheel's index 0, e.g. number 32 at index 1 lands about 9.73 degrees in.
            float baseBallAngle = finalPocketAngle - (1440.0f * (1.0f - ease));
            
            // Radial drop smoothing: keeps radius rolling at rOuterTrack during the early spin, then descends along a curve to drop into rPocket at the end
            float dropProgress = Math.max(0.0f, Math.min(1.0f, (t - 0.50f) / 0.35f)); // drop starts at 50%, ends at 85%
            float dropCurve = (float)Math.sin(dropProgress * Math.PI / 2.0f);
            // Between t = 0.5 and 0.85 the radius moves from 36.5 to 28.6 along a quarter sine;
            // e.g. t = 0.675 gives progress 0.5, sin(pi/4) = 0.707 and a radius of about 30.9.
            float baseRadius = rOuterTrack - (rOuterTrack - rPocket) * dropCurve;
            
            float angularBounce = 0.0f;
            float radialBounce = 0.0f;
            
            // Bouncing on the wheel lines (frets) starts at t = 0.55 and diminishes before the ball stops
            if (t >= 0.55f && t < 0.92f) {
                // Determine if ball is inside a fret block (each pocket gap)
                // A pocket gap exists between fret positions
                float slotCoordinate = (baseBallAngle - wheelAngle) * 0.10277778f; // converts angle to pocket position (37 per turn)
                // 0.10277778 is 37 / 360, so the ball's angle relative to the wheel becomes a
                // count of pockets and integer values fall on the pocket edges.
                float fretPos = slotCoordinate;
                
                // |cos(pi * fret)| peaks (=1.0) exactly at the physical fret lines
                float fretCusp = (float)Math.pow(Math.abs(Math.cos(fretPos * Math.PI)), 0.8);
                // bounceEnv falls linearly from 1 at t = 0.55 to 0 at t = 0.92, e.g. 0.5 at t =
                // 0.735, and no bounce is added outside that window.
                float fretSide = (float)Math.sin(fretPos * Math.PI * 2.0);
                
                // Bouncing amplitude fades out as the ball slows to a stop
                float bounceEnv = 1.0f - (t - 0.55f) / 0.37f;
                
                // Radially pushes ball out of drop track (frets lifting it up on corners, returning it near the drop radius on the sides)
                radialBounce = fretCusp * 1.5f * bounceEnv;
                
                // Sideways jitter: two sine periods per pocket
                angularBounce = fretSide * 1.8f * bounceEnv;
            }
            
            float finalBallAngle = baseBallAngle + angularBounce;
            float finalBallRadius = baseRadius + radialBounce;
            
            // Angle 0 points right and, with screen y growing downward, larger angles move the
            // ball clockwise on screen.
            float rad = (float)Math.toRadians(finalBallAngle);
            ballX = wheelCenterX + finalBallRadius * (float)Math.cos(rad);
            ballY = wheelCenterY + finalBallRadius * (float)Math.sin(rad);
            
        } else if (curState == RouletteState.SHOW_RESULT) {
            // Static display: wheel stops perfectly at this specific rotation, ball sits in the winning pocket!
            wheelAngle = 720.0f;
            // Uses the same 720 degrees that the spin reaches at t = 1, so the view does not jump
            // from the last spin frame to the result.
            float finalPocketAngle = winningPocketAngleOnWheel + wheelAngle;
            float rad = (float)Math.toRadians(finalPocketAngle);
            ballX = wheelCenterX + rPocket * (float)Math.cos(rad);
            ballY = wheelCenterY + rPocket * (float)Math.sin(rad);
        } else {
            // Betting / Countdown mode: continuous smooth rotation of the physical wheel
            float elapsed = System.currentTimeMillis() % 16000L; // 16.0-second rotation cycle
            // Idle wheel turns once every 16 s from the wall clock, e.g. 4000 ms into the cycle
            // gives 90 degrees, while the ball is parked at the wheel center.
            wheelAngle = (elapsed / 16000.0f) * 360.0f;
            ballX = wheelCenterX;
            ballY = wheelCenterY;
        }

        // Draw wheel image rotated by wheelAngle
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(wheelCenterX, wheelCenterY, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(wheelAngle));
        g.m_280168_().m_252880_(-40.0f, -40.0f, 0);
        g.m_280163_(WHEEL_TEX, 0, 0, 0.0f, 0.0f, 80, 80, 80, 80);
        g.m_280168_().m_85849_();

        // Draw Rolling Ball
        int ballDrawX = Math.round(ballX);
        int ballDrawY = Math.round(ballY);
        // Ball Drop Shadow
        g.m_280509_(ballDrawX, ballDrawY + 1, ballDrawX + 3, ballDrawY + 3, 0x4D000000);
        // Main silver ball sphere (3x3 pixels)
        g.m_280509_(ballDrawX - 1, ballDrawY - 1, ballDrawX + 2, ballDrawY + 2, 0xFFFFFFFF); // white rim
        g.m_280509_(ballDrawX, ballDrawY, ballDrawX + 2, ballDrawY + 2, 0xFFE0E0DC);        // silver face
        g.m_280509_(ballDrawX + 1, ballDrawY + 1, ballDrawX + 2, ballDrawY + 2, 0xFFC0C0B8); // grey shadow
        // Shine dot (top-left corner)
        g.m_280509_(ballDrawX - 1, ballDrawY - 1, ballDrawX, ballDrawY, 0xFFFFFFFF);

        // Play landing sound when spins stop once
        if (curState == RouletteState.SHOW_RESULT && !hasTriggeredLandSound) {
            // Plays on the first SHOW_RESULT frame; the flag is cleared again only when a new spin
            // is timed.
            hasTriggeredLandSound = true;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.2f));
        }

        // 3. GRANDE TABLE
        int tableStartX = leftPos + 110;
        int tableStartY = topPos + 48;
        int cellH = 18;
        int cellW = 10;

        int gridX = tableStartX + 13;

        // Render Zero (0)
        boolean zeroHover = mouseX >= tableStartX && mouseX <= tableStartX + 12 && mouseY >= tableStartY && mouseY <= tableStartY + 54;
        // Same 12 x 54 box as the zero hit test in mouseClicked, so hover and click agree.
        g.m_280509_(tableStartX, tableStartY, tableStartX + 12, tableStartY + 54, zeroHover ? 0xFF00C853 : 0xFF007A30);
        g.m_280637_(tableStartX, tableStartY, 12, 54, zeroHover ? 0xFFFFD700 : 0xFF145224);
        drawScaledCentered(g, font, "0", tableStartX + 6, tableStartY + 23, 0xFFFFFFFF, 0.85f);
        
        // Bet on Zero badge
        double bet0 = clientBets.getOrDefault(0, 0.0);
        if (bet0 > 0) {
            // Stakes are cast to int for the badge, so a fractional stake of 12.5 shows as 12.
            renderMiniChipBadge(g, font, tableStartX + 6, tableStartY + 35, (int)bet0);
        }

        // Render the Grid Numbers
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 12; col++) {
                // The default arm is never taken because row only runs 0 to 2.
                int i = switch (row) {
                    case 0 -> (col + 1) * 3;
                    case 1 -> (col + 1) * 3 - 1;
                    case 2 -> (col + 1) * 3 - 2;
                    default -> 1;
                };
                int number = i;
                int cx = gridX + col * cellW;
                int cy = tableStartY + row * cellH;
                
                boolean isRedNum = CasinoTerminalBlockEntity.isRed(number);
                int bgCol = isRedNum ? 0xFF991B1B : 0xFF18181C;
                // Hover uses the same inclusive edges as the click test, so a pixel on a shared
                // edge highlights two neighbouring cells.
                boolean hovered = mouseX >= cx && mouseX <= cx + cellW && mouseY >= cy && mouseY <= cy + cellH;

                // Fill bet button cell
                g.m_280509_(cx, cy, cx + cellW, cy + cellH, hovered ? (bgCol | 0x44FFFFFF) : bgCol);
                g.m_280637_(cx, cy, cellW, cellH, hovered ? 0xFFFFD700 : 0xFF2A3D2A);
                
                String sNum = String.valueOf(number);
                // Draw number scale 0.6
                drawScaledCentered(g, font, sNum, cx + cellW / 2, cy + 5, 0xFFFFFFFF, 0.6f);

                // Active Player Stake
                double nBet = clientBets.getOrDefault(number, 0.0);
                if (nBet > 0) {
                    renderMiniChipBadge(g, font, cx + cellW / 2, cy + 12, (int)nBet);
                }
            }
        }

        // Render Right Column (2:1 Bets)
        int colBetsX = tableStartX + 134;
        for (int r = 0; r < 3; r++) {
            int cy = tableStartY + r * cellH;
            // Row r pairs with target 60 + r, matching the row order in mouseClicked.
            int colTarget = 60 + r; // 60, 61, 62
            
            boolean hov = mouseX >= colBetsX && mouseX <= colBetsX + 13 && mouseY >= cy && mouseY <= cy + cellH;
            g.m_280509_(colBetsX, cy, colBetsX + 13, cy + cellH, hov ? 0xFF2A4D32 : 0xFF142E1B);
            g.m_280637_(colBetsX, cy, 13, cellH, hov ? 0xFFFFD700 : 0xFF2A3D2A);
            // Draw "2:1" scale 0.5
            drawScaledCentered(g, font, "2:1", colBetsX + 6, cy + 5, 0xFFFFD700, 0.5f);

            double cBet = clientBets.getOrDefault(colTarget, 0.0);
            if (cBet > 0) {
                renderMiniChipBadge(g, font, colBetsX + 6, cy + 12, (int)cBet);
            }
        }

        // Render Dozens Bets
        int dozY = topPos + 104;
        // Each row holds x, y, width, height and bet target; the targets and boxes must stay in
        // step with the dozen checks in mouseClicked.
        int[][] dozBoxes = {
            { gridX, dozY, 40, 15, 50 },
            { gridX + 40, dozY, 40, 15, 51 },
            { gridX + 80, dozY, 40, 15, 52 }
        };
        String[] dozLabels = { "1st 12", "2nd 12", "3rd 12" };
        for (int i = 0; i < 3; i++) {
            int bx = dozBoxes[i][0], by = dozBoxes[i][1], bw = dozBoxes[i][2], bh = dozBoxes[i][3];
            int tgt = dozBoxes[i][4];

            boolean hov = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
            g.m_280509_(bx, by, bx + bw, by + bh, hov ? 0xFF2A4D32 : 0xFF142E1B);
            g.m_280637_(bx, by, bw, bh, hov ? 0xFFFFD700 : 0xFF2A3D2A);
            // Draw dozen labels scale 0.6
            drawScaledCentered(g, font, dozLabels[i], bx + bw / 2, by + 4, 0xFFFFFFFF, 0.6f);

            double dBet = clientBets.getOrDefault(tgt, 0.0);
            if (dBet > 0) {
                renderMiniChipBadge(g, font, bx + bw / 2, by + 9, (int)dBet);
            }
        }

        // Render Outside Bets
        int outY = topPos + 121;
        // The fifth value is the target sent by mouseClicked for the same box and the sixth is the
        // fill colour.
        int[][] outBoxes = {
            { gridX, outY, 20, 15, 44, 0xFF1C2833 }, // 1-18
            { gridX + 20, outY, 20, 15, 42, 0xFF1C2833 }, // EVEN
            { gridX + 40, outY, 20, 15, 40, 0xFF991B1B }, // RED
            { gridX + 60, outY, 20, 15, 41, 0xFF18181C }, // BLACK
            { gridX + 80, outY, 20, 15, 43, 0xFF1C2833 }, // ODD
            { gridX + 100, outY, 20, 15, 45, 0xFF1C2833 }  // 19-36
        };
        String[] outLabels = { "1-18", "PAR", "ROJ", "NEG", "IMP", "19-36" };
        for (int i = 0; i < outBoxes.length; i++) {
            int bx = outBoxes[i][0], by = outBoxes[i][1], bw = outBoxes[i][2], bh = outBoxes[i][3];
            int tgt = outBoxes[i][4];
            int bCol = outBoxes[i][5];

            boolean hov = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
            // The outside boxes use a lighter OR mask than the number cells.
            g.m_280509_(bx, by, bx + bw, by + bh, hov ? (bCol | 0x33FFFFFF) : bCol);
            g.m_280637_(bx, by, bw, bh, hov ? 0xFFFFD700 : 0xFF2A3D2A);
            // Draw outside labels scale 0.55f
            drawScaledCentered(g, font, outLabels[i], bx + bw / 2, by + 4, 0xFFFFFFFF, 0.55f);

            double oBet = clientBets.getOrDefault(tgt, 0.0);
            if (oBet > 0) {
                renderMiniChipBadge(g, font, bx + bw / 2, by + 9, (int)oBet);
            }
        }

        // Highlight active chip button (at y+192)
        int selX = switch (selectedChip) {
            case 10 -> leftPos + 16;
            case 50 -> leftPos + 40;
            case 100 -> leftPos + 64;
            case 500 -> leftPos + 92;
            case 1000 -> leftPos + 120;
            case 10000 -> leftPos + 146;
            default -> leftPos + 176;
        };
        // Widths follow the chip buttons built in init; any value not on a chip, such as a typed
        // 250, outlines the 34 px edit box instead.
        int selW = (selectedChip == 100 || selectedChip == 500) ? 26 : (selectedChip == 10000) ? 28 : (selectedChip == 10 || selectedChip == 50 || selectedChip == 1000) ? 22 : 34;
        g.m_280637_(selX, topPos + 192, selW, 15, 0xFFFFD700);
    }

    /**
     * Draws a 12 x 6 coloured chip centered on (cx, cy) with its amount in tiny black text; the
     * colour steps up at 100, 1000 and 10000.
     */
    private static void renderMiniChipBadge(GuiGraphics g, Font font, int cx, int cy, int amount) {
        // Thousands use integer division, so 2500 prints as "2k" and 999 prints in full.
        String s = amount >= 1000 ? (amount / 1000) + "k" : String.valueOf(amount);
        int col = (amount >= 10000) ? 0xFFFF0055 : (amount >= 1000) ? 0xFF00D2FF : (amount >= 100) ? 0xFFFFD700 : 0xFF39FF14;
        
        g.m_280509_(cx - 6, cy - 3, cx + 6, cy + 3, col);
        g.m_280637_(cx - 6, cy - 3, 12, 6, 0xFF000000);
        
        float chipScale = 0.4f;
        int w = (int)(font.m_92895_(s) * chipScale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2.0f, cy - 1.5f, 0);
        g.m_280168_().m_85841_(chipScale, chipScale, chipScale);
        g.m_280056_(font, s, 0, 0, 0xFF000000, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Linear search of the 37 wheel pockets; a number not on the wheel returns 0, the slot of
     * pocket 0.
     */
    private static int getWinningIndex(int num) {
        for (int i = 0; i < WHEEL_ORDER.length; i++) {
            if (WHEEL_ORDER[i] == num) return i;
        }
        return 0;
    }

    /**
     * Draws text scaled about its own top-left, centered horizontally on cx with its top at cy.
     */
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        int w = (int) (font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        // Width is measured unscaled and then multiplied by scale, so half of it moves the start
        // left by half the drawn width.
        g.m_280168_().m_252880_(cx - w / 2.0f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Returns null if the client field checked here or the menu's position is null, or if the
     * block entity at that position is not a CasinoTerminalBlockEntity.
     */
    private CasinoTerminalBlockEntity getBlockEntity(CasinoTerminalMenu menu) {
        if (Minecraft.m_91087_().f_91073_ == null || menu.getBlockPos() == null) return null;
        return Minecraft.m_91087_().f_91073_.m_7702_(menu.getBlockPos()) instanceof CasinoTerminalBlockEntity be ? be : null;
    }
}
