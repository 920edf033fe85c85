/*
 * Renders one blackjack card at a given position. A face-down card uses only the back texture. A
 * face-up card layers the front texture, a small suit icon taken from a four-slot atlas, the rank
 * text coloured by suit, and a larger suit icon lower on the card.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class CardRenderer {
    public static final ResourceLocation CARD_FRONT = new ResourceLocation("tragamonedas", "textures/gui/card_front.png");
    public static final ResourceLocation CARD_BACK = new ResourceLocation("tragamonedas", "textures/gui/card_back.png");
    public static final ResourceLocation CARD_SUITS = new ResourceLocation("tragamonedas", "textures/gui/card_suits.png"); // Atlas 32x8
    
    // Constantes para tamaño de carta
    public static final int CARD_WIDTH = 24;
    public static final int CARD_HEIGHT = 36;

    public static void renderCard(GuiGraphics g, Font font, int x, int y, Card card, boolean isFaceDown) {
        if (isFaceDown) {
            g.m_280163_(CARD_BACK, x, y, 0, 0, CARD_WIDTH, CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT);
        } else {
            g.m_280163_(CARD_FRONT, x, y, 0, 0, CARD_WIDTH, CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT);
            
            // Cada palo ocupa 8 pixeles en el atlas de 32x8
            int suitU = card.suit().getAtlasIndex() * 8;
            g.m_280163_(CARD_SUITS, x + 14, y + 2, suitU, 0, 8, 8, 32, 8);
            
            // Renderizar símbolo como texto
            String rText = card.rank().getSymbol();
            // Hearts and diamonds give red text, and every other suit gives black.
            int color = (card.suit() == Suit.HEARTS || card.suit() == Suit.DIAMONDS) ? 0xFF0000 : 0x000000;
            
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + 3, y + 4, 0);
            g.m_280168_().m_85841_(0.8f, 0.8f, 1f);
            g.m_280056_(font, rText, 0, 0, color, false);
            g.m_280168_().m_85849_();
            
            // Same bracketed sequence as above, but with offset x+8, y+16 and factor 1.5, and the
            // suit region is passed at 0,0 relative to that offset.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + 8, y + 16, 0);
            g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
            g.m_280163_(CARD_SUITS, 0, 0, suitU, 0, 8, 8, 32, 8);
            g.m_280168_().m_85849_();
        }
    }
}
