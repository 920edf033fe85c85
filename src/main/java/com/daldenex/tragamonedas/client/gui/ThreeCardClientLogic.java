/*
 * Client-side view and controls for a four-seat three card poker table inside the casino terminal
 * screen. handleSyncState copies each server sync packet into local fields: the state ordinal, the
 * timer, the dealer cards and each seat's bets and cards. init builds the buttons and text boxes
 * that send join, bet and action packets for one block position. updateWidgets then reads the
 * mirrored fields to decide which controls are shown and usable, and render draws the table from
 * the same fields. init must run before updateWidgets, since updateWidgets dereferences every
 * widget field, and the local seat is always found by matching the player's UUID against the
 * mirrored seats.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardEvaluator;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncThreeCardState;
import com.daldenex.tragamonedas.network.PacketThreeCardAction;
import com.daldenex.tragamonedas.network.PacketThreeCardBet;
import com.daldenex.tragamonedas.network.PacketThreeCardJoinSeat;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ThreeCardClientLogic {
    /**
     * Table background texture, drawn in render as a 232x232 region sampled from a 1024x1024
     * image.
     */
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/three_card_bg.png");

    /**
     * One sit button per seat, indexed the same as clientSeats and as the seat index sent to the
     * server.
     */
    public final Button[] joinSeatButtons = new Button[4];
    public EditBox anteInput;
    public EditBox pairPlusInput;
    public Button betButton;
    public Button playButton;
    public Button foldButton;
    public Button leaveSeatButton;
    public Button exitButton;

    /**
     * Client mirror of one server seat; player is null when the seat is free, and cards holds
     * whatever the last sync sent.
     */
    public static class ClientSeat {
        public UUID player;
        public double anteBet;
        public double pairPlusBet;
        public final List<Card> cards = new ArrayList<>();
        public boolean isFold;
        public boolean isPlay;
        public double winAmount;
    }

    /**
     * Raw ordinal of ThreeCardSession.State from the last sync; readers clamp it before indexing
     * values().
     */
    public int clientState = 0;
    public int clientTimer = 0;
    public boolean clientDealerQualified = false;
    public String clientDealerHandDesc = "";
    public final List<Card> clientDealerCards = new ArrayList<>();

    /**
     * Always four seats, so indices 0 to 3 used by every loop below stay in range.
     */
    public final ClientSeat[] clientSeats = {
        new ClientSeat(),
        new ClientSeat(),
        new ClientSeat(),
        new ClientSeat()
    };

    /**
     * Replaces the mirrored table state with the packet's contents; lists are cleared before
     * refilling so cards from an earlier sync never linger.
     */
    public void handleSyncState(PacketSyncThreeCardState pkt) {
        clientState = pkt.stateOrdinal();
        clientTimer = pkt.timer();
        clientDealerQualified = pkt.dealerQualified();
        clientDealerHandDesc = pkt.dealerHandDesc();
        
        clientDealerCards.clear();
        clientDealerCards.addAll(pkt.dealerCards());

        // Copies at most four seats; if the packet carries fewer, the remaining seats keep
        // whatever the previous sync left in them.
        for (int i = 0; i < 4 && i < pkt.seats().size(); i++) {
            PacketSyncThreeCardState.ThreeCardSeatData sd = pkt.seats().get(i);
            // An unoccupied seat is stored with a null player, which getMySeat, the sit buttons
            // and render all treat as empty.
            clientSeats[i].player = sd.isOccupied() ? sd.playerUuid() : null;
            clientSeats[i].anteBet = sd.anteBet();
            clientSeats[i].pairPlusBet = sd.pairPlusBet();
            clientSeats[i].cards.clear();
            clientSeats[i].cards.addAll(sd.cards());
            clientSeats[i].isFold = sd.isFold();
            clientSeats[i].isPlay = sd.isPlay();
            clientSeats[i].winAmount = sd.winAmount();
        }
    }

    /**
     * Creates every widget and registers it with the screen; the block position is captured once
     * so every packet sent from these callbacks targets this table.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Seats buttons at specific positions corresponding to the seats layout
        int[] seatBtnX = { leftPos + 22, leftPos + 76, leftPos + 132, leftPos + 186 };
        // The outer seats (1 and 4) sit 6 pixels higher than the inner ones, following the same
        // curve as the seat centres used in render.
        int[] seatBtnY = { topPos + 120, topPos + 126, topPos + 126, topPos + 120 };

        for (int i = 0; i < 4; i++) {
            // Copied into a final local so each lambda sends its own seat index rather than the
            // loop variable.
            final int seatIdx = i;
            joinSeatButtons[i] = Button.m_253074_(Component.m_237113_("Sit " + (i + 1)), btn -> {
                ModNetwork.sendToServer(new PacketThreeCardJoinSeat(pos, seatIdx));
            }).m_252987_(seatBtnX[i], seatBtnY[i], 48, 16).m_253136_();
            screen.addWidgetPublic(joinSeatButtons[i]);
        }

        // Bet inputs
        anteInput = new EditBox(font, leftPos + 58, topPos + 192, 36, 16, Component.m_237113_("Ante"));
        // The ante box starts at 10.0 and the pair plus box at 0.0, so BET can be usable without
        // typing.
        anteInput.m_94144_("10.0");
        anteInput.m_94199_(6);
        screen.addWidgetPublic(anteInput);

        pairPlusInput = new EditBox(font, leftPos + 136, topPos + 192, 36, 16, Component.m_237113_("P+"));
        pairPlusInput.m_94144_("0.0");
        pairPlusInput.m_94199_(6);
        screen.addWidgetPublic(pairPlusInput);

        betButton = Button.m_253074_(Component.m_237113_("BET"), btn -> {
            // Without a seat the click does nothing; text that does not parse throws
            // NumberFormatException, which is swallowed so no packet is sent.
            try {
                int mySeat = getMySeat(screen.m_6262_());
                if (mySeat == -1) return;
                double ante = Double.parseDouble(anteInput.m_94155_());
                double pairPlus = Double.parseDouble(pairPlusInput.m_94155_());
                ModNetwork.sendToServer(new PacketThreeCardBet(pos, mySeat, ante, pairPlus));
            } catch (Exception ignored) {}
        }).m_252987_(leftPos + 180, topPos + 192, 44, 16).m_253136_();
        screen.addWidgetPublic(betButton);

        // Action buttons
        playButton = Button.m_253074_(Component.m_237113_("PLAY"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            // PLAY sends action code 0 and FOLD sends 1.
            if (mySeat != -1) ModNetwork.sendToServer(new PacketThreeCardAction(pos, mySeat, 0));
        }).m_252987_(leftPos + 32, topPos + 192, 88, 16).m_253136_();
        screen.addWidgetPublic(playButton);

        foldButton = Button.m_253074_(Component.m_237113_("FOLD"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) ModNetwork.sendToServer(new PacketThreeCardAction(pos, mySeat, 1));
        }).m_252987_(leftPos + 136, topPos + 192, 88, 16).m_253136_();
        screen.addWidgetPublic(foldButton);

        // Leave / Stand
        leaveSeatButton = Button.m_253074_(Component.m_237113_("Stand Up"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            // A join packet with seat index -1 is how leaving is requested; Exit sends the same
            // packet.
            if (mySeat != -1) ModNetwork.sendToServer(new PacketThreeCardJoinSeat(pos, -1));
        }).m_252987_(leftPos + 98, topPos + 216, 68, 16).m_253136_();
        screen.addWidgetPublic(leaveSeatButton);

        // Exit
        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) ModNetwork.sendToServer(new PacketThreeCardJoinSeat(pos, -1));
            // Switches to the main menu whether or not a leave packet was sent.
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
        }).m_252987_(leftPos + 174, topPos + 216, 56, 16).m_253136_();
        screen.addWidgetPublic(exitButton);
    }

    /**
     * Returns the first seat whose mirrored player equals the local player's UUID, or -1 when
     * there is no local player or no seat matches; empty seats hold null, which never equals a
     * UUID.
     */
    public int getMySeat(CasinoTerminalMenu menu) {
        if (Minecraft.m_91087_().f_91074_ == null) return -1;
        UUID myUUID = Minecraft.m_91087_().f_91074_.m_20148_();
        for (int i = 0; i < 4; i++) {
            if (myUUID.equals(clientSeats[i].player)) return i;
        }
        return -1;
    }

    /**
     * With isThreeCard false it hides every control and returns; otherwise it derives visibility
     * and usability from the mirrored state, the local seat and the player's credits.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isThreeCard) {
        if (!isThreeCard) {
            for (Button b : joinSeatButtons) b.f_93624_ = false;
            anteInput.f_93624_ = false;
            pairPlusInput.f_93624_ = false;
            betButton.f_93624_ = false;
            playButton.f_93624_ = false;
            foldButton.f_93624_ = false;
            leaveSeatButton.f_93624_ = false;
            exitButton.f_93624_ = false;
            return;
        }

        exitButton.f_93624_ = true;
        exitButton.f_93623_ = true;

        CasinoTerminalMenu menu = screen.m_6262_();
        int mySeat = getMySeat(menu);
        boolean isSeated = mySeat != -1;
        // Clamps the ordinal so a value past the last constant maps to the last state instead of
        // throwing.
        ThreeCardSession.State state = ThreeCardSession.State.values()[Math.min(clientState, ThreeCardSession.State.values().length - 1)];

        // Toggle sit buttons
        for (int i = 0; i < 4; i++) {
            // Sit buttons appear only for a player without a seat, and only free seats get
            // f_93623_ set, so an occupied seat's button cannot be used.
            joinSeatButtons[i].f_93624_ = !isSeated;
            boolean isOccupied = clientSeats[i].player != null;
            joinSeatButtons[i].f_93623_ = !isSeated && !isOccupied;
        }

        // Standing up is offered only before cards are dealt, in WAITING_PLAYERS or BETTING.
        leaveSeatButton.f_93624_ = isSeated && (state == ThreeCardSession.State.WAITING_PLAYERS || state == ThreeCardSession.State.BETTING);
        leaveSeatButton.f_93623_ = leaveSeatButton.f_93624_;

        // An unseated player keeps only the sit and exit controls.
        if (!isSeated) {
            anteInput.f_93624_ = false;
            pairPlusInput.f_93624_ = false;
            betButton.f_93624_ = false;
            playButton.f_93624_ = false;
            foldButton.f_93624_ = false;
            return;
        }

        // Seated states
        double myAnte = clientSeats[mySeat].anteBet;
        boolean myPlay = clientSeats[mySeat].isPlay;
        boolean myFold = clientSeats[mySeat].isFold;

        if (state == ThreeCardSession.State.WAITING_PLAYERS || state == ThreeCardSession.State.BETTING) {
            anteInput.f_93624_ = true;
            pairPlusInput.f_93624_ = true;
            betButton.f_93624_ = true;
            playButton.f_93624_ = false;
            foldButton.f_93624_ = false;

            // A positive ante means the bet is already in; both inputs then get m_94186_ with
            // false, tying them to the bet state.
            boolean betPlaced = myAnte > 0;
            anteInput.m_94186_(!betPlaced);
            pairPlusInput.m_94186_(!betPlaced);

            double credits = menu.getPlayerCredits();
            double ante = 0, pp = 0;
            // Both values start at 0 and keep that value if their parse fails, so an unreadable
            // ante leaves 0.
            try {
                ante = Double.parseDouble(anteInput.m_94155_());
                pp = Double.parseDouble(pairPlusInput.m_94155_());
            } catch (Exception ignored) {}

            double minBet = MineBetConfig.SLOT_MIN_BET.get();
            // The minimum comes from SLOT_MIN_BET; e.g. with 50 credits and a minimum of 5, ante
            // 10 and pair plus 0 enables BET, while ante 40 and pair plus 20 total 60 and disable
            // it.
            betButton.f_93623_ = !betPlaced && ante >= minBet && ante + pp <= credits;
        } else if (state == ThreeCardSession.State.PLAYER_DECISIONS) {
            anteInput.f_93624_ = false;
            pairPlusInput.f_93624_ = false;
            betButton.f_93624_ = false;
            
            // made turns true once the seat has chosen PLAY or FOLD, after which neither button is
            // usable again.
            boolean made = (myPlay || myFold);
            playButton.f_93624_ = (myAnte > 0);
            foldButton.f_93624_ = (myAnte > 0);
            double credits = menu.getPlayerCredits();
            
            // PLAY also needs credits of at least the ante, the amount shown on its label; e.g.
            // ante 10 gives "PLAY ($10.0)", and with 8 credits only FOLD stays usable.
            playButton.f_93623_ = (myAnte > 0) && !made && credits >= myAnte;
            playButton.m_93666_(Component.m_237113_("PLAY ($" + String.format(Locale.US, "%.1f", myAnte) + ")"));
            foldButton.f_93623_ = (myAnte > 0) && !made;
        } else {
            // In any other state, such as DEALING, SHOWDOWN or PAYOUT, no bet or action control is
            // shown; only Exit stays.
            anteInput.f_93624_ = false;
            pairPlusInput.f_93624_ = false;
            betButton.f_93624_ = false;
            playButton.f_93624_ = false;
            foldButton.f_93624_ = false;
        }
    }

    /**
     * Draws one frame from the mirrored fields; the dealer cards and seats are first copied into
     * fresh lists and ThreeCardSession.Seat objects, so drawing works on a snapshot rather than
     * the lists handleSyncState clears.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();

        ThreeCardSession.State state = ThreeCardSession.State.values()[Math.min(clientState, ThreeCardSession.State.values().length - 1)];
        int timer = clientTimer;
        boolean dealerQualified = clientDealerQualified;
        String dealerHandDesc = clientDealerHandDesc;
        List<Card> dealerCards = new ArrayList<>(clientDealerCards);

        ThreeCardSession.Seat[] seats = new ThreeCardSession.Seat[4];
        for (int i = 0; i < 4; i++) {
            seats[i] = new ThreeCardSession.Seat();
            seats[i].player = clientSeats[i].player;
            seats[i].anteBet = clientSeats[i].anteBet;
            seats[i].pairPlusBet = clientSeats[i].pairPlusBet;
            seats[i].cards.addAll(clientSeats[i].cards);
            seats[i].isFold = clientSeats[i].isFold;
            seats[i].isPlay = clientSeats[i].isPlay;
            seats[i].winAmount = clientSeats[i].winAmount;
        }

        int mySeat = getMySeat(menu);

        // Background
        g.m_280411_(BG, leftPos + 12, topPos + 12, 232, 232, 0.0f, 0.0f, 1024, 1024, 1024, 1024);

        // Credits box
        g.m_280509_(leftPos + 16, topPos + 16, leftPos + 94, topPos + 30, 0xFF101014);
        g.m_280637_(leftPos + 16, topPos + 16, 78, 14, 0xFF444454);
        String creditsStr = String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String label = currencyName + ": " + creditsStr;
        // The label is drawn at 0.7 scale, so its width is scaled too before centring in the
        // 78-pixel box; a label 100 pixels wide becomes 70, giving an offset of (78-70)/2 = 4.
        int textW = (int)(font.m_92895_(label) * 0.7f);
        int tx = leftPos + 16 + (78 - textW) / 2;
        int ty = topPos + 16 + 4;
        
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, ty, 0.0f);
        g.m_280168_().m_85841_(0.7f, 0.7f, 0.7f);
        g.m_280056_(font, label, 0, 0, 0xFF39FF14, false);
        g.m_280168_().m_85849_();

        // Screen title
        String title = "3 CARD POKER";
        // The title is centred on x = leftPos + 165 using its width at 0.85 scale.
        int titleW = (int)(font.m_92895_(title) * 0.85f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos + 165 - titleW / 2.0f, topPos + 22, 0.0f);
        g.m_280168_().m_85841_(0.85f, 0.85f, 0.85f);
        g.m_280056_(font, title, 0, 0, 0xFFD700, false);
        g.m_280168_().m_85849_();

        // Dealer Section
        boolean revealDealer = (state == ThreeCardSession.State.SHOWDOWN || state == ThreeCardSession.State.PAYOUT);
        float[] dealerCardX = { leftPos + 98.5f, leftPos + 119.3f, leftPos + 140.2f };
        // Draws at most three dealer cards, one for each x position.
        for (int i = 0; i < dealerCards.size() && i < 3; i++) {
            Card c = dealerCards.get(i);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(dealerCardX[i], topPos + 46.0f, 0.0f);
            g.m_280168_().m_85841_(0.72f, 0.72f, 1.0f);
            CardRenderer.renderCard(g, font, 0, 0, c, !revealDealer);
            g.m_280168_().m_85849_();
        }

        // State text in dealer box
        if (state == ThreeCardSession.State.WAITING_PLAYERS) {
            g.m_280137_(font, "Waiting for Players...", leftPos + 128, topPos + 78, 0xAAAAAA);
        } else if (state == ThreeCardSession.State.BETTING) {
            // timer / 20 uses integer division, so a timer of 95 shows "4s".
            g.m_280137_(font, "Place Bets: " + (timer / 20) + "s", leftPos + 128, topPos + 78, 0xFFD700);
        } else if (state == ThreeCardSession.State.DEALING) {
            g.m_280137_(font, "Dealing Cards...", leftPos + 128, topPos + 78, 0x00FFFF);
        } else if (state == ThreeCardSession.State.PLAYER_DECISIONS) {
            g.m_280137_(font, "Decisions: " + (timer / 20) + "s", leftPos + 128, topPos + 78, 0x55FF55);
        } else if (revealDealer) {
            int color = dealerQualified ? 0x55FF55 : 0xFF8888;
            g.m_280137_(font, dealerHandDesc, leftPos + 128, topPos + 78, color);
        }

        // Seat hands
        float[] seatCentersX = { leftPos + 45.98f, leftPos + 100.36f, leftPos + 155.64f, leftPos + 210.02f };
        float[] seatCentersY = { topPos + 128.68f, topPos + 135.48f, topPos + 135.48f, topPos + 128.68f };

        for (int i = 0; i < 4; i++) {
            ThreeCardSession.Seat s = seats[i];
            float cx = seatCentersX[i];
            float cy = seatCentersY[i];

            // Empty seats draw nothing at all.
            if (s.player != null) {
                boolean isMe = (mySeat == i);
                String pLabel = isMe ? "YOU" : "Seat " + (i + 1);
                
                // Name above the bet line
                g.m_280137_(font, pLabel, (int) cx, (int) (cy - 24.0f), isMe ? 0xFFD700 : 0xFFFFFF);

                // Bet above cards, scaled 0.6
                if (s.anteBet > 0) {
                    // Amounts are truncated to whole numbers here, so an ante of 12.5 shows as
                    // $12; the pair plus part appears only when positive.
                    String betStr = "Ante:$" + (int)s.anteBet + (s.pairPlusBet > 0 ? " P+:$" + (int)s.pairPlusBet : "");
                    g.m_280168_().m_85836_();
                    int bW = (int)(font.m_92895_(betStr) * 0.6f);
                    g.m_280168_().m_252880_(cx - bW / 2.0f, cy - 14.0f, 0.0f);
                    g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
                    g.m_280056_(font, betStr, 0, 0, 0xFFFF55, false);
                    g.m_280168_().m_85849_();
                }

                // Cards, scaled down
                boolean revealCards = isMe || state == ThreeCardSession.State.SHOWDOWN || state == ThreeCardSession.State.PAYOUT;
                float[] cardOffsetsX = { cx - 21.43f, cx - 6.48f, cx + 8.47f };
                for (int c = 0; c < s.cards.size() && c < 3; c++) {
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(cardOffsetsX[c], cy - 7.46f, 0.0f);
                    g.m_280168_().m_85841_(0.54f, 0.54f, 1.0f);
                    CardRenderer.renderCard(g, font, 0, 0, s.cards.get(c), !revealCards);
                    g.m_280168_().m_85849_();
                }

                // Hand descriptor below cards
                if (revealCards && s.cards.size() == 3) {
                    ThreeCardEvaluator.HandEvaluation eval = ThreeCardEvaluator.evaluate(s.cards);
                    g.m_280168_().m_85836_();
                    int descW = (int)(font.m_92895_(eval.rank().getDisplayName()) * 0.6f);
                    g.m_280168_().m_252880_(cx - descW / 2.0f, cy + 15.0f, 0.0f);
                    g.m_280168_().m_85841_(0.6f, 0.6f, 0.6f);
                    g.m_280056_(font, eval.rank().getDisplayName(), 0, 0, 0x55FFFF, false);
                    g.m_280168_().m_85849_();
                }

                // Action text at bottom
                if (s.isFold) {
                    g.m_280137_(font, "FOLD", (int) cx, (int) (cy + 25.0f), 0xFF4444);
                } else if (s.isPlay && state == ThreeCardSession.State.PLAYER_DECISIONS) {
                    g.m_280137_(font, "PLAY", (int) cx, (int) (cy + 25.0f), 0x55FF55);
                } else if (state == ThreeCardSession.State.PLAYER_DECISIONS && !s.isPlay && !s.isFold) {
                    g.m_280137_(font, "? TURN ?", (int) cx, (int) (cy + 25.0f), 0xFFFF55);
                } else if ((state == ThreeCardSession.State.SHOWDOWN || state == ThreeCardSession.State.PAYOUT) && s.winAmount > 0) {
                    String winStr = "+$" + String.format(Locale.US, "%.1f", s.winAmount);
                    g.m_280137_(font, winStr, (int) cx, (int) (cy + 25.0f), 0x55FF55);
                }
            }
        }

        // Bottom panel labels corresponding to input coordinates
        if (mySeat != -1 && (state == ThreeCardSession.State.WAITING_PLAYERS || state == ThreeCardSession.State.BETTING)) {
            g.m_280056_(font, "Ante:", leftPos + 30, topPos + 196, 0xFFFFFF, false);
            g.m_280056_(font, "Pair+:", leftPos + 104, topPos + 196, 0xFFD700, false);
        }
    }
}
