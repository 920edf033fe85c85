/*
 * Runs the client side of the Arcane Duel game inside the casino terminal screen. It builds
 * custom-drawn widgets, shows or hides them according to the current view and the server-synced
 * sub-state, and draws each view with its animations. init must run first: it creates every widget
 * and registers it with the screen. After that, updateWidgets toggles the widgets and render draws
 * backgrounds, text, particles and overlays on each call. Button presses only send
 * PacketArcaneDuelAction messages with an action code to the server. Results come back through
 * handleServerState, which overwrites the synced fields and may start the clash animation that
 * render plays out using the shared particle, shake and timer state.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.game.arcaneduel.ArcaneDuelBoss;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketArcaneDuelAction;
import com.daldenex.tragamonedas.network.PacketSyncArcaneDuelState;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One instance holds all Arcane Duel UI state for the screen. The public button fields stay null
 * until init assigns them, and updateWidgets dereferences most of them without a check, so init
 * must run before the first updateWidgets call.
 */
public class ArcaneDuelClientLogic {

    // Background Paths
    public static final ResourceLocation MENU_BG = new ResourceLocation("tragamonedas", "textures/gui/arcane_duel_menu_bg.png");
    public static final ResourceLocation TOWER_BG = new ResourceLocation("tragamonedas", "textures/gui/arcane_duel_tower_bg.png");
    public static final ResourceLocation PVP_BG = new ResourceLocation("tragamonedas", "textures/gui/arcane_duel_pvp_bg.png");

    // Individual Spell Icons
    public static final ResourceLocation TEX_SPELL_GOLEM = new ResourceLocation("tragamonedas", "textures/gui/arcaneduel/spell_earth_golem.png");
    /**
     * Spell ids 0, 1 and 2 map to these three icons in getSpellTexture. The same ids are used by
     * the spell slot buttons, by triggerCastSpell and by the locked-in outlines in the PvP duel
     * view.
     */
    public static final ResourceLocation TEX_SPELL_SCROLL = new ResourceLocation("tragamonedas", "textures/gui/arcaneduel/spell_arcane_scroll.png");
    public static final ResourceLocation TEX_SPELL_SWORDS = new ResourceLocation("tragamonedas", "textures/gui/arcaneduel/spell_dual_swords.png");

    /**
     * The view lives only in this client object. triggerCastSpell picks its action code from it,
     * and the clash result text picks tower or PvP wording from it.
     */
    public enum ViewMode {
        MODE_SELECT, // Select between Solo Tower Mode or PvP Mode
        TOWER,       // Solo Tower Climb View (with Tier Selection)
        PVP          // PvP Wager Duel View
    }

    /**
     * The mode cards move this to TOWER or PVP, and the back button returns it to MODE_SELECT.
     */
    public ViewMode currentView = ViewMode.MODE_SELECT;

    // Tier / Selection fields
    public double selectedBet = 10.0; // Default selected tier wager (T1)
    /**
     * selectedBet is shared by both modes. Tier buttons set it to their fixed bet, the PvP chip
     * buttons adjust it freely, and handleServerState replaces it with the server's bet once a
     * game is past sub-state 0. selectedTier only drives the tier highlight and the footer label.
     */
    public int selectedTier = 1;
    /**
     * Synced from the server and clamped to at least 1. Tier buttons numbered above it refuse to
     * be selected.
     */
    public int unlockedTier = 1;

    // Buttons
    public AbstractButton backButton;

    // Mode Selection Card Buttons
    public AbstractButton towerModeCardBtn;
    public AbstractButton pvpModeCardBtn;

    // Spell Choices Buttons (Shared or Contextual)
    public AbstractButton spellGolemBtn;
    public AbstractButton spellScrollBtn;
    public AbstractButton spellSwordsBtn;

    // Tower Specific Buttons
    public AbstractButton startTowerBtn;
    public AbstractButton cashOutBtn;
    public AbstractButton nextFloorBtn;

    // PvP Specific Buttons
    public AbstractButton pvpCreateBtn;
    public AbstractButton pvpCancelBtn;

    // Chip Betting Adjusters (Used in PvP Creation)
    public AbstractButton chipMinBtn;
    public AbstractButton chip10Btn;
    public AbstractButton chip2xBtn;
    public AbstractButton chipMaxBtn;

    // Tier selectors list (Used in Tower Mode)
    public final AbstractButton[] tierBtns = new AbstractButton[5];

    // Join room buttons (Up to 3 open rooms displayed at once)
    public final AbstractButton[] joinRoomBtns = new AbstractButton[3];
    /**
     * Room codes parsed from openRoomsData, one per join button. A null entry hides that button in
     * updateWidgets and makes its press do nothing.
     */
    private final String[] joinRoomCodes = new String[3];

    // Synchronized states
    private int gameMode = 0;
    /**
     * The meaning of subState depends on the view, as the checks below use it. In the tower, 0, 3
     * and 4 show the tier setup, 1 the spell choice, and 2 the next-floor and cashout buttons. In
     * PvP, 0 is the lobby, 1 the waiting room and 2 the duel.
     */
    private int subState = 0;
    /**
     * Clamped to at least 1 on sync. It drives the floor track, the boss lookup and the ascension
     * target.
     */
    private int currentFloor = 1;
    private String bossName = "Apprentice Wizard";
    private double currentMultiplier = 1.35;
    private double currentPot = 0.0;
    private String pvpRoomCode = "";
    private String pvpOpponentName = "";
    /**
     * Seconds left in a PvP duel as sent by the server. The timer text turns to the warning color
     * at 3 or below.
     */
    private int pvpTimer = 0;
    /**
     * Entries are separated by ';' and fields by ':'. renderPvPView reads them as code, host and
     * amount, and handleServerState keeps only the code.
     */
    private String openRoomsData = "";

    // Animation variables for clashing
    private boolean isClashing = false;
    /**
     * Set together in handleServerState when both spells are known. renderEpicClash clears
     * isClashing 2400 ms after clashStartMs, and the back button clears it at once.
     */
    private long clashStartMs = 0;
    /**
     * -1 means no spell chosen yet. For the opponent, 99 marks that they have locked in without
     * revealing which spell.
     */
    private int playerClashSpell = -1;
    private int opponentClashSpell = -1;
    /**
     * 1 is a player win and 0 a tie; any other value is drawn as a defeat by the result panel and
     * gets the defeat sound.
     */
    private int clashWinner = 0;
    private double clashWinnings = 0.0;

    // Glitch/Shake + Particles
    private float screenShake = 0.0f;

    // Inner Class for Gold-plated Action/PvP Buttons
    private static class ArcaneGoldButton extends AbstractButton {
        /**
         * Gold-framed action button. It fills with the hover or primary color, draws a frame that
         * turns white on hover, adds a dark inner frame one pixel in, and centres its message text
         * at 0.75 scale.
         */
        private final Button.OnPress onPress;
        private final String label;
        private final int primaryColor;
        private final int hoverColor;

        public ArcaneGoldButton(int x, int y, int width, int height, String label, int primaryColor, int hoverColor, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237113_(label));
            this.label = label;
            this.primaryColor = primaryColor;
            this.hoverColor = hoverColor;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            // The callback receives a new Button built from the label and the same callback, not
            // this widget. Every callback set up in init ignores its argument, so this value has
            // no effect on them.
            this.onPress.m_93750_(Button.m_253074_(Component.m_237113_(label), onPress).m_253136_());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = this.m_198029_();

            // Draw typical rectangle with color overlays
            int bg = hovered ? hoverColor : primaryColor;
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), bg);
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), hovered ? 0xFFFFFFFF : 0xFFFFD700);
            g.m_280637_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_5711_() - 2, this.m_93694_() - 2, 0x88000000);

            // Text is placed (height - 7) / 2 below the top. For the 28-pixel buttons in init that
            // is 21 / 2 = 10 in integer math. The text is read from the widget's message component
            // rather than the stored label, so a message replaced later is what gets drawn.
            drawScaledCentered(g, font, this.m_6035_().getString(), this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + (this.m_93694_() - 7) / 2, hovered ? 0xFFFFFFFF : 0xFF000000, 0.75f);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Inner Class for Back Buttons
    private static class ArcaneBackButton extends AbstractButton {
        /**
         * Small back button with a fixed "< BACK" caption drawn 5 pixels below its top at 0.65
         * scale. Its colors change on hover.
         */
        private final Button.OnPress onPress;

        public ArcaneBackButton(int x, int y, int width, int height, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237113_("BACK"));
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            this.onPress.m_93750_(Button.m_253074_(Component.m_237113_("BACK"), onPress).m_253136_());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = this.m_198029_();

            // Draw small back text button style
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), hovered ? 0xFF3D245A : 0xFF1A1228);
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), hovered ? 0xFFFFD700 : 0xFF7B5A1A);

            drawScaledCentered(g, font, "< BACK", this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 5, hovered ? 0xFFFFD700 : 0xFFB0BEC5, 0.65f);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Inner Class for Gorgeous Card selection button
    private static class ArcaneCardButton extends AbstractButton {
        /**
         * Large mode-selection card. It draws a background, a double frame in its theme color
         * (gold while hovered), an enlarged item icon, a title and three description lines at
         * fixed offsets from the top, and a click prompt only while hovered.
         */
        private final Button.OnPress onPress;
        private final String title;
        private final String desc1;
        private final String desc2;
        private final String desc3;
        private final ItemStack iconStack;
        private final int themeColor;

        public ArcaneCardButton(int x, int y, int width, int height, String title, String desc1, String desc2, String desc3, ItemStack iconStack, int themeColor, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237113_(title));
            this.title = title;
            this.desc1 = desc1;
            this.desc2 = desc2;
            this.desc3 = desc3;
            this.iconStack = iconStack;
            this.themeColor = themeColor;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            this.onPress.m_93750_(Button.m_253074_(Component.m_237113_(title), onPress).m_253136_());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = this.m_198029_();

            // 1. Draw subtle background parchment fill
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), hovered ? 0xFF24153C : 0xFF140D24);

            // 2. Accent gold border and hover bright highlight glow
            int borderCol = hovered ? 0xFFFFD700 : themeColor;
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), borderCol);
            // Masking with 0x66FFFFFF keeps the border's RGB but limits its alpha bits to those of
            // 0x66. For example, 0xFF9C27B0 becomes 0x669C27B0, a fainter inner frame.
            g.m_280637_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_5711_() - 2, this.m_93694_() - 2, borderCol & 0x66FFFFFF);

            // 3. Render item icon with mystical floating hover animation (floating up/down 3 pixels)
            float floatY = hovered ? (float) Math.sin(System.currentTimeMillis() * 0.008) * 3.0f : 0.0f;
            // The icon is drawn in a pushed pose, moved to the card's horizontal centre 32 pixels
            // down and scaled 2.2 times. Drawing the 16-pixel item at -8, -8 centres it, giving
            // about 35 pixels on screen. The pop restores the pose before the text is drawn.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(this.m_252754_() + this.m_5711_() / 2f, this.m_252907_() + 32 + floatY, 0);
            g.m_280168_().m_85841_(2.2f, 2.2f, 2.2f);
            g.m_280480_(iconStack, -8, -8);
            g.m_280168_().m_85849_();

            // 4. Title Header
            drawScaledCentered(g, font, title, this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 64, hovered ? 0xFFFFD700 : 0xFFFFFFFF, 0.85f);

            // 5. Descriptions Header & Sub-bullets
            drawScaledCentered(g, font, desc1, this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 82, 0xFFB0BEC5, 0.6f);
            drawScaledCentered(g, font, desc2, this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 98, 0xFF00E5FF, 0.6f);
            drawScaledCentered(g, font, desc3, this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 114, 0xFF81C784, 0.6f);

            // Click prompt
            if (hovered) {
                drawScaledCentered(g, font, "[ CLICK TO ENTER ]", this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + 144, 0xFFFFD700, 0.6f);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Inner Class for mini Chip Adjusters
    private static class ArcaneChipButton extends AbstractButton {
        /**
         * Tiny bet adjuster. Its label sits (height - 6) / 2 below the top, which is 2 for the
         * 10-pixel chips created in init.
         */
        private final Button.OnPress onPress;
        private final String label;

        public ArcaneChipButton(int x, int y, int width, int height, String label, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237113_(label));
            this.label = label;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            this.onPress.m_93750_(Button.m_253074_(Component.m_237113_(label), onPress).m_253136_());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = this.m_198029_();

            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), hovered ? 0xFF3D245A : 0xFF140D24);
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), hovered ? 0xFFFFD700 : 0xFF9C27B0);

            drawScaledCentered(g, font, label, this.m_252754_() + this.m_5711_() / 2, this.m_252907_() + (this.m_93694_() - 6) / 2, hovered ? 0xFFFFD700 : 0xFFFFFFFF, 0.6f);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Inner Class for Ranked Difficulty Tiers (Locked/Unlocked)
    private static class ArcaneTierButton extends AbstractButton {
        /**
         * Tier selector that reads unlockedTier and selectedTier from the owning logic on every
         * draw and press. It therefore needs no rebuild when a sync raises the unlocked tier.
         */
        private final int tier;
        private final double bet;
        private final String name;
        private final ArcaneDuelClientLogic logic;

        public ArcaneTierButton(int x, int y, int width, int height, int tier, double bet, String name, ArcaneDuelClientLogic logic) {
            super(x, y, width, height, Component.m_237119_());
            this.tier = tier;
            this.bet = bet;
            this.name = name;
            this.logic = logic;
        }

        @Override
        public void m_5691_() {
            // A tier at or below unlockedTier is selected and its fixed bet copied into
            // selectedBet. For example, with unlockedTier 2, pressing tier 3 only plays the
            // refusal sound and leaves both fields unchanged.
            if (tier <= logic.unlockedTier) {
                logic.selectedTier = tier;
                logic.selectedBet = bet;
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 0.35F));
            } else {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12018_, 0.4F));
            }
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean isUnlocked = tier <= logic.unlockedTier;
            boolean isSelected = tier == logic.selectedTier;
            boolean hovered = this.m_198029_();

            // The same precedence holds for fill, border, text and status: selected beats
            // unlocked, and unlocked beats locked. Only unlocked, unselected tiers react to hover.
            int bg = isSelected ? 0xFF2A1540 : (isUnlocked ? 0xFF140D24 : 0xFF0E0818);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), bg);

            int borderCol = isSelected ? 0xFFFFD700 : (isUnlocked ? (hovered ? 0xFF00E5FF : 0xFF7B1FA2) : 0xFF424242);
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), borderCol);

            // Tier name and Bet amount
            String titleStr = "T" + tier + ": " + name + " ($" + String.format(Locale.US, "%.0f", bet) + ")";
            int textCol = isSelected ? 0xFFFFD700 : (isUnlocked ? 0xFFFFFFFF : 0xFF757575);
            drawScaledLeft(g, font, titleStr, this.m_252754_() + 5, this.m_252907_() + 6, textCol, 0.52f);

            // Status label
            String statusStr = isSelected ? "[SELECTED]" : (isUnlocked ? "[READY]" : "[LOCKED]");
            int statusCol = isSelected ? 0xFF39FF14 : (isUnlocked ? 0xFF81C784 : 0xFFFF3333);
            drawScaledCentered(g, font, statusStr, this.m_252754_() + this.m_5711_() - 18, this.m_252907_() + 6, statusCol, 0.48f);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Inner Class for Joining Open Wager Rooms directly
    private static class ArcaneJoinRoomButton extends AbstractButton {
        /**
         * Hit area placed over a room card that renderPvPView draws. It draws nothing but a hover
         * frame and tint, and its press uses the code that handleServerState last stored at its
         * index.
         */
        private final int index;
        private final ArcaneDuelClientLogic logic;
        private final CasinoTerminalScreen screen;

        public ArcaneJoinRoomButton(int x, int y, int width, int height, int index, ArcaneDuelClientLogic logic, CasinoTerminalScreen screen) {
            super(x, y, width, height, Component.m_237119_());
            this.index = index;
            this.logic = logic;
            this.screen = screen;
        }

        @Override
        public void m_5691_() {
            String code = logic.joinRoomCodes[index];
            if (code != null && !code.isEmpty()) {
                BlockPos pos = screen.m_6262_().getBlockPos();
                // Action 11 carries the room code as its string argument and zero for both
                // numbers.
                ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 11, 0, 0, code));
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 0.35F));
            }
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.m_198029_();
            if (hovered) {
                g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), 0xFFFFD700);
                g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), 0x22FFD700);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Inner Class for clickable spell slots on the Grimoire
    private static class ArcaneSpellSlotButton extends AbstractButton {
        /**
         * Transparent click area over a grimoire row. The press goes through the callback built in
         * init, which passes that row's fixed spell id to triggerCastSpell.
         */
        private final Button.OnPress onPress;
        private final int spellId;

        public ArcaneSpellSlotButton(int x, int y, int width, int height, int spellId, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237119_());
            this.spellId = spellId;
            this.onPress = onPress;
        }

        @Override
        public void m_5691_() {
            this.onPress.m_93750_(Button.m_253074_(Component.m_237119_(), onPress).m_253136_());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.m_198029_();
            if (hovered) {
                // Glowing gold hover highlight on spell slots
                g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), 0xFFFFD700);
                g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), 0x22FFD700);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }

    // Particle nodes
    private static class ArcaneParticle {
        /**
         * A 4-by-4 square particle with its position relative to the panel's top-left corner.
         * render translates by leftPos and topPos before drawing particles.
         */
        float x, y, vx, vy;
        int life, maxLife;
        int color;

        ArcaneParticle(float x, float y, float vx, float vy, int maxLife, int color) {
            this.x = x; this.y = y;
            this.vx = vx; this.vy = vy;
            this.life = maxLife;
            this.maxLife = maxLife;
            this.color = color;
        }

        /**
         * Each call is one frame. It decrements life, moves by the velocity, then damps the
         * velocity by 5 percent. It returns false once life reaches 0, so render's removeIf drops
         * a particle made with maxLife 40 on its 40th call.
         */
        boolean tick() {
            life--;
            x += vx; y += vy;
            vx *= 0.95f; vy *= 0.95f;
            return life > 0;
        }

        void render(GuiGraphics g) {
            // Alpha fades linearly with remaining life. At life 20 of 40 with source alpha 255, a
            // = 127, and the RGB bits are kept unchanged.
            float alpha = (float) life / maxLife;
            int a = (int) ((color >> 24 & 0xFF) * alpha);
            int col = (a << 24) | (color & 0x00FFFFFF);
            g.m_280509_((int) x - 2, (int) y - 2, (int) x + 2, (int) y + 2, col);
        }
    }

    /**
     * Filled by the ascension and clash effects and drained in render. Because particles advance
     * once per render call, their lifetimes count frames, not milliseconds.
     */
    private final List<ArcaneParticle> particles = new ArrayList<>();
    private final Random random = new Random();

    /**
     * Every position is relative to the panel origin and lines up with areas that the render
     * methods draw. The tier buttons and the first spell slot both start at leftPos+10, topPos+50,
     * and the join buttons cover the room cards at leftPos+136. Widgets are only registered here;
     * their visibility is decided by updateWidgets.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Back button
        backButton = new ArcaneBackButton(leftPos + 6, topPos + 6, 36, 18, b -> {
            // Two-level back: from a game view it returns to mode select and stops both
            // animations, and from mode select it leaves for the terminal's main menu. The
            // subState reset is local and holds only until the next server sync.
            if (currentView != ViewMode.MODE_SELECT) {
                currentView = ViewMode.MODE_SELECT;
                subState = 0;
                isClashing = false;
                isAscending = false;
            } else {
                // Return to main casino screen
                screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
            }
            playClick();
        });
        screen.addWidgetPublic(backButton);

        // Mode Selection View Cards
        towerModeCardBtn = new ArcaneCardButton(leftPos + 14, topPos + 32, 110, 176, "ARCANE TOWER", "Adventure Mode", "15 Magical Floors", "Unlock higher Bet Tiers!", new ItemStack(Items.f_42747_), 0xFF9C27B0, b -> {
            // Choosing a card only switches the client view. Nothing is sent to the server until a
            // tier climb starts.
            currentView = ViewMode.TOWER;
            playClick();
        });
        screen.addWidgetPublic(towerModeCardBtn);

        pvpModeCardBtn = new ArcaneCardButton(leftPos + 132, topPos + 32, 110, 176, "PVP ARENA", "Multiplayer Duel", "Wager Rooms", "10s Blind Selection", new ItemStack(Items.f_42388_), 0xFFFF9800, b -> {
            currentView = ViewMode.PVP;
            playClick();
        });
        screen.addWidgetPublic(pvpModeCardBtn);

        // Bet tier selectors (Tower setup panel)
        String[] tierNames = {"NOVICE", "ADEPT", "MASTER", "GRANDMASTER", "ARCHMAGE"};
        // Tier t+1 uses tierBets[t] and tierNames[t]. Buttons stack 24 pixels apart from
        // topPos+50, so tier 5 sits at topPos+146 and ends at +166, inside the setup panel that
        // renderTowerView draws down to +172.
        double[] tierBets = {10.0, 30.0, 60.0, 120.0, 250.0};
        for (int t = 0; t < 5; t++) {
            tierBtns[t] = new ArcaneTierButton(leftPos + 10, topPos + 50 + t * 24, 110, 20, t + 1, tierBets[t], tierNames[t], this);
            screen.addWidgetPublic(tierBtns[t]);
        }

        // Spell slot buttons list (positioned high on the Grimoire parchment)
        spellGolemBtn = new ArcaneSpellSlotButton(leftPos + 10, topPos + 50, 110, 38, 0, b -> triggerCastSpell(screen, 0));
        screen.addWidgetPublic(spellGolemBtn);

        // The slots are 42 pixels apart (50, 92, 134) and 38 high. This matches the grimoire rows
        // and the locked-in outlines drawn in renderPvPView.
        spellScrollBtn = new ArcaneSpellSlotButton(leftPos + 10, topPos + 92, 110, 38, 1, b -> triggerCastSpell(screen, 1));
        screen.addWidgetPublic(spellScrollBtn);

        spellSwordsBtn = new ArcaneSpellSlotButton(leftPos + 10, topPos + 134, 110, 38, 2, b -> triggerCastSpell(screen, 2));
        screen.addWidgetPublic(spellSwordsBtn);

        // Join room buttons list
        for (int i = 0; i < 3; i++) {
            // Join buttons sit at topPos+50, +88 and +126, each 34 high. These are the same
            // rectangles as the room cards in the PvP lobby.
            joinRoomBtns[i] = new ArcaneJoinRoomButton(leftPos + 136, topPos + 50 + (i * 38), 108, 34, i, this, screen);
            screen.addWidgetPublic(joinRoomBtns[i]);
        }

        // Start Solo Tower button (at bottom panel)
        startTowerBtn = new ArcaneGoldButton(leftPos + 10, topPos + 218, 236, 28, "START TOWER CLIMB ($ " + String.format(Locale.US, "%.0f", selectedBet) + ")", 0xFFFFD700, 0xFFFFF176, b -> {
            // Credits are checked locally before anything is sent. If the balance is below
            // selectedBet, the press plays the refusal sound, shows a message when a local player
            // exists, and returns. Otherwise it sends action 0 with selectedBet as the amount. The
            // label built above uses the bet at init time, and updateWidgets rebuilds it on each
            // call.
            double credits = screen.m_6262_().getPlayerCredits();
            if (credits < selectedBet) {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12018_, 0.4F));
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("\u00a7c[Arcane Duel] Not enough credits! (Requires $" + String.format(Locale.US, "%.0f", selectedBet) + ")"), true);
                }
                return;
            }
            BlockPos pos = screen.m_6262_().getBlockPos();
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 0, selectedBet, 0, ""));
            playClick();
        });
        screen.addWidgetPublic(startTowerBtn);

        // Climb/Cashout buttons
        nextFloorBtn = new ArcaneGoldButton(leftPos + 10, topPos + 218, 114, 28, "NEXT FLOOR >", 0xFF4CAF50, 0xFF81C784, b -> {
            // Sends action 2 and starts the ascension overlay immediately. The overlay targets
            // currentFloor + 1 before the server has confirmed the new floor.
            BlockPos pos = screen.m_6262_().getBlockPos();
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 2, 0, 0, ""));
            triggerAscensionAnimation(currentFloor + 1);
            playClick();
        });
        screen.addWidgetPublic(nextFloorBtn);

        cashOutBtn = new ArcaneGoldButton(leftPos + 132, topPos + 218, 114, 28, "CASHOUT POT", 0xFFFFD700, 0xFFFFF176, b -> {
            BlockPos pos = screen.m_6262_().getBlockPos();
            // Action 3 carries no amount. The pot being cashed is whatever the server holds.
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 3, 0, 0, ""));
            playCashoutSound();
        });
        screen.addWidgetPublic(cashOutBtn);

        // PvP Create/Cancel Room button
        pvpCreateBtn = new ArcaneGoldButton(leftPos + 10, topPos + 218, 236, 28, "CREATE PVP WAGER ROOM", 0xFFFF9800, 0xFFFFB74D, b -> {
            // Same local credit check as the tower start, except the message also reports the
            // balance to one decimal. On success it sends action 10 with selectedBet.
            double credits = screen.m_6262_().getPlayerCredits();
            if (credits < selectedBet) {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12018_, 0.4F));
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("\u00a7c[Arcane Duel] Not enough credits! You have $" + String.format(Locale.US, "%.1f", credits) + " but wager requires $" + String.format(Locale.US, "%.0f", selectedBet)), true);
                }
                return;
            }
            BlockPos pos = screen.m_6262_().getBlockPos();
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 10, selectedBet, 0, ""));
            playClick();
        });
        screen.addWidgetPublic(pvpCreateBtn);

        pvpCancelBtn = new ArcaneGoldButton(leftPos + 10, topPos + 218, 236, 28, "CANCEL ROOM & REFUND WAGER", 0xFFD32F2F, 0xFFEF5350, b -> {
            BlockPos pos = screen.m_6262_().getBlockPos();
            // Sends action 13 with the room code from the last sync. The button is shown only in
            // the PvP waiting room.
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 13, 0, 0, pvpRoomCode));
            playClick();
        });
        screen.addWidgetPublic(pvpCancelBtn);

        // Chip Bet Slider/Selectors (PVP view left lobby panel)
        chipMinBtn = new ArcaneChipButton(leftPos + 18, topPos + 198, 16, 10, "-", b -> {
            // Lowers the wager in steps of 10 but never below 10, so 30 goes to 20, then 10, then
            // stays at 10.
            selectedBet = Math.max(10.0, selectedBet - 10.0);
            playClick();
        });
        screen.addWidgetPublic(chipMinBtn);

        chip10Btn = new ArcaneChipButton(leftPos + 38, topPos + 198, 16, 10, "+", b -> {
            // No upper bound is applied here. An unaffordable wager is refused by the create
            // button's credit check and flagged in its label.
            selectedBet += 10.0;
            playClick();
        });
        screen.addWidgetPublic(chip10Btn);

        chip2xBtn = new ArcaneChipButton(leftPos + 58, topPos + 198, 22, 10, "2X", b -> {
            // Doubles the wager without a cap, so 30 becomes 60 and then 120.
            selectedBet *= 2.0;
            playClick();
        });
        screen.addWidgetPublic(chip2xBtn);

        chipMaxBtn = new ArcaneChipButton(leftPos + 84, topPos + 198, 22, 10, "MAX", b -> {
            double creds = screen.m_6262_().getPlayerCredits();
            // Uses the whole-number part of the balance but never less than 10. Credits 57.8 give
            // 57, and credits 4.5 give 10.
            selectedBet = Math.max(10.0, Math.floor(creds));
            playClick();
        });
        screen.addWidgetPublic(chipMaxBtn);
    }

    // Update button visibilities depending on state!
    public void updateWidgets(CasinoTerminalScreen screen, boolean isArcaneDuel) {
        // Recomputes every widget's flag from isArcaneDuel, currentView and subState on each call.
        // When the terminal is showing another game, every widget ends up hidden.
        boolean visible = isArcaneDuel;

        // General UI
        backButton.f_93624_ = visible;

        // Mode select cards
        boolean isModeSelect = visible && currentView == ViewMode.MODE_SELECT;
        towerModeCardBtn.f_93624_ = isModeSelect;
        pvpModeCardBtn.f_93624_ = isModeSelect;

        // Tower window
        boolean isTowerView = visible && currentView == ViewMode.TOWER;
        boolean isPvPView = visible && currentView == ViewMode.PVP;

        // Tier buttons visible in lobby/selection phases of Tower mode
        boolean isTowerSetup = isTowerView && (subState == 0 || subState == 3 || subState == 4);
        // Tier buttons share the start button's setup states 0, 3 and 4, which are the same states
        // in which renderTowerView draws the tier panel behind them.
        for (AbstractButton tb : tierBtns) {
            if (tb != null) tb.f_93624_ = isTowerSetup;
        }

        // Spell choices visibility
        boolean inCombat = (isTowerView && subState == 1) || (isPvPView && subState == 2);
        // Tower sub-state 1 and PvP sub-state 2 are the two states in which the grimoire rows are
        // drawn, so the slot areas appear only over drawn spells.
        spellGolemBtn.f_93624_ = inCombat;
        spellScrollBtn.f_93624_ = inCombat;
        spellSwordsBtn.f_93624_ = inCombat;

        // Wallet check for Start Tower button
        double playerCredits = screen.m_6262_().getPlayerCredits();
        // The label is rebuilt on every call so it follows selectedBet and the balance. For
        // example, a bet of 60 with 42.5 credits reads "NEED $60 (HAVE $42.5)".
        startTowerBtn.f_93624_ = isTowerSetup;
        if (startTowerBtn.f_93624_) {
            if (playerCredits < selectedBet) {
                startTowerBtn.m_93666_(Component.m_237113_("NEED $" + String.format(Locale.US, "%.0f", selectedBet) + " (HAVE $" + String.format(Locale.US, "%.1f", playerCredits) + ")"));
            } else {
                startTowerBtn.m_93666_(Component.m_237113_("START TOWER CLIMB ($ " + String.format(Locale.US, "%.0f", selectedBet) + ")"));
            }
        }

        // Cashout/Next floor visibility
        boolean isTowerFloorCleared = isTowerView && subState == 2;
        // On floor 15 the next-floor button is hidden, leaving only cashout. Cashout is hidden
        // while the pot is 0.
        nextFloorBtn.f_93624_ = isTowerFloorCleared && currentFloor < 15;
        cashOutBtn.f_93624_ = isTowerFloorCleared && currentPot > 0.0;
        if (cashOutBtn.f_93624_) {
            cashOutBtn.m_93666_(Component.m_237113_("CASHOUT ($ " + String.format(Locale.US, "%.1f", currentPot) + ")"));
        }

        // PvP controls
        boolean isPvPLobby = isPvPView && subState == 0;
        pvpCreateBtn.f_93624_ = isPvPLobby;
        if (pvpCreateBtn.f_93624_) {
            if (playerCredits < selectedBet) {
                pvpCreateBtn.m_93666_(Component.m_237113_("NEED $" + String.format(Locale.US, "%.0f", selectedBet) + " (HAVE $" + String.format(Locale.US, "%.1f", playerCredits) + ")"));
            } else {
                pvpCreateBtn.m_93666_(Component.m_237113_("CREATE PVP WAGER ROOM ($ " + String.format(Locale.US, "%.0f", selectedBet) + ")"));
            }
        }
        pvpCancelBtn.f_93624_ = isPvPView && subState == 1; // subState 1 = In waiting room
        // The chip adjusters appear only in the PvP lobby. The wager cannot be changed while a
        // room is waiting or a duel is running.
        chipMinBtn.f_93624_ = isPvPLobby;
        chip10Btn.f_93624_ = isPvPLobby;
        chip2xBtn.f_93624_ = isPvPLobby;
        chipMaxBtn.f_93624_ = isPvPLobby;

        // Join Room buttons in PvP lobby
        for (int i = 0; i < 3; i++) {
            if (joinRoomBtns[i] != null) {
                // Each non-null code from the last sync shows its button, at most three in total.
                joinRoomBtns[i].f_93624_ = isPvPLobby && joinRoomCodes[i] != null;
            }
        }
    }

    /**
     * Tower casts send action 1 with the spell id. PvP casts send action 12 with the id and the
     * synced room code. In MODE_SELECT nothing is sent, but the cast sound still plays.
     */
    private void triggerCastSpell(CasinoTerminalScreen screen, int spellId) {
        BlockPos pos = screen.m_6262_().getBlockPos();
        if (currentView == ViewMode.TOWER) {
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 1, 0, spellId, ""));
        } else if (currentView == ViewMode.PVP) {
            ModNetwork.sendToServer(new PacketArcaneDuelAction(pos, 12, 0, spellId, pvpRoomCode));
        }
        // Play casting sound
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11887_, 0.4F));
    }

    /**
     * Ascension overlay state. triggerAscensionAnimation sets it, render clears it after 1200 ms,
     * and the back button clears it immediately.
     */
    private boolean isAscending = false;
    private long ascendingStartMs = 0;
    private int ascendingTargetFloor = 1;

    private void triggerAscensionAnimation(int nextFloor) {
        isAscending = true;
        ascendingStartMs = System.currentTimeMillis();
        ascendingTargetFloor = nextFloor;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_256961_, 0.25F));

        // Rising star particles
        for (int i = 0; i < 40; i++) {
            // The 40 particles start at panel point (128, 200). Horizontal speed is between -1 and
            // 1, and upward speed between 1 and 5 pixels per frame, before damping.
            float vx = (random.nextFloat() - 0.5f) * 2.0f;
            float vy = -random.nextFloat() * 4.0f - 1.0f; // Particles rising up!
            particles.add(new ArcaneParticle(128f, 200f, vx, vy, 40, 0xFFE040FB));
        }
    }

    /**
     * Copies every synced field from the packet, with floor and unlocked tier clamped to at least
     * 1. It then rebuilds the join codes and decides whether a clash animation starts.
     */
    public void handleServerState(PacketSyncArcaneDuelState pkt) {
        this.gameMode = pkt.gameMode();
        this.subState = pkt.subState();
        this.currentFloor = Math.max(1, pkt.floor());
        this.bossName = pkt.bossName();
        // The server's bet is adopted only outside sub-state 0 and only when it is positive. The
        // wager chosen in a lobby or tier setup is therefore not overwritten by a sync.
        if (pkt.subState() != 0 && pkt.betAmount() > 0) {
            this.selectedBet = pkt.betAmount();
        }
        this.currentMultiplier = pkt.multiplier();
        this.currentPot = pkt.currentPot();
        this.pvpRoomCode = pkt.pvpRoomCode();
        this.pvpOpponentName = pkt.pvpOpponentName();
        this.pvpTimer = pkt.timerSeconds();
        this.unlockedTier = Math.max(1, pkt.unlockedTier());
        this.openRoomsData = pkt.openRoomsData();

        // Parse and setup open room codes
        for (int i = 0; i < 3; i++) {
            // All three codes are cleared first so that rooms missing from this sync disappear,
            // even when the new list is shorter.
            joinRoomCodes[i] = null;
        }
        if (openRoomsData != null && !openRoomsData.isEmpty()) {
            // Only the first field of each of the first three entries is kept. For example,
            // "R1:Host:50;R2:Guest:30" stores R1 and R2 and leaves the third slot null.
            String[] rooms = openRoomsData.split(";");
            for (int i = 0; i < Math.min(3, rooms.length); i++) {
                String[] parts = rooms[i].split(":");
                if (parts.length >= 1) {
                    joinRoomCodes[i] = parts[0]; // The room code
                }
            }
        }

        // Check if both wizards locked in their spells, trigger Epic Clash Animation!
        if (pkt.playerChoice() != -1 && pkt.opponentChoice() != -1 && pkt.opponentChoice() != 99) {
            // A clash starts only when both choices are real spells, meaning neither is -1 and the
            // opponent's is not the 99 ready marker. Every such packet restarts the timer, sets
            // the shake to 6 and spawns a particle burst.
            isClashing = true;
            clashStartMs = System.currentTimeMillis();
            playerClashSpell = pkt.playerChoice();
            opponentClashSpell = pkt.opponentChoice();
            clashWinner = pkt.clashWinner();
            clashWinnings = pkt.winnings();
            // The shake decays by 0.85 per render call: 6, 5.1, 4.34 and so on. It passes 0.05
            // after about 30 frames, at which point render sets it to 0.
            screenShake = 6.0f;

            // Spawning particle explosion at the clash point
            spawnClashParticles(pkt.playerChoice(), pkt.opponentChoice(), pkt.clashWinner());
        } else if (!isClashing) {
            // A duel still being picked: own lock-in and the opponent's 99 (ready) marker.
            playerClashSpell = pkt.playerChoice();
            // This branch is skipped while a clash is playing, so later packets cannot replace the
            // spells that the animation is showing.
            opponentClashSpell = pkt.opponentChoice();
        }
    }

    /**
     * Draw order matters. The first pose push applies the shake offset to everything, the active
     * view draws next, particles get a nested push moved to the panel origin, and the ascension
     * overlay covers the whole panel. The final pop must match the first push.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();

        // Calculate shake offsets
        if (screenShake > 0.05f) {
            // Multiplicative decay until the value is negligible, then it snaps to 0 so the
            // offsets below stop.
            screenShake *= 0.85f;
        } else {
            screenShake = 0.0f;
        }
        // Each frame picks fresh offsets within plus or minus screenShake. A shake of 6 moves the
        // whole view by up to 6 pixels on each axis.
        float shakeX = screenShake > 0 ? (random.nextFloat() - 0.5f) * screenShake * 2.0f : 0;
        float shakeY = screenShake > 0 ? (random.nextFloat() - 0.5f) * screenShake * 2.0f : 0;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(shakeX, shakeY, 0);

        // Render backgrounds & active mode screens
        if (currentView == ViewMode.MODE_SELECT) {
            renderModeSelectView(g, font, leftPos, topPos, mouseX, mouseY, menu);
        } else if (currentView == ViewMode.TOWER) {
            renderTowerView(g, font, leftPos, topPos, mouseX, mouseY, menu);
        } else {
            renderPvPView(g, font, leftPos, topPos, mouseX, mouseY, menu);
        }

        // Tickers & Particle renders
        particles.removeIf(p -> !p.tick());
        // Particles are ticked before drawing, and removeIf drops the dead ones first, so a
        // particle is never drawn with zero life.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos, topPos, 0);
        for (ArcaneParticle ap : particles) {
            ap.render(g);
        }
        g.m_280168_().m_85849_();

        // Floor ascension animation / portal fade
        if (isAscending) {
            long elapsed = System.currentTimeMillis() - ascendingStartMs;
            if (elapsed < 1200) {
                // Alpha rises and falls as a half sine over 1200 ms, peaking at 180 at 600 ms. At
                // 300 ms, sin(π/4) ≈ 0.707 gives a = 127.
                float alpha = (float) Math.sin((elapsed / 1200f) * Math.PI);
                int a = (int)(alpha * 180.0f);
                g.m_280509_(leftPos, topPos, leftPos + 256, topPos + 256, (a << 24) | 0x001A0D2E);
                drawScaledCentered(g, font, "ASCENDING TO FLOOR " + ascendingTargetFloor + "...", leftPos + 128, topPos + 120, 0xFFFFD700, 0.9f);
            } else {
                isAscending = false;
            }
        }

        g.m_280168_().m_85849_();
    }

    /**
     * Draws only the background, the title and the balance. The two mode cards render themselves
     * as widgets.
     */
    private void renderModeSelectView(GuiGraphics g, Font font, int leftPos, int topPos, int mouseX, int mouseY, CasinoTerminalMenu menu) {
        // Mode select background
        g.m_280411_(MENU_BG, leftPos, topPos, 256, 256, 0, 0, 512, 512, 512, 512);

        drawScaledCentered(g, font, "ARCANE DUEL: SELECT GAME MODE", leftPos + 148, topPos + 11, 0xFFFFD700, 0.85f);

        // Render Credits balance underneath
        String creditsStr = "Credits: $" + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        drawScaledCentered(g, font, creditsStr, leftPos + 128, topPos + 226, 0xFF39FF14, 0.72f);
    }

    /**
     * Draws the floor track, then either the tier setup panel or the grimoire rows, then the boss
     * column and the footer. Boss data comes from ArcaneDuelBoss for currentFloor.
     */
    private void renderTowerView(GuiGraphics g, Font font, int leftPos, int topPos, int mouseX, int mouseY, CasinoTerminalMenu menu) {
        g.m_280411_(TOWER_BG, leftPos, topPos, 256, 256, 0, 0, 512, 512, 512, 512);

        // 1. Digital Tower Map Milestone Progress Row
        int trackX = leftPos + 48;
        int trackY = topPos + 8;
        // Fifteen cells spaced 13 pixels apart, each 11 wide. Floor 1 starts at leftPos+48 and
        // floor 15 at leftPos+230.
        int gemW = 13;
        for (int f = 1; f <= 15; f++) {
            int gx = trackX + (f - 1) * gemW;
            boolean isCurrent = f == currentFloor;
            boolean isCleared = f < currentFloor;

            int fillCol = isCurrent ? 0xFFFFD700 : (isCleared ? 0xFF2E7D32 : 0xFF1C1328);
            g.m_280509_(gx, trackY, gx + gemW - 2, trackY + 14, fillCol);
            g.m_280637_(gx, trackY, gemW - 2, 14, isCurrent ? 0xFFFFFFFF : 0xFF5A3D82);

            // Milestone gems markers for 5, 10, 15
            String symbol = (f == 5 || f == 10 || f == 15) ? String.valueOf(f) : (isCleared ? "*" : String.valueOf(f));
            // Floors 5, 10 and 15 always show their number. Other cleared floors show "*", and the
            // rest show their number.
            int textCol = isCurrent ? 0xFF000000 : (isCleared ? 0xFF81C784 : 0xFF888888);
            drawScaledCentered(g, font, symbol, gx + (gemW - 2) / 2, trackY + 3, textCol, 0.5f);
        }

        // 2. GRIMOIRE LEFT PANEL (Parchment background with floating spells!)
        boolean isSetup = subState == 0 || subState == 3 || subState == 4;
        // In setup states the panel is drawn behind the tier buttons, which render afterwards as
        // widgets.
        if (isSetup) {
            // Draw tier selection panel overlay instead of grimoire on top of left parchment area
            g.m_280509_(leftPos + 8, topPos + 46, leftPos + 122, topPos + 172, 0xFF140D24);
            g.m_280637_(leftPos + 8, topPos + 46, 114, 126, 0xFF5A3D82);
            g.m_280637_(leftPos + 9, topPos + 47, 112, 124, 0x55000000);
            drawScaledCentered(g, font, "SELECT BET TIER", leftPos + 65, topPos + 35, 0xFFFFD700, 0.65f);
        } else {
            // Render Grimoire 3 parchment spells selector list
            drawScaledCentered(g, font, "YOUR GRIMOIRE", leftPos + 65, topPos + 35, 0xFFFFD700, 0.65f);

            // 1. Earth Golem: scaled down to 24x24 with premium text labels
            g.m_280411_(TEX_SPELL_GOLEM, leftPos + 17, topPos + 55, 24, 24, 0, 0, 64, 64, 64, 64);
            drawScaledLeft(g, font, "Earth Golem", leftPos + 48, topPos + 57, 0xFFFF9800, 0.62f);
            drawScaledLeft(g, font, "Crushes Dual Swords", leftPos + 48, topPos + 69, 0xFFB0BEC5, 0.48f);

            // 2. Arcane Scroll: scaled down to 24x24
            g.m_280411_(TEX_SPELL_SCROLL, leftPos + 17, topPos + 97, 24, 24, 0, 0, 64, 64, 64, 64);
            drawScaledLeft(g, font, "Arcane Scroll", leftPos + 48, topPos + 99, 0xFF00E5FF, 0.62f);
            drawScaledLeft(g, font, "Envelops Earth Golem", leftPos + 48, topPos + 111, 0xFFB0BEC5, 0.48f);

            // 3. Dual Swords: scaled down to 24x24
            g.m_280411_(TEX_SPELL_SWORDS, leftPos + 17, topPos + 139, 24, 24, 0, 0, 64, 64, 64, 64);
            drawScaledLeft(g, font, "Dual Swords", leftPos + 48, topPos + 141, 0xFFE040FB, 0.62f);
            drawScaledLeft(g, font, "Slices Arcane Scroll", leftPos + 48, topPos + 153, 0xFFB0BEC5, 0.48f);
        }

        // 3. Boss column
        ArcaneDuelBoss boss = ArcaneDuelBoss.getBossForFloor(currentFloor);

        // Show boss name above the sprite
        drawScaledCentered(g, font, "FL." + currentFloor + ": " + boss.getName().toUpperCase(Locale.ROOT), leftPos + 191, topPos + 35, boss.getThemeColor(), 0.62f);

        // Boss 8-bit sprite with idle animation float
        ResourceLocation bossTex = new ResourceLocation("tragamonedas", "textures/gui/arcaneduel/boss_" + Math.min(15, currentFloor) + ".png");
        // The sprite file is chosen by floor, capped at 15. It bobs by up to 3 pixels with a
        // period of about 1047 ms (2π / 0.006).
        float floatY = (float) Math.sin(System.currentTimeMillis() * 0.006) * 3.0f;
        g.m_280411_(bossTex, leftPos + 167, (int)(topPos + 60 + floatY), 48, 48, 0, 0, 64, 64, 64, 64);

        // Payout multiplier underneath the sprite
        drawScaledCentered(g, font, "PAYS: " + String.format(Locale.US, "%.2fx", boss.getMultiplier()), leftPos + 191, topPos + 120, 0xFF00E5FF, 0.6f);

        // Boss title and behavior tag below
        drawScaledCentered(g, font, boss.getTitle(), leftPos + 191, topPos + 148, 0xFFFFD700, 0.52f);
        // The behavior tag comes from the local table in getBossBehaviorTag, not from the boss
        // object.
        drawScaledCentered(g, font, getBossBehaviorTag(currentFloor), leftPos + 191, topPos + 158, 0xFF81C784, 0.48f);

        // 4. Stat Stats footer details
        // Tier details
        drawScaledCentered(g, font, "BET TIER " + selectedTier, leftPos + 45, topPos + 184, 0xFFFFD700, 0.52f);
        // The footer shows the client's selected tier and bet. After a sync past sub-state 0, the
        // bet is the one the server sent.
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.0f", selectedBet), leftPos + 45, topPos + 193, 0xFF39FF14, 0.72f);

        // Reward Multiplier
        drawScaledCentered(g, font, "MULTIPLIER", leftPos + 127, topPos + 184, 0xFFFFD700, 0.52f);
        // The multiplier shown is the one ArcaneDuelBoss gives for the current floor.
        drawScaledCentered(g, font, String.format(Locale.US, "%.2fx", boss.getMultiplier()), leftPos + 127, topPos + 193, 0xFF00E5FF, 0.72f);

        // Cashout Pot
        drawScaledCentered(g, font, "CURRENT POT", leftPos + 210, topPos + 184, 0xFFFFD700, 0.52f);
        drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", currentPot), leftPos + 210, topPos + 193, 0xFFFFD700, 0.72f);

        // Waiting status or inputs instructions
        if (subState == 1 && !isClashing) {
            // The prompt is hidden while a clash plays so it does not overlap the animation.
            drawScaledCentered(g, font, "[ CHOOSE YOUR SPELL FROM YOUR GRIMOIRE ]", leftPos + 128, topPos + 228, 0xFF00E5FF, 0.65f);
        }

        // 5. Render Clash Battler Overlays
        if (isClashing) {
            renderEpicClash(g, font, leftPos, topPos);
        }
    }

    private void renderEpicClash(GuiGraphics g, Font font, int leftPos, int topPos) {
        long elapsed = System.currentTimeMillis() - clashStartMs;
        if (elapsed < 2400) { // 2.4 seconds of epic Arena battle dynamics!
            // The spells travel during the first 500 ms. At 250 ms, progress is 0.5.
            float progress = Math.min(1.0f, (float) elapsed / 500.0f);

            // X positions of collision at center: both spells slam leftPos+30 + 98 => collide at 128!
            int pX = (int)(leftPos + 30 + 98 * progress);
            // The player icon starts at leftPos+30 and the opponent's at leftPos+226, and both
            // move 98 pixels to meet at leftPos+128. At progress 0.5 they are at +79 and +177.
            int bX = (int)(leftPos + 226 - 98 * progress);
            int cY = topPos + 104;
            ResourceLocation pTex = getSpellTexture(playerClashSpell);
            ResourceLocation bTex = getSpellTexture(opponentClashSpell);

            // Icons fly until progress reaches 1. The result panel then shows for the remaining
            // 1900 ms. An unknown spell id gives a null texture and that icon is skipped.
            if (progress < 1.0f) {
                if (pTex != null) {
                    g.m_280411_(pTex, pX - 12, cY - 12, 24, 24, 0, 0, 64, 64, 64, 64); // 24x24 elegant pop
                }
                if (bTex != null) {
                    g.m_280411_(bTex, bX - 12, cY - 12, 24, 24, 0, 0, 64, 64, 64, 64);
                }
            } else {
                // Clash explosion result slam coordinates!
                int bx = leftPos + 38;
                int by = topPos + 68;
                int bw = 180;
                int bh = 64;

                // The same three-way choice on clashWinner picks the fill, border, title and
                // subtitle. Any value other than 1 or 0 is treated as a defeat.
                int bgCol = (clashWinner == 1) ? 0xF0102612 : (clashWinner == 0 ? 0xF01C1828 : 0xF02A0D10);
                int borderCol = (clashWinner == 1) ? 0xFF39FF14 : (clashWinner == 0 ? 0xFFFFD700 : 0xFFFF3333);

                g.m_280509_(bx, by, bx + bw, by + bh, bgCol);
                g.m_280637_(bx, by, bw, bh, borderCol);
                g.m_280637_(bx + 1, by + 1, bw - 2, bh - 2, 0x88FFFFFF);

                String outcomeTitle = clashWinner == 1 ? "* VICTORY! *" : (clashWinner == 0 ? "= STALEMATE (TIE) =" : "x DEFEAT x");
                drawScaledCentered(g, font, outcomeTitle, bx + bw / 2, by + 8, borderCol, 0.95f);

                String subText;
                int subCol;
                if (clashWinner == 1) {
                    // A PvP win shows the synced winnings, and a tower win shows the current pot.
                    subText = currentView == ViewMode.PVP ? "DUEL WON! PRIZE: $" + String.format(Locale.US, "%.1f", clashWinnings) : "FLOOR CLEARED! POT: $" + String.format(Locale.US, "%.1f", currentPot);
                    subCol = 0xFFFFD700;
                } else if (clashWinner == 0) {
                    subText = "SPELLS CANCELLED - RETRY STAGE";
                    subCol = 0xFFFFF176;
                } else {
                    subText = currentView == ViewMode.PVP ? "DUEL LOST - WAGER FORFEITED" : "TOWER CLIMB CRUSHED - TRY AGAIN";
                    subCol = 0xFFFF8A80;
                }
                drawScaledCentered(g, font, subText, bx + bw / 2, by + 28, subCol, 0.72f);

                // Clash description line
                String clashDesc = getClashDescription(playerClashSpell, opponentClashSpell);
                // The description depends only on the pair of spells, not on clashWinner.
                drawScaledCentered(g, font, clashDesc, bx + bw / 2, by + 46, 0xFFB0BEC5, 0.55f);
            }
        } else {
            // Clearing happens only when this method runs. It is called from the tower and PvP
            // views, so in mode select only the back button's reset applies.
            isClashing = false;
        }
    }

    private void renderPvPView(GuiGraphics g, Font font, int leftPos, int topPos, int mouseX, int mouseY, CasinoTerminalMenu menu) {
        g.m_280411_(PVP_BG, leftPos, topPos, 256, 256, 0, 0, 512, 512, 512, 512);

        // Layout for PVP
        drawScaledCentered(g, font, "PVP ARENA - WAGER DUEL", leftPos + 148, topPos + 11, 0xFFFF9800, 0.85f);

        // Sub-state 0 is the lobby, 1 the waiting room and 2 the duel. Other values draw only the
        // background and title.
        if (subState == 0) {
            // LOBBY: Split left = Create Room, Right = Open Wager Rooms
            drawScaledCentered(g, font, "CREATE ROOM", leftPos + 66, topPos + 44, 0xFFFFD700, 0.75f);
            drawScaledCentered(g, font, "Wager against a rival", leftPos + 66, topPos + 62, 0xFFB0BEC5, 0.55f);
            drawScaledCentered(g, font, "Equal match wager", leftPos + 66, topPos + 78, 0xFF00E5FF, 0.55f);
            drawScaledCentered(g, font, "Winner takes 96%", leftPos + 66, topPos + 94, 0xFF81C784, 0.55f);

            // Right side displays available rooms
            drawScaledCentered(g, font, "OPEN WAGER ROOMS", leftPos + 190, topPos + 40, 0xFFFF9800, 0.72f);
            boolean hasRooms = false;
            if (openRoomsData != null && !openRoomsData.isEmpty()) {
                // Cards are drawn only for entries with at least three fields: code, host and
                // amount. The amount text is printed as received.
                String[] rooms = openRoomsData.split(";");
                int renderCount = Math.min(3, rooms.length);
                for (int i = 0; i < renderCount; i++) {
                    String[] parts = rooms[i].split(":");
                    if (parts.length >= 3) {
                        hasRooms = true;
                        // Card rectangles use the same y spacing (50 + i * 38) as the join buttons
                        // created in init.
                        int ry = topPos + 50 + i * 38;
                        // Draw smooth little rooms cards
                        g.m_280509_(leftPos + 136, ry, leftPos + 244, ry + 34, 0xFF181028);
                        g.m_280637_(leftPos + 136, ry, 108, 34, 0xFFFF9800);

                        drawScaledLeft(g, font, "Room #" + parts[0] + " | $" + parts[2], leftPos + 140, ry + 4, 0xFFFFD700, 0.6f);
                        drawScaledLeft(g, font, "Host: " + parts[1], leftPos + 140, ry + 14, 0xFFB0BEC5, 0.52f);
                        drawScaledLeft(g, font, "[ CLICK TO DUEL ]", leftPos + 140, ry + 24, 0xFF39FF14, 0.52f);
                    }
                }
            }
            // Shown when no entry had three fields, which includes an empty or null room list.
            if (!hasRooms) {
                drawScaledCentered(g, font, "No rooms open right now.", leftPos + 190, topPos + 75, 0xFF757575, 0.58f);
                drawScaledCentered(g, font, "Create one on the left!", leftPos + 190, topPos + 90, 0xFF9E9E9E, 0.55f);
            }

            drawScaledCentered(g, font, "SELECTED WAGER", leftPos + 66, topPos + 185, 0xFFFFD700, 0.55f);
            drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.0f", selectedBet), leftPos + 66, topPos + 191, 0xFF39FF14, 0.68f);

            // Render Credits balance beside match wager
            String creditsStr = "Credits: $" + String.format(Locale.US, "%.1f", menu.getPlayerCredits());
            drawScaledCentered(g, font, "YOUR BALANCE", leftPos + 190, topPos + 186, 0xFFFFD700, 0.55f);
            drawScaledCentered(g, font, creditsStr, leftPos + 190, topPos + 195, 0xFF39FF14, 0.7f);
        } else if (subState == 1) {
            // ROOM WAITING STAGE
            int bx = leftPos + 24;
            // The waiting panel shows the synced room code and the bet. The cancel button below it
            // is made visible by updateWidgets for sub-state 1.
            int by = topPos + 46;
            int bw = 208;
            int bh = 120;
            g.m_280509_(bx, by, bx + bw, by + bh, 0xF0140D24);
            g.m_280637_(bx, by, bw, bh, 0xFFFFD700);

            drawScaledCentered(g, font, "ROOM CODE: #" + pvpRoomCode, bx + bw / 2, by + 16, 0xFFFFD700, 1.1f);
            drawScaledCentered(g, font, "WAGER AMOUNT: $" + String.format(Locale.US, "%.0f", selectedBet), bx + bw / 2, by + 38, 0xFF39FF14, 0.85f);
            drawScaledCentered(g, font, "Waiting for an opponent to join...", bx + bw / 2, by + 60, 0xFFB0BEC5, 0.7f);
            drawScaledCentered(g, font, "You can cancel and refund anytime below.", bx + bw / 2, by + 80, 0xFF757575, 0.55f);
        } else if (subState == 2) {
            // DUEL COMBAT PHASE
            // 1. Player Grimoire on the LEFT with clickable spell slots
            drawScaledCentered(g, font, "YOUR SPELL", leftPos + 65, topPos + 35, 0xFFFFD700, 0.65f);

            // Spell 1: outlined with a locked-in label when selected
            g.m_280411_(TEX_SPELL_GOLEM, leftPos + 17, topPos + 55, 24, 24, 0, 0, 64, 64, 64, 64);
            drawScaledLeft(g, font, "Earth Golem", leftPos + 48, topPos + 57, 0xFFFF9800, 0.62f);
            drawScaledLeft(g, font, "Crushes Dual Swords", leftPos + 48, topPos + 69, 0xFFB0BEC5, 0.48f);
            // The outline uses the same rectangle as the spell slot button. The locked-in label
            // appears once the player's own choice has been synced.
            if (playerClashSpell == 0) {
                g.m_280637_(leftPos + 10, topPos + 50, 110, 38, 0xFF39FF14);
                drawScaledCentered(g, font, "[LOCKED IN]", leftPos + 100, topPos + 57, 0xFF39FF14, 0.52f);
            }

            // Spell 2
            g.m_280411_(TEX_SPELL_SCROLL, leftPos + 17, topPos + 97, 24, 24, 0, 0, 64, 64, 64, 64);
            drawScaledLeft(g, font, "Arcane Scroll", leftPos + 48, topPos + 99, 0xFF00E5FF, 0.62f);
            drawScaledLeft(g, font, "Envelops Earth Golem", leftPos + 48, topPos + 111, 0xFFB0BEC5, 0.48f);
            if (playerClashSpell == 1) {
                g.m_280637_(leftPos + 10, topPos + 92, 110, 38, 0xFF39FF14);
                drawScaledCentered(g, font, "[LOCKED IN]", leftPos + 100, topPos + 99, 0xFF39FF14, 0.52f);
            }

            // Spell 3
            g.m_280411_(TEX_SPELL_SWORDS, leftPos + 17, topPos + 139, 24, 24, 0, 0, 64, 64, 64, 64);
            drawScaledLeft(g, font, "Dual Swords", leftPos + 48, topPos + 141, 0xFFE040FB, 0.62f);
            drawScaledLeft(g, font, "Slices Arcane Scroll", leftPos + 48, topPos + 153, 0xFFB0BEC5, 0.48f);
            if (playerClashSpell == 2) {
                g.m_280637_(leftPos + 10, topPos + 134, 110, 38, 0xFF39FF14);
                drawScaledCentered(g, font, "[LOCKED IN]", leftPos + 100, topPos + 141, 0xFF39FF14, 0.52f);
            }

            // 2. Opponent Grimoire on the RIGHT
            drawScaledCentered(g, font, "VS " + pvpOpponentName.toUpperCase(Locale.ROOT), leftPos + 190, topPos + 35, 0xFFFF9800, 0.62f);

            // Opponent Wizard Avatar
            float floatY = (float) Math.sin(System.currentTimeMillis() * 0.006) * 3.0f;
            // The opponent avatar reuses the dual-swords icon at 48 pixels. It does not reflect
            // the opponent's hidden choice.
            g.m_280411_(TEX_SPELL_SWORDS, leftPos + 166, (int)(topPos + 60 + floatY), 48, 48, 0, 0, 64, 64, 64, 64);

            // Lock indicator
            boolean oppLocked = opponentClashSpell == 99;
            // Only the 99 marker counts as ready. Any other value, including -1, shows the
            // opponent still choosing.
            String oppStatus = oppLocked ? "[OPPONENT READY]" : "[OPPONENT CHOOSING...]";
            int oppStatusCol = oppLocked ? 0xFF39FF14 : 0xFFFFD700;
            drawScaledCentered(g, font, oppStatus, leftPos + 190, topPos + 120, oppStatusCol, 0.58f);

            // 3. Central Pot info footer
            drawScaledCentered(g, font, "POT: $" + String.format(Locale.US, "%.1f", selectedBet * 2.0 * 0.96), leftPos + 190, topPos + 148, 0xFF00E5FF, 0.62f);

            // 4. Timer indicator on top bar
            int timerCol = pvpTimer <= 3 ? 0xFFFF3333 : 0xFFFFD700;
            // The timer is drawn over the top bar. It turns to the warning color at 3 seconds or
            // less.
            drawScaledCentered(g, font, "TIME: " + pvpTimer + "s", leftPos + 128, topPos + 11, timerCol, 0.85f);

            // Stat info
            drawScaledCentered(g, font, "WAGER", leftPos + 66, topPos + 185, 0xFFFFD700, 0.55f);
            drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.0f", selectedBet), leftPos + 66, topPos + 191, 0xFF39FF14, 0.68f);

            drawScaledCentered(g, font, "TOTAL POT (96% WIN)", leftPos + 190, topPos + 185, 0xFFFFD700, 0.55f);
            // The pot is both wagers minus 4 percent. A wager of 50 shows 50 × 2 × 0.96 = 96.0.
            drawScaledCentered(g, font, "$" + String.format(Locale.US, "%.1f", selectedBet * 2.0 * 0.96), leftPos + 190, topPos + 191, 0xFFFFD700, 0.68f);

            // Central Action/Instruction Text
            String actPrompt = playerClashSpell != -1 ? "[ SPELL LOCKED IN! WAITING FOR RIVAL... ]" : "[ CHOOSE A SPELL FROM YOUR GRIMOIRE ON THE LEFT ]";
            // The prompt switches as soon as the player's own choice comes back from the server as
            // something other than -1.
            drawScaledCentered(g, font, actPrompt, leftPos + 128, topPos + 228, playerClashSpell != -1 ? 0xFF39FF14 : 0xFF00E5FF, 0.65f);
        }

        // The clash overlay is drawn last so it covers the duel panels.
        if (isClashing) {
            renderEpicClash(g, font, leftPos, topPos);
        }
    }

    /**
     * Returns null for ids other than 0, 1 and 2, and renderEpicClash skips drawing in that case.
     */
    private static ResourceLocation getSpellTexture(int spellId) {
        return switch (spellId) {
            case 0 -> TEX_SPELL_GOLEM;
            case 1 -> TEX_SPELL_SCROLL;
            case 2 -> TEX_SPELL_SWORDS;
            default -> null;
        };
    }

    /**
     * The result does not depend on argument order: (0, 1) and (1, 0) both give "Arcane Scroll
     * envelops Earth Golem!". Equal ids give the same-spell line, and unknown pairs give an empty
     * string.
     */
    private static String getClashDescription(int pSpell, int bSpell) {
        if (pSpell == bSpell) return "Both wizards chose the same spell!";
        if (pSpell == 0 && bSpell == 2) return "Earth Golem crushes Dual Swords!";
        if (pSpell == 0 && bSpell == 1) return "Arcane Scroll envelops Earth Golem!";
        if (pSpell == 1 && bSpell == 0) return "Arcane Scroll envelops Earth Golem!";
        if (pSpell == 1 && bSpell == 2) return "Dual Swords slices Arcane Scroll!";
        if (pSpell == 2 && bSpell == 1) return "Dual Swords slices Arcane Scroll!";
        if (pSpell == 2 && bSpell == 0) return "Earth Golem crushes Dual Swords!";
        return "";
    }

    /**
     * Fixed labels for floors 1 to 15. Any other floor shows "[ UNKNOWN ]".
     */
    private static String getBossBehaviorTag(int floor) {
        return switch (floor) {
            case 1 -> "[ BASIC RANDOM ]";
            case 2 -> "[ PREFERS SCROLL ]";
            case 3 -> "[ PREFERS GOLEM ]";
            case 4 -> "[ PREFERS SWORDS ]";
            case 5 -> "[ PATTERN CYCLER ]";
            case 6 -> "[ NEVER REPEATS ]";
            case 7 -> "[ ADAPTIVE STRIKES ]";
            case 8 -> "[ AGGRESSIVE RANDOM ]";
            case 9 -> "[ ILLAGER FANGS ]";
            case 10 -> "[ TITAN EARTH ]";
            case 11 -> "[ COUNTER PREDICTOR ]";
            case 12 -> "[ WITHER FURY ]";
            case 13 -> "[ VOID MAGIC ]";
            case 14 -> "[ ABYSS MIND ]";
            case 15 -> "[ GRANDMASTER ]";
            default -> "[ UNKNOWN ]";
        };
    }

    /**
     * Plays one of three sounds for a win, a tie or anything else. It then adds 35 particles at
     * panel point (128, 104), where the icons meet, with speeds up to 2 pixels per frame on each
     * axis. Their color is one value on a win and another otherwise.
     */
    private void spawnClashParticles(int pSpell, int bSpell, int winner) {
        Minecraft mc = Minecraft.m_91087_();
        // Play dynamic hit sound
        if (winner == 1) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 0.4F));
        } else if (winner == 0) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12346_, 0.35F));
        } else {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12018_, 0.4F));
        }

        // Scatter energy particles from center points
        for (int i = 0; i < 35; i++) {
            float vx = (random.nextFloat() - 0.5f) * 4.0f;
            float vy = (random.nextFloat() - 0.5f) * 4.0f;
            particles.add(new ArcaneParticle(128f, 104f, vx, vy, 35, winner == 1 ? 0xFF00E5FF : 0xFFFF3333));
        }
    }

    /**
     * Width is measured at full size and then scaled to find the left edge. Text 100 pixels wide
     * at scale 0.5 gives w = 50 and starts 25 pixels left of cx.
     */
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        int w = (int)(font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Same scaled drawing as drawScaledCentered but anchored at x. The pose push and pop keep the
     * scale from leaking into later draws.
     */
    private static void drawScaledLeft(GuiGraphics g, Font font, String text, int x, int y, int color, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * The shared click sound used by most buttons.
     */
    private void playClick() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 0.35F));
    }

    private void playCashoutSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 0.4F));
    }
}
