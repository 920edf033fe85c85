/*
 * Builds the admin screen for a slot machine block: it lays out a 4×3 prize grid with a weight
 * field under each slot, a coin slot with a quantity field, a win‑percentage field, SAVE and VAULT
 * buttons and a spin‑duration stepper. On init it reads the current settings from the menu's block
 * entity into the fields and into durationSeconds. The whole panel is painted with flat fill
 * rectangles and text rather than a texture. SAVE and closing the screen both read the fields back
 * through parseSafe and send one config packet to the server, while VAULT sends a withdraw packet
 * carrying only the block position.
 */
package com.daldenex.tragamonedas.screen;

import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.SlotMachineConfigPacket;
import com.daldenex.tragamonedas.network.SlotMachineWithdrawPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Pantalla administrativa de la Slot Machine.
 *
 * Layout (imagen 220×236):
 *   ┌──────────────────┬────────────────────┐
 *   │ PRIZES 4×3       │ COIN [slot]        │
 *   │ con peso debajo  │   × qty  / spin    │
 *   │ de cada slot     │ Win%: [ ] %        │
 *   │                  │ [SAVE] [VAULT]     │
 *   │                  │ DURATION [◀val▶]   │
 *   ├──────────────────┴────────────────────┤
 *   │    INVENTARIO (3×9) + Hotbar          │
 *   └───────────────────────────────────────┘
 *
 * EditBoxes posicionados debajo de cada slot de la grilla.
 */
public class SlotMachineScreen extends AbstractContainerScreen<SlotMachineMenu> {

    // ── Colores ──────────────────────────────────────────────────────────────
    private static final int BG_W = 220, BG_H = 236;

    private static final int C_HEADER    = 0xFF080814;
    private static final int C_GOLD      = 0xFFFFB300;
    private static final int C_GOLD_DIM  = 0xFF604800;
    private static final int C_BODY      = 0xFF0E0E20;
    private static final int C_LEFT      = 0xFF111124;
    private static final int C_RIGHT     = 0xFF0D0D28;
    private static final int C_INV       = 0xFF111124;

    private static final int C_DIV_V     = 0xFF222244;
    private static final int C_DIV_H     = 0xFF1A1A38;

    private static final int C_SLOT_BDR  = 0xFF3D2D6A;
    private static final int C_SLOT_BG   = 0xFF0A0A1C;
    private static final int C_COIN_BDR  = 0xFF155C18;
    private static final int C_COIN_BG   = 0xFF060F06;
    private static final int C_EDIT_BG   = 0xFF06061A;

    private static final int C_WT_BG  = 0xFF0C0C22; // fondo EditBox peso
    private static final int C_TITLE  = 0xFFFFCC44;
    private static final int C_SEC    = 0xFF8899EE;
    private static final int C_LBL    = 0xFF6677AA;
    private static final int C_WT_CLR = 0xFFDDAA00; // peso amarillo suave

    // ── Grilla ───────────────────────────────────────────────────────────────
    private static final int PX0 = 8;
    private static final int PY0 = 34;
    /**
     * Horizontal step between prize columns; 16 px slot plus 4 px gap.
     */
    private static final int PST = 20;
    // Separación vertical entre filas de la grilla (slot + zona de peso)
    private static final int RH  = 36;
    private static final int COLS = 4, ROWS = 3;

    // Coin slot + controles
    private static final int CX = 106, CY = 34;

    // Separadores / inventario
    private static final int INV0 = 154;
    private static final int HOT0 = 214;

    private static final int PANEL_X = 100;

    // ── Estado ───────────────────────────────────────────────────────────────
    private final EditBox[] weightBoxes = new EditBox[SlotMachineMenu.PRIZE_SLOTS];
    private EditBox  winBox;
    private EditBox  coinQtyBox;
    /**
     * Kept only on the client until saveConfig sends it; the arrow buttons change this field and
     * nothing else.
     */
    private int      durationSeconds = 3;

    public SlotMachineScreen(SlotMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Fixes the panel at 220×236, the size that every offset below is measured against.
        this.f_97726_ = BG_W;
        this.f_97727_ = BG_H;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────
    private int slotX(int col) { return f_97735_ + PX0 + col * PST; }
    /**
     * Worked example: row 1 lands at f_97736_ + 34 + 36 = f_97736_ + 70, and column 2 in slotX
     * lands at f_97735_ + 8 + 40 = f_97735_ + 48.
     */
    private int slotY(int row) { return f_97736_ + PY0 + row * RH; }

    // ── init ─────────────────────────────────────────────────────────────────
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Duración: leer del BlockEntity
        durationSeconds = f_97732_.getBlockEntity().getSpinDurationSeconds();

        // ── EditBoxes de peso → centrados bajo cada slot, en la zona RH-PST ──
        // Ancho PST-1=19px, altura fija 9px (< PST-1=19), posición Y = slotY(row)+16+1
        for (int i = 0; i < SlotMachineMenu.PRIZE_SLOTS; i++) {
            // Fills the grid row by row; with COLS = 4, i = 5 gives row 1, col 1.
            int row = i / COLS, col = i % COLS;
            // The box starts at slotX − 1 and slotY + 17 and is 19 px wide, so it sits inside the
            // 26 px strip painted at sx − 5 … sx + 21 in m_7286_.
            EditBox wb = new EditBox(f_96547_,
                    slotX(col) - 1, slotY(row) + 17, PST - 1, 9,
                    Component.m_237119_());
            // Cargar peso guardado (index en container = 2 + i)
            int wt = f_97732_.getBlockEntity().getConfigData().m_6413_(2 + i);
            // A stored weight of zero or less is shown as 100, the same default saveConfig falls
            // back to when the field is empty.
            wb.m_94144_(String.valueOf(wt <= 0 ? 100 : wt));
            wb.m_94196_(0);
            wb.m_94208_(0);
            wb.m_94199_(4);
            wb.m_94182_(false);
            wb.m_94202_(0xFFDDAA00);         // texto amarillo
            wb.m_94205_(0xFFDDAA00);
            // The filter accepts only digit strings, including the empty one, so a minus sign or a
            // decimal point cannot be typed.
            wb.m_94153_(s -> s.matches("\\d*"));
            weightBoxes[i] = wb;
            m_142416_(wb);
        }

        // ── Coin quantity → a la derecha del coin slot ───────────────────────
        coinQtyBox = new EditBox(f_96547_, f_97735_ + CX + 26, f_97736_ + CY + 3, 26, 10, Component.m_237119_());
        coinQtyBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getCoinCost()));
        coinQtyBox.m_94196_(0); coinQtyBox.m_94208_(0);
        coinQtyBox.m_94199_(4); coinQtyBox.m_94153_(s -> s.matches("\\d*"));
        coinQtyBox.m_94202_(0xFFFFFFFF);
        m_142416_(coinQtyBox);

        // ── Win chance ────────────────────────────────────────────────────────
        winBox = new EditBox(f_96547_, f_97735_ + CX + 32, f_97736_ + CY + 28, 26, 10, Component.m_237119_());
        winBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getWinChance()));
        winBox.m_94196_(0); winBox.m_94208_(0);
        // Besides allowing only digits, this rejects any value above 100, so "101" cannot be
        // entered; the empty string passes so the field can be cleared.
        winBox.m_94199_(3); winBox.m_94153_(s -> s.matches("\\d*") && (s.isEmpty() || Integer.parseInt(s) <= 100));
        winBox.m_94202_(0xFFFFFFFF);
        m_142416_(winBox);

        // ── Botones SAVE + VAULT ──────────────────────────────────────────────
        m_142416_(Button.m_253074_(Component.m_237113_("§a✔ SAVE"), b -> saveConfig())
                .m_252794_(f_97735_ + PANEL_X + 6, f_97736_ + CY + 52).m_253046_(50, 14).m_253136_());
        // SAVE sits at PANEL_X + 6 = 106 and VAULT at 160; both are 50 px wide, so VAULT ends at
        // 210 inside the 220 px panel.
        m_142416_(Button.m_253074_(Component.m_237113_("§6⬇ VAULT"), b -> withdrawVault())
                .m_252794_(f_97735_ + PANEL_X + 60, f_97736_ + CY + 52).m_253046_(50, 14).m_253136_());

        // ── Botones DURATION ──◀  ▶ ──────────────────────────────────────────
        m_142416_(Button.m_253074_(Component.m_237113_("◀"), b -> { if (durationSeconds > 1)  durationSeconds--; })
                .m_252794_(f_97735_ + CX,      f_97736_ + CY + 82).m_253046_(14, 14).m_253136_());
        // The two arrows keep durationSeconds within 1…20 seconds. The gap between ◀ (ending at CX
        // + 14) and ▶ (starting at CX + 40) is where the value is drawn.
        m_142416_(Button.m_253074_(Component.m_237113_("▶"), b -> { if (durationSeconds < 20) durationSeconds++; })
                .m_252794_(f_97735_ + CX + 40, f_97736_ + CY + 82).m_253046_(14, 14).m_253136_());
    }

    // ── renderBg ─────────────────────────────────────────────────────────────
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        // Fondo base
        g.m_280509_(x,        y, x+BG_W,     y+BG_H,  C_BODY);
        // The dark header covers the top 19 px, and the next line paints its last row gold as an
        // underline.
        g.m_280509_(x, y, x+BG_W, y+19, C_HEADER);
        g.m_280509_(x, y+18,  x+BG_W,   y+19,  C_GOLD);
        g.m_280509_(x,        y+19, x+PANEL_X-1, y+INV0-4, C_LEFT);
        g.m_280509_(x+PANEL_X, y+19, x+BG_W,      y+INV0-4, C_RIGHT);
        // The one‑pixel divider fills column PANEL_X − 1, the single column left out by the left
        // panel, which stops at PANEL_X − 1.
        g.m_280509_(x + PANEL_X - 1, y + 19, x + PANEL_X, y + INV0 - 4, C_DIV_V);

        // ── Grilla de prizes 4×3 ─────────────────────────────────────────────
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int sx = slotX(col), sy = slotY(row);
                // Borde + fondo del slot
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, C_SLOT_BDR);
                g.m_280509_(sx,     sy,     sx + 16, sy + 16, C_SLOT_BG);
                // Zona de peso: fondo casi negro (el color lo pinta el EditBox en render)
                g.m_280509_(sx-5, sy+16, sx+21, sy+27, C_WT_BG);
            }
        }

        // ── Coin slot ────────────────────────────────────────────────────────
        int csx = x + CX, csy = y + CY;
        g.m_280509_(csx-1, csy-1, csx+17, csy+17, C_COIN_BDR);
        g.m_280509_(csx,   csy,   csx+16, csy+16, C_COIN_BG);
        // Fondo del EditBox coin qty — junto al slot (y=csy+2, 12 alto)
        g.m_280509_(csx + 25, csy + 2,  csx + 53, csy + 2 + 12, C_EDIT_BG);
        // Fondo del EditBox win% — bajo el coin qty (bien separado)
        g.m_280509_(csx + 31, csy + 2 + 25, csx + 59, csy + 2 + 25 + 12, C_EDIT_BG);

        // Separador horizontal sobre los botones SAVE/VAULT
        g.m_280509_(x + PANEL_X+4, y + CY + 48, x + BG_W-4, y + CY + 49, C_DIV_H);
        // Separador horizontal sobre DURATION
        g.m_280509_(x + PANEL_X+4, y + CY + 68, x + BG_W-4, y + CY + 69, C_DIV_H);

        // Separador inventario
        g.m_280509_(x,   y + INV0 - 4, x + BG_W,   y + INV0 - 3, C_GOLD);
        g.m_280509_(x,   y + INV0 - 3, x + BG_W,   y + BG_H,           C_INV);

        // ── Inventario 27 slots ───────────────────────────────────────────────
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) {
            // The nine columns start at x + 29 and step 18 px, so the last slot ends at x + 189
            // inside the 220 px panel.
            int ix = x + 29 + col*18, iy = y + INV0 + row*18;
            g.m_280509_(ix-1, iy-1, ix+17, iy+17, 0xFF3D2D6A);
            g.m_280509_(ix,   iy,   ix+16,   iy+16,   0xFF0A0A1C);
        }
        // ── Hotbar ───────────────────────────────────────────────────────────
        g.m_280509_(x+6, y + HOT0-4, x+BG_W-6, y+HOT0-3, 0xFF1A1A38);
        for (int col = 0; col < 9; col++) {
            // The hotbar row sits at HOT0 = 214, 6 px below the third inventory row, which ends at
            // 154 + 36 + 18 = 208.
            int ix = x+29 + col*18, iy = y+HOT0;
            g.m_280509_(ix-1, iy-1, ix+17, iy+17, 0xFF3D2D6A);
            g.m_280509_(ix,   iy,   ix+16,   iy+16,   0xFF0A0A1C);
        }
    }

    // ── render ────────────────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        m_280072_(g, mx, my);

        // All labels are drawn after the super call, so they paint over the background and the
        // widgets it draws.
        int x = f_97735_, y = f_97736_;
        int csx = x + CX, csy = y + CY;

        g.m_280056_(f_96547_, "§6⊙ §fSLOT MACHINE §8— §7Admin",
                x + 5, y + 5, C_TITLE, false);

        g.m_280056_(f_96547_, "§bPRIZES",         x + 8,  y + PY0 - 11, C_SEC, false);
        g.m_280056_(f_96547_, "§bCOIN",          x + CX,  y + CY  - 11, C_SEC, false);
        g.m_280056_(f_96547_, "§7×",             csx+ 18,            csy+5,                              C_LBL, false);
        g.m_280056_(f_96547_, "§7/spin",         csx+ 55,            csy + 5,                        C_LBL, false);
        g.m_280056_(f_96547_, "§7Win%:",        csx,             csy +30, C_LBL, false);
        g.m_280056_(f_96547_, "§7%",            csx+ 61,             csy +30, C_LBL, false);
        g.m_280056_(f_96547_, "§bDURATION",     csx,                       csy+72,               C_SEC, false);
        // Texto duración centrado entre los botones ◀ (x offset 0) y ▶ (x offset 40, ancho 14)
        String durText = durationSeconds + "s";
        int durTextW = f_96547_.m_92895_(durText);
        // The value is centred in the 26 px gap after ◀; text 12 px wide starts at csx + 14 + 7 =
        // csx + 21. A width above 26 makes the offset negative and shifts the text left.
        int btnCenterX = csx + 14 + ((26 - durTextW) / 2);
        g.m_280056_(f_96547_, durText, btnCenterX, csy + 85, C_LBL, false);
        g.m_280056_(f_96547_, "§7Inventory",   x+29,  y + INV0 - 12,       C_LBL, false);
    }

    /**
     * The body is empty, so nothing is drawn at this step; every caption comes from m_88315_
     * instead.
     */
    @Override protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ── Acciones ──────────────────────────────────────────────────────────────
    private void saveConfig() {
        // Empty or non‑numeric text falls back to the default; a coin quantity of "" becomes 1,
        // and a win chance of "" becomes 50.
        int coinQty   = parseSafe(coinQtyBox.m_94155_(),  1, 9999);
        int winChance = parseSafe(winBox.m_94155_(),       50, 100);
        List<ItemStack> prizes  = new ArrayList<>();
        List<Integer>   weights = new ArrayList<>();
        for (int i = 0; i < SlotMachineMenu.PRIZE_SLOTS; i++) {
            // Prizes and weights are collected by the same index, so the two lists stay aligned
            // slot for slot in the packet.
            prizes.add(f_97732_.getPrizeStack(i).m_41777_());
            // An empty weight field sends 100. A typed "0" parses and is sent as 0, because the
            // clamp keeps zero.
            weights.add(parseSafe(weightBoxes[i].m_94155_(), 100, 9999));
        }
        // El sexto argumento reutiliza coinQty
        ModNetwork.sendToServer(new SlotMachineConfigPacket(
                f_97732_.getBlockPos(), coinQty, winChance, prizes, weights, coinQty, durationSeconds));
    }

    private void withdrawVault() {
        // Only the block position is sent; what is withdrawn is left to the server's handling of
        // the packet.
        ModNetwork.sendToServer(new SlotMachineWithdrawPacket(f_97732_.getBlockPos()));
    }

    private int parseSafe(String s, int def, int max) {
        // Clamps the parsed value to 0…max, so "12000" with max 9999 gives 9999 and "  42 " gives
        // 42. Only a parse failure, such as an empty field, returns def.
        try { int v = Integer.parseInt(s.trim()); return Math.max(0, Math.min(v, max)); }
        catch (NumberFormatException e) { return def; }
    }

    /**
     * Saving runs before the super call, so closing the screen sends the current field values even
     * if SAVE was never pressed.
     */
    @Override public void m_7379_() { saveConfig(); super.m_7379_(); }
}
