/*
 * Builds, refreshes and draws the Hi-Lo panel of the casino terminal screen, with every position
 * offset from the screen's leftPos and topPos. init creates the widgets and stores them in the
 * public fields, so it must run before updateWidgets. The action buttons only send
 * PacketHiLoAction packets to the server, and Exit switches the terminal state locally.
 * updateWidgets and render then read the round state, multipliers, bet, credits and cards from the
 * CasinoTerminalMenu and set button flags, labels and drawings from them.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.hilo.HiLoGameSession;
import com.daldenex.tragamonedas.minigames.hilo.HiLoLogic;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketHiLoAction;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class HiLoClientLogic {
    /**
     * Drawn as a 232 by 232 area cut from a 1024 by 1024 texture, inset 12 pixels from the panel
     * corner.
     */
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/hilo_bg.png");

    /**
     * These widget fields stay null until init runs, so calling updateWidgets first would throw a
     * NullPointerException.
     */
    public EditBox betInput;
    public Button playButton, higherButton, lowerButton, cashoutButton, skipButton, exitButton;

    /**
     * headerH pushes every widget row down by 32, which puts the guess row at topPos + 166, the
     * cashout and skip row at 186 and the footer at 214.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        int headerH = 32;

        // Action buttons connect to higher, lower, cash, skip packets
        higherButton = Button.m_253074_(Component.m_237113_("HIGHER"), btn -> ModNetwork.sendToServer(new PacketHiLoAction(PacketHiLoAction.ACTION_GUESS_HIGHER, 0))).m_252987_(leftPos + 32, topPos + headerH + 134, 88, 16).m_253136_();
        screen.addWidgetPublic(higherButton);

        // The action grid has two 88-wide columns at x offsets 32 and 136. Guess, cashout and skip
        // packets carry an amount of 0, and only the start packet sends a bet.
        lowerButton = Button.m_253074_(Component.m_237113_("LOWER"), btn -> ModNetwork.sendToServer(new PacketHiLoAction(PacketHiLoAction.ACTION_GUESS_LOWER, 0))).m_252987_(leftPos + 136, topPos + headerH + 134, 88, 16).m_253136_();
        screen.addWidgetPublic(lowerButton);

        cashoutButton = Button.m_253074_(Component.m_237113_("CASHOUT"), btn -> ModNetwork.sendToServer(new PacketHiLoAction(PacketHiLoAction.ACTION_CASHOUT, 0))).m_252987_(leftPos + 32, topPos + headerH + 154, 88, 16).m_253136_();
        screen.addWidgetPublic(cashoutButton);

        skipButton = Button.m_253074_(Component.m_237113_("SKIP CARD"), btn -> ModNetwork.sendToServer(new PacketHiLoAction(PacketHiLoAction.ACTION_SKIP, 0))).m_252987_(leftPos + 136, topPos + headerH + 154, 88, 16).m_253136_();
        screen.addWidgetPublic(skipButton);

        // Footer Controls
        betInput = new EditBox(font, leftPos + 48, topPos + headerH + 182, 48, 16, Component.m_237113_("Bet"));
        // Starts at "10.0", so a fresh panel already holds a parsable bet.
        betInput.m_94144_("10.0");
        betInput.m_94199_(8);
        screen.addWidgetPublic(betInput);

        playButton = Button.m_253074_(Component.m_237113_("PLAY"), btn -> {
            try {
                // Text that doesn't parse as a number throws, and the empty catch means no packet
                // is sent. A parsed value is sent without a limit check here, because
                // updateWidgets keeps this button off unless the bet passes the minimum and credit
                // test.
                double amt = Double.parseDouble(betInput.m_94155_());
                ModNetwork.sendToServer(new PacketHiLoAction(PacketHiLoAction.ACTION_START, amt));
            } catch (Exception ignored) {}
        }).m_252987_(leftPos + 102, topPos + headerH + 182, 56, 16).m_253136_();
        screen.addWidgetPublic(playButton);

        // Leaving the game sends no packet and only changes the screen state.
        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU))
                .m_252987_(leftPos + 174, topPos + headerH + 182, 56, 16).m_253136_();
        screen.addWidgetPublic(exitButton);
    }

    /**
     * Expected to be called repeatedly so that flags and labels follow the menu. When isHiLo is
     * false, the f_93623_ flags are cleared and the method returns before any multiplier is read.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isHiLo) {
        CasinoTerminalMenu menu = screen.m_6262_();
        int state = menu.getHiLoState();
        boolean isActive = (state == HiLoGameSession.STATE_ACTIVE);

        higherButton.f_93624_ = isHiLo;
        lowerButton.f_93624_ = isHiLo;
        cashoutButton.f_93624_ = isHiLo;
        skipButton.f_93624_ = isHiLo;
        betInput.f_93624_ = isHiLo;
        playButton.f_93624_ = isHiLo;
        exitButton.f_93624_ = isHiLo;

        if (!isHiLo) {
            higherButton.f_93623_ = false;
            lowerButton.f_93623_ = false;
            cashoutButton.f_93623_ = false;
            skipButton.f_93623_ = false;
            playButton.f_93623_ = false;
            exitButton.f_93623_ = false;
            return;
        }

        // Exit stays on while the panel is shown, in the middle of a round too.
        exitButton.f_93623_ = true;

        if (isActive) {
            // The bet can't be edited during a round, so the stake shown on the cashout label
            // can't drift from what the player typed.
            betInput.m_94186_(false);
            playButton.f_93623_ = false;

            // Higher/Lower multipliers
            double higherMult = menu.getHiLoHigherMult();
            double lowerMult = menu.getHiLoLowerMult();

            // A guess whose multiplier is 0 or less stays off, though its label is still
            // rewritten. For example, 1.0833 shows as "HIGH (1.08x)". Locale.US keeps the decimal
            // point whatever the user's locale.
            higherButton.f_93623_ = (higherMult > 0);
            higherButton.m_93666_(Component.m_237113_("HIGH (" + String.format(Locale.US, "%.2f", higherMult) + "x)"));

            lowerButton.f_93623_ = (lowerMult > 0);
            lowerButton.m_93666_(Component.m_237113_("LOW (" + String.format(Locale.US, "%.2f", lowerMult) + "x)"));

            // Cashout label with the current win
            double curMult = menu.getHiLoMultiplier();
            // Cashout turns on only once the running multiplier is above 1.0. For example, a bet
            // of 10 at 1.5 shows "CASH ($15.00)" and is enabled, while at 1.0 it stays off.
            boolean canCashout = (curMult > 1.0);
            cashoutButton.f_93623_ = canCashout;
            
            double currentWin = menu.getHiLoBet() * curMult;
            cashoutButton.m_93666_(Component.m_237113_("CASH ($" + String.format(Locale.US, "%.2f", currentWin) + ")"));

            // Skip button label with remaining skips
            boolean skipAvail = menu.isHiLoSkipAvailable();
            skipButton.f_93623_ = skipAvail;
            // The menu only exposes a yes/no flag, so the count shown is always 1 or 0.
            skipButton.m_93666_(Component.m_237113_("SKIP (" + (skipAvail ? "1" : "0") + ")"));
        } else {
            betInput.m_94186_(true);
            // A bet that can't be parsed counts as 0.0 for the Play check below.
            double betVal = 0.0;
            try {
                betVal = Double.parseDouble(betInput.m_94155_());
            } catch (Exception ignored) {}

            double credits = menu.getPlayerCredits();
            // The minimum comes from the SLOT_MIN_BET config entry.
            double minBet = MineBetConfig.SLOT_MIN_BET.get();

            // With a minimum of 1 and 50 credits, "10.0" turns Play on, while "75" or "0.5" leaves
            // it off. Outside a round, the labels go back to their plain texts.
            playButton.f_93623_ = (betVal >= minBet && betVal <= credits);
            higherButton.f_93623_ = false;
            higherButton.m_93666_(Component.m_237113_("HIGHER"));
            lowerButton.f_93623_ = false;
            lowerButton.m_93666_(Component.m_237113_("LOWER"));
            cashoutButton.f_93623_ = false;
            cashoutButton.m_93666_(Component.m_237113_("CASHOUT"));
            skipButton.f_93623_ = false;
            skipButton.m_93666_(Component.m_237113_("SKIP CARD"));
        }
    }

    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();
        int headerH = 32;

        // 1. Background
        g.m_280411_(BG, leftPos + 12, topPos + 12, 232, 232, 0F, 0F, 1024, 1024, 1024, 1024);

        // 2. Header Credits Display
        g.m_280509_(leftPos + 16, topPos + 16, leftPos + 94, topPos + 30, 0xFF101014);
        g.m_280637_(leftPos + 16, topPos + 16, 78, 14, 0xFF444454);
        
        String creditsStr = String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String label = currencyName + ": " + creditsStr;
        // The width is scaled by 0.7 to match the scaled drawing, so the label centres in the
        // 78-pixel box. For example, a raw width of 100 becomes 70, which gives tx = leftPos + 20.
        int textW = (int)(font.m_92895_(label) * 0.7F);
        int tx = leftPos + 16 + (78 - textW) / 2;
        int ty = topPos + 16 + 4;

        // Push, translate, scale and pop keep the 0.7 scale from affecting later draws, and the
        // text is then drawn at 0,0 in the moved space.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_((float)tx, (float)ty, 0);
        g.m_280168_().m_85841_(0.7F, 0.7F, 0.7F);
        g.m_280056_(font, label, 0, 0, 0xFF39FF14, false);
        g.m_280168_().m_85849_();

        // 3. Game Title
        String title = "HI-LO (Higher or Lower)";
        int titleW = (int)(font.m_92895_(title) * 0.8F);
        g.m_280168_().m_85836_();
        // The title is centred on x offset 165, not on the panel middle.
        g.m_280168_().m_252880_(leftPos + 165 - titleW / 2.0F, topPos + headerH - 13, 0);
        g.m_280168_().m_85841_(0.8F, 0.8F, 0.8F);
        g.m_280056_(font, title, 0, 0, 0xFFD700, false);
        g.m_280168_().m_85849_();

        // 4. Card history
        List<Card> history = menu.getHiLoHistory();
        
        // Draw History Label
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos + 28, topPos + 34, 0);
        g.m_280168_().m_85841_(0.75F, 0.75F, 0.75F);
        // The "/8" is fixed text, and the count shown is whatever the history list holds.
        g.m_280056_(font, "History (" + history.size() + "/8):", 0, 0, 0xFFD700, false);
        g.m_280168_().m_85849_();

        // Render each card left to right at 70% scale, skipping any that would overflow the panel
        for (int i = 0; i < history.size(); i++) {
            Card c = history.get(i);
            // Cards sit 26.055 apart from x offset 27.9. Index 7 ends at 227.3, within 235, but
            // index 8 would end at 253.3 and is skipped, so at most eight cards appear.
            float cardX = (float)(leftPos + 27.9 + (i * 26.055));
            float cardY = (float)(topPos + 44.7);
            if (cardX + 17 <= leftPos + 235) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(cardX, cardY, 0);
                g.m_280168_().m_85841_(0.7F, 0.7F, 1.0F);
                CardRenderer.renderCard(g, font, 0, 0, c, false);
                g.m_280168_().m_85849_();
            }
        }

        // Show placeholder text when no cards have been played
        if (history.isEmpty()) {
            g.m_280168_().m_85836_();
            int noCardsW = (int)(font.m_92895_("No cards played yet") * 0.75F);
            g.m_280168_().m_252880_(leftPos + 128 - noCardsW / 2.0F, topPos + 51, 0);
            g.m_280168_().m_85841_(0.75F, 0.75F, 0.75F);
            g.m_280056_(font, "No cards played yet", 0, 0, 0x888888, false);
            g.m_280168_().m_85849_();
        }

        // 5. Current Card
        Card curCard = menu.getHiLoCurrentCard();
        // The current card is drawn at full scale, unlike the 0.7-scale history cards.
        int centerCardX = leftPos + 116;
        int centerCardY = topPos + 91;

        if (curCard != null) {
            // The card's value comes from HiLoLogic and is shown out of 13, next to the rank
            // symbol.
            int cardVal = HiLoLogic.getCardValue(curCard);
            String cardLabel = "Card: " + curCard.rank().getSymbol() + " (" + cardVal + "/13)";
            g.m_280137_(font, cardLabel, leftPos + 128, topPos + 78, 0xFFFFFF);
            CardRenderer.renderCard(g, font, centerCardX, centerCardY, curCard, false);
        } else {
            // With no card, a null card with the final flag set is passed to CardRenderer.
            CardRenderer.renderCard(g, font, centerCardX, centerCardY, null, true);
            g.m_280137_(font, "Place bet to start", leftPos + 128, topPos + 78, 0xAAAAAA);
        }

        // Round status
        int state = menu.getHiLoState();
        int leftZoneCenterX = leftPos + 60;
        int rightZoneCenterX = leftPos + 196;
        
        // Only an active round shows the multiplier and running win. Every other state shows the
        // guide words, plus a result line for bust or cash-out.
        if (state == HiLoGameSession.STATE_ACTIVE) { // ACTIVE
            // Multiplier and current win
            double mult = menu.getHiLoMultiplier();
            double bet = menu.getHiLoBet();
            // This product matches the figure on the cashout button. For example, 10 × 2.25 is
            // shown as "$22.50".
            double win = bet * mult;

            g.m_280137_(font, "Multiplier", leftZoneCenterX, topPos + 98, 0xCCCCCC);
            g.m_280137_(font, String.format(Locale.US, "%.2fx", mult), leftZoneCenterX, topPos + 112, 0x55FF55);
            
            g.m_280137_(font, "Current Win", rightZoneCenterX, topPos + 98, 0xCCCCCC);
            g.m_280137_(font, String.format(Locale.US, "$%.2f", win), rightZoneCenterX, topPos + 112, 0xFFD700);
        } else {
            // Render guiding text
            g.m_280137_(font, "HIGHER", leftZoneCenterX, topPos + 105, 0x55CC77);
            g.m_280137_(font, "LOWER", rightZoneCenterX, topPos + 112, 0xCC5555);

            if (state == HiLoGameSession.STATE_BUST) { // LOST
                g.m_280137_(font, "BUST! Round Over", leftPos + 128, topPos + 138, 0xFFFF4444);
            } else if (state == HiLoGameSession.STATE_WON_CASHOUT) { // CASHED OUT
                // After a cash-out, the amount shown is the menu's last recorded win, not bet ×
                // multiplier.
                double winAmt = menu.getHiLoLastWinAmount();
                String winText = String.format(Locale.US, "CASHED OUT: +$%.2f!", winAmt);
                g.m_280137_(font, winText, leftPos + 128, topPos + 138, 0x55FF55);
            }
        }

        // Labels
        g.m_280056_(font, "Bet:", leftPos + 24, topPos + headerH + 186, 0xFFFFFF, false);
    }
}
