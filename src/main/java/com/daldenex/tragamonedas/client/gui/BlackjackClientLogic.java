/*
 * Client-side view and controls for a four-seat blackjack table shown inside the casino terminal
 * screen. Server packets arrive through handleSyncState, which overwrites the client mirror
 * fields: state ordinal, timer, turn seat, dealer cards and per-seat data. updateWidgets and
 * render both read that mirror and decide nothing on their own apart from showing or hiding
 * controls and scoring hands for display. Every button only sends a join, bet or action packet, or
 * changes the terminal state, and then waits for the next sync to show the result. init must run
 * before updateWidgets and render, because both read the button and edit-box fields that init
 * creates.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackLogic;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackSession;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncBlackjackState;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * Holds one instance of widgets plus the last synced table snapshot. The four-slot arrays here and
 * the literal 4 in every loop must stay in step if the seat count changes.
 */
public class BlackjackClientLogic {

    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/blackjack_bg.png");

    // ── Button references ──────────────────────────────────────────
    public final Button[] joinSeatButtons = new Button[4];
    /**
     * Created in init; the chip buttons write into it and the BET button parses its text, so it
     * must exist before any chip button fires.
     */
    public net.minecraft.client.gui.components.EditBox betInput;
    public Button chipMinusBtn, chipPlusBtn, chip2xBtn, chipMaxBtn;
    public Button betButton, hitButton, standButton, doubleButton;
    public Button leaveSeatButton, exitButton;

    /**
     * Client-only wager that the chip buttons adjust and echo into betInput. Typing into betInput
     * does not update this value, so the next chip press overwrites typed text with a value based
     * on this field.
     */
    public double currentWager = 10.0;

    // ── Synced state from server ──────────────────────────────────
    public static class ClientSeat {
        /**
         * Mirror of one server seat; null means the seat is empty, and getMySeat compares this
         * UUID with the local player's UUID.
         */
        public java.util.UUID player;
        public double bet;
        public final List<com.daldenex.tragamonedas.minigames.blackjack.Card> cards = new ArrayList<>();
        public boolean isStand, isBust, hasDoubled;
    }

    /**
     * Raw values from the last sync; clientState is an ordinal of BlackjackSession.State, and -1
     * for the turn seat means no seat has been synced as active.
     */
    public int clientState = 0, clientTimer = 0, clientCurrentTurnSeat = -1;
    public final List<com.daldenex.tragamonedas.minigames.blackjack.Card> clientDealerCards = new ArrayList<>();
    /**
     * Four fixed seat objects that are reused and refilled in place, so seat identity never
     * changes between syncs.
     */
    public final ClientSeat[] clientSeats = new ClientSeat[] { new ClientSeat(), new ClientSeat(), new ClientSeat(),
            new ClientSeat() };

    /**
     * Replaces the whole mirror from one packet; lists are cleared before refilling so cards never
     * pile up across syncs.
     */
    public void handleSyncState(PacketSyncBlackjackState pkt) {
        clientState = pkt.stateOrdinal();
        clientTimer = pkt.timer();
        clientCurrentTurnSeat = pkt.currentTurnSeat();
        clientDealerCards.clear();
        clientDealerCards.addAll(pkt.dealerCards());
        // Reads at most four seats; extra seats in the packet are ignored, and with fewer than
        // four the remaining seats keep their previous contents.
        for (int i = 0; i < 4 && i < pkt.seats().size(); i++) {
            var sd = pkt.seats().get(i);
            // An unoccupied seat is stored as a null player whatever UUID the packet carries,
            // which is what the join-button and pod rendering logic tests for.
            clientSeats[i].player = sd.isOccupied() ? sd.playerUuid() : null;
            clientSeats[i].bet = sd.bet();
            clientSeats[i].cards.clear();
            clientSeats[i].cards.addAll(sd.cards());
            clientSeats[i].isStand = sd.isStand();
            clientSeats[i].isBust = sd.isBust();
            clientSeats[i].hasDoubled = sd.hasDoubled();
        }
    }

    // ── init ──────────────────────────────────────────────────────
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Builds every widget at fixed offsets from the screen origin. All lambdas capture the
        // terminal's block position so each packet names the table it belongs to.
        Font font = Minecraft.m_91087_().f_91062_;
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Join-seat buttons
        int[] seatBtnX = { leftPos + 27, leftPos + 79, leftPos + 134, leftPos + 186 };
        // Outer seats sit 12 pixels higher than inner ones, matching the pod layout in render (109
        // versus 120), so buttons line up with the arc of pods.
        int[] seatBtnY = { topPos + 130, topPos + 142, topPos + 142, topPos + 130 };
        for (int i = 0; i < 4; i++) {
            final int seatIdx = i;
            // The captured seatIdx is the 0-based index sent to the server, while the label shows
            // it 1-based, for example index 2 shows "Sit 3".
            joinSeatButtons[i] = Button.m_253074_(Component.m_237113_("Sit " + (i + 1)), btn -> {
                ModNetwork
                        .sendToServer(new com.daldenex.tragamonedas.network.PacketBlackjackJoinSeat(pos, seatIdx));
                playClick();
            }).m_252987_(seatBtnX[i], seatBtnY[i], 43, 16).m_253136_();
            screen.addWidgetPublic(joinSeatButtons[i]);
        }

        // Chip controls row
        chipMinusBtn = Button.m_253074_(Component.m_237113_("-"), btn -> {
            // Steps down by 10 but never below 10: from 15 it goes to max(10, 5) = 10.
            currentWager = Math.max(10, currentWager - 10);
            betInput.m_94144_(String.format(java.util.Locale.US, "%.0f", currentWager));
            playClick();
        }).m_252987_(leftPos + 30, topPos + 192, 16, 15).m_253136_();
        screen.addWidgetPublic(chipMinusBtn);

        chipPlusBtn = Button.m_253074_(Component.m_237113_("+"), btn -> {
            // No upper limit here; the bet size is only checked by the server and by the credits
            // test on the BET button in updateWidgets.
            currentWager += 10;
            betInput.m_94144_(String.format(java.util.Locale.US, "%.0f", currentWager));
            playClick();
        }).m_252987_(leftPos + 48, topPos + 192, 16, 15).m_253136_();
        screen.addWidgetPublic(chipPlusBtn);

        betInput = new net.minecraft.client.gui.components.EditBox(font, leftPos + 66, topPos + 192, 42, 15,
                Component.m_237113_("Bet"));
        betInput.m_94144_("10");
        betInput.m_94199_(6);
        screen.addWidgetPublic(betInput);

        chip2xBtn = Button.m_253074_(Component.m_237113_("2X"), btn -> {
            // Doubling from 10 gives 20, 40, 80 and so on with no cap.
            currentWager *= 2;
            betInput.m_94144_(String.format(java.util.Locale.US, "%.0f", currentWager));
            playClick();
        }).m_252987_(leftPos + 110, topPos + 192, 20, 15).m_253136_();
        screen.addWidgetPublic(chip2xBtn);

        chipMaxBtn = Button.m_253074_(Component.m_237113_("MAX"), btn -> {
            double creds = screen.m_6262_().getPlayerCredits();
            // Uses whole credits with a floor of 10: 57.8 credits gives 57, and 3 credits still
            // gives 10.
            currentWager = Math.max(10, Math.floor(creds));
            betInput.m_94144_(String.format(java.util.Locale.US, "%.0f", currentWager));
            playClick();
        }).m_252987_(leftPos + 132, topPos + 192, 26, 15).m_253136_();
        screen.addWidgetPublic(chipMaxBtn);

        betButton = Button.m_253074_(Component.m_237113_("BET"), btn -> {
            try {
                // Sends nothing when the local player has no seat.
                int mySeat = getMySeat(screen.m_6262_());
                if (mySeat != -1) {
                    // Bets the text in betInput, not currentWager; text that fails to parse throws
                    // and is swallowed by the catch below, so no packet is sent and no click
                    // plays.
                    double amt = Double.parseDouble(betInput.m_94155_());
                    ModNetwork
                            .sendToServer(new com.daldenex.tragamonedas.network.PacketBlackjackBet(pos, mySeat, amt));
                    playClick();
                }
            } catch (Exception ignored) {
            }
        }).m_252987_(leftPos + 162, topPos + 192, 56, 15).m_253136_();
        screen.addWidgetPublic(betButton);

        // Action buttons — row at y=192
        hitButton = Button.m_253074_(Component.m_237113_("HIT"), btn -> {
            // Action code 0 means hit, 1 stand and 2 double, matching the button labels; each
            // button sends only when the local player holds a seat.
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(
                        new com.daldenex.tragamonedas.network.PacketBlackjackAction(pos, mySeat, 0));
                playClick();
            }
        }).m_252987_(leftPos + 32, topPos + 192, 56, 16).m_253136_();
        screen.addWidgetPublic(hitButton);

        standButton = Button.m_253074_(Component.m_237113_("STAND"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(
                        new com.daldenex.tragamonedas.network.PacketBlackjackAction(pos, mySeat, 1));
                playClick();
            }
        }).m_252987_(leftPos + 94, topPos + 192, 56, 16).m_253136_();
        screen.addWidgetPublic(standButton);

        doubleButton = Button.m_253074_(Component.m_237113_("DOUBLE"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(
                        new com.daldenex.tragamonedas.network.PacketBlackjackAction(pos, mySeat, 2));
                playClick();
            }
        }).m_252987_(leftPos + 156, topPos + 192, 60, 16).m_253136_();
        screen.addWidgetPublic(doubleButton);

        // Row 2: Stand Up + Exit
        leaveSeatButton = Button.m_253074_(Component.m_237113_("Stand Up"), btn -> {
            // Leaving a seat reuses the join packet with seat index -1.
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork
                        .sendToServer(new com.daldenex.tragamonedas.network.PacketBlackjackJoinSeat(pos, -1));
                playClick();
            }
        }).m_252987_(leftPos + 98, topPos + 215, 68, 14).m_253136_();
        screen.addWidgetPublic(leaveSeatButton);

        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> {
            // Auto-stand before leaving
            int mySeat = getMySeat(screen.m_6262_());
            // Exit asks the server to leave the seat if one is held, without checking the game
            // state, then returns the terminal to the main menu.
            if (mySeat != -1) {
                ModNetwork
                        .sendToServer(new com.daldenex.tragamonedas.network.PacketBlackjackJoinSeat(pos, -1));
            }
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
            playClick();
        }).m_252987_(leftPos + 174, topPos + 215, 56, 14).m_253136_();
        screen.addWidgetPublic(exitButton);
    }

    /**
     * Finds the local player's seat by matching UUIDs across the four mirrored seats and returns
     * the first match, or -1 when there is no local player or no matching seat.
     */
    public int getMySeat(CasinoTerminalMenu menu) {
        if (Minecraft.m_91087_().f_91074_ == null)
            return -1;
        java.util.UUID myUUID = Minecraft.m_91087_().f_91074_.m_20148_();
        for (int i = 0; i < 4; i++) {
            if (myUUID.equals(clientSeats[i].player))
                return i;
        }
        return -1;
    }

    // ── updateWidgets ─────────────────────────────────────────────
    public void updateWidgets(CasinoTerminalScreen screen, boolean isBlackjack) {
        // Recomputes every widget's f_93624_ and f_93623_ flags from the synced mirror. When the
        // screen is not on blackjack, all blackjack widgets get f_93624_ false and the method
        // returns early.
        if (!isBlackjack) {
            for (var b : joinSeatButtons)
                b.f_93624_ = false;
            chipMinusBtn.f_93624_ = false;
            chipPlusBtn.f_93624_ = false;
            betInput.f_93624_ = false;
            chip2xBtn.f_93624_ = false;
            chipMaxBtn.f_93624_ = false;
            betButton.f_93624_ = false;
            hitButton.f_93624_ = false;
            standButton.f_93624_ = false;
            doubleButton.f_93624_ = false;
            leaveSeatButton.f_93624_ = false;
            exitButton.f_93624_ = false;
            return;
        }

        // Exit is always offered on the blackjack screen, so a player can leave in any state.
        exitButton.f_93624_ = true;
        exitButton.f_93623_ = true;

        CasinoTerminalMenu menu = screen.m_6262_();
        int mySeat = getMySeat(menu);
        boolean isSeated = mySeat != -1;

        // Clamps the ordinal to the last State, so an ordinal past the enum's length picks the
        // final state instead of indexing out of range.
        BlackjackSession.State state = BlackjackSession.State.values()[Math.min(clientState,
                BlackjackSession.State.values().length - 1)];
        int curTurn = clientCurrentTurnSeat;

        // Join-seat buttons: visible when not seated
        for (int i = 0; i < 4; i++) {
            // Join buttons appear only for unseated players; f_93623_ is additionally false on
            // occupied seats, so a taken seat shows its button with f_93623_ off.
            joinSeatButtons[i].f_93624_ = !isSeated;
            boolean isOccupied = clientSeats[i].player != null;
            joinSeatButtons[i].f_93623_ = !isSeated && !isOccupied;
        }

        // Stand Up: visible when seated during betting/waiting
        leaveSeatButton.f_93624_ = isSeated
                && (state == BlackjackSession.State.WAITING_PLAYERS
                        || state == BlackjackSession.State.BETTING);
        // f_93623_ simply follows f_93624_, so Stand Up is only enabled while waiting for players
        // or betting.
        leaveSeatButton.f_93623_ = leaveSeatButton.f_93624_;

        if (isSeated) {
            double myBet = clientSeats[mySeat].bet;
            boolean myStand = clientSeats[mySeat].isStand;
            boolean myBust = clientSeats[mySeat].isBust;
            boolean myDoubled = clientSeats[mySeat].hasDoubled;
            int myCardsCount = clientSeats[mySeat].cards.size();

            // Betting controls appear only before this seat has placed a bet: once the synced bet
            // is non-zero they hide until the bet returns to 0.
            boolean isBettingPhase = (state == BlackjackSession.State.WAITING_PLAYERS
                    || state == BlackjackSession.State.BETTING) && myBet == 0;
            // Action buttons need the PLAYER_TURNS state, the current turn on this seat, and a
            // hand that has neither stood nor busted.
            boolean isMyTurn = state == BlackjackSession.State.PLAYER_TURNS && curTurn == mySeat && !myStand
                    && !myBust;

            chipMinusBtn.f_93624_ = isBettingPhase;
            chipPlusBtn.f_93624_ = isBettingPhase;
            betInput.f_93624_ = isBettingPhase;
            chip2xBtn.f_93624_ = isBettingPhase;
            chipMaxBtn.f_93624_ = isBettingPhase;
            betButton.f_93624_ = isBettingPhase;
            if (isBettingPhase) {
                double creds = menu.getPlayerCredits();
                // BET gets f_93623_ only with at least 10 credits, the same minimum the chip
                // buttons enforce.
                betButton.f_93623_ = (creds >= 10);
            }

            hitButton.f_93624_ = isMyTurn;
            standButton.f_93624_ = isMyTurn;
            doubleButton.f_93624_ = isMyTurn;
            if (isMyTurn) {
                hitButton.f_93623_ = true;
                standButton.f_93623_ = true;
                double creds = menu.getPlayerCredits();
                // Double needs exactly two cards, enough credits to match the bet again, and no
                // earlier double: with a bet of 50 and 40 credits it stays off.
                doubleButton.f_93623_ = (myCardsCount == 2) && (creds >= myBet) && !myDoubled;
            }
        } else {
            // Unseated players see none of the betting or action controls.
            chipMinusBtn.f_93624_ = false;
            chipPlusBtn.f_93624_ = false;
            betInput.f_93624_ = false;
            chip2xBtn.f_93624_ = false;
            chipMaxBtn.f_93624_ = false;
            betButton.f_93624_ = false;
            hitButton.f_93624_ = false;
            standButton.f_93624_ = false;
            doubleButton.f_93624_ = false;
        }
    }

    // ── render ────────────────────────────────────────────────────
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos) {
        // Draws the table from the synced mirror: background, credits bar, title, dealer hand,
        // status banner and the four seat pods. It reads only local fields and menu credits, so it
        // needs no server round trip per frame.
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();

        BlackjackSession.State state = BlackjackSession.State.values()[Math.min(clientState,
                BlackjackSession.State.values().length - 1)];
        int timer = clientTimer;
        int currentTurn = clientCurrentTurnSeat;

        // Copies the mirror into fresh BlackjackSession.Seat objects for this frame, so later
        // drawing code works on the session's own seat type.
        List<com.daldenex.tragamonedas.minigames.blackjack.Card> dealerCards = new ArrayList<>(clientDealerCards);
        BlackjackSession.Seat[] seats = new BlackjackSession.Seat[4];
        for (int i = 0; i < 4; i++) {
            seats[i] = new BlackjackSession.Seat();
            seats[i].player = clientSeats[i].player;
            seats[i].bet = clientSeats[i].bet;
            seats[i].cards.addAll(clientSeats[i].cards);
            seats[i].isStand = clientSeats[i].isStand;
            seats[i].isBust = clientSeats[i].isBust;
            seats[i].hasDoubled = clientSeats[i].hasDoubled;
        }
        // Used to highlight the local player's pod and to word the turn banner.
        int mySeat = getMySeat(menu);

        // background
        g.m_280411_(BG, leftPos + 12, topPos + 12, 232, 232, 0, 0, 1024, 1024, 1024, 1024);

        // Credits Bar
        g.m_280509_(leftPos + 16, topPos + 14, leftPos + 94, topPos + 27, 0xFF101014);
        g.m_280637_(leftPos + 16, topPos + 14, 78, 13, 0xFF444454);
        String creditsStr = String.format(java.util.Locale.US, "%.1f", menu.getPlayerCredits());
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String label = currencyName + ": " + creditsStr;
        // Width is multiplied by the same 0.70f factor passed on the next lines, so centering uses
        // the drawn size: a label 100 wide is treated as 70 and starts at leftPos+16+(78-70)/2 =
        // leftPos+20.
        int textW = (int) (font.m_92895_(label) * 0.70f);
        int tx = leftPos + 16 + (78 - textW) / 2;
        int ty = topPos + 14 + 3;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, ty, 0);
        g.m_280168_().m_85841_(0.70f, 0.70f, 0.70f);
        g.m_280056_(font, label, 0, 0, 0xFF39FF14, false);
        g.m_280168_().m_85849_();

        // Title
        String title = "* BLACKJACK *";
        // Title is centered on x = leftPos+165 using its width at the 0.85f factor.
        int titleW = (int) (font.m_92895_(title) * 0.85f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos + 165 - titleW / 2f, topPos + 16, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 0.85f);
        g.m_280056_(font, title, 0, 0, 0xFFFFD700, false);
        g.m_280168_().m_85849_();

        // Dealer cards
        int dealerCardsCount = dealerCards.size();
        // With no dealer cards only a plain DEALER label is drawn, with no value.
        if (dealerCardsCount > 0) {
            int cardStep = 14;
            // Cards overlap at a 14-pixel step with 16 pixels for the last one: three cards span
            // 2*14+16 = 44, so they start at leftPos+128-22 = leftPos+106.
            int totalCardW = (dealerCardsCount - 1) * cardStep + 16;
            int dealerStartX = leftPos + 128 - totalCardW / 2;
            int dealerY = topPos + 40;

            for (int i = 0; i < dealerCardsCount; i++) {
                // Only the second dealer card is drawn face down, and only outside DEALER_TURN and
                // PAYOUT.
                boolean faceDown = (i == 1) && (state != BlackjackSession.State.DEALER_TURN
                        && state != BlackjackSession.State.PAYOUT);
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(dealerStartX + i * cardStep, dealerY, 0);
                g.m_280168_().m_85841_(0.65f, 0.65f, 1.0f);
                CardRenderer.renderCard(g, font, 0, 0, dealerCards.get(i), faceDown);
                g.m_280168_().m_85849_();
            }
            // The displayed total must match the hidden card, so while it is hidden only the first
            // card counts.
            boolean hideSecond = (dealerCardsCount >= 2)
                    && (state != BlackjackSession.State.DEALER_TURN && state != BlackjackSession.State.PAYOUT);
            int dVal;
            if (hideSecond) {
                // A showing ace is forced to 11, so an ace up reads "DEALER: 11 + ?".
                dVal = dealerCards.get(0).getValue();
                if (dealerCards.get(0).rank() == com.daldenex.tragamonedas.minigames.blackjack.Rank.ACE)
                    dVal = 11;
            } else {
                dVal = BlackjackLogic.calculateHandValue(dealerCards);
            }

            // Once revealed, totals over 21 get a BUST suffix, and the check on the next lines
            // picks a different text colour for them.
            String dealerValStr = hideSecond ? "DEALER: " + dVal + " + ?"
                    : "DEALER: " + dVal + (dVal > 21 ? " (BUST)" : "");
            int dvW = (int) (font.m_92895_(dealerValStr) * 0.7f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 128 - dvW / 2f, topPos + 30, 0);
            g.m_280168_().m_85841_(0.7f, 0.7f, 0.7f);
            g.m_280056_(font, dealerValStr, 0, 0, dVal > 21 ? 0xFFFF3333 : 0xFFFFFFFF, false);
            g.m_280168_().m_85849_();
        } else {
            String dEmpty = "DEALER";
            int deW = (int) (font.m_92895_(dEmpty) * 0.75f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(leftPos + 128 - deW / 2f, topPos + 44, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
            g.m_280056_(font, dEmpty, 0, 0, 0x80D4AF37, false);
            g.m_280168_().m_85849_();
        }

        // Status banner
        renderStatusBanner(g, font, state, timer, currentTurn, mySeat, leftPos, topPos);

        // Player pods
        int[] podBaseX = { leftPos + 23, leftPos + 75, leftPos + 130, leftPos + 182 };
        // Pod anchors mirror the join-button coordinates offset by 4 and 21 pixels, keeping each
        // pod under its Sit button.
        int[] podBaseY = { topPos + 109, topPos + 120, topPos + 120, topPos + 109 };

        for (int i = 0; i < 4; i++) {
            BlackjackSession.Seat s = seats[i];
            int px = podBaseX[i];
            int py = podBaseY[i];
            // Pods are treated as 50 pixels wide, so text and cards center on px+25.
            int centerX = px + 25;
            boolean isMe = (i == mySeat);

            if (s.player != null) {
                // Bet text appears only once a bet is set, formatted with no decimals, so 12.6
                // shows as "$13".
                if (s.bet > 0) {
                    String betStr = "$" + String.format(java.util.Locale.US, "%.0f", s.bet);
                    int bW = (int) (font.m_92895_(betStr) * 0.65f);
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(centerX - bW / 2f, py + 6, 0);
                    g.m_280168_().m_85841_(0.65f, 0.65f, 0.65f);
                    g.m_280056_(font, betStr, 0, 0, 0xFFFFD700, false);
                    g.m_280168_().m_85849_();
                }
                int cCount = s.cards.size();
                if (cCount > 0) {
                    int cStep = 10;
                    // Player cards use a tighter 10-pixel step: three cards span 2*10+16 = 36 and
                    // start at centerX-18.
                    int totalW = (cCount - 1) * cStep + 16;
                    int cardStartX = centerX - totalW / 2;
                    for (int cIdx = 0; cIdx < cCount; cIdx++) {
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(cardStartX + cIdx * cStep, py + 18, 0);
                        g.m_280168_().m_85841_(0.65f, 0.65f, 1.0f);
                        CardRenderer.renderCard(g, font, 0, 0, s.cards.get(cIdx), false);
                        g.m_280168_().m_85849_();
                    }
                    int pVal = BlackjackLogic.calculateHandValue(s.cards);
                    String pValStr = String.valueOf(pVal);
                    int valColor = 0xFFFFFFFF;
                    // Labels are picked in this order: bust, then a two-card 21, then stood, then
                    // the seat whose turn it is, else the bare total; a busted hand never shows as
                    // stood.
                    if (s.isBust) {
                        pValStr = "BUST";
                        valColor = 0xFFFF3333;
                    } else if (pVal == 21 && s.cards.size() == 2) {
                        pValStr = "BJ (21)";
                        valColor = 0xFFFFD700;
                    } else if (s.isStand) {
                        pValStr = pVal + " (STAND)";
                        valColor = 0xFF81C784;
                    } else if (state == BlackjackSession.State.PLAYER_TURNS && currentTurn == i) {
                        pValStr = "< " + pVal + " >";
                        valColor = 0xFF00E5FF;
                    }
                    int pvW = (int) (font.m_92895_(pValStr) * 0.6f);
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(centerX - pvW / 2f, py + 42, 0);
                    g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
                    g.m_280056_(font, pValStr, 0, 0, valColor, false);
                    g.m_280168_().m_85849_();
                }
                // Player label
                String seatTag = isMe ? "[ YOU ]" : "SEAT " + (i + 1);
                // Tag is drawn under every occupied seat, marking the local player's own seat with
                // "[ YOU ]".
                int stW = (int) (font.m_92895_(seatTag) * 0.55f);
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(centerX - stW / 2f, py + 51, 0);
                g.m_280168_().m_85841_(0.55f, 0.55f, 0.55f);
                g.m_280056_(font, seatTag, 0, 0, isMe ? 0xFF00E5FF : 0xFFAAAAAA, false);
                g.m_280168_().m_85849_();
            }
        }
    }

    /**
     * Draws one centered message box whose text and colour come from the session state, with the
     * box sized to the scaled text.
     */
    private void renderStatusBanner(GuiGraphics g, Font font, BlackjackSession.State state,
            int timer, int currentTurn, int mySeat, int leftPos, int topPos) {
        // Starts empty, so a state with no case below leaves an empty message and a box only 8
        // pixels wide.
        String msg = "";
        int col = 0xFFAAAAAA;
        switch (state) {
            case WAITING_PLAYERS, BETTING -> {
                // Timer is divided by 20 with integer division before showing seconds: a timer of
                // 130 shows "6s".
                msg = "WAITING FOR BETS: " + (timer / 20) + "s";
                col = 0xFFFFD700;
            }
            case DEALING -> {
                msg = "DEALING CARDS...";
                col = 0xFF00E5FF;
            }
            case PLAYER_TURNS -> {
                // The turn wording depends on whether the active seat is the local player's; other
                // seats are named 1-based, so turn seat 2 reads "PLAYER 3'S TURN".
                if (mySeat != -1 && currentTurn == mySeat) {
                    msg = "> YOUR TURN! (" + (timer / 20) + "s) <";
                    col = 0xFF39FF14;
                } else {
                    msg = "PLAYER " + (currentTurn + 1) + "'S TURN (" + (timer / 20) + "s)";
                    col = 0xFFFFB74D;
                }
            }
            case DEALER_TURN -> {
                msg = "DEALER'S TURN...";
                col = 0xFFFF7043;
            }
            case PAYOUT -> {
                msg = "PAYING OUT WINNERS...";
                col = 0xFFFFD700;
            }
        }
        // Box half-width is mW/2 plus 4 pixels of padding on each side, and the outline uses the
        // same left edge and a width of mW+8.
        int mW = (int) (font.m_92895_(msg) * 0.75f);
        g.m_280509_(leftPos + 128 - mW / 2 - 4, topPos + 73, leftPos + 128 + mW / 2 + 4, topPos + 84, 0xD008120B);
        g.m_280637_(leftPos + 128 - mW / 2 - 4, topPos + 73, mW + 8, 11, 0xFFD4AF37);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos + 128 - mW / 2f, topPos + 75, 0);
        g.m_280168_().m_85841_(0.75f, 0.75f, 0.75f);
        g.m_280056_(font, msg, 0, 0, col, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Plays the SoundEvents.f_12490_ sound through m_91106_ at the fixed value 1.0F; called after
     * each button sends its packet or changes the terminal state.
     */
    private void playClick() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_.get(), 1.0F));
    }
}
