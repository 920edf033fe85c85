/*
 * Runs the client side of a casino terminal. On the main menu it draws a coin intake panel, the
 * player's credits, a language toggle, a cash-out button and a paged grid of game cards. In any
 * other state it hands drawing and input to the one game logic object that matches the current
 * state. Picking a card calls changeState, which moves the menu's slots locally and sends the new
 * state to the server as an ordinal. Every frame, render first sets the visibility and activity of
 * every widget from the state, and only then lets the superclass draw them.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.client.gui.sweetbonanza.SweetBonanzaClientLogic;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketChangeTerminalState;
import com.daldenex.tragamonedas.network.TerminalCashOutPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class CasinoTerminalScreen extends AbstractContainerScreen<CasinoTerminalMenu> {
    // === Texturas principales ===
    public static final ResourceLocation TERMINAL_GUI_TEX = new ResourceLocation("tragamonedas", "textures/gui/terminal_gui.png");
    public static final ResourceLocation ICONS_TEXTURE = new ResourceLocation("tragamonedas", "textures/gui/casino_icons.png");

    // === Estado General ===
    private CasinoTerminalMenu.TerminalState state = CasinoTerminalMenu.TerminalState.MAIN_MENU;

    // === Sistema de Paginación ===
    private int currentPage = 0;
    /**
     * Static, so the chosen language is shared by every instance of this screen and is kept after
     * the screen is closed and reopened. It starts as Spanish.
     */
    private static boolean isSpanishLanguage = true;

    /**
     * Instance accessor for the shared static flag, so code that only holds a screen reference can
     * pick the matching language.
     */
    public boolean isSpanishLanguage() {
        return isSpanishLanguage;
    }
    /**
     * Holds the card widgets of the page now shown, so rebuildGameCards can remove exactly those
     * before it adds the next page.
     */
    private final List<com.daldenex.tragamonedas.client.gui.cards.GameCardWidget> activeCardWidgets =
            new java.util.ArrayList<>();

    /**
     * These buttons are kept as fields because render switches them on and off every frame from
     * the state and the page.
     */
    private CasinoTerminalCardButton cashOutButton;
    private Button prevPageBtn;
    private Button nextPageBtn;
    private Button langToggleBtn;

    // === Módulos Lógicos de Juegos ===
    public final ClassicSlotsClientLogic slotsLogic = new ClassicSlotsClientLogic();
    public final MinesClientLogic minesLogic = new MinesClientLogic();
    public final HorseRaceClientLogic horseLogic = new HorseRaceClientLogic();
    public final CreeperCrashClientLogic crashLogic = new CreeperCrashClientLogic();
    public final ChickenRoadClientLogic chickenLogic = new ChickenRoadClientLogic();
    public final RouletteClientLogic rouletteLogic = new RouletteClientLogic();
    public final ArcaneDuelClientLogic arcaneDuelLogic = new ArcaneDuelClientLogic();
    public final ChessClientLogic chessLogic = new ChessClientLogic();public final SweetBonanzaClientLogic sweetBonanzaLogic = new SweetBonanzaClientLogic();
    public final BlackjackClientLogic blackjackLogic = new BlackjackClientLogic();
    public final HiLoClientLogic hiLoLogic = new HiLoClientLogic();
    public final ThreeCardClientLogic threeCardLogic = new ThreeCardClientLogic();
    public final TexasHoldemClientLogic texasLogic = new TexasHoldemClientLogic();
    public final PlinkoClientLogic plinkoLogic = new PlinkoClientLogic();
    public final PoolClientLogic poolLogic = new PoolClientLogic();
    public final Connect4ClientLogic connect4Logic = new Connect4ClientLogic();

    /**
     * A button whose drawing can be replaced by a callback that gets the graphics context and the
     * button itself. With a null callback it draws like the superclass.
     */
    public static class CasinoTerminalCardButton extends Button {
        private final java.util.function.BiConsumer<GuiGraphics, CasinoTerminalCardButton> customRenderer;
        public CasinoTerminalCardButton(int x, int y, int w, int h, Component message, Button.OnPress onPress, java.util.function.BiConsumer<GuiGraphics, CasinoTerminalCardButton> customRenderer) {
            super(x, y, w, h, message, onPress, f_252438_);
            this.customRenderer = customRenderer;
        }
        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            if (this.customRenderer != null) {
                this.customRenderer.accept(guiGraphics, this);
            } else {
                super.m_87963_(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * The two values set here are the panel size. The main menu background copies a 256 by 240
     * region of the texture, and the header is centred on x + 128, which is half of 256.
     */
    public CasinoTerminalScreen(CasinoTerminalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 256;
        this.f_97727_ = 240;
    }

    /**
     * Public wrapper around the protected widget registration call, so code outside this class
     * that holds the screen can add its own widgets.
     */
    public <T extends net.minecraft.client.gui.components.events.GuiEventListener & net.minecraft.client.gui.components.Renderable & net.minecraft.client.gui.narration.NarratableEntry> void addWidgetPublic(T widget) {
        this.m_142416_(widget);
    }

    /**
     * The local state changes first, so the next frame already draws the new game. The slots then
     * move for that state, and the server is told by the enum ordinal. Reordering the
     * TerminalState constants changes the numbers that are sent.
     */
    public void changeState(CasinoTerminalMenu.TerminalState newState) {
        this.state = newState;
        this.f_97732_.updateSlotPositions(newState);
        ModNetwork.sendToServer(new PacketChangeTerminalState(this.f_97732_.getBlockPos(), newState.ordinal()));
    }

    public CasinoTerminalMenu.TerminalState getState() {
        return this.state;
    }

    /**
     * Builds all widgets relative to the panel origin. Any cards from an earlier build are cleared
     * here, because rebuildGameCards only removes widgets that are still listed.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.activeCardWidgets.clear();

        // 0. Botón de Idioma
        this.langToggleBtn = Button.m_253074_(Component.m_237113_(isSpanishLanguage ? "ES" : "EN"), btn -> {
            isSpanishLanguage = !isSpanishLanguage;
            this.langToggleBtn.m_93666_(Component.m_237113_(isSpanishLanguage ? "ES" : "EN"));
            this.rebuildGameCards();
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0F));
        }).m_252987_(this.f_97735_ + 224, this.f_97736_ + 4, 20, 12).m_253136_();
        this.m_142416_(this.langToggleBtn);

        // 1. Botón Cash Out (Menú Principal)
        this.cashOutButton = new CasinoTerminalCardButton(this.f_97735_ + 16, this.f_97736_ + 90, 76, 22, Component.m_237113_("Cash Out"),
                btn -> {
                    // Checks the state again even though render hides the button outside the main
                    // menu, so a cash-out packet is sent only from the main menu.
                    if (this.state == CasinoTerminalMenu.TerminalState.MAIN_MENU) {
                        ModNetwork.sendToServer(new TerminalCashOutPacket(this.f_97732_.getBlockPos()));
                        this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0F));
                    }
                },
                (guiGraphics, btn) -> {
                    // Custom look: no button background, just a centred label and a hover tint,
                    // and nothing at all outside the main menu.
                    if (this.state == CasinoTerminalMenu.TerminalState.MAIN_MENU) {
                        String text = isSpanishLanguage ? "RETIRAR" : "CASH OUT";
                        int textW = this.f_96547_.m_92895_(text);
                        // Centring example: a 76 px button and 40 px of text give x = left + 38 -
                        // 20 = left + 18. The y is the vertical middle (22 / 2 = 11) minus 4 for
                        // half the font height.
                        guiGraphics.m_280056_(this.f_96547_, text, btn.m_252754_() + btn.m_5711_() / 2 - textW / 2, btn.m_252907_() + btn.m_93694_() / 2 - 4, 0xFFFFFFFF, true);
                       // While hovered, a white fill at alpha 0x35 lightens the button area over
                       // the label.
                       if (btn.m_198029_()) guiGraphics.m_280509_(btn.m_252754_(), btn.m_252907_(), btn.m_252754_() + btn.m_5711_(), btn.m_252907_() + btn.m_93694_(), 0x35FFFFFF);
                    }
                }
        );
        this.m_142416_(this.cashOutButton);

        // === BOTONES DE PAGINACIÓN ===
        this.prevPageBtn = Button.m_253074_(Component.m_237113_("<"), btn -> {
            // currentPage stays within 0 to 2. The next button stops at 2, which matches the fixed
            // "/3" in the page label.
            if (currentPage > 0) {
                currentPage--;
                this.rebuildGameCards();
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12632_, 1.0F));
            }
        }).m_252987_(this.f_97735_ + 111, this.f_97736_ + 129, 18, 13).m_253136_();
        this.m_142416_(this.prevPageBtn);

        this.nextPageBtn = Button.m_253074_(Component.m_237113_(">"), btn -> {
            // The upper bound 2 allows three pages of six cards, so at most 18 cards can be
            // reached from the registry.
            if (currentPage < 2) {
                currentPage++;
                this.rebuildGameCards();
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12632_, 1.0F));
            }
        }).m_252987_(this.f_97735_ + 224, this.f_97736_ + 129, 18, 13).m_253136_();
        this.m_142416_(this.nextPageBtn);

        this.rebuildGameCards();

        // 2. Inicializar Lógicas
        slotsLogic.init(this, this.f_97735_, this.f_97736_);
        // Each game logic gets the screen and the panel origin. They are all set up on every init,
        // whatever the current state is.
        minesLogic.init(this, this.f_97735_, this.f_97736_);
        horseLogic.init(this, this.f_97735_, this.f_97736_);
        crashLogic.init(this, this.f_97735_, this.f_97736_);
        chickenLogic.init(this, this.f_97735_, this.f_97736_);
        sweetBonanzaLogic.init(this, this.f_97735_, this.f_97736_);
        blackjackLogic.init(this, this.f_97735_, this.f_97736_);
        hiLoLogic.init(this, this.f_97735_, this.f_97736_);
        threeCardLogic.init(this, this.f_97735_, this.f_97736_);
        texasLogic.init(this, this.f_97735_, this.f_97736_);
        rouletteLogic.init(this, this.f_97735_, this.f_97736_);
        plinkoLogic.init(this, this.f_97735_, this.f_97736_);
        arcaneDuelLogic.init(this, this.f_97735_, this.f_97736_);
        chessLogic.init(this, this.f_97735_, this.f_97736_);
        poolLogic.init(this, this.f_97735_, this.f_97736_);
        connect4Logic.init(this, this.f_97735_, this.f_97736_);
    }

    /**
     * Replaces the visible cards with the slice for currentPage. Example: page 1 with 10
     * registered cards gives indices 6 to 9, slots 0 to 3, which are the top two rows. A page past
     * the end gives an empty slice and no cards.
     */
    public void rebuildGameCards() {
        for (com.daldenex.tragamonedas.client.gui.cards.GameCardWidget w : activeCardWidgets) {
            // Removes the old page's widgets from the screen before the list is cleared. Without
            // this step, cards from earlier pages would stay drawn and clickable.
            this.m_169411_(w);
        }
        activeCardWidgets.clear();

        List<com.daldenex.tragamonedas.client.gui.cards.GameCardDefinition> cards = com.daldenex.tragamonedas.client.gui.cards.GameCardRegistry.getAllCards();
        int startIndex = currentPage * 6;
        // Capping at the list size keeps a last page that is only partly full from reading past
        // the end of the registry.
        int endIndex = Math.min(startIndex + 6, cards.size());

        int col0 = this.f_97735_ + 111;
        int col1 = this.f_97735_ + 179;

        int row0 = this.f_97736_ + 28;
        int row1 = this.f_97736_ + 60;
        int row2 = this.f_97736_ + 92;

        int cardW = 63;
        int cardH = 28;

        // Slots run left to right, then top to bottom. The columns are 68 px apart and the rows 32
        // px apart, so 63 by 28 cards leave gaps of 5 px and 4 px.
        int[] colCoords = new int[]{col0, col1, col0, col1, col0, col1};
        int[] rowCoords = new int[]{row0, row0, row1, row1, row2, row2};

        for (int i = startIndex; i < endIndex; i++) {
            com.daldenex.tragamonedas.client.gui.cards.GameCardDefinition card = cards.get(i);
            int slot = i - startIndex;
            int x = colCoords[slot];
            int y = rowCoords[slot];

            com.daldenex.tragamonedas.client.gui.cards.GameCardWidget widget =
                    new com.daldenex.tragamonedas.client.gui.cards.GameCardWidget(x, y, cardW, cardH, card, this, () -> changeState(card.getTargetState()));

            activeCardWidgets.add(widget);
            this.m_142416_(widget);
        }
    }

    /**
     * Empty override: all text on this screen comes from the background pass or from the game
     * logic modules instead.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {}

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean isMainMenu = (state == CasinoTerminalMenu.TerminalState.MAIN_MENU);

        this.prevPageBtn.f_93623_ = isMainMenu && currentPage > 0;
        this.prevPageBtn.f_93624_ = isMainMenu;
        this.nextPageBtn.f_93623_ = isMainMenu && currentPage < 2;
        this.nextPageBtn.f_93624_ = isMainMenu;

        this.cashOutButton.f_93623_ = isMainMenu;
        this.cashOutButton.f_93624_ = isMainMenu;
        this.langToggleBtn.f_93623_ = isMainMenu;
        this.langToggleBtn.f_93624_ = isMainMenu;

        // Looked up every frame. If the terminal block entity is present, its per-game settings
        // decide. Otherwise the global casino rules for the client level decide. If neither is
        // available, a card stays enabled.
        com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be = getBlockEntity();

        for (com.daldenex.tragamonedas.client.gui.cards.GameCardWidget cardWidget : activeCardWidgets) {
            boolean enabled = true;
            if (be != null) {
                enabled = be.isGameEnabled(cardWidget.getCard().getGameType());
            } else if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
                enabled = com.daldenex.tragamonedas.config.GlobalCasinoData.get(this.f_96541_.f_91073_).getGameRule(cardWidget.getCard().getGameType()).isEnabled();
            }
            cardWidget.f_93624_ = isMainMenu;
            // Disabled games still show their card but it cannot be clicked, and all cards are
            // hidden outside the main menu.
            cardWidget.f_93623_ = isMainMenu && enabled;
            if (isMainMenu) {
                // The tooltip is refreshed every frame, so a language toggle shows at once without
                // rebuilding the widget.
                cardWidget.updateCustomTooltip(isSpanishLanguage);
            }
        }

        // Every logic is called each frame, not just the active one. A logic that gets false can
        // hide the widgets it added earlier.
        slotsLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.SLOTS_5X3);
        minesLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.MINESWEEPER);
        horseLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.HORSES);
        crashLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.CRASH);
        chickenLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.CHICKEN);
        rouletteLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.ROULETTE);
        arcaneDuelLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.PVP_RPS);
        chessLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.CHESS);
        sweetBonanzaLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.SWEET_BONANZA);
        blackjackLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.BLACKJACK);
        hiLoLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.HILO);
        threeCardLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.THREE_CARD_POKER);
        texasLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.TEXAS_HOLDEM);
        plinkoLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.PLINKO);
        poolLogic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.POOL_8BALL);
                connect4Logic.updateWidgets(this, state == CasinoTerminalMenu.TerminalState.CONNECT_FOUR);

        // The superclass draw comes after the flag updates and runs the background pass below as
        // well as the widgets.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Slots alone gets a second pass after the widgets, so its overlay is drawn on top of
        // them.
        if (state == CasinoTerminalMenu.TerminalState.SLOTS_5X3) {
            slotsLogic.renderForeground(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        }
        // Called last, after all other drawing in this method.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        if (state == CasinoTerminalMenu.TerminalState.MAIN_MENU) {
            guiGraphics.m_280218_(TERMINAL_GUI_TEX, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);

            String headerTitle = isSpanishLanguage ? "TERMINAL ARCADE" : "ARCADE TERMINAL";
            guiGraphics.m_280056_(this.f_96547_, headerTitle, this.f_97735_ + 128 - this.f_96547_.m_92895_(headerTitle) / 2, this.f_97736_ + 6, 0xFFFFD700, false);

            String intakeText = isSpanishLanguage ? "ENTRADA MONEDA" : "COIN INTAKE";
            guiGraphics.m_280056_(this.f_96547_, intakeText, this.f_97735_ + 24, this.f_97736_ + 23, 0xFF00E5FF, false);

            // Reads the item in menu slot 0. The scrolling hint below appears only while that slot
            // is empty.
            ItemStack inserted = this.f_97732_.m_38853_(0).m_7993_();
            if (inserted.m_41619_()) {
                String insertCoinText = isSpanishLanguage ? "INSERTAR MONEDA" : "INSERT COIN";
                int textW = this.f_96547_.m_92895_(insertCoinText);
                int boxX = this.f_97735_ + 44;
                int boxY = this.f_97736_ + 38;
                int boxW = 42;
                int boxH = 12;

                // Scrolling is needed only when the text is wider than the box less 4 px of
                // padding. Example: 70 px of text in the 42 px box gives 70 - 42 + 4 = 32 px of
                // travel.
                int maxScroll = Math.max(0, textW - boxW + 4);
                int scrollOffset = 0;

                if (maxScroll > 0) {
                    // The cycle uses the wall clock, so speed does not depend on frame rate. In
                    // 3.6 s it holds at the start for 25%, scrolls forward for 30%, holds at the
                    // end for 20%, then scrolls back for 25%. At phase 0.40, progress is 0.15 /
                    // 0.3 = 0.5, which gives an offset of 16 of 32 px.
                    long cycleTime = 3600L;
                    long time = System.currentTimeMillis() % cycleTime;
                    float phase = (float) time / cycleTime;
                    float progress;
                    if (phase < 0.25f) progress = 0f;
                    else if (phase < 0.55f) progress = (phase - 0.25f) / 0.3f;
                    else if (phase < 0.75f) progress = 1f;
                    else progress = 1f - ((phase - 0.75f) / 0.25f);
                    scrollOffset = (int)(progress * maxScroll);
                }

                // Clips drawing to the box so that the shifted text does not spill outside it. The
                // clip is removed right after the text is drawn, before anything else is drawn.
                guiGraphics.m_280588_(boxX, boxY, boxX + boxW, boxY + boxH);
                guiGraphics.m_280056_(this.f_96547_, insertCoinText, boxX + 2 - scrollOffset, boxY + 2, 0xFFFFD700, false);
                guiGraphics.m_280618_();
            }

            double credits = this.f_97732_.getPlayerCredits();
            // Locale.US keeps the decimal point as "." in every client locale. For example, 1234.5
            // shows as "$ 1234.50".
            String credText = String.format(java.util.Locale.US, "$ %.2f", credits);
            String credLabel = isSpanishLanguage ? "CRÉDITOS:" : "CREDITS:";
            guiGraphics.m_280056_(this.f_96547_, credLabel, this.f_97735_ + 18, this.f_97736_ + 65, 0xFF39FF14, false);
            guiGraphics.m_280056_(this.f_96547_, credText, this.f_97735_ + 18, this.f_97736_ + 74, 0xFF39FF14, false);

            // The page number is 1-based for display, so currentPage 0 shows "1/3".
            String pageText = isSpanishLanguage ? String.format(java.util.Locale.US, "PÁG %d/3", currentPage + 1) : String.format(java.util.Locale.US, "PAGE %d/3", currentPage + 1);
            guiGraphics.m_280056_(this.f_96547_, pageText, this.f_97735_ + 176 - this.f_96547_.m_92895_(pageText) / 2, this.f_97736_ + 132, 0xFF55FFFF, false);

            String invLabel = isSpanishLanguage ? "INVENTARIO" : "INVENTORY";
            guiGraphics.m_280056_(this.f_96547_, invLabel, this.f_97735_ + 48, this.f_97736_ + 150, 0xFFAABBCC, false);

        } else if (state == CasinoTerminalMenu.TerminalState.MINESWEEPER) {
            minesLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.CHICKEN) {
            chickenLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.CRASH) {
            crashLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.HORSES) {
            horseLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.SLOTS_5X3) {
            slotsLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        }

        else if (state == CasinoTerminalMenu.TerminalState.SWEET_BONANZA) {
            sweetBonanzaLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        }

        else if (state == CasinoTerminalMenu.TerminalState.CHESS) {
            chessLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.POOL_8BALL) {
            poolLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.CONNECT_FOUR) {
            connect4Logic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.PVP_RPS) {
            arcaneDuelLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.BLACKJACK) {
            // These four card games take only the origin and no mouse position.
            blackjackLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_);
        } else if (state == CasinoTerminalMenu.TerminalState.HILO) {
            hiLoLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_);
        } else if (state == CasinoTerminalMenu.TerminalState.THREE_CARD_POKER) {
            threeCardLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_);
        } else if (state == CasinoTerminalMenu.TerminalState.TEXAS_HOLDEM) {
            texasLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_);
        } else if (state == CasinoTerminalMenu.TerminalState.ROULETTE) {
            rouletteLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_, mouseX, mouseY);
        } else if (state == CasinoTerminalMenu.TerminalState.PLINKO) {
            plinkoLogic.render(guiGraphics, this, this.f_97735_, this.f_97736_);
        }

    }

    /**
     * Returns null when there is no client or level, when the menu has no position, or when the
     * block there is not a terminal block entity. render handles null by falling back to the
     * global rules.
     */
    public com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity getBlockEntity() {
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null && this.f_97732_.getBlockPos() != null) {
            if (this.f_96541_.f_91073_.m_7702_(this.f_97732_.getBlockPos()) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
                return be;
            }
        }
        return null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only these eight states get the click first, and at most one check can match, so their
        // order does not matter. A true result stops the click before the default handling, which
        // includes the buttons and slots.
        if (state == CasinoTerminalMenu.TerminalState.CHESS && chessLogic.mouseClicked(mouseX, mouseY, button, this, this.f_97735_, this.f_97736_)) return true;
        if (state == CasinoTerminalMenu.TerminalState.POOL_8BALL && poolLogic.mouseClicked(mouseX, mouseY, button, this, this.f_97735_, this.f_97736_)) return true;
        if (state == CasinoTerminalMenu.TerminalState.CONNECT_FOUR && connect4Logic.mouseClicked(mouseX, mouseY, button, this, this.f_97735_, this.f_97736_)) return true;
        if (state == CasinoTerminalMenu.TerminalState.MINESWEEPER && minesLogic.mouseClicked(this, mouseX, mouseY, button)) return true;
        if (state == CasinoTerminalMenu.TerminalState.CHICKEN && chickenLogic.mouseClicked(this, mouseX, mouseY, button)) return true;
        if (state == CasinoTerminalMenu.TerminalState.ROULETTE && rouletteLogic.mouseClicked(mouseX, mouseY, button, this, this.f_97735_, this.f_97736_)) return true;
        if (state == CasinoTerminalMenu.TerminalState.HORSES && horseLogic.mouseClicked(this, mouseX, mouseY, button)) return true;

        if (state == CasinoTerminalMenu.TerminalState.SLOTS_5X3 && slotsLogic.mouseClicked(this, mouseX, mouseY, button)) return true;

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release, drag and scroll are routed only to the pool logic. Every other state uses the
        // default handling.
        if (state == CasinoTerminalMenu.TerminalState.POOL_8BALL && poolLogic.mouseReleased(mouseX, mouseY, button, this, this.f_97735_, this.f_97736_)) return true;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging while in the pool state goes to the pool logic first, with the drag deltas and
        // the panel origin.
        if (state == CasinoTerminalMenu.TerminalState.POOL_8BALL && poolLogic.mouseDragged(mouseX, mouseY, button, dragX, dragY, this, this.f_97735_, this.f_97736_)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The scroll delta goes to the pool logic first. A false result passes it on to the
        // default handling.
        if (state == CasinoTerminalMenu.TerminalState.POOL_8BALL && poolLogic.mouseScrolled(mouseX, mouseY, delta, this)) return true;
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
