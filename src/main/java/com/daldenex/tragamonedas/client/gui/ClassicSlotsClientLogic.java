/*
 * Client side of a five-reel slot machine drawn inside a terminal screen. It builds the bet,
 * toggle, paytable and spin buttons, animates the reels frame by frame, and draws the credits, win
 * counter, paylines and particles. A spin starts in triggerSpin, which resets per-spin state, sets
 * every reel spinning and sends a start packet with the bet. handleServerResult then copies the
 * server's 25-cell grid, win lines and flags and gives each reel a staggered stop time. render
 * moves the reels, switches each one to a short bounce and then to rest, and once all have settled
 * it ends the spin, sends one claim packet if there was a win and arms the auto-spin countdown;
 * updateWidgets keeps the buttons in step with these fields.
 */
package com.daldenex.tragamonedas.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.game.slots.ClassicSlotsServer;
import com.daldenex.tragamonedas.game.slots.SlotSymbol;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketClaimSlotsWin;
import com.daldenex.tragamonedas.network.PacketStartSlots5x3;
import com.daldenex.tragamonedas.network.PacketSyncSlots5x3State;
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
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClassicSlotsClientLogic {

    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/slots5x5_background.png");
    private static final ResourceLocation WIDGETS = new ResourceLocation("minecraft", "textures/gui/widgets.png");

    /**
     * Chip buttons change this with no upper cap: MIN resets it to 10, +10 and +50 add, 2X
     * doubles, and MAX sets it from credits. A paid spin is refused while credits are below it.
     */
    public double selectedBet = 10.0;
    /**
     * triggerSpin turns this off when a paid spin cannot be afforded, so the auto-spin countdown
     * in render does not keep retrying.
     */
    public boolean isAutoSpin = false;
    public boolean isTurboSpin = false;
    /**
     * While true, updateWidgets hides every button, triggerSpin and auto-spin do nothing, and the
     * next mouse click anywhere closes the modal.
     */
    public boolean showPaytableModal = false;

    public Button exitButton;
    public AbstractButton chipMinBtn;
    public AbstractButton chip10Btn;
    public AbstractButton chip50Btn;
    public AbstractButton chip2xBtn;
    public AbstractButton chipMaxBtn;
    public Button autoSpinBtn;
    public Button turboSpinBtn;
    public Button paytableBtn;
    public Button spinButton;

    /**
     * Small button that draws its label with drawScaledCentered at 0.65 scale so labels like "MAX"
     * fit an 18-pixel width, and that runs a Button.OnPress callback when pressed.
     */
    private static class SlotChipButton extends AbstractButton {
        private final Button.OnPress onPress;
        private final String label;

        public SlotChipButton(int x, int y, int width, int height, String label, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237113_(label));
            this.label = label;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            // The callback receives a newly built Button with the same label, not this chip, so
            // callbacks must not use their argument to change the chip itself.
            onPress.m_93750_(Button.m_253074_(Component.m_237113_(label), onPress).m_253136_());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Selects one of three 20-pixel-high strips of the widgets texture: 0 when f_93623_
            // (the flag updateWidgets clears during a spin) is false, otherwise 2 or 1 depending
            // on m_198029_(). For example, i = 1 reads from v = 46 + 20 = 66.
            int i = !f_93623_ ? 0 : m_198029_() ? 2 : 1;
            g.m_280195_(WIDGETS, m_252754_(), m_252907_(), m_5711_(), m_93694_(), 4, 4, 4, 4, 200, 20, 0, 46 + i * 20);
            Font font = Minecraft.m_91087_().f_91062_;
            // Text colour follows the same three cases as the texture strip above.
            int textColor = !f_93623_ ? 0xFFA0A0A0 : m_198029_() ? 0xFFFFFFA0 : 0xFFFFFFFF;
            // The label is placed (height - 6) / 2 pixels down, so a 21-pixel chip draws it 7
            // pixels below its top edge.
            drawScaledCentered(g, font, label, m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 6) / 2, textColor, 0.65f);
        }

        @Override
        protected void m_168797_(NarrationElementOutput narrationElementOutput) {
            m_168802_(narrationElementOutput);
        }
    }

    /**
     * Per-column animation state. A reel goes from isSpinning to isBouncing to resting, and it
     * shows targetColumn (symbol ids, top row first) only while bouncing or resting. delta is the
     * scroll distance built up by adding speed once per render call. A stopRequestedMs of 0 means
     * the server result has not yet scheduled a stop.
     */
    private static class ReelState {
        float delta = 0;
        float speed = 0;
        boolean isSpinning = false;
        boolean isBouncing = false;
        long stopRequestedMs = 0;
        long bounceStartMs = 0;
        int[] targetColumn = {0, 0, 0, 0, 0};
        int[] blurSymbols = new int[12];
    }

    private final ReelState[] reels = new ReelState[5];
    private long spinStartMs = 0;
    /**
     * True from a successful triggerSpin until render sees every reel at rest. It makes
     * handleServerResult accept packets, makes the spin button act as STOP, and locks the chip
     * buttons.
     */
    private boolean isSpinActive = false;
    private boolean isTeaseActive = false;
    private int teaseReelIndex = -1;
    private long lastSpinRequestMs = 0;
    /**
     * Counted in render calls, not milliseconds, so the delay between auto-spins depends on frame
     * rate.
     */
    private int autoSpinCooldown = 0;
    /**
     * Starts true so nothing is claimed before the first spin. triggerSpin clears it and render
     * sets it again when the reels settle, so each spin sends at most one claim packet.
     */
    private boolean winClaimed = true;

    /**
     * Row-major 5x5 grid, index row * 5 + col; for example, row 2, column 3 is index 13.
     */
    private int[] currentGrid = new int[25];
    private List<ClassicSlotsServer.WinLineInfo> activeWinLines = new ArrayList<>();
    private double lastWinAmount = 0.0;
    /**
     * Counts up toward lastWinAmount in render only after the spin has ended, so the win figure
     * rolls up instead of jumping.
     */
    private double displayedWin = 0.0;
    private boolean isBigWinActive = false;
    private long bigWinStartMs = 0;
    /**
     * Replaced by the server's value on each result; this class never decrements it.
     */
    private int freeSpinsRemaining = 0;
    private double globalMultiplier = 1.0;

    /**
     * Falling particle drawn either as an item icon or, when itemStack is null, as a 4x4 square
     * that fades with its remaining life.
     */
    private static class SlotParticle {
        float x, y, vx, vy;
        int life, maxLife, color;
        float size;
        net.minecraft.world.item.ItemStack itemStack;

        SlotParticle(float x, float y, float vx, float vy, int life, int color, float size, net.minecraft.world.item.ItemStack itemStack) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.life = life;
            this.maxLife = life;
            this.color = color;
            this.size = size;
            this.itemStack = itemStack;
        }

        /**
         * Position moves by the current velocity, then 0.15 is added to vy as gravity. Returning
         * false once life reaches 0 is what lets render remove the particle, so a life of 60 lasts
         * 60 render calls.
         */
        boolean tick() {
            life--;
            x += vx;
            y += vy;
            vy += 0.15f;
            return life > 0;
        }

        void render(GuiGraphics g) {
            if (itemStack != null) {
                g.m_280168_().m_85836_();
                // The icon is offset by -8, -8 after the translate and scale so it is centred on
                // (x, y) and scales about its centre.
                g.m_280168_().m_252880_(x, y, 0);
                g.m_280168_().m_85841_(size, size, size);
                g.m_280480_(itemStack, -8, -8);
                g.m_280168_().m_85849_();
            } else {
                // The colour's own alpha is scaled by the fraction of life left; an alpha of 0xFF
                // with 30 of 60 ticks left becomes 127.
                float alpha = life / (float) maxLife;
                int a = (int)(((color >> 24) & 0xFF) * alpha);
                int col = (a << 24) | (color & 0xFFFFFF);
                g.m_280509_((int)x - 2, (int)y - 2, (int)x + 2, (int)y + 2, col);
            }
        }
    }

    private final List<SlotParticle> particles = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Seeds every reel and currentGrid with (column + row) % 8, keeping targetColumn[row] and
     * currentGrid[row * 5 + column] equal. Column 2, row 3 starts as id 5.
     */
    public ClassicSlotsClientLogic() {
        for (int i = 0; i < 5; i++) {
            reels[i] = new ReelState();
            for (int r = 0; r < 5; r++) {
                reels[i].targetColumn[r] = (i + r) % 8;
                currentGrid[r * 5 + i] = (i + r) % 8;
            }
            for (int b = 0; b < 12; b++) {
                reels[i].blurSymbols[b] = random.nextInt(9) % 9;
            }
        }
    }

    /**
     * Creates all buttons at fixed offsets from leftPos and topPos and registers them with the
     * screen. This must run before updateWidgets or render, which dereference these fields. The
     * toggle labels are read from the current flags, so their state carries over if this runs
     * again.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> {
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
        }).m_252987_(leftPos + 13, topPos + 14, 32, 17).m_253136_();
        screen.addWidgetPublic(exitButton);

        chipMinBtn = new SlotChipButton(leftPos + 59, topPos + 189, 18, 21, "MIN", btn -> {
            selectedBet = 10.0;
            playClick();
        });
        screen.addWidgetPublic(chipMinBtn);

        chip10Btn = new SlotChipButton(leftPos + 78, topPos + 189, 18, 21, "+10", btn -> {
            selectedBet += 10.0;
            playClick();
        });
        screen.addWidgetPublic(chip10Btn);

        chip50Btn = new SlotChipButton(leftPos + 97, topPos + 189, 18, 21, "+50", btn -> {
            selectedBet += 50.0;
            playClick();
        });
        screen.addWidgetPublic(chip50Btn);

        chip2xBtn = new SlotChipButton(leftPos + 116, topPos + 189, 18, 21, "2X", btn -> {
            selectedBet *= 2.0;
            playClick();
        });
        screen.addWidgetPublic(chip2xBtn);

        chipMaxBtn = new SlotChipButton(leftPos + 135, topPos + 189, 18, 21, "MAX", btn -> {
            // Floors credits but never goes below 10. Credits of 57.8 give a bet of 57, while
            // credits of 4 give 10, which triggerSpin then refuses unless free spins remain.
            double credits = screen.m_6262_().getPlayerCredits();
            selectedBet = Math.max(10.0, Math.floor(credits));
            playClick();
        });
        screen.addWidgetPublic(chipMaxBtn);

        autoSpinBtn = Button.m_253074_(Component.m_237113_(isAutoSpin ? "AUTO: ON" : "AUTO: OFF"), btn -> {
            isAutoSpin = !isAutoSpin;
            btn.m_93666_(Component.m_237113_(isAutoSpin ? "AUTO: ON" : "AUTO: OFF"));
            playClick();
        }).m_252987_(leftPos + 19, topPos + 214, 66, 21).m_253136_();
        screen.addWidgetPublic(autoSpinBtn);

        turboSpinBtn = Button.m_253074_(Component.m_237113_(isTurboSpin ? "TURBO: ON" : "TURBO: OFF"), btn -> {
            isTurboSpin = !isTurboSpin;
            btn.m_93666_(Component.m_237113_(isTurboSpin ? "TURBO: ON" : "TURBO: OFF"));
            playClick();
        }).m_252987_(leftPos + 87, topPos + 214, 66, 21).m_253136_();
        screen.addWidgetPublic(turboSpinBtn);

        paytableBtn = Button.m_253074_(Component.m_237113_("?"), btn -> {
            showPaytableModal = !showPaytableModal;
            playClick();
        }).m_252987_(leftPos + 160, topPos + 189, 21, 46).m_253136_();
        screen.addWidgetPublic(paytableBtn);

        // The same button starts a spin or, during one, makes the reels stop early.
        spinButton = Button.m_253074_(Component.m_237113_("SPIN"), btn -> {
            if (isSpinActive) {
                forceStopReels();
            } else {
                triggerSpin(screen);
            }
        }).m_252987_(leftPos + 187, topPos + 189, 51, 46).m_253136_();
        screen.addWidgetPublic(spinButton);
    }

    /**
     * Call this each frame. Buttons are shown only on the slots state with the paytable closed.
     * Chips are disabled during a spin, while the modal is open and while free spins remain, so
     * the bet cannot change until free spins are used.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isSlots) {
        boolean widgetsVisible = isSlots && !showPaytableModal;
        exitButton.f_93624_ = widgetsVisible;
        chipMinBtn.f_93624_ = widgetsVisible;
        chip10Btn.f_93624_ = widgetsVisible;
        chip50Btn.f_93624_ = widgetsVisible;
        chip2xBtn.f_93624_ = widgetsVisible;
        chipMaxBtn.f_93624_ = widgetsVisible;
        autoSpinBtn.f_93624_ = widgetsVisible;
        turboSpinBtn.f_93624_ = widgetsVisible;
        paytableBtn.f_93624_ = widgetsVisible;
        spinButton.f_93624_ = widgetsVisible;

        // Visibility is set before this return so the buttons are also hidden when leaving the
        // slots state; credits are read only when slots are shown.
        if (!isSlots) return;

        double credits = screen.m_6262_().getPlayerCredits();
        // With 25 credits and a bet of 30 this is false, unless free spins remain.
        boolean canBet = (credits >= selectedBet && selectedBet > 0.0) || freeSpinsRemaining > 0;
        boolean isFree = freeSpinsRemaining > 0;

        chipMinBtn.f_93623_ = !isSpinActive && !showPaytableModal && !isFree;
        chip10Btn.f_93623_ = !isSpinActive && !showPaytableModal && !isFree;
        chip50Btn.f_93623_ = !isSpinActive && !showPaytableModal && !isFree;
        chip2xBtn.f_93623_ = !isSpinActive && !showPaytableModal && !isFree;
        chipMaxBtn.f_93623_ = !isSpinActive && !showPaytableModal && !isFree;

        // Shows "STOP" during a spin, otherwise for example "FREE (3)" with three free spins left,
        // or "SPIN".
        String spinText = isSpinActive ? "STOP" : (isFree ? "FREE (" + freeSpinsRemaining + ")" : "SPIN");
        spinButton.m_93666_(Component.m_237113_(spinText));
        // Stays enabled during a spin so STOP can be pressed even when credits no longer cover the
        // bet.
        spinButton.f_93623_ = (isSpinActive || canBet || isFree) && !showPaytableModal;
    }

    /**
     * Does nothing while a spin is running or the paytable is open. A paid spin with too few
     * credits, or with a bet of 0 or less, plays a sound and turns auto-spin off instead.
     */
    public void triggerSpin(CasinoTerminalScreen screen) {
        if (isSpinActive || showPaytableModal) return;
        double credits = screen.m_6262_().getPlayerCredits();
        boolean isFree = freeSpinsRemaining > 0;
        if (!isFree && (credits < selectedBet || selectedBet <= 0.0)) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0f));
            isAutoSpin = false;
            return;
        }
        // Clears the menu's previous slots state before the new result arrives.
        screen.m_6262_().setClientSlots5x3State(null);
        isSpinActive = true;
        winClaimed = false;
        spinStartMs = System.currentTimeMillis();
        lastSpinRequestMs = spinStartMs;
        activeWinLines.clear();
        lastWinAmount = 0.0;
        displayedWin = 0.0;
        isBigWinActive = false;
        isTeaseActive = false;
        teaseReelIndex = -1;
        // stopRequestedMs is reset to 0 so every reel spins until handleServerResult schedules its
        // stop. Speed is in pixels per render call; 24 is just under one 27-pixel symbol row.
        for (int i = 0; i < 5; i++) {
            reels[i].isSpinning = true;
            reels[i].isBouncing = false;
            reels[i].stopRequestedMs = 0;
            reels[i].speed = isTurboSpin ? 36.0f : 24.0f;
        }
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12211_, 1.2f));
        BlockPos pos = screen.m_6262_().getBlockPos();
        // The packet carries the bet, the turbo flag and whether this is a free spin.
        ModNetwork.sendToServer(new PacketStartSlots5x3(pos, selectedBet, isTurboSpin, isFree));
    }

    /**
     * Stops only reels still spinning whose stop the server result has already scheduled, and goes
     * straight to the bounce. Each reel lands on whatever
     * targetColumn holds at that moment.
     */
    private void forceStopReels() {
        for (int i = 0; i < 5; i++) {
            if (reels[i].isSpinning && reels[i].stopRequestedMs > 0) {
                // A reel stopped here skips the stop sound that render plays when a reel stops on
                // schedule.
                reels[i].isSpinning = false;
                reels[i].isBouncing = true;
                reels[i].bounceStartMs = System.currentTimeMillis();
            }
        }
    }

    /**
     * Packets arriving when no spin is active are ignored, so a late result cannot change a
     * finished spin. The grid is transposed into each reel's targetColumn, and stop times are
     * counted from spinStartMs, so a reel whose time has already passed stops on the next frame.
     */
    public void handleServerResult(PacketSyncSlots5x3State pkt) {
        if (!isSpinActive) return;
        // pkt.grid25() must hold at least 25 entries, or arraycopy throws.
        System.arraycopy(pkt.grid25(), 0, currentGrid, 0, 25);
        activeWinLines = new ArrayList<>(pkt.winLines());
        lastWinAmount = pkt.winAmount();
        freeSpinsRemaining = pkt.freeSpinsWon();
        globalMultiplier = pkt.globalMultiplier();
        isBigWinActive = pkt.isBigWin();
        isTeaseActive = pkt.isTease();
        if (isBigWinActive) {
            bigWinStartMs = System.currentTimeMillis();
        }
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 5; row++) {
                reels[col].targetColumn[row] = currentGrid[row * 5 + col];
            }
            long baseDelay = isTurboSpin ? 120 : 800;
            long stagger = isTurboSpin ? 80 : 200;
            // Normal speed stops column 0 at 800 ms and column 4 at 800 + 4 * 200 = 1600 ms. Turbo
            // stops column 4 at 120 + 4 * 80 = 440 ms.
            long stopTime = spinStartMs + baseDelay + col * stagger;
            // A tease delays columns 3 and 4 by 1200 and 2400 ms (normal: 2600 and 4000 ms).
            // teaseReelIndex ends at 4, so only the last reel gets the frame render draws while it
            // spins.
            if (isTeaseActive && col >= 3) {
                stopTime += (col - 2) * 1200;
                teaseReelIndex = col;
            }
            reels[col].stopRequestedMs = stopTime;
        }
    }

    /**
     * Called every frame. Besides drawing, it moves reels, ends spins, sends the claim and runs
     * auto-spin, so animation speed and the countdown depend on how often it runs.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        int shakeX = 0, shakeY = 0;
        // For 3000 ms after a big win, every element is offset by up to 3 pixels horizontally and
        // 2 vertically, because the int cast truncates 2.5.
        if (isBigWinActive && System.currentTimeMillis() - bigWinStartMs < 3000) {
            long t = System.currentTimeMillis();
            shakeX = (int) (Math.sin(t * 0.04) * 3.0);
            shakeY = (int) (Math.cos(t * 0.035) * 2.5);
        }
        g.m_280411_(BG, leftPos + shakeX, topPos + shakeY, 256, 256, 0f, 0f, 512, 512, 512, 512);
        
        String currency = MineBetConfig.CURRENCY_NAME.get();
        String creditsStr = currency + ": " + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        drawScaledCentered(g, font, creditsStr, leftPos + 93 + shakeX, topPos + 21 + shakeY, 0xFF39FF14, 0.7f);
        
        if (!isSpinActive && lastWinAmount > displayedWin) {
            // Each call adds 15% of the remaining gap, but at least 0.5, capped at the target, and
            // snaps to it within 0.1. A win of 100 shows 15, then 27.75, and so on.
            displayedWin = Math.min(lastWinAmount, displayedWin + Math.max(0.5, (lastWinAmount - displayedWin) * 0.15));
            if (Math.abs(lastWinAmount - displayedWin) < 0.1) displayedWin = lastWinAmount;
        }
        String winStr = "WIN: " + String.format(Locale.US, "%.1f", displayedWin);
        if (freeSpinsRemaining > 0) {
            winStr += " (FS: " + freeSpinsRemaining + ")";
        }
        int winCol = displayedWin > 0.0 ? 0xFFFFD700 : 0xFF888888;
        drawScaledCentered(g, font, winStr, leftPos + 192 + shakeX, topPos + 21 + shakeY, winCol, 0.7f);

        int betBoxX = leftPos + 19 + shakeX, betBoxY = topPos + 189 + shakeY, betBoxW = 38, betBoxH = 21;
        g.m_280509_(betBoxX, betBoxY, betBoxX + betBoxW, betBoxY + betBoxH, 0xFF080610);
        g.m_280637_(betBoxX, betBoxY, betBoxW, betBoxH, 0xFFFFD700);
        drawScaledCentered(g, font, "BET", betBoxX + betBoxW / 2, betBoxY + 3, 0xFFFFD700, 0.52f);
        // The bet is shown rounded to a whole number, with no decimals.
        String betValStr = "$" + String.format(Locale.US, "%.0f", selectedBet);
        drawScaledCentered(g, font, betValStr, betBoxX + betBoxW / 2, betBoxY + 11, 0xFF39FF14, 0.68f);

        int gridStartX = leftPos + 16 + shakeX;
        int gridStartY = topPos + 40 + shakeY;
        // Columns are 44 pixels wide but placed 46 apart, leaving a 2-pixel gap.
        int colW = 44, rowH = 27;
        long now = System.currentTimeMillis();
        
        boolean allReelsStopped = true;
        for (int c = 0; c < 5; c++) {
            ReelState r = reels[c];
            int cx = gridStartX + c * 46;
            g.m_280588_(cx - 2, gridStartY - 2, cx + colW + 2, gridStartY + rowH * 5 + 2);
            if (r.isSpinning) {
                allReelsStopped = false;
                r.delta += r.speed;
                // The stop sound rises in pitch by 0.1 per column, from 0.4 to 0.8.
                if (r.stopRequestedMs > 0 && now >= r.stopRequestedMs) {
                    r.isSpinning = false;
                    r.isBouncing = true;
                    r.bounceStartMs = now;
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11669_, 0.4f + (c * 0.1f)));
                }
                for (int s = -2; s < 7; s++) {
                    // Draws a strip cycling ids 0 to 10, unrelated to the result; the real symbols
                    // appear only when the reel switches to targetColumn. Rows -2 to 6 cover the
                    // view while scrolling. With delta 100, s = 0 gives floor(3.70) = id 3, drawn
                    // 100 % 27 = 19 pixels above the grid top.
                    int symIdx = (int) Math.floor(r.delta / rowH + s) % 11;
                    if (symIdx < 0) symIdx += 11;
                    SlotSymbol sym = SlotSymbol.fromId(symIdx);
                    float sy = gridStartY + s * rowH - (r.delta % rowH);
                    g.m_280480_(new net.minecraft.world.item.ItemStack(sym.getItem()), cx + 14, (int) sy + 5);
                }
                if (isTeaseActive && c == teaseReelIndex) {
                    g.m_280637_(cx, gridStartY, colW, rowH * 5, 0xFFFFD700);
                }
            } else if (r.isBouncing) {
                allReelsStopped = false;
                long elapsed = now - r.bounceStartMs;
                // The bounce lasts 180 ms and peaks 5 pixels down at 90 ms. The reel rests from
                // the frame after progress reaches 1.
                float bounceProg = Math.min(1.0f, elapsed / 180.0f);
                float bounceOffset = (float) (Math.sin(bounceProg * Math.PI) * 5.0);
                if (bounceProg >= 1.0f) r.isBouncing = false;
                for (int row = 0; row < 5; row++) {
                    SlotSymbol sym = SlotSymbol.fromId(r.targetColumn[row]);
                    int sy = gridStartY + row * rowH + (int) bounceOffset;
                    g.m_280480_(new net.minecraft.world.item.ItemStack(sym.getItem()), cx + 14, sy + 5);
                }
            } else {
                for (int row = 0; row < 5; row++) {
                    int symId = r.targetColumn[row];
                    SlotSymbol sym = SlotSymbol.fromId(symId);
                    int sy = gridStartY + row * rowH;
                    boolean isWinningTile = isTileInWinLines(c, row);
                    float scale = 1.0f;
                    // Winning tiles pulse between 1.0 and 1.12 scale with a period of about 471 ms
                    // (pi * 150). This happens only after the spin has ended.
                    if (!isSpinActive && !activeWinLines.isEmpty() && isWinningTile) {
                        scale = 1.0f + 0.12f * (float) Math.abs(Math.sin(now / 150.0));
                    }
                    g.m_280168_().m_85836_();
                    // Moving to the tile centre (22, 13) before scaling, then drawing at -8, -8,
                    // makes the pulse grow about the icon's centre.
                    g.m_280168_().m_252880_(cx + 22, sy + 13, 0);
                    g.m_280168_().m_85841_(scale, scale, scale);
                    g.m_280480_(new net.minecraft.world.item.ItemStack(sym.getItem()), -8, -8);
                    g.m_280168_().m_85849_();
                    if (!isSpinActive && !activeWinLines.isEmpty() && isWinningTile) {
                        g.m_280637_(cx + 4, sy + 1, colW - 8, rowH - 2, 0xFFFFD700);
                    }
                }
            }
            g.m_280618_();
        }

        // Each win line's coordinates are [column, row] pairs. Consecutive pairs are joined
        // between tile centres, using the same 46-pixel pitch and centre offsets as the tiles.
        if (allReelsStopped && !activeWinLines.isEmpty() && !isSpinActive) {
            for (ClassicSlotsServer.WinLineInfo w : activeWinLines) {
                int[][] coords = w.coords();
                for (int m = 0; m < coords.length - 1; m++) {
                    int x1 = gridStartX + (coords[m][0] * 46) + 22;
                    int y1 = gridStartY + (coords[m][1] * rowH) + 13;
                    int x2 = gridStartX + (coords[m + 1][0] * 46) + 22;
                    int y2 = gridStartY + (coords[m + 1][1] * rowH) + 13;
                    drawNeonLine(g, x1, y1, x2, y2, 0xFFFFD700);
                }
            }
        }

        // Ending the spin here is what releases the chips and makes the next SPIN press start a
        // new spin.
        if (isSpinActive && allReelsStopped) {
            isSpinActive = false;
            if (!winClaimed) {
                winClaimed = true;
                if (lastWinAmount > 0) {
                    BlockPos pos = screen.m_6262_().getBlockPos();
                    ModNetwork.sendToServer(new PacketClaimSlotsWin(pos));
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 1.2f));
                    if (isBigWinActive) {
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12496_, 1.0f));
                        // A big win spawns 35 gem particles, each one of two items at random, just
                        // above the panel and moving downward.
                        for (int k = 0; k < 35; k++) {
                            net.minecraft.world.item.ItemStack gem = random.nextBoolean() ? new net.minecraft.world.item.ItemStack(Items.f_42415_) : new net.minecraft.world.item.ItemStack(Items.f_42616_);
                            particles.add(new SlotParticle(leftPos + 20 + random.nextInt(216), topPos - 10 - random.nextInt(40), (random.nextFloat() - 0.5f) * 1.5f, 1.0f + random.nextFloat() * 2.0f, 60, 0xFFFFFFFF, 0.75f, gem));
                        }
                    }
                }
            }
            // Armed on every finished spin, even with auto-spin off. If auto is switched on later,
            // the leftover count still runs down.
            autoSpinCooldown = isTurboSpin ? 10 : 30;
        }

        // Because the test needs a count above 0, turning auto on before any spin has finished
        // does nothing until one ends.
        if (isAutoSpin && !isSpinActive && !showPaytableModal && autoSpinCooldown > 0) {
            autoSpinCooldown--;
            if (autoSpinCooldown == 0) {
                triggerSpin(screen);
            }
        }

        // Particles are ticked and removed before drawing, and drawn last so they sit above the
        // reels.
        particles.removeIf(particle -> !particle.tick());
        for (SlotParticle p : particles) {
            p.render(g);
        }
    }

    public void renderForeground(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        if (showPaytableModal) {
            g.m_280168_().m_85836_();
            // Where other calls in this class pass 0 as the third coordinate, 400 here lifts the
            // modal above what render drew.
            g.m_280168_().m_252880_(0, 0, 400);
            renderPaytableModal(g, Minecraft.m_91087_().f_91062_, leftPos, topPos);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * While the paytable is open, any click closes it and returns true as handled. Otherwise it
     * returns false and the click goes through.
     */
    public boolean mouseClicked(CasinoTerminalScreen screen, double mouseX, double mouseY, int button) {
        if (showPaytableModal) {
            showPaytableModal = false;
            playClick();
            return true;
        }
        return false;
    }

    /**
     * Linear scan of every win line's [column, row] pairs; an empty list gives false.
     */
    private boolean isTileInWinLines(int col, int row) {
        for (ClassicSlotsServer.WinLineInfo w : activeWinLines) {
            for (int[] c : w.coords()) {
                if (c[0] == col && c[1] == row) return true;
            }
        }
        return false;
    }

    private void renderPaytableModal(GuiGraphics g, Font font, int leftPos, int topPos) {
        int modalX = leftPos + 6, modalY = topPos + 6, modalW = 244, modalH = 244;
        g.m_280509_(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF0D0A18);
        g.m_280637_(modalX, modalY, modalW, modalH, 0xFFFFD700);
        g.m_280637_(modalX + 2, modalY + 2, modalW - 4, modalH - 4, 0xFF8A6818);
        drawScaledCentered(g, font, "PAYTABLE & 20 PAYLINES", modalX + modalW / 2, modalY + 8, 0xFFFFD700, 0.85f);
        g.m_280509_(modalX + 12, modalY + 20, modalX + modalW - 12, modalY + 21, 0xFF8A6818);
        SlotSymbol[] minerals = {SlotSymbol.COAL, SlotSymbol.COPPER, SlotSymbol.IRON, SlotSymbol.LAPIS, SlotSymbol.REDSTONE, SlotSymbol.GOLD, SlotSymbol.DIAMOND, SlotSymbol.NETHERITE};
        int startY = modalY + 25, rowSpacing = 23;
        for (int i = 0; i < minerals.length; i++) {
            SlotSymbol s = minerals[i];
            // Eight symbols in two columns of four: i = 5 lands in the right column (x + 126),
            // second row (y + 25 + 23).
            int col = i / 4, row = i % 4;
            int sx = modalX + (col == 0 ? 12 : 126), sy = startY + row * rowSpacing;
            g.m_280480_(new net.minecraft.world.item.ItemStack(s.getItem()), sx, sy);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(sx + 20, sy + 1, 0);
            g.m_280168_().m_85841_(0.65f, 0.65f, 0.65f);
            g.m_280056_(font, s.getDisplayName(), 0, 0, s.getColorRgb(), false);
            g.m_280168_().m_85849_();
            // Payouts for 3, 4 and 5 matches come from each symbol, each shown with one decimal.
            String payStr = String.format(Locale.US, "3x:%.1f  4x:%.1f  5x:%.1f", s.getPayout(3), s.getPayout(4), s.getPayout(5));
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(sx + 20, sy + 9, 0);
            g.m_280168_().m_85841_(0.5f, 0.5f, 0.5f);
            g.m_280056_(font, payStr, 0, 0, 0xFFCCCCCC, false);
            g.m_280168_().m_85849_();
        }
        int infoY = modalY + 120;
        g.m_280509_(modalX + 8, infoY, modalX + modalW - 8, infoY + 98, 0xFF140F22);
        g.m_280637_(modalX + 8, infoY, modalW - 16, 98, 0xFF705518);
        drawScaledCentered(g, font, "SPECIAL SYMBOLS & FEATURES", modalX + modalW / 2, infoY + 5, 0xFFFFD700, 0.68f);
        g.m_280480_(new net.minecraft.world.item.ItemStack(Items.f_42686_), modalX + 12, infoY + 17);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(modalX + 32, infoY + 19, 0);
        g.m_280168_().m_85841_(0.56f, 0.56f, 0.56f);
        g.m_280056_(font, "WILD (Star): Substitutes any mineral + 2X Pay!", 0, 0, 0xFFE040FB, false);
        g.m_280168_().m_85849_();
        g.m_280480_(new net.minecraft.world.item.ItemStack(Items.f_42545_), modalX + 12, infoY + 41);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(modalX + 32, infoY + 43, 0);
        g.m_280168_().m_85841_(0.56f, 0.56f, 0.56f);
        g.m_280056_(font, "SCATTER (Eye): 3+ awards 10 Free Spins!", 0, 0, 0xFF00FA9A, false);
        g.m_280168_().m_85849_();
        g.m_280480_(new net.minecraft.world.item.ItemStack(Items.f_42791_), modalX + 12, infoY + 65);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(modalX + 32, infoY + 67, 0);
        g.m_280168_().m_85841_(0.56f, 0.56f, 0.56f);
        g.m_280056_(font, "EXPANDING: Expands to cover full 5 rows!", 0, 0, 0xFFD8D8D8, false);
        g.m_280168_().m_85849_();
        // The close hint switches colour every 300 ms.
        long pulse = System.currentTimeMillis() / 300;
        int hintColor = (pulse % 2 == 0) ? 0xFFFFD700 : 0xFFAAAAAA;
        drawScaledCentered(g, font, "[ Click anywhere to close ]", modalX + modalW / 2, modalY + 228, hintColor, 0.65f);
    }

    /**
     * Walks the longer axis in unit steps. A glow pass draws 5x5 squares every second step with
     * the alpha replaced by 0x55, then a core pass draws 3x3 squares at each step in full colour.
     * From (0,0) to (46,27) there are 46 steps, with yInc about 0.587, giving 24 glow and 47 core
     * squares. Identical endpoints draw nothing.
     */
    private static void drawNeonLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int dx = x2 - x1, dy = y2 - y1, steps = Math.max(Math.abs(dx), Math.abs(dy));
        if (steps == 0) return;
        float xInc = (float) dx / steps, yInc = (float) dy / steps;
        int glowColor = (color & 0x00FFFFFF) | 0x55000000;
        float gx = x1, gy = y1;
        for (int i = 0; i <= steps; i += 2) {
            g.m_280509_((int)gx - 2, (int)gy - 2, (int)gx + 3, (int)gy + 3, glowColor);
            gx += xInc * 2.0f;
            gy += yInc * 2.0f;
        }
        float bx = x1, by = y1;
        for (int i = 0; i <= steps; i++) {
            g.m_280509_((int)bx - 1, (int)by - 1, (int)bx + 2, (int)by + 2, color);
            bx += xInc;
            by += yInc;
        }
    }

    /**
     * The text's width is measured unscaled, multiplied by scale and truncated, then half of it is
     * subtracted from cx, so the scaled text is centred on cx with its top at cy. Width 40 at
     * scale 0.5 starts at cx - 10.
     */
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        int w = (int) (font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2.0f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Played by the chip, toggle and paytable buttons and when a click closes the paytable; spin
     * starts play their own sounds in triggerSpin.
     */
    private void playClick() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0f));
    }
}
