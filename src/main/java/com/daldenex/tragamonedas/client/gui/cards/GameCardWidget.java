/*
 * Draws one game card as a clickable banner and keeps a tooltip built from the card's texts, bet
 * limits and house edge. The constructor builds that tooltip once in the parent screen's language;
 * it changes only when updateCustomTooltip is called again. The inherited f_93623_ flag drives
 * both rendering and clicks. While it is false, the card shows a red disabled overlay and a click
 * only plays a sound. While it is true, hovering lifts the card and adds a gold border, and a
 * click plays a different sound and then runs the callback.
 */
package com.daldenex.tragamonedas.client.gui.cards;

import com.mojang.blaze3d.systems.RenderSystem;
import com.daldenex.tragamonedas.client.gui.CasinoTerminalScreen;
import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.config.GlobalCasinoData;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Widget representing a single interactive game banner card in the Minecasino Main Menu.
 * Draws static digital PC-styled banners and maps dynamic tooltips with live bet limits and house edges.
 */
public class GameCardWidget extends AbstractWidget {
    private final GameCardDefinition card;
    private final CasinoTerminalScreen parentScreen;
    private final Runnable onClick;

    public GameCardWidget(int x, int y, int width, int height, GameCardDefinition card,
                          CasinoTerminalScreen parentScreen, Runnable onClick) {
        // The superclass message is always the Spanish title. The card and parentScreen must be
        // non-null, since both are read before the constructor returns.
        super(x, y, width, height, card.getTitle());
        this.card = card;
        this.parentScreen = parentScreen;
        this.onClick = onClick;
        this.updateCustomTooltip();
    }

    public GameCardDefinition getCard() {
        return card;
    }

    /**
     * With no client level loaded, the fixed defaults of 1 to 1000 and a 4% edge are shown.
     * Otherwise the values come from the world's GlobalCasinoData rule for this GameType as they
     * stand at this call.
     */
    public void updateCustomTooltip(boolean es) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        double min = 1.0;
        double max = 1000.0;
        double edge = 4.0;

        if (level != null) {
            GlobalCasinoData data = GlobalCasinoData.get(level);
            GameRuleConfig rule = data.getGameRule(card.getGameType());
            min = rule.getMinBet();
            max = rule.getMaxBet();
            edge = rule.getHouseEdgePercent();
        }

        String tooltipText;
        if (es) {
            // Locale.US keeps the decimal point a dot on any system. %.0f rounds bets to whole
            // numbers and %.1f keeps one decimal of edge, so min 5, max 2500 and edge 3.5 show as
            // $5 - $2500 and 3.5%. Each \n starts a new tooltip line.
            tooltipText = String.format(Locale.US, "§6§l%s\n§7%s\n§bApuesta: $%.0f - $%.0f §7| §eComisión: %.1f%%\n§a▶ Haz clic para jugar",
                    card.getTitle(true).getString(), card.getDescription(true).getString(), min, max, edge);
        } else {
            tooltipText = String.format(Locale.US, "§6§l%s\n§7%s\n§bBet: $%.0f - $%.0f §7| §eHouse Edge: %.1f%%\n§a▶ Click to Play",
                    card.getTitle(false).getString(), card.getDescription(false).getString(), min, max, edge);
        }

        this.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltipText)));
    }

    public void updateCustomTooltip() {
        // Reads the language from the parent screen on each call, so call this again after a
        // language switch to rebuild the text.
        this.updateCustomTooltip(parentScreen.isSpanishLanguage());
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.m_198029_();
        // Only an active card lifts on hover: a card at y 50 draws at 49 while hovered, a disabled
        // one stays at 50. Every later coordinate in this pass uses the shifted y.
        int yOffset = hovered && this.f_93623_ ? -1 : 0; // Shift up 1px on hover

        int x = this.m_252754_();
        int y = this.m_252907_() + yOffset;
        int w = this.m_5711_();
        int h = this.m_93694_();

        // 1. Draw Banner PNG stretched to the card size
        RenderSystem.enableBlend();
        g.m_280163_(card.getBannerTexture(), x, y, 0.0f, 0.0f, w, h, w, h);

        // 2. Draw Disabled Overlay if not active
        if (!this.f_93623_) {
            g.m_280509_(x, y, x + w, y + h, 0xBB180000); // semi-transparent dark overlay
            drawRectBorder(g, x, y, w, h, 0xFFFF2222); // red warning boundaries

            Font font = Minecraft.m_91087_().f_91062_;
            
            // Draw red "X" in center
            g.m_280168_().m_85836_();
            // For a 100 by 60 card at 0,0, the origin moves to 42,16 before the 2.4x scale, so the
            // fixed 8 and 14 offsets pull the enlarged glyph back toward the card centre.
            g.m_280168_().m_252880_(x + w / 2.0f - 8.0f, y + h / 2.0f - 14.0f, 0.0f);
            g.m_280168_().m_85841_(2.4f, 2.4f, 1.0f);
            g.m_280056_(font, "X", 0, 0, 0xFFFF1111, false);
            g.m_280168_().m_85849_();

            // Draw "DESACTIVADO" label
            String statusLabel = parentScreen.isSpanishLanguage() ? "DESACTIVADO" : "DISABLED";
            float textScale = 0.7f;
            int textW = (int)(font.m_92895_(statusLabel) * textScale);
            
            g.m_280168_().m_85836_();
            // The width is the scaled one, so centring uses the on-screen size: a 60-pixel label
            // measures 42 and starts 29 pixels in on a 100-wide card, 13 pixels above its bottom.
            g.m_280168_().m_252880_(x + (w - textW) / 2.0f, y + h - 13, 0.0f);
            g.m_280168_().m_85841_(textScale, textScale, 1.0f);
            g.m_280056_(font, statusLabel, 0, 0, 0xFFFF5555, false);
            g.m_280168_().m_85849_();

        } else if (hovered) {
            // Draw golden hover inset highlight border around slightly shifted box
            drawRectBorder(g, x, y, w, h, 0xFFFFD700);
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // A disabled card returns here, after its sound, so onClick never runs for it.
        if (!this.f_93623_) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0F));
            return;
        }

        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12632_, 1.0F));
        // onClick may be null; the click sound has already played either way.
        if (onClick != null) {
            onClick.run();
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        this.m_168802_(narrationElementOutput);
    }

    // Helper function to render simple 1px rectangle borders
    private static void drawRectBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        // All four strips lie inside the w-by-h box. The side strips span only y+1 to y+h-1, so
        // the corner pixels are painted once, by the top and bottom strips.
        g.m_280509_(x, y, x + w, y + 1, color); // top
        g.m_280509_(x, y + h - 1, x + w, y + h, color); // bottom
        g.m_280509_(x, y + 1, x + 1, y + h - 1, color); // left
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color); // right
    }
}
