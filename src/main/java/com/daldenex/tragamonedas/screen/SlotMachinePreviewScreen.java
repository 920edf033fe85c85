/*
 * Shows a read-only screen that lists a slot machine's active prize slots as a grid of cards, with
 * a tooltip giving each prize's win chance. The constructor fixes the active slot indices and the
 * sum of their weights, and the init method centres the panel. Each render pass draws the
 * backdrop, the panel, the title and the cards, then a tooltip for the hovered card.
 */
package com.daldenex.tragamonedas.screen;

import com.daldenex.tragamonedas.block.SlotMachineBlockEntity;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only screen listing the Slot Machine's active prizes and their
 * win chances in a non-interactive grid.
 */
public class SlotMachinePreviewScreen extends Screen {
    private final SlotMachineBlockEntity blockEntity;
    /**
     * These are prize-slot indices, not grid positions: grid card i shows slot
     * activeIndices.get(i).
     */
    private final List<Integer> activeIndices;
    /**
     * Sum of the active slots' weights, taken once when the screen opens; each tooltip divides its
     * prize's weight by this total.
     */
    private final int totalWeight;

    private static final int PANEL_W = 196;
    private static final int PANEL_H = 166;

    private int leftPos;
    private int topPos;

    // Grid config
    private static final int CARD_SIZE = 32;
    private static final int GRID_COLS = 4;
    private static final int GRID_GAP = 8;

    // ── Colors ─────────────────────────────────────────────────────────────
    private static final int C_BG         = 0xF0_F7F7F9;
    private static final int C_BORDER     = 0xFF_D2D2D6;
    private static final int C_CARD_BG    = 0xFF_EBEBEF;
    private static final int C_CARD_BDR   = 0xFF_DBDBE0;
    private static final int C_CARD_HOVER = 0xFF_FFD54F;
    private static final int C_TEXT_TITLE = 0xFF_2A2A30;
    private static final int C_TEXT_MUTED = 0xFF_6A6A75;

    public SlotMachinePreviewScreen(SlotMachineBlockEntity blockEntity) {
        super(Component.m_237113_("Available Prizes"));
        this.blockEntity = blockEntity;
        
        this.activeIndices = blockEntity.getActivePrizeIndices();
        
        int sum = 0;
        for (int idx : activeIndices) {
            // Config entry 2 + idx holds the weight of prize slot idx; for example, slot 3's
            // weight is entry 5.
            sum += blockEntity.getConfigData().m_6413_(2 + idx);
        }
        this.totalWeight = sum;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel: on a 427×240 screen, leftPos = (427-196)/2 = 115 and topPos =
        // (240-166)/2 = 37.
        leftPos = (f_96543_ - PANEL_W) / 2;
        topPos = (f_96544_ - PANEL_H) / 2;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_280273_(GuiGraphics g) {
        // No default background; the render method draws its own gradient
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // fill background
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0_10_10_10, 0xD0_10_10_10);

        int x = leftPos;
        int y = topPos;

        // ── Main Panel ──────────────────────────────────────────────────
        g.m_280509_(x, y, x + PANEL_W, y + PANEL_H, C_BG);
        // Four one-pixel strips form the top, bottom, left and right borders over the filled
        // panel.
        g.m_280509_(x,              y,              x + PANEL_W, y + 1,  C_BORDER);
        g.m_280509_(x,              y + PANEL_H - 1, x + PANEL_W, y + PANEL_H, C_BORDER);
        g.m_280509_(x,              y,              x + 1,       y + PANEL_H, C_BORDER);
        g.m_280509_(x + PANEL_W - 1, y,              x + PANEL_W, y + PANEL_H, C_BORDER);

        // Divider line under the title
        g.m_280509_(x + 10, y + 24, x + PANEL_W - 10, y + 25, C_BORDER);

        // Title
        Component title = Component.m_237113_("AVAILABLE PRIZES");
        int titleW = this.f_96547_.m_92852_(title);
        // Centred by measured width: a 100-pixel title starts at x + (196-100)/2 = x + 48.
        g.m_280614_(this.f_96547_, title, x + (PANEL_W - titleW) / 2, y + 10, C_TEXT_TITLE, false);

        // With no active prizes, a centred message replaces the grid and the grid code is skipped;
        // the super render still runs before the return.
        if (activeIndices.isEmpty()) {
            Component empty = Component.m_237113_("No prizes configured.");
            int emptyW = this.f_96547_.m_92852_(empty);
            g.m_280614_(this.f_96547_, empty, x + (PANEL_W - emptyW) / 2, y + 83, C_TEXT_MUTED, false);
            super.m_88315_(g, mx, my, pt);
            return;
        }

        // ── Prize Grid ──────────────────────────────────────────────────
        int numItems = activeIndices.size();
        // Ceiling division: 5 prizes give (5+3)/4 = 2 rows.
        int rows = (numItems + GRID_COLS - 1) / GRID_COLS;

        // The grid is always four columns wide, 4*32 + 3*8 = 152 pixels, so startX is x + 22 even
        // when there are fewer than four prizes.
        int gridW = GRID_COLS * CARD_SIZE + (GRID_COLS - 1) * GRID_GAP;
        int gridH = rows * CARD_SIZE + (rows - 1) * GRID_GAP;

        int startX = x + (PANEL_W - gridW) / 2;
        // Centres the grid in the 130 pixels below the title area; 2 rows give gridH = 72 and
        // startY = y + 36 + 29 = y + 65.
        int startY = y + 36 + (130 - gridH) / 2;

        int hoveredI = -1;

        for (int i = 0; i < numItems; i++) {
            int r = i / GRID_COLS;
            int c = i % GRID_COLS;

            int cx = startX + c * (CARD_SIZE + GRID_GAP);
            int cy = startY + r * (CARD_SIZE + GRID_GAP);

            // The bounds are half-open, so a pixel in the gap between cards hovers nothing;
            // hoveredI stores the grid position, not the slot index.
            boolean hover = mx >= cx && mx < cx + CARD_SIZE && my >= cy && my < cy + CARD_SIZE;
            if (hover) hoveredI = i;

            // card background & border
            g.m_280509_(cx, cy, cx + CARD_SIZE, cy + CARD_SIZE, C_CARD_BG);
            int b = hover ? C_CARD_HOVER : C_CARD_BDR;
            g.m_280509_(cx, cy, cx + CARD_SIZE, cy + 1, b);
            g.m_280509_(cx, cy + CARD_SIZE - 1, cx + CARD_SIZE, cy + CARD_SIZE, b);
            g.m_280509_(cx, cy + 1, cx + 1, cy + CARD_SIZE, b);
            g.m_280509_(cx + CARD_SIZE - 1, cy, cx + CARD_SIZE, cy + CARD_SIZE, b);

            int actualSlotIdx = activeIndices.get(i);
            ItemStack stack = blockEntity.getPrizeInventory().getStackInSlot(actualSlotIdx);
            if (!stack.m_41619_()) {
                // The offset of 8 centres the 16-pixel item icon in the 32-pixel card.
                g.m_280203_(stack, cx + 8, cy + 8);
            }
        }

        // Tooltip on hover
        if (hoveredI != -1) {
            int i = activeIndices.get(hoveredI);
            ItemStack stack = blockEntity.getPrizeInventory().getStackInSlot(i);
            if (!stack.m_41619_()) {
                // Retrieve config weight for displaying probabilities
                int w = blockEntity.getConfigData().m_6413_(2 + i);
                int winChance = blockEntity.getWinChance();
                // Scales the machine's win chance by this prize's share of the total weight:
                // winChance 30 with weights 2 and 3 gives 30 * 2 / 5 = 12.00 for the first prize;
                // a zero total shows 0.00.
                double itemChance = totalWeight > 0 ? ((double) winChance * w / totalWeight) : 0.0;
                
                // Formatting exactly 2 decimals + %
                String chanceStr = String.format("%.2f%%", itemChance);
                
                // The second and third lines use inline § formatting codes for colour and style;
                // the middle line is a separator.
                List<Component> tooltipText = List.of(
                        stack.m_41786_(),
                        Component.m_237113_("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"),
                        Component.m_237113_("\u00a77Chance to win: \u00a7a" + chanceStr)
                );
                
                g.m_280666_(this.f_96547_, tooltipText, mx, my);
            }
        }

        super.m_88315_(g, mx, my, pt);
    }
}
