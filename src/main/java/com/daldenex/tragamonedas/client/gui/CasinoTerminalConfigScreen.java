/*
 * Client screen for configuring a casino terminal, with a currencies tab for registering coin
 * items and their credit values and a rules tab for per-game enable flags, bet limits and edge
 * percentages. On setup it copies currencies and rules from the terminal block entity at the
 * menu's position, or from the static caches when that lookup fails, and handleConfigSync later
 * replaces both copies with server data. Edits are never written locally except the rule toggle;
 * saving and deleting send packets to the server with the block position. Each frame the render
 * override sets every widget's flags from the active tab, the background pass draws that tab's
 * panel, and left clicks on currency rows select or delete entries.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.config.ConfiguredCurrency;
import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.network.C2SAddUpdateCurrencyPacket;
import com.daldenex.tragamonedas.network.C2SDeleteCurrencyPacket;
import com.daldenex.tragamonedas.network.C2SUpdateGameRulePacket;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class CasinoTerminalConfigScreen extends AbstractContainerScreen<CasinoTerminalConfigMenu> {
    public static final ResourceLocation CONFIG_BG = new ResourceLocation("tragamonedas", "textures/gui/terminal_config_gui.png");

    /**
     * Selects which widget group is shown and which background panel the background pass draws.
     */
    public enum ConfigTab {
        CURRENCIES,
        RULES
    }

    /**
     * Starts on the currencies tab each time a screen object is made; tab buttons change it and
     * play a click sound.
     */
    private ConfigTab activeTab = ConfigTab.CURRENCIES;

    // Static client cache of the last synced configuration, used when no block entity is available
    public static final List<ConfiguredCurrency> cachedGlobalCurrencies = new ArrayList<>();
    /**
     * Filled only by handleConfigSync, so these caches keep the last server data across screen
     * instances and seed a new screen when no terminal block entity is found.
     */
    public static final Map<GameType, GameRuleConfig> cachedGlobalRules = new EnumMap<>(GameType.class);

    /**
     * Per-screen working copies read by rendering and click handling; paging, selection and row
     * hit tests all index into this list.
     */
    private final List<ConfiguredCurrency> currencies = new ArrayList<>();
    private final Map<GameType, GameRuleConfig> rules = new EnumMap<>(GameType.class);

    // UI Elements for Currencies Tab
    private EditBox creditInput;
    private Button defaultCashoutBtn;
    private Button saveCurrencyBtn;
    private boolean isDefaultCashout = false;
    /**
     * Fallback sample used by SAVE COIN when the menu's first slot is empty; set to a copy of a
     * row's item when that row is clicked.
     */
    private ItemStack selectedCurrencyItem = ItemStack.f_41583_; // Selected sample item
    /**
     * Zero-based page of four currency rows; page p covers list indices 4p to 4p+3.
     */
    private int currencyPage = 0;
    private Button curPrevBtn, curNextBtn;

    // UI Elements for Rules Tab
    private int rulesPage = 0;
    private Button rulesPrevBtn, rulesNextBtn;
    /**
     * Three fixed rule rows; row i on rulesPage shows game number rulesPage*3+i, and these arrays
     * are rebuilt on each setup call.
     */
    private final Button[] ruleToggleBtns = new Button[3];
    private final EditBox[] ruleMinInputs = new EditBox[3];
    private final EditBox[] ruleMaxInputs = new EditBox[3];
    private final EditBox[] ruleEdgeInputs = new EditBox[3];
    private final Button[] ruleSaveBtns = new Button[3];

    // Tab Toggle Buttons
    private Button tabCurrenciesBtn;
    private Button tabRulesBtn;

    public CasinoTerminalConfigScreen(CasinoTerminalConfigMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 256x240 dual panel GUI
        this.f_97726_ = 256;
        this.f_97727_ = 240;
    }

    /**
     * Returns the terminal at the menu's block position in the client level, or null when the
     * client, its level or the position is missing, or when the block entity there is not a
     * terminal.
     */
    private CasinoTerminalBlockEntity getBlockEntity() {
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null && this.f_97732_.getBlockPos() != null) {
            net.minecraft.world.level.block.entity.BlockEntity be = this.f_96541_.f_91073_.m_7702_(this.f_97732_.getBlockPos());
            if (be instanceof CasinoTerminalBlockEntity terminal) {
                return terminal;
            }
        }
        return null;
    }

    /**
     * Called with server data: updates the static caches first, then this screen's copies, so
     * later screens also open with the same data.
     */
    public void handleConfigSync(List<ConfiguredCurrency> curList, Map<GameType, GameRuleConfig> ruleMap) {
        cachedGlobalCurrencies.clear();
        cachedGlobalCurrencies.addAll(curList);
        cachedGlobalRules.clear();
        cachedGlobalRules.putAll(ruleMap);

        this.currencies.clear();
        this.currencies.addAll(curList);
        // Clamps the page after the list shrinks; with 9 currencies on page 2, a delete leaving 8
        // gives max page (8-1)/4 = 1, and an empty list gives 0 because -1/4 is 0 in integer
        // division.
        this.currencyPage = Math.min(this.currencyPage, Math.max(0, (this.currencies.size() - 1) / 4));
        this.rules.clear();
        this.rules.putAll(ruleMap);
        // Rewrites every visible rule box from the new map, so unsaved typing in the rule rows is
        // replaced by the synced values.
        this.updateRulesInputs();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Widgets are rebuilt on every setup call, so data is reloaded here too, preferring the
        // live block entity over the cache.
        CasinoTerminalBlockEntity be = getBlockEntity();
        if (be != null) {
            this.currencies.clear();
            this.currencies.addAll(be.getConfiguredCurrencies());
            this.rules.clear();
            this.rules.putAll(be.getGameRules());
        } else {
            this.currencies.clear();
            this.currencies.addAll(cachedGlobalCurrencies);
            this.rules.clear();
            this.rules.putAll(cachedGlobalRules);
        }

        // Tab selection buttons
        tabCurrenciesBtn = Button.m_253074_(Component.m_237113_("CURRENCIES"), btn -> {
            activeTab = ConfigTab.CURRENCIES;
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent)SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(f_97735_ + 12, f_97736_ + 16, 114, 16).m_253136_();
        this.m_142416_(tabCurrenciesBtn);

        tabRulesBtn = Button.m_253074_(Component.m_237113_("GAMES & RULES"), btn -> {
            activeTab = ConfigTab.RULES;
            // Refreshes the rule rows on entry so they show the current map even if it changed
            // while the currencies tab was active.
            this.updateRulesInputs();
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent)SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(f_97735_ + 130, f_97736_ + 16, 114, 16).m_253136_();
        this.m_142416_(tabRulesBtn);

        // --- TAB 1: CURRENCIES SECTION ---
        creditInput = new EditBox(this.f_96547_, f_97735_ + 20, f_97736_ + 70, 68, 16, Component.m_237113_("Credits"));
        creditInput.m_94199_(8);
        creditInput.m_94144_("10.0"); // Default credit value
        this.m_142416_(creditInput);

        // The label is built from isDefaultCashout, which is a field and so keeps its value when
        // setup runs again; the click handler flips the field and rewrites the label.
        defaultCashoutBtn = Button.m_253074_(Component.m_237113_(isDefaultCashout ? "Default: YES" : "Default: NO"), btn -> {
            isDefaultCashout = !isDefaultCashout;
            defaultCashoutBtn.m_93666_(Component.m_237113_(isDefaultCashout ? "Default: YES" : "Default: NO"));
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent)SoundEvents.f_12490_.get(), 1.0f));
        }).m_252987_(f_97735_ + 20, f_97736_ + 92, 68, 16).m_253136_();
        this.m_142416_(defaultCashoutBtn);

        saveCurrencyBtn = Button.m_253074_(Component.m_237113_("SAVE COIN"), btn -> {
            // The item in the menu's first slot wins; the selected row item is used only when that
            // slot is empty.
            ItemStack sample = this.f_97732_.m_38853_(0).m_7993_();
            if (sample.m_41619_() && !selectedCurrencyItem.m_41619_()) {
                sample = selectedCurrencyItem;
            }
            if (!sample.m_41619_()) {
                double val = 1.0;
                // Unparsable text leaves val at 1.0; a value of zero, a negative number or NaN
                // fails the check below and nothing is sent.
                try {
                    val = Double.parseDouble(creditInput.m_94155_());
                } catch (Exception ignored) {}
                if (val > 0) {
                    // Sends a copy of the sample stack with the credit value and default flag; the
                    // local list changes only when the server syncs back.
                    ModNetwork.sendToServer(new C2SAddUpdateCurrencyPacket(f_97732_.getBlockPos(), sample.m_41777_(), val, isDefaultCashout));
                    f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0f));
                }
            }
        }).m_252987_(f_97735_ + 20, f_97736_ + 116, 68, 18).m_253136_();
        this.m_142416_(saveCurrencyBtn);

        curPrevBtn = Button.m_253074_(Component.m_237113_("<"), btn -> {
            // Paging buttons only change the index; row ranges are recomputed from currencyPage on
            // each draw and click.
            if (currencyPage > 0) currencyPage--;
        }).m_252987_(f_97735_ + 180, f_97736_ + 126, 16, 14).m_253136_();
        this.m_142416_(curPrevBtn);

        curNextBtn = Button.m_253074_(Component.m_237113_(">"), btn -> {
            // Last page index is (size-1)/4, e.g. 5 currencies give pages 0 and 1.
            int maxP = Math.max(0, (currencies.size() - 1) / 4);
            if (currencyPage < maxP) currencyPage++;
        }).m_252987_(f_97735_ + 224, f_97736_ + 126, 16, 14).m_253136_();
        this.m_142416_(curNextBtn);

        // --- TAB 2: RULES SECTION ---
        for (int i = 0; i < 3; i++) {
            final int rowIdx = i;
            // Rows are 29 pixels apart starting 48 below the top; widgets sit 11 pixels into each
            // row, below the game name drawn by the background pass.
            int ry = f_97736_ + 48 + (i * 29);

            // rowIdx is captured so each button resolves its game at click time from the current
            // rulesPage.
            ruleToggleBtns[i] = Button.m_253074_(Component.m_237113_("ON"), btn -> {
                GameType gt = getGameForSlot(rowIdx);
                if (gt != null) {
                    GameRuleConfig cfg = getRuleFor(gt);
                    // Flips the flag on the config object in the local rules map right away;
                    // nothing reaches the server until that row's SAVE, which reads this label.
                    cfg.setEnabled(!cfg.isEnabled());
                    btn.m_93666_(Component.m_237113_(cfg.isEnabled() ? "ON" : "OFF"));
                }
            }).m_252987_(f_97735_ + 18, ry + 11, 30, 14).m_253136_();
            this.m_142416_(ruleToggleBtns[i]);

            ruleMinInputs[i] = new EditBox(this.f_96547_, f_97735_ + 52, ry + 11, 36, 14, Component.m_237113_("Min"));
            ruleMinInputs[i].m_94199_(7);
            this.m_142416_(ruleMinInputs[i]);

            ruleMaxInputs[i] = new EditBox(this.f_96547_, f_97735_ + 92, ry + 11, 42, 14, Component.m_237113_("Max"));
            ruleMaxInputs[i].m_94199_(8);
            this.m_142416_(ruleMaxInputs[i]);

            ruleEdgeInputs[i] = new EditBox(this.f_96547_, f_97735_ + 138, ry + 11, 28, 14, Component.m_237113_("Edge%"));
            ruleEdgeInputs[i].m_94199_(5);
            this.m_142416_(ruleEdgeInputs[i]);

            // Reads the three boxes of its own row; each field that fails to parse falls back on
            // its own to 1.0, 1000.0 or 4.0.
            ruleSaveBtns[i] = Button.m_253074_(Component.m_237113_("SAVE"), btn -> {
                GameType gt = getGameForSlot(rowIdx);
                if (gt != null) {
                    double min = 1.0;
                    double max = 1000.0;
                    double edge = 4.0;
                    try { min = Double.parseDouble(ruleMinInputs[rowIdx].m_94155_()); } catch (Exception ignored) {}
                    try { max = Double.parseDouble(ruleMaxInputs[rowIdx].m_94155_()); } catch (Exception ignored) {}
                    try { edge = Double.parseDouble(ruleEdgeInputs[rowIdx].m_94155_()); } catch (Exception ignored) {}

                    // The enabled state is taken from the toggle label text, so the label must
                    // stay exactly "ON" or "OFF".
                    boolean en = ruleToggleBtns[rowIdx].m_6035_().getString().equals("ON");
                    // The game is sent as its enum ordinal, so both sides rely on the same
                    // GameType order.
                    ModNetwork.sendToServer(new C2SUpdateGameRulePacket(f_97732_.getBlockPos(), gt.ordinal(), en, min, max, edge));
                    f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0f));
                }
            }).m_252987_(f_97735_ + 170, ry + 11, 68, 14).m_253136_();
            this.m_142416_(ruleSaveBtns[i]);
        }

        rulesPrevBtn = Button.m_253074_(Component.m_237113_("<"), btn -> {
            if (rulesPage > 0) {
                rulesPage--;
                updateRulesInputs();
            }
        }).m_252987_(f_97735_ + 18, f_97736_ + 136, 18, 12).m_253136_();
        this.m_142416_(rulesPrevBtn);

        rulesNextBtn = Button.m_253074_(Component.m_237113_(">"), btn -> {
            // Last rules page is (count-1)/3; with 7 games that is 2, and page 2 has only one
            // valid slot.
            int maxPage = (GameType.values().length - 1) / 3;
            if (rulesPage < maxPage) {
                rulesPage++;
                updateRulesInputs();
            }
        }).m_252987_(f_97735_ + 220, f_97736_ + 136, 18, 12).m_253136_();
        this.m_142416_(rulesNextBtn);

        // Fills the rule boxes once after all rows exist; earlier calls skip rows whose buttons
        // are still null.
        updateRulesInputs();
    }

    /**
     * Maps a row to a game; returns null for slots past the end of GameType.values() on the last
     * page, which hides those rows.
     */
    private GameType getGameForSlot(int slotIndex) {
        int gameIdx = rulesPage * 3 + slotIndex;
        if (gameIdx >= 0 && gameIdx < GameType.values().length) {
            return GameType.values()[gameIdx];
        }
        return null;
    }

    /**
     * Inserts an enabled config built from the game's defaults when the map has none, so reading a
     * row also adds its entry to the local map.
     */
    private GameRuleConfig getRuleFor(GameType gt) {
        return rules.computeIfAbsent(gt, t -> new GameRuleConfig(true, t.getDefaultMinBet(), t.getDefaultMaxBet(), t.getDefaultHouseEdge()));
    }

    private void updateRulesInputs() {
        for (int i = 0; i < 3; i++) {
            GameType gt = getGameForSlot(i);
            // The null check covers calls made before setup has created the row widgets, such as a
            // sync arriving early.
            if (gt != null && ruleToggleBtns[i] != null) {
                GameRuleConfig cfg = getRuleFor(gt);
                ruleToggleBtns[i].m_93666_(Component.m_237113_(cfg.isEnabled() ? "ON" : "OFF"));
                // Formats with a period as decimal separator and one decimal, e.g. 2.5 becomes
                // "2.5", so Double.parseDouble in SAVE can read it back.
                ruleMinInputs[i].m_94144_(String.format(Locale.US, "%.1f", cfg.getMinBet()));
                ruleMaxInputs[i].m_94144_(String.format(Locale.US, "%.1f", cfg.getMaxBet()));
                ruleEdgeInputs[i].m_94144_(String.format(Locale.US, "%.1f", cfg.getHouseEdgePercent()));
            }
        }
    }

    /**
     * Runs each frame: sets both state flags of every widget from the active tab before the
     * superclass draws, then makes one more call with the mouse position.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Toggle visibility of UI buttons based on Active Tabs
        boolean isCurrencies = activeTab == ConfigTab.CURRENCIES;
        boolean isRules = activeTab == ConfigTab.RULES;

        // Each widget's two flags are always set from the same condition, so a widget is either
        // fully on for its tab or fully off.
        creditInput.f_93624_ = isCurrencies;
        creditInput.f_93623_ = isCurrencies;
        defaultCashoutBtn.f_93624_ = isCurrencies;
        defaultCashoutBtn.f_93623_ = isCurrencies;
        saveCurrencyBtn.f_93624_ = isCurrencies;
        saveCurrencyBtn.f_93623_ = isCurrencies;
        curPrevBtn.f_93624_ = isCurrencies;
        curPrevBtn.f_93623_ = isCurrencies;
        curNextBtn.f_93624_ = isCurrencies;
        curNextBtn.f_93623_ = isCurrencies;

        rulesPrevBtn.f_93624_ = isRules;
        rulesPrevBtn.f_93623_ = isRules;
        rulesNextBtn.f_93624_ = isRules;
        rulesNextBtn.f_93623_ = isRules;

        // Rule row widgets also need a valid game, so empty slots on the last page stay off even
        // on the rules tab.
        for (int i = 0; i < 3; i++) {
            boolean validGame = getGameForSlot(i) != null;
            ruleToggleBtns[i].f_93624_ = isRules && validGame;
            ruleToggleBtns[i].f_93623_ = isRules && validGame;
            ruleMinInputs[i].f_93624_ = isRules && validGame;
            ruleMinInputs[i].f_93623_ = isRules && validGame;
            ruleMaxInputs[i].f_93624_ = isRules && validGame;
            ruleMaxInputs[i].f_93623_ = isRules && validGame;
            ruleEdgeInputs[i].f_93624_ = isRules && validGame;
            ruleEdgeInputs[i].f_93623_ = isRules && validGame;
            ruleSaveBtns[i].f_93624_ = isRules && validGame;
            ruleSaveBtns[i].f_93623_ = isRules && validGame;
        }

        super.m_88315_(g, mx, my, pt);
        this.m_280072_(g, mx, my);
    }

    /**
     * Draws the background texture at the screen's 256x240 size, a gold outline over the active
     * tab button, then the active tab's panel.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int i = f_97735_;
        int j = f_97736_;

        // Draw background GUI template
        g.m_280218_(CONFIG_BG, i, j, 0, 0, f_97726_, f_97727_);

        // Draw active tab highlights
        if (activeTab == ConfigTab.CURRENCIES) {
            drawBorder(g, i + 12, j + 16, 114, 16, 0xFFFFD700); // Gold border for currencies tab
        } else {
            drawBorder(g, i + 130, j + 16, 114, 16, 0xFFFFD700); // Gold border for rules tab
        }

        if (activeTab == ConfigTab.CURRENCIES) {
            renderCurrenciesTabBg(g, mx, my);
        } else {
            renderRulesTabBg(g, mx, my);
        }
    }

    /**
     * The preview icon appears only when the slot is empty and a row has been selected, matching
     * the item SAVE COIN would send.
     */
    private void renderCurrenciesTabBg(GuiGraphics g, int mx, int my) {
        ItemStack itemInSlot = this.f_97732_.m_38853_(0).m_7993_();
        if (itemInSlot.m_41619_() && !selectedCurrencyItem.m_41619_()) {
            // Render the previewed item if it's selected/cached
            g.m_280203_(selectedCurrencyItem, f_97735_ + 24, f_97736_ + 42);
        }

        g.m_280056_(this.f_96547_, "SAMPLE", f_97735_ + 48, f_97736_ + 44, 0xFF00E5FF, false);
        g.m_280056_(this.f_96547_, "COIN ITEM", f_97735_ + 48, f_97736_ + 52, 0xFFAAAAAA, false);

        g.m_280056_(this.f_96547_, "CREDIT VALUE:", f_97735_ + 20, f_97736_ + 62, 0xFF39FF14, false);

        // Draw registered currencies list
        g.m_280056_(this.f_96547_, "REGISTERED CURRENCIES", f_97735_ + 108, f_97736_ + 38, 0xFFFFD700, false);

        // Same index range as the click handler, so drawn rows and hit areas line up.
        int startIdx = currencyPage * 4;
        int endIdx = Math.min(startIdx + 4, currencies.size());

        // The empty list gets a hint instead of rows and no page text.
        if (currencies.isEmpty()) {
            g.m_280056_(this.f_96547_, "No coins registered.", f_97735_ + 110, f_97736_ + 58, 0xFFFF5555, false);
            g.m_280056_(this.f_96547_, "Place item in slot", f_97735_ + 110, f_97736_ + 70, 0xFFAAAAAA, false);
            g.m_280056_(this.f_96547_, "and click Save!", f_97735_ + 110, f_97736_ + 82, 0xFFAAAAAA, false);
        } else {
            int ry = f_97736_ + 50;
            for (int i = startIdx; i < endIdx; i++) {
                ConfiguredCurrency cur = currencies.get(i);
                // Rows are 18 pixels apart starting 50 below the top, four per page.
                int rowY = ry + (i - startIdx) * 18;
                int rowX = f_97735_ + 108;

                // Highlight on hover
                boolean isHovered = mx >= rowX && mx <= (rowX + 132) && my >= rowY && my <= (rowY + 16);
                // The hover box spans the whole 132-pixel row, including the delete box.
                if (isHovered) {
                    g.m_280509_(rowX, rowY, rowX + 132, rowY + 16, 0x30FFFFFF);
                }

                // Draw stored item icon
                if (!cur.getItemStack().m_41619_()) {
                    g.m_280203_(cur.getItemStack(), rowX + 2, rowY);
                }

                // Draw name and credit info text
                String name = cur.getItemStack().m_41786_().getString();
                // Names longer than 10 characters are cut to 8 plus "..", so every shown name has
                // at most 10 characters.
                if (name.length() > 10) name = name.substring(0, 8) + "..";
                // Credit values are shown without decimals, e.g. 10.0 shows as "10".
                String text = String.format(Locale.US, "%s: %.0f cr", name, cur.getCreditValue());
                g.m_280056_(this.f_96547_, text, rowX + 20, rowY + 4, cur.isDefaultCashout() ? 0xFFFFD700 : 0xFFE0E0E0, false);

                if (cur.isDefaultCashout()) {
                    g.m_280056_(this.f_96547_, "[DEF]", rowX + 90, rowY + 4, 0xFFFFD700, false);
                }

                // Draw delete button [X]
                g.m_280509_(rowX + 116, rowY + 1, rowX + 130, rowY + 15, 0xFF881111);
                drawBorder(g, rowX + 116, rowY + 1, 14, 14, 0xFFFF4444);
                g.m_280056_(this.f_96547_, "X", rowX + 121, rowY + 4, 0xFFFFFFFF, false);
            }

            // Page text at bottom
            int totalPages = Math.max(1, (currencies.size() + 3) / 4);
            // Total pages rounds up, e.g. 9 currencies give (9+3)/4 = 3.
            String pageStr = String.format(Locale.US, "%d/%d", currencyPage + 1, totalPages);
            // Centres the text on x offset 200 by subtracting half its measured width.
            g.m_280056_(this.f_96547_, pageStr, f_97735_ + 200 - this.f_96547_.m_92895_(pageStr) / 2, f_97736_ + 129, 0xFF00E5FF, false);
        }
    }

    /**
     * Draws the dark panel, column headers and one card per valid row; cards for disabled games
     * use red tones and a marked title.
     */
    private void renderRulesTabBg(GuiGraphics g, int mx, int my) {
        // Panel background
        g.m_280509_(f_97735_ + 10, f_97736_ + 34, f_97735_ + 246, f_97736_ + 148, 0xFF141820);
        drawBorder(g, f_97735_ + 10, f_97736_ + 34, 236, 114, 0xFF364254);

        // Header labels
        g.m_280056_(this.f_96547_, "GAME", f_97735_ + 18, f_97736_ + 38, 0xFFFFD700, false);
        g.m_280056_(this.f_96547_, "MIN", f_97735_ + 54, f_97736_ + 38, 0xFF00E5FF, false);
        g.m_280056_(this.f_96547_, "MAX", f_97735_ + 94, f_97736_ + 38, 0xFF00E5FF, false);
        g.m_280056_(this.f_96547_, "EDGE%", f_97735_ + 140, f_97736_ + 38, 0xFF00E5FF, false);

        // Row-by-row Game rules
        for (int i = 0; i < 3; i++) {
            GameType gt = getGameForSlot(i);
            if (gt != null) {
                // Uses the same row spacing as the widgets built in setup so cards sit behind
                // them.
                int ry = f_97736_ + 48 + (i * 29);

                GameRuleConfig cfg = getRuleFor(gt);
                boolean isOff = !cfg.isEnabled();

                // Card base
                g.m_280509_(f_97735_ + 14, ry, f_97735_ + 242, ry + 27, isOff ? 0xFF2A1414 : 0xFF1E2632);
                drawBorder(g, f_97735_ + 14, ry, 228, 27, isOff ? 0xFF882222 : 0xFF2C3848);

                // Display name
                g.m_280056_(this.f_96547_, gt.getDisplayName(), f_97735_ + 18, ry + 2, isOff ? 0xFFAAAAAA : 0xFFFFD700, false);

                if (isOff) {
                    // The red mark is placed from the measured title width, so it follows titles
                    // of any length.
                    int titleW = this.f_96547_.m_92895_(gt.getDisplayName());
                    // Red [X] mark placed right after the game title
                    g.m_280509_(f_97735_ + 22 + titleW, ry + 1, f_97735_ + 32 + titleW, ry + 10, 0xFFCC0000);
                    g.m_280056_(this.f_96547_, "X", f_97735_ + 25 + titleW, ry + 2, 0xFFFFFFFF, false);
                    g.m_280056_(this.f_96547_, "(DISABLED)", f_97735_ + 35 + titleW, ry + 2, 0xFFFF4444, false);
                }
            }
        }

        // Page indicator
        int totalPages = (GameType.values().length + 2) / 3;
        // Total pages rounds up with (count+2)/3, e.g. 7 games give 3.
        String pageStr = String.format(Locale.US, "PAGE %d/%d", rulesPage + 1, totalPages);
        // Centred on x offset 128, the middle of the 256-wide screen.
        g.m_280056_(this.f_96547_, pageStr, f_97735_ + 128 - this.f_96547_.m_92895_(pageStr) / 2, f_97736_ + 138, 0xFF00E5FF, false);
    }

    /**
     * Only the inventory label is drawn in this pass, at fixed coordinates.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        g.m_280056_(this.f_96547_, "INVENTORY", 48, 150, 0xFFAABBCC, false);
    }

    /**
     * Handles left clicks on currency rows before the superclass sees them; a handled click
     * returns true so it does not also reach widgets.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Delete currency or select currency
        if (activeTab == ConfigTab.CURRENCIES && button == 0) {
            // Recomputes the visible range with the same numbers as renderCurrenciesTabBg.
            int startIdx = currencyPage * 4;
            int endIdx = Math.min(startIdx + 4, currencies.size());
            int ry = f_97736_ + 50;

            // The delete area is tested before the selection area; selection stops at x offset
            // 115, one pixel left of the delete box at 116.
            for (int i = startIdx; i < endIdx; i++) {
                int rowY = ry + (i - startIdx) * 18;
                int rowX = f_97735_ + 108;

                // Delete button hit test
                if (mouseX >= rowX + 116 && mouseX <= rowX + 130 && mouseY >= rowY + 1 && mouseY <= rowY + 15) {
                    // Sends the absolute list index i, not the row number; e.g. the second row on
                    // page 1 is index 5.
                    ModNetwork.sendToServer(new C2SDeleteCurrencyPacket(f_97732_.getBlockPos(), i));
                    f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent)SoundEvents.f_12490_.get(), 1.0f));
                    return true;
                }

                // Selection hit test
                if (mouseX >= rowX && mouseX <= rowX + 115 && mouseY >= rowY && mouseY <= rowY + 16) {
                    // Selecting copies the entry into the form fields, so SAVE COIN with an empty
                    // slot updates that coin with the edited value.
                    ConfiguredCurrency cur = currencies.get(i);
                    // A copy is stored so later changes to the form state cannot touch the list
                    // entry's stack.
                    selectedCurrencyItem = cur.getItemStack().m_41777_();
                    creditInput.m_94144_(String.format(Locale.US, "%.1f", cur.getCreditValue()));
                    isDefaultCashout = cur.isDefaultCashout();
                    defaultCashoutBtn.m_93666_(Component.m_237113_(isDefaultCashout ? "Default: YES" : "Default: NO"));
                    f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_((SoundEvent)SoundEvents.f_12490_.get(), 1.0f));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Draws a one-pixel outline as four filled strips; the sides run from y+1 to y+h-1 so corners
     * are not drawn twice, e.g. h=14 gives sides covering rows y+1 to y+12.
     */
    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, color);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }
}
