/*
 * Client side of a Plinko minigame drawn inside the casino terminal screen. init builds the row,
 * risk, bet, drop, auto and exit widgets; updateWidgets shows or hides them, marks the current
 * choices and fires automatic drops. Drop requests go to the server, and the balls it sends back
 * arrive through receiveSpawnedBalls. render then moves those balls through the pegs one step at a
 * time, flashes the bucket each lands in, floats the payout and logs its multiplier. The ball,
 * flash, text and history lists are static, so every instance shares them; init must run before
 * updateWidgets, which reads the widget fields.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoBallData;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoMultipliers;
import com.daldenex.tragamonedas.minigames.plinko.PlinkoRisk;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketPlinkoDrop;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
 * Animation is advanced from inside render, so every timer and progress value here counts render
 * calls, not game ticks.
 */
public class PlinkoClientLogic {
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/plinko_bg.png");

    /**
     * Board size used for drops and for drawing pegs and buckets; the buttons only ever set 8, 12
     * or 16.
     */
    public int selectedRows = 12;
    public PlinkoRisk selectedRisk = PlinkoRisk.MEDIUM;

    public boolean isAutoDropping = false;
    /**
     * Counts updateWidgets calls while auto-drop is on; it is reset to 0 whenever AUTO is pressed.
     */
    private int autoDropTimer = 0;

    // Animation states
    public static class ActiveBall {
        /**
         * Server-chosen outcome for one ball; the path steers the drawn descent and targetSlot
         * fixes the bucket it lands in.
         */
        public final PlinkoBallData data;
        /**
         * Taken from the path length, so a ball keeps its own board size even if the player
         * changes the row selection while it falls.
         */
        public final int ballRows;
        /**
         * Render calls to wait before the ball starts moving, used to space out a multi-ball drop.
         */
        public int delayTicks;
        /**
         * 0 means not yet placed; 1 is the fall onto the top peg row; 2 to ballRows follow the
         * path; ballRows+1 drops into the bucket; the step after that removes the ball.
         */
        public int currentStep = 0;
        /**
         * Count of rightward moves taken so far, used to place the ball between the pegs of the
         * current row.
         */
        public int slotChannel = 0;
        public float startX, startY;
        public float targetX, targetY;
        /**
         * Fraction from 0 to 1 of the move from start to target within the current step.
         */
        public float progress = 0.0f;
        public boolean finished = false;

        public ActiveBall(PlinkoBallData data, int delayTicks) {
            this.data = data;
            this.ballRows = data.path().size();
            this.delayTicks = delayTicks;
        }
    }

    public static class BucketFlash {
        public final int slot;
        public final double multiplier;
        public final int color;
        /**
         * Render calls for which the matching bucket is drawn white.
         */
        public int ticks = 14;

        public BucketFlash(int slot, double multiplier, int color) {
            this.slot = slot;
            this.multiplier = multiplier;
            this.color = color;
        }
    }

    public static class FloatingText {
        public final String text;
        public final float x, y;
        public final int color;
        /**
         * Lifetime in render calls; it also sets the fade and the upward drift.
         */
        public int ticks = 22;

        public FloatingText(String text, float x, float y, int color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    /**
     * Iterated back to front in render so entries can be removed in place without skipping the
     * next one.
     */
    private static final List<ActiveBall> activeBalls = new ArrayList<>();
    private static final List<BucketFlash> bucketFlashes = new ArrayList<>();
    private static final List<FloatingText> floatingTexts = new ArrayList<>();
    /**
     * Holds at most 10 multipliers, oldest first; render draws the newest at the top.
     */
    private static final List<Double> history = new ArrayList<>();

    // Widgets
    public Button rows8Btn, rows12Btn, rows16Btn;
    public Button riskLowBtn, riskMedBtn, riskHighBtn;
    public EditBox betInput;
    public Button halfBetBtn, doubleBetBtn, maxBetBtn;
    public Button drop1Btn, drop5Btn, drop10Btn, autoBtn, exitBtn;

    /**
     * Queues each received ball with a growing delay, so a 5-ball drop starts moving after 0, 4,
     * 8, 12 and 16 render calls.
     */
    public static void receiveSpawnedBalls(BlockPos pos, List<PlinkoBallData> balls, double updatedCredits) {
        int stagger = 0;
        for (PlinkoBallData b : balls) {
            activeBalls.add(new ActiveBall(b, stagger));
            stagger += 4; // spawn interval between balls (visual cascade)
        }
    }

    /**
     * Adds every widget to the screen once; the lambdas capture screen and pos, so later clicks
     * act on this terminal.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        BlockPos pos = screen.m_6262_().getBlockPos();

        // --- Row Selection Controls ---
        rows8Btn = Button.m_253074_(Component.m_237113_("8"), b -> {
            // Any change to board size or risk also stops auto-drop, so automatic drops never
            // switch settings partway through a run.
            selectedRows = 8;
            isAutoDropping = false;
        }).m_252987_(leftPos + 20, topPos + 48, 16, 14).m_253136_();
        screen.addWidgetPublic(rows8Btn);

        rows12Btn = Button.m_253074_(Component.m_237113_("12"), b -> {
            selectedRows = 12;
            isAutoDropping = false;
        }).m_252987_(leftPos + 38, topPos + 48, 17, 14).m_253136_();
        screen.addWidgetPublic(rows12Btn);

        rows16Btn = Button.m_253074_(Component.m_237113_("16"), b -> {
            selectedRows = 16;
            isAutoDropping = false;
        }).m_252987_(leftPos + 57, topPos + 48, 17, 14).m_253136_();
        screen.addWidgetPublic(rows16Btn);

        // --- Risk Selection ---
        riskLowBtn = Button.m_253074_(Component.m_237113_("LOW"), b -> {
            selectedRisk = PlinkoRisk.LOW;
            isAutoDropping = false;
        }).m_252987_(leftPos + 20, topPos + 78, 54, 13).m_253136_();
        screen.addWidgetPublic(riskLowBtn);

        riskMedBtn = Button.m_253074_(Component.m_237113_("MED"), b -> {
            selectedRisk = PlinkoRisk.MEDIUM;
            isAutoDropping = false;
        }).m_252987_(leftPos + 20, topPos + 94, 54, 13).m_253136_();
        screen.addWidgetPublic(riskMedBtn);

        riskHighBtn = Button.m_253074_(Component.m_237113_("HIGH"), b -> {
            selectedRisk = PlinkoRisk.HIGH;
            isAutoDropping = false;
        }).m_252987_(leftPos + 20, topPos + 110, 54, 13).m_253136_();
        screen.addWidgetPublic(riskHighBtn);

        // --- Bet manipulation row (Bottom) ---
        betInput = new EditBox(font, leftPos + 46, topPos + 191, 38, 15, Component.m_237113_("Bet"));
        betInput.m_94144_("5.0");
        betInput.m_94199_(6);
        screen.addWidgetPublic(betInput);

        // Halving is floored at 5.0, the same minimum triggerDrop enforces; text that fails to
        // parse throws, the exception is swallowed, and the box keeps what it had.
        halfBetBtn = Button.m_253074_(Component.m_237113_("1/2"), b -> {
            try {
                double v = Math.max(5.0, Double.parseDouble(betInput.m_94155_()) / 2.0);
                betInput.m_94144_(String.format(java.util.Locale.US, "%.1f", v));
            } catch (Exception ignored) {}
        }).m_252987_(leftPos + 86, topPos + 191, 16, 15).m_253136_();
        screen.addWidgetPublic(halfBetBtn);

        doubleBetBtn = Button.m_253074_(Component.m_237113_("2x"), b -> {
            try {
                // Doubling has no upper bound here; triggerDrop refuses any drop the credits
                // cannot cover.
                double v = Double.parseDouble(betInput.m_94155_()) * 2.0;
                betInput.m_94144_(String.format(java.util.Locale.US, "%.1f", v));
            } catch (Exception ignored) {}
        }).m_252987_(leftPos + 104, topPos + 191, 15, 15).m_253136_();
        screen.addWidgetPublic(doubleBetBtn);

        maxBetBtn = Button.m_253074_(Component.m_237113_("Max"), b -> {
            double credits = screen.m_6262_().getPlayerCredits();
            // Puts the whole shown balance in the box, or 5.0 if the balance is below 5.0.
            betInput.m_94144_(String.format(java.util.Locale.US, "%.1f", Math.max(5.0, credits)));
        }).m_252987_(leftPos + 121, topPos + 191, 23, 15).m_253136_();
        screen.addWidgetPublic(maxBetBtn);

        // --- Drops ---
        drop1Btn = Button.m_253074_(Component.m_237113_("1x"), b -> triggerDrop(screen, pos, 1))
            .m_252987_(leftPos + 148, topPos + 190, 24, 17).m_253136_();
        screen.addWidgetPublic(drop1Btn);

        drop5Btn = Button.m_253074_(Component.m_237113_("5x"), b -> triggerDrop(screen, pos, 5))
            .m_252987_(leftPos + 174, topPos + 190, 24, 17).m_253136_();
        screen.addWidgetPublic(drop5Btn);

        drop10Btn = Button.m_253074_(Component.m_237113_("10x"), b -> triggerDrop(screen, pos, 10))
            .m_252987_(leftPos + 200, topPos + 190, 26, 17).m_253136_();
        screen.addWidgetPublic(drop10Btn);

        // Auto & Exit
        autoBtn = Button.m_253074_(Component.m_237113_("AUTO"), b -> {
            // Toggling resets the timer, so the first automatic drop comes 10 updateWidgets calls
            // after AUTO is turned on.
            isAutoDropping = !isAutoDropping;
            autoDropTimer = 0;
        }).m_252987_(leftPos + 148, topPos + 210, 38, 15).m_253136_();
        screen.addWidgetPublic(autoBtn);

        exitBtn = Button.m_253074_(Component.m_237113_("Exit"), b -> {
            isAutoDropping = false;
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
        }).m_252987_(leftPos + 188, topPos + 210, 38, 15).m_253136_();
        screen.addWidgetPublic(exitBtn);
    }

    /**
     * Reads the bet and sends a drop request if the shown credits cover every ball; if they do
     * not, nothing happens and no sound plays.
     */
    private void triggerDrop(CasinoTerminalScreen screen, BlockPos pos, int count) {
        // Falls back to 5.0 when the box holds text that is not a number.
        double bet = 5.0;
        try {
            bet = Double.parseDouble(betInput.m_94155_());
        } catch (Exception ignored) {}
        bet = Math.max(5.0, bet);

        // Covers the whole batch, for example a bet of 7.5 with the 10x button needs 75.0 credits.
        double totalCost = bet * count;
        double creds = screen.m_6262_().getPlayerCredits();
        if (creds >= totalCost) {
            // Risk is sent as its enum ordinal, so the server side must read it back in the same
            // enum order.
            ModNetwork.sendToServer(new PacketPlinkoDrop(pos, count, bet, selectedRows, selectedRisk.ordinal()));
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.2f));
        }
    }

    /**
     * Called with isPlinko false when another game is shown, which hides the controls and stops
     * auto-drop.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isPlinko) {
        // Every widget's f_93624_ flag follows the Plinko state.
        rows8Btn.f_93624_ = isPlinko;
        rows12Btn.f_93624_ = isPlinko;
        rows16Btn.f_93624_ = isPlinko;
        riskLowBtn.f_93624_ = isPlinko;
        riskMedBtn.f_93624_ = isPlinko;
        riskHighBtn.f_93624_ = isPlinko;
        betInput.f_93624_ = isPlinko;
        halfBetBtn.f_93624_ = isPlinko;
        doubleBetBtn.f_93624_ = isPlinko;
        maxBetBtn.f_93624_ = isPlinko;
        drop1Btn.f_93624_ = isPlinko;
        drop5Btn.f_93624_ = isPlinko;
        drop10Btn.f_93624_ = isPlinko;
        autoBtn.f_93624_ = isPlinko;
        exitBtn.f_93624_ = isPlinko;

        if (!isPlinko) {
            isAutoDropping = false;
            return;
        }

        // The currently selected option is disabled
        rows8Btn.f_93623_ = (selectedRows != 8);
        rows12Btn.f_93623_ = (selectedRows != 12);
        rows16Btn.f_93623_ = (selectedRows != 16);
        riskLowBtn.f_93623_ = (selectedRisk != PlinkoRisk.LOW);
        riskMedBtn.f_93623_ = (selectedRisk != PlinkoRisk.MEDIUM);
        riskHighBtn.f_93623_ = (selectedRisk != PlinkoRisk.HIGH);

        autoBtn.m_93666_(Component.m_237113_(isAutoDropping ? "STOP" : "AUTO"));

        // One single-ball drop every 10 calls while auto is on; each still passes triggerDrop's
        // credit check, so a run with too little credit keeps ticking without sending.
        if (isAutoDropping) {
            autoDropTimer++;
            if (autoDropTimer >= 10) {
                autoDropTimer = 0;
                triggerDrop(screen, screen.m_6262_().getBlockPos(), 1);
            }
        }
    }

    /**
     * Draws the panel and also advances every ball, flash and floating text once per call, so
     * animation speed follows how often this runs.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();

        // Background scaled to 232x232
        g.m_280411_(BG, leftPos + 12, topPos + 12, 232, 232, 0.0f, 0.0f, 1024, 1024, 1024, 1024);

        // Credit Panel
        g.m_280509_(leftPos + 16, topPos + 16, leftPos + 94, topPos + 30, 0xFF080C20);
        // Outline of the credit panel filled just above; both are 78 by 14.
        g.m_280637_(leftPos + 16, topPos + 16, 78, 14, 0xFF00E5FF);
        
        String creditsStr = String.format(java.util.Locale.US, "%.1f", menu.getPlayerCredits());
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String label = currencyName + ": " + creditsStr;
        // Width is scaled by the same 0.7 used to draw the label, so the centring in the 78-wide
        // panel matches what is drawn.
        int textW = (int)(font.m_92895_(label) * 0.7f);
        int tx = leftPos + 16 + (78 - textW) / 2;
        int ty = topPos + 16 + 4;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, ty, 0);
        g.m_280168_().m_85841_(0.7f, 0.7f, 0.7f);
        g.m_280056_(font, label, 0, 0, 0xFF39FF14, false);
        g.m_280168_().m_85849_();

        // Title "PLINKO"
        String title = "PLINKO";
        int titleW = (int)(font.m_92895_(title) * 0.85f);
        g.m_280168_().m_85836_();
        // Centres the scaled title on x = leftPos + 165.
        g.m_280168_().m_252880_(leftPos + 165 - titleW / 2f, topPos + 20, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 0.85f);
        g.m_280056_(font, title, 0, 0, 0xFFFFD700, false);
        g.m_280168_().m_85849_();

        // Labels for controls
        g.m_280056_(font, "ROWS", leftPos + 22, topPos + 38, 0xFF00E5FF, false);
        g.m_280056_(font, "RISK", leftPos + 22, topPos + 68, 0xFF00E5FF, false);

        // History View panel (right side)
        String histTitle = "HISTORY";
        int histW = (int)(font.m_92895_(histTitle) * 0.8f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos + 216.5f - histW / 2f, topPos + 38, 0);
        g.m_280168_().m_85841_(0.8f, 0.8f, 0.8f);
        g.m_280056_(font, histTitle, 0, 0, 0xFF00E5FF, false);
        g.m_280168_().m_85849_();

        // Badges start at y = 50 and step by 13, and the loop stops once hY passes 150, so at most
        // 8 of the 10 stored multipliers show (50, 63, ... 141).
        int hY = topPos + 50;
        int i = history.size() - 1;
        while (i >= 0 && hY <= topPos + 150) {
            double mult = history.get(i);
            // Badge colour bands: 10 and up, 2 to under 10, 1 to under 2, and below 1.
            int badgeColor = mult >= 10 ? 0xFFFF0033 : (mult >= 2 ? 0xFFFF8C00 : (mult >= 1 ? 0xFFFFD700 : 0xFF00D2FF));
            String multText = formatMultiplier(mult) + "x";
            g.m_280509_(leftPos + 199, hY, leftPos + 234, hY + 11, badgeColor);
            g.m_280637_(leftPos + 199, hY, 35, 11, 0xFF000000);
            int mW = (int)(font.m_92895_(multText) * 0.6f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 216.5f - mW / 2f, hY + 2, 0);
            g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
            g.m_280056_(font, multText, 0, 0, 0xFF000000, false);
            g.m_280168_().m_85849_();
            hY += 13;
            i--;
        }

        // --- Plinko Board Pegs & Buckets ---
        float boardCenterX = leftPos + 135f;
        float pinStartY = topPos + 40f;
        float pinEndY = topPos + 148f;
        // Vertical gap between peg rows; the board is 108 pixels tall, so 12 rows gives 9 pixels
        // per row.
        float pinSpacingY = (pinEndY - pinStartY) / (float) selectedRows;

        int totalBuckets = selectedRows + 1;
        float bucketTotalW = 108f;
        // With 12 rows there are 13 buckets, each 108 / 13, about 8.3 pixels wide, and the pegs
        // use the same horizontal spacing.
        float bucketW = bucketTotalW / totalBuckets;
        float bucketRowStartX = boardCenterX - (bucketTotalW / 2f);
        float bucketY = pinEndY + 8f;
        float bucketH = 16f;

        // 1. Draw Pins
        for (int r = 0; r <= selectedRows; r++) {
            // Row r holds r + 2 pegs, so the last row, r = selectedRows, has selectedRows + 2 pegs
            // whose outer edges meet the outer bucket edges at boardCenterX ± 54.
            int pinsInRow = r + 2;
            float rowY = pinStartY + r * pinSpacingY;
            float rowStartX = boardCenterX - ((pinsInRow - 1) * bucketW) / 2f;
            for (int p = 0; p < pinsInRow; p++) {
                float px = rowStartX + p * bucketW;
                g.m_280509_((int)px - 1, (int)rowY - 1, (int)px + 1, (int)rowY + 1, 0xFFE0F7FA);
            }
        }

        // 2. Draw Buckets
        double[] multipliersArr = PlinkoMultipliers.getTable(selectedRows, selectedRisk);
        // Multiplier text and colour for bucket k both come from the table for the currently
        // selected rows and risk.
        for (int k = 0; k < totalBuckets; k++) {
            float bx = bucketRowStartX + k * bucketW;
            float bw = bucketW - 0.6f;
            int bColor = PlinkoMultipliers.getBucketColor(k, totalBuckets);

            // Check if there is a flash matching this slot
            boolean isFlashing = false;
            // Any live flash whose slot number matches lights bucket k.
            for (BucketFlash bf : bucketFlashes) {
                if (bf.slot == k) {
                    isFlashing = true;
                    break;
                }
            }

            int fillCol = isFlashing ? 0xFFFFFFFF : bColor;
            g.m_280509_((int)bx, (int)bucketY, (int)(bx + bw), (int)(bucketY + bucketH), fillCol);
            g.m_280637_((int)bx, (int)bucketY, (int)bw, (int)bucketH, 0xFF080C20);

            String mStr = formatMultiplier(multipliersArr[k]);
            // Text shrinks as buckets narrow: 16 rows use 0.46, 12 use 0.55, and 8 use 0.7.
            float scale = selectedRows == 16 ? 0.46f : (selectedRows == 12 ? 0.55f : 0.7f);
            int strW = (int)(font.m_92895_(mStr) * scale);
            float txPos = bx + (bw - strW) / 2f;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(txPos, bucketY + 4f, 0);
            g.m_280168_().m_85841_(scale, scale, 1.0f);
            g.m_280056_(font, mStr, 0, 0, 0xFF000000, false);
            g.m_280168_().m_85849_();
        }

        // --- Handle Active Ball Animation ---
        for (int i1 = activeBalls.size() - 1; i1 >= 0; i1--) {
            ActiveBall ball = activeBalls.get(i1);

            // A waiting ball is neither moved nor drawn until its delay runs out.
            if (ball.delayTicks > 0) {
                ball.delayTicks--;
                continue;
            }

            int bRows = ball.ballRows;
            // Geometry is rebuilt from the ball's own row count, not the selected rows, so its
            // path stays on the board it was dropped for.
            float bPinSpacingY = (pinEndY - pinStartY) / (float) bRows;
            int bTotalBuckets = bRows + 1;
            float bBucketW = bucketTotalW / bTotalBuckets;
            float bBucketRowStartX = boardCenterX - (bucketTotalW / 2f);
            float bBucketY = pinEndY + 8f;

            // First active frame: the ball appears 8 pixels above the top pegs and falls straight
            // down to boardCenterX.
            if (ball.currentStep == 0) {
                // Start spawn positions
                ball.startX = boardCenterX;
                ball.startY = pinStartY - 8f; // from above top pegs
                ball.targetX = boardCenterX;
                ball.targetY = pinStartY;
                ball.slotChannel = 0;
                ball.currentStep = 1;
                ball.progress = 0.0f;
            }

            // 0.14 per call means each step takes 8 render calls, since 7 × 0.14 = 0.98 is still
            // below 1.
            ball.progress += 0.14f;
            if (ball.progress >= 1.0f) {
                ball.progress = 0.0f;
                ball.currentStep++;

                // Steps 2..bRows follow the path from index 0 onward. A true entry moves the ball
                // one channel right.
                if (ball.currentStep <= bRows) {
                    // Step 2 reads path index 0, step 3 reads index 1, and so on.
                    int r = ball.currentStep - 2;
                    if (r < ball.data.path().size()) {
                        boolean goRight = ball.data.path().get(r);
                        if (goRight) {
                            ball.slotChannel++;
                        }
                    }

                    // Set up next step targets
                    ball.startX = ball.targetX;
                    ball.startY = ball.targetY;

                    // Aims between pegs of the row with currentStep + 1 pegs; for 8 rows (bucket
                    // width 12) at step 2, channel 0 targets center − 6 and channel 1 targets
                    // center + 6.
                    int pinsInRow = ball.currentStep + 1;
                    float rowStartX = boardCenterX - ((pinsInRow - 1) * bBucketW) / 2f;
                    ball.targetX = rowStartX + (ball.slotChannel + 0.5f) * bBucketW;
                    ball.targetY = pinStartY + (ball.currentStep - 1) * bPinSpacingY;
                } else if (ball.currentStep == bRows + 1) {
                    // Landing phase descend to bucket bottom
                    ball.startX = ball.targetX;
                    ball.startY = ball.targetY;
                    // The landing x comes from the server's targetSlot rather than slotChannel, so
                    // the bucket the ball ends in always matches the payout.
                    ball.targetX = bBucketRowStartX + (ball.data.targetSlot() + 0.5f) * bBucketW;
                    ball.targetY = bBucketY + 6f;
                } else {
                    // Ball landed & animation finished
                    ball.finished = true;
                    // Removing index i1 is safe because the loop walks backwards; the continue
                    // skips drawing the removed ball.
                    activeBalls.remove(i1);

                    // Trigger Bucket flash
                    int slot = ball.data.targetSlot();
                    double mult = ball.data.multiplier();
                    bucketFlashes.add(new BucketFlash(slot, mult, PlinkoMultipliers.getBucketColor(slot, bTotalBuckets)));

                    // Float text win feedback
                    floatingTexts.add(new FloatingText("+$" + String.format(java.util.Locale.US, "%.1f", ball.data.payout()), ball.targetX, bBucketY - 4f, 0xFF39FF14));

                    // Log to History panel
                    history.add(mult);
                    // Trimming from the front keeps the 10 newest multipliers.
                    if (history.size() > 10) {
                        history.remove(0);
                    }

                    // Wins of 2x or more play the same sound at a higher pitch, 1.4 instead of
                    // 1.0.
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                        SoundEvents.f_11871_, mult >= 2.0 ? 1.4f : 1.0f));
                    continue;
                }
            }

            // Render interpolated position & artificial jump arc
            float sbx = ball.startX + (ball.targetX - ball.startX) * ball.progress;
            // Subtracting a sine of progress lifts the ball up to 2.8 pixels at mid-step and back
            // to 0 at each end, giving a small hop between pegs.
            float arc = (float) Math.sin(ball.progress * Math.PI) * 2.8f;
            float sby = ball.startY + (ball.targetY - ball.startY) * ball.progress - arc;

            // Ball with a white core
            g.m_280509_((int)sbx - 2, (int)sby - 2, (int)sbx + 2, (int)sby + 2, 0xFFFF0066);
            g.m_280509_((int)sbx - 1, (int)sby - 1, (int)sbx + 1, (int)sby + 1, 0xFFFFFFFF);
        }

        // Process Bucket Flashes
        for (int i1 = bucketFlashes.size() - 1; i1 >= 0; i1--) {
            BucketFlash bf = bucketFlashes.get(i1);
            // Flashes count down only while render runs, so a flash lasts 14 render calls.
            bf.ticks--;
            if (bf.ticks <= 0) {
                bucketFlashes.remove(i1);
            }
        }

        // Process Floating Texts
        for (int i1 = floatingTexts.size() - 1; i1 >= 0; i1--) {
            FloatingText ft = floatingTexts.get(i1);
            ft.ticks--;
            // Rises 0.4 pixels per call lived, reaching 8.8 pixels above its start when ticks hits
            // 0.
            float ftY = ft.y - (22 - ft.ticks) * 0.4f;
            // Alpha falls from 252 at ticks 21 to 0 at ticks 0, which is 12 per call.
            int alpha = Math.min(255, ft.ticks * 12);
            // Replaces the colour's alpha byte with the fading value and keeps its RGB.
            int col = (ft.color & 0x00FFFFFF) | (alpha << 24);
            int strW = (int)(font.m_92895_(ft.text) * 0.65f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(ft.x - strW / 2f, ftY, 0);
            g.m_280168_().m_85841_(0.65f, 0.65f, 0.65f);
            g.m_280056_(font, ft.text, 0, 0, col, true);
            g.m_280168_().m_85849_();

            // The text is still drawn on its last call, at alpha 0, before removal.
            if (ft.ticks <= 0) {
                floatingTexts.remove(i1);
            }
        }

        // Bet controls labels
        g.m_280056_(font, "BET:", leftPos + 22, topPos + 195, 0xFFFFD700, false);
    }

    /**
     * Short labels for narrow buckets: 1000 or more gives "1k", 26.3 gives "26", 2.0 gives "2",
     * 1.5 gives "1.5", and 0.5 gives ".5".
     */
    public static String formatMultiplier(double mult) {
        // Every value of 1000 or more shows the same "1k".
        if (mult >= 1000) return "1k";
        if (mult >= 100) return String.valueOf((int) mult);
        if (mult >= 10) return String.valueOf((int) mult);
        // Checked after the ≥ 10 cases, so this only drops the ".0" from whole values below 10.
        if (mult == (long) mult) return String.valueOf((long) mult);
        if (mult < 1) {
            String s = String.format(java.util.Locale.US, "%.1f", mult);
            // Drops the leading zero to save width, so 0.2 becomes ".2".
            return s.startsWith("0") ? s.substring(1) : s;
        }
        return String.format(java.util.Locale.US, "%.1f", mult);
    }
}
