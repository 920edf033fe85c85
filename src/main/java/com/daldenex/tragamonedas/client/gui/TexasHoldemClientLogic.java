/*
 * Runs the client side of a five-seat Texas Hold'em table inside the casino terminal screen. Sync
 * packets fill the cached fields: handleSyncState writes the whole table, and handleSyncHoleCards
 * and the static receivePrivateHoleCards write the local player's own hole cards, keyed by
 * terminal position. updateWidgets then works out which controls show and respond from those
 * caches, and render draws the table from them each frame. init must run before either, since it
 * creates every widget they touch. The buttons only send join, stand-up or action packets to the
 * server and never edit the caches directly.
 */
package com.daldenex.tragamonedas.client.gui;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;
import com.daldenex.tragamonedas.minigames.texasholdem.PokerHandEvaluation;
import com.daldenex.tragamonedas.minigames.texasholdem.PokerHandEvaluator;
import com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncTexasHoleCards;
import com.daldenex.tragamonedas.network.PacketSyncTexasState;
import com.daldenex.tragamonedas.network.PacketTexasAction;
import com.daldenex.tragamonedas.network.PacketTexasJoinSeat;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client-side logic and rendering for the Texas Hold'em poker game.
 */
public class TexasHoldemClientLogic {

    /**
     * Background texture, drawn as a 232x232 area from a 1024-square image.
     */
    public static final ResourceLocation BG = new ResourceLocation("tragamonedas", "textures/gui/texas_holdem_bg.png");

    /**
     * Static, so it is shared by every instance of this class and keyed per terminal position,
     * letting each table keep its own hole cards.
     */
    private static final Map<BlockPos, List<Card>> clientPrivateCards = new HashMap<>();

    /**
     * Stores a copy of the list. A null position maps to the same fallback key that
     * handleSyncHoleCards and render use, so null-positioned writes and reads still meet.
     */
    public static void receivePrivateHoleCards(BlockPos pos, List<Card> cards) {
        BlockPos pKey = pos != null ? pos : BlockPos.f_121853_;
        clientPrivateCards.put(pKey, new ArrayList<>(cards));
    }

    /**
     * Indexed by seat 0–4, placed using the sitX/sitY arrays built in init.
     */
    public final Button[] joinSeatButtons = new Button[5];
    public EditBox buyInInput;
    public Button minBuyInBtn;
    public Button maxBuyInBtn;
    public Button foldButton;
    public Button checkCallButton;
    public EditBox raiseInput;
    public Button raiseButton;
    public Button allInButton;
    public Button leaveSeatButton;
    public Button exitButton; // Standing Up / Returning to Menu Lobby button

    // --- Local state caches synced from packets ---
    public static class ClientSeat {
        public UUID player = null;
        public String playerName = "";
        public double chips = 0;
        public double currentRoundBet = 0;
        public double totalHandBet = 0;
        public final List<Card> cards = new ArrayList<>();
        public boolean isFolded = false;
        public boolean isAllIn = false;
        public boolean isSittingOut = false;
        public double winAmount = 0;
        public String handDescription = "";
    }

    /**
     * Holds a TexasHoldemSession.State ordinal; readers clamp it before indexing values().
     */
    public int clientState = 0;
    public int clientTimer = 0;
    public int clientDealerButton = 0;
    public int clientSbSeat = 0;
    public int clientBbSeat = 0;
    /**
     * -1 means no seat is to act; the turn highlight, action buttons and timer bar all key off
     * this value.
     */
    public int clientCurrentTurnSeat = -1;
    public double clientTotalPot = 0;
    public double clientCurrentHighestBet = 0;
    /**
     * Used until the first state packet arrives, then overwritten with the server's value.
     */
    public double clientMinRaise = 10.0;
    public final List<Card> clientCommunityCards = new ArrayList<>();
    public final ClientSeat[] clientSeats = { new ClientSeat(), new ClientSeat(), new ClientSeat(), new ClientSeat(), new ClientSeat() };
    /**
     * Per-instance copy of the latest private hole cards, used by render as a second fallback
     * after the shared map.
     */
    public final List<Card> clientPrivateHoleCards = new ArrayList<>();

    /**
     * Overwrites every cached field. The community cards and each seat's card list are cleared
     * before refilling so cards from an earlier hand do not linger. Only min(5, packet seat count)
     * seats are written; seats beyond the packet's list keep their previous values.
     */
    public void handleSyncState(PacketSyncTexasState pkt) {
        this.clientState = pkt.stateOrdinal();
        this.clientTimer = pkt.timer();
        this.clientDealerButton = pkt.dealerButtonSeat();
        this.clientSbSeat = pkt.smallBlindSeat();
        this.clientBbSeat = pkt.bigBlindSeat();
        this.clientCurrentTurnSeat = pkt.currentTurnSeat();
        this.clientTotalPot = pkt.pot();
        this.clientCurrentHighestBet = pkt.currentRoundMaxBet();
        this.clientMinRaise = pkt.minRaiseAmount();
        this.clientCommunityCards.clear();
        this.clientCommunityCards.addAll(pkt.communityCards());
        for (int i = 0; i < 5 && i < pkt.seats().size(); i++) {
            PacketSyncTexasState.TexasSeatData sd = pkt.seats().get(i);
            // An unoccupied seat gets a null player even if the packet carries a UUID, since null
            // is what getMySeat and render treat as empty.
            this.clientSeats[i].player = sd.isOccupied() ? sd.playerUuid() : null;
            this.clientSeats[i].playerName = sd.playerName();
            this.clientSeats[i].chips = sd.chips();
            this.clientSeats[i].currentRoundBet = sd.currentRoundBet();
            this.clientSeats[i].totalHandBet = sd.totalHandBet();
            this.clientSeats[i].cards.clear();
            this.clientSeats[i].cards.addAll(sd.holeCards());
            this.clientSeats[i].isFolded = sd.isFolded();
            this.clientSeats[i].isAllIn = sd.isAllIn();
            this.clientSeats[i].isSittingOut = sd.isSittingOut();
            this.clientSeats[i].winAmount = sd.winAmount();
            this.clientSeats[i].handDescription = sd.handDescription();
        }
    }

    /**
     * Updates both the instance list and the shared per-position map, so render finds the cards by
     * either route.
     */
    public void handleSyncHoleCards(PacketSyncTexasHoleCards pkt) {
        this.clientPrivateHoleCards.clear();
        this.clientPrivateHoleCards.addAll(pkt.cards());

        BlockPos pKey = pkt.pos() != null ? pkt.pos() : BlockPos.f_121853_;
        clientPrivateCards.put(pKey, new ArrayList<>(pkt.cards()));
    }

    /**
     * Creates every widget at offsets from leftPos/topPos and registers it with the screen. The
     * terminal position is captured once here, so every packet sent by these buttons targets that
     * terminal.
     */
    public void init(CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        BlockPos pos = screen.m_6262_().getBlockPos();

        // Seat Join Buttons
        // 0: bottom-middle, 1: left-bottom, 2: left-top, 3: right-top, 4: right-bottom
        int[] sitX = {leftPos + 104, leftPos + 22, leftPos + 46, leftPos + 164, leftPos + 186};
        int[] sitY = {topPos + 154, topPos + 126, topPos + 50, topPos + 50, topPos + 126};
        for (int i = 0; i < 5; i++) {
            int seatIdx = i;
            // Buy-in comes from the text box. Unparsable text leaves the 100.0 default, and
            // anything under 40 is raised to 40: "25" sends 40, "abc" sends 100.
            joinSeatButtons[i] = Button.m_253074_(Component.m_237113_("Sit " + (i + 1)), btn -> {
                double buyInVal = 100.0;
                try { buyInVal = Double.parseDouble(buyInInput.m_94155_()); } catch (Exception ignored) {}
                buyInVal = Math.max(40.0, buyInVal); // minimum 40
                ModNetwork.sendToServer(new PacketTexasJoinSeat(pos, seatIdx, buyInVal));
            }).m_252987_(sitX[i], sitY[i], 48, 16).m_253136_();
            screen.addWidgetPublic(joinSeatButtons[i]);
        }

        // Buy-in Controls at x=94
        buyInInput = new EditBox(font, leftPos + 94, topPos + 200, 48, 16, Component.m_237113_("BuyIn"));
        buyInInput.m_94144_("100.0");
        buyInInput.m_94199_(8);
        screen.addWidgetPublic(buyInInput);

        minBuyInBtn = Button.m_253074_(Component.m_237113_("Min $40"), btn -> {
            buyInInput.m_94144_("40.0");
        }).m_252987_(leftPos + 146, topPos + 200, 44, 16).m_253136_();
        screen.addWidgetPublic(minBuyInBtn);

        maxBuyInBtn = Button.m_253074_(Component.m_237113_("Max"), btn -> {
            // Fills in the player's credits but never below 40: credits 12.3 show "40.0", credits
            // 250 show "250.0".
            double credits = screen.m_6262_().getPlayerCredits();
            buyInInput.m_94144_(String.format(Locale.US, "%.1f", Math.max(40.0, credits)));
        }).m_252987_(leftPos + 194, topPos + 200, 36, 16).m_253136_();
        screen.addWidgetPublic(maxBuyInBtn);

        // Action Controls at Y=196
        foldButton = Button.m_253074_(Component.m_237113_("FOLD"), btn -> {
            // Action code 0 is fold; the other buttons use 1 for check/call, 2 for raise with an
            // amount, and 3 for all-in. Nothing is sent when the local player holds no seat.
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(new PacketTexasAction(pos, mySeat, 0, 0.0));
            }
        }).m_252987_(leftPos + 16, topPos + 196, 40, 16).m_253136_();
        screen.addWidgetPublic(foldButton);

        checkCallButton = Button.m_253074_(Component.m_237113_("CHECK"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(new PacketTexasAction(pos, mySeat, 1, 0.0));
            }
        }).m_252987_(leftPos + 60, topPos + 196, 52, 16).m_253136_();
        screen.addWidgetPublic(checkCallButton);

        raiseInput = new EditBox(font, leftPos + 116, topPos + 196, 36, 16, Component.m_237113_("Raise"));
        raiseInput.m_94144_("20.0");
        raiseInput.m_94199_(6);
        screen.addWidgetPublic(raiseInput);

        raiseButton = Button.m_253074_(Component.m_237113_("RAISE"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                try {
                    // Sends the typed value as is; text that does not parse sends nothing.
                    // updateWidgets pre-fills this box with a total round-bet target.
                    double amt = Double.parseDouble(raiseInput.m_94155_());
                    ModNetwork.sendToServer(new PacketTexasAction(pos, mySeat, 2, amt));
                } catch (Exception ignored) {}
            }
        }).m_252987_(leftPos + 156, topPos + 196, 44, 16).m_253136_();
        screen.addWidgetPublic(raiseButton);

        allInButton = Button.m_253074_(Component.m_237113_("ALL-IN"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(new PacketTexasAction(pos, mySeat, 3, 0.0));
            }
        }).m_252987_(leftPos + 204, topPos + 196, 40, 16).m_253136_();
        screen.addWidgetPublic(allInButton);

        // Leave Button at Y=218
        leaveSeatButton = Button.m_253074_(Component.m_237113_("Stand Up"), btn -> {
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                // Standing up reuses the join packet with seat -1 and a zero buy-in.
                ModNetwork.sendToServer(new PacketTexasJoinSeat(pos, -1, 0.0));
            }
        }).m_252987_(leftPos + 98, topPos + 218, 68, 15).m_253136_();
        screen.addWidgetPublic(leaveSeatButton);

        // Exit button: Completely exits to Main Menu and stands up
        exitButton = Button.m_253074_(Component.m_237113_("Exit"), btn -> {
            // Stand up first
            int mySeat = getMySeat(screen.m_6262_());
            if (mySeat != -1) {
                ModNetwork.sendToServer(new PacketTexasJoinSeat(pos, -1, 0.0));
            }
            // Set state back to main menu lobby
            screen.changeState(CasinoTerminalMenu.TerminalState.MAIN_MENU);
        }).m_252987_(leftPos + 174, topPos + 218, 56, 15).m_253136_();
        screen.addWidgetPublic(exitButton);
    }

    /**
     * Returns null when there is no client level, the menu has no position, or the block entity
     * there is not a casino terminal.
     */
    private CasinoTerminalBlockEntity getBlockEntity(CasinoTerminalMenu menu) {
        if (Minecraft.m_91087_().f_91073_ == null || menu.getBlockPos() == null) return null;
        BlockEntity be = Minecraft.m_91087_().f_91073_.m_7702_(menu.getBlockPos());
        return (be instanceof CasinoTerminalBlockEntity cbe) ? cbe : null;
    }

    /**
     * Compares the local player's UUID with each seat in order. Empty seats hold null, so equals
     * is false for them. Returns -1 when there is no local player or they hold no seat.
     */
    public int getMySeat(CasinoTerminalMenu menu) {
        if (Minecraft.m_91087_().f_91074_ == null) return -1;
        UUID myUUID = Minecraft.m_91087_().f_91074_.m_20148_();
        for (int i = 0; i < 5; i++) {
            if (myUUID.equals(clientSeats[i].player)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires init to have run, since every widget field is dereferenced. Off the Texas screen
     * every widget is hidden and the method returns early.
     */
    public void updateWidgets(CasinoTerminalScreen screen, boolean isTexas) {
        if (!isTexas) {
            for (Button b : joinSeatButtons) b.f_93624_ = false;
            buyInInput.f_93624_ = false;
            minBuyInBtn.f_93624_ = false;
            maxBuyInBtn.f_93624_ = false;
            foldButton.f_93624_ = false;
            checkCallButton.f_93624_ = false;
            raiseInput.f_93624_ = false;
            raiseButton.f_93624_ = false;
            allInButton.f_93624_ = false;
            leaveSeatButton.f_93624_ = false;
            exitButton.f_93624_ = false;
            return;
        }

        // On the Texas screen the exit button is always shown and usable, seated or not.
        exitButton.f_93624_ = true;
        exitButton.f_93623_ = true;

        CasinoTerminalMenu menu = screen.m_6262_();

        int mySeat = getMySeat(menu);
        boolean isSeated = (mySeat != -1);

        // Caps the ordinal at the last State so that a higher value from the server does not index
        // past the end of values().
        TexasHoldemSession.State state = TexasHoldemSession.State.values()[Math.min(clientState, TexasHoldemSession.State.values().length - 1)];
        int currentTurn = clientCurrentTurnSeat;
        double currentHighest = clientCurrentHighestBet;
        double minRaise = clientMinRaise;

        // Update visibility/activation
        for (int i = 0; i < 5; i++) {
            joinSeatButtons[i].f_93624_ = !isSeated;
            boolean isOccupied = (clientSeats[i].player != null);
            // Unseated players see every join button, but only empty seats' buttons can be
            // pressed.
            joinSeatButtons[i].f_93623_ = !isSeated && !isOccupied;
        }
        buyInInput.f_93624_ = !isSeated;
        buyInInput.m_94186_(!isSeated);
        minBuyInBtn.f_93624_ = !isSeated;
        minBuyInBtn.f_93623_ = !isSeated;
        maxBuyInBtn.f_93624_ = !isSeated;
        maxBuyInBtn.f_93623_ = !isSeated;

        // Stand Up button is visible when seated so they can leave seat/game anytime
        leaveSeatButton.f_93624_ = isSeated;
        leaveSeatButton.f_93623_ = isSeated;

        // Action buttons
        boolean canAction = isSeated && !clientSeats[mySeat].isFolded && !clientSeats[mySeat].isAllIn && clientSeats[mySeat].chips > 0;
        boolean isMyTurn = isSeated && (currentTurn == mySeat) && canAction;

        // Fold and check/call work only in the four betting rounds, not while blinds are posted or
        // at showdown.
        boolean isBetting = (state == TexasHoldemSession.State.BETTING_PREFLOP || 
                             state == TexasHoldemSession.State.BETTING_FLOP || 
                             state == TexasHoldemSession.State.BETTING_TURN || 
                             state == TexasHoldemSession.State.BETTING_RIVER);

        foldButton.f_93624_ = isSeated;
        foldButton.f_93623_ = isMyTurn && isBetting;

        checkCallButton.f_93624_ = isSeated;
        checkCallButton.f_93623_ = isMyTurn && isBetting;

        if (isSeated) {
            double myChips = clientSeats[mySeat].chips;
            double myRoundBet = clientSeats[mySeat].currentRoundBet;
            // Example: highest bet 50, my round bet 20, so needed is 30. With 25 chips the button
            // reads "CALL ($25)", capped by chips; with needed at 0 or below it reads "CHECK".
            double needed = currentHighest - myRoundBet;

            if (needed <= 0) {
                checkCallButton.m_93666_(Component.m_237113_("CHECK"));
            } else {
                checkCallButton.m_93666_(Component.m_237113_("CALL ($" + (int)Math.min(myChips, needed) + ")"));
            }

            // Adjust Raise label / Value
            double minR = currentHighest + minRaise;
            // Reads "BET" when nobody has bet this round yet, otherwise "RAISE".
            raiseButton.m_93666_(Component.m_237113_(currentHighest > 0 ? "RAISE" : "BET"));
            raiseButton.f_93624_ = isSeated;
            // Example: needed 30 and chips 30 leaves nothing after calling, so raise is disabled
            // and only call or all-in remain.
            raiseButton.f_93623_ = isMyTurn && isBetting && (myChips > needed); // Can only raise/bet if chips remaining after call is positive
            
            raiseInput.f_93624_ = isSeated;
            raiseInput.m_94186_(isMyTurn && isBetting);
            // Refills only while the box is unfocused, so text the player is typing is not
            // overwritten on each update. Example: highest 50, min raise 20, round bet 20, chips
            // 100 gives min(120, max(70, 70)) = 70.
            if (!raiseInput.m_93696_() && isMyTurn) {
                // Pre-populate minimum raise target
                raiseInput.m_94144_(String.valueOf((int)Math.min(myChips + myRoundBet, Math.max(minR, myRoundBet + needed + minRaise))));
            }

            allInButton.f_93624_ = isSeated;
            allInButton.f_93623_ = isMyTurn && isBetting && myChips > 0;
        } else {
            raiseButton.f_93624_ = false;
            raiseInput.f_93624_ = false;
            allInButton.f_93624_ = false;
        }
    }

    /**
     * Each frame copies the cached seats into fresh TexasHoldemSession.Seat objects and copies the
     * community list, then draws from those copies.
     */
    public void render(GuiGraphics g, CasinoTerminalScreen screen, int leftPos, int topPos) {
        Font font = Minecraft.m_91087_().f_91062_;
        CasinoTerminalMenu menu = screen.m_6262_();

        TexasHoldemSession.State state = TexasHoldemSession.State.values()[Math.min(clientState, TexasHoldemSession.State.values().length - 1)];
        int timer = clientTimer;
        int dealerButton = clientDealerButton;
        int currentTurn = clientCurrentTurnSeat;
        double totalPot = clientTotalPot;
        List<Card> communityCards = new ArrayList<>(clientCommunityCards);
        TexasHoldemSession.Seat[] seats = new TexasHoldemSession.Seat[5];

        for (int i = 0; i < 5; i++) {
            seats[i] = new TexasHoldemSession.Seat();
            seats[i].player = clientSeats[i].player;
            seats[i].playerName = clientSeats[i].playerName;
            seats[i].chips = clientSeats[i].chips;
            seats[i].currentRoundBet = clientSeats[i].currentRoundBet;
            seats[i].totalHandBet = clientSeats[i].totalHandBet;
            seats[i].holeCards.addAll(clientSeats[i].cards);
            seats[i].isFolded = clientSeats[i].isFolded;
            seats[i].isAllIn = clientSeats[i].isAllIn;
            seats[i].isSittingOut = clientSeats[i].isSittingOut;
            seats[i].winAmount = clientSeats[i].winAmount;
            seats[i].handDescription = clientSeats[i].handDescription;
        }

        int mySeat = getMySeat(menu);

        // 1. Draw table background
        g.m_280411_(BG, leftPos + 12, topPos + 12, 232, 232, 0.0F, 0.0F, 1024, 1024, 1024, 1024);

        // Draw the credits display above the felt at the top-left corner
        g.m_280509_(leftPos + 16, topPos + 16, leftPos + 94, topPos + 30, 0xFF101014);
        g.m_280637_(leftPos + 16, topPos + 16, 78, 14, 0xFF444454);
        String creditsStr = String.format(Locale.US, "%.1f", menu.getPlayerCredits());
        String currencyName = MineBetConfig.CURRENCY_NAME.get();
        String label = currencyName + ": " + creditsStr;
        // The label is drawn at 0.70 scale, so its width is scaled the same way before centering
        // it in the 78-pixel box.
        int textW = (int) (font.m_92895_(label) * 0.70f);
        int tx = leftPos + 16 + (78 - textW) / 2;
        int ty = topPos + 16 + 4;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, ty, 0);
        g.m_280168_().m_85841_(0.70f, 0.70f, 0.70f);
        g.m_280056_(font, label, 0, 0, 0xFF39FF14, false);
        g.m_280168_().m_85849_();

        // 2. Title and Pot info
        String title = "TEXAS HOLD'EM";
        int titleW = (int) (font.m_92895_(title) * 0.85f);
        g.m_280168_().m_85836_();
        // Centers the title on x = 165 using its width at 0.85 scale.
        g.m_280168_().m_252880_(leftPos + 165 - titleW / 2.0f, topPos + 22, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 0.85f);
        g.m_280056_(font, title, 0, 0, 0xFFD700, false);
        g.m_280168_().m_85849_();

        String potStr = "POT: $" + String.format(Locale.US, "%.1f", totalPot);
        int potW = (int) (font.m_92895_(potStr) * 0.80f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(leftPos + 128 - potW / 2.0f, topPos + 85, 0);
        g.m_280168_().m_85841_(0.80f, 0.80f, 0.80f);
        g.m_280056_(font, potStr, 0, 0, 0xFFFFD700, false);
        g.m_280168_().m_85849_();

        // 3. Game status / Timer overlay
        if (state == TexasHoldemSession.State.WAITING_PLAYERS) {
            int seatedCount = 0;
            for (TexasHoldemSession.Seat s : seats) if (s.player != null) seatedCount++;
            // The timer counts ticks, divided by 20 for seconds and floored at 1: timer 45 shows
            // "2s", timer 10 shows "1s".
            if (seatedCount >= 2) {
                g.m_280137_(font, "Starting in " + Math.max(1, timer / 20) + "s...", leftPos + 128, topPos + 75, 0xFFFFD700);
            } else if (seatedCount == 1) {
                g.m_280137_(font, "Waiting for players... (1/5)", leftPos + 128, topPos + 75, 0xAAAAAA);
            } else {
                g.m_280137_(font, "Sit down to play!", leftPos + 128, topPos + 75, 0xAAAAAA);
            }
        } else if (state == TexasHoldemSession.State.POSTING_BLINDS) {
            g.m_280137_(font, "Posting Blinds...", leftPos + 128, topPos + 75, 0x55FFFF);
        } else if (state == TexasHoldemSession.State.SHOWDOWN) {
            g.m_280137_(font, "SHOWDOWN", leftPos + 128, topPos + 75, 0x55FF55);
        }

        // 4. Draw Community Cards
        float[] commX = {leftPos + 78.0f, leftPos + 99.3f, leftPos + 120.6f, leftPos + 141.9f, leftPos + 163.2f};
        // Draws up to five community cards, 21.3 pixels apart and at 0.725 scale.
        for (int i = 0; i < communityCards.size() && i < 5; i++) {
            Card c = communityCards.get(i);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(commX[i], topPos + 97.2f, 0);
            g.m_280168_().m_85841_(0.725f, 0.725f, 1.0f);
            CardRenderer.renderCard(g, font, 0, 0, c, false);
            g.m_280168_().m_85849_();
        }

        // 5. Draw Players and cards around the table
        // 0: bottom-middle, 1: left-bottom, 2: left-top, 3: right-top, 4: right-bottom
        float[] vCX = {leftPos + 128.0f, leftPos + 46.0f, leftPos + 68.6f, leftPos + 187.4f, leftPos + 210.0f};
        float[] vCY = {topPos + 162.7f, topPos + 134.3f, topPos + 57.3f, topPos + 57.3f, topPos + 134.3f};

        for (int actualSeat = 0; actualSeat < 5; actualSeat++) {
            TexasHoldemSession.Seat s = seats[actualSeat];
            if (s.player == null) continue;

            // Map to view coordinates: visual seat 0 is bottom (me), the others follow in seat order
            int visualIdx;
            if (mySeat != -1) {
                // Rotates seats so the local player is drawn at visual slot 0 at the bottom.
                // Example: mySeat 3, actualSeat 1 gives (1 - 3 + 5) % 5 = 3, the right-top slot.
                visualIdx = (actualSeat - mySeat + 5) % 5;
            } else {
                visualIdx = actualSeat; // Spectators map normally
            }

            float cx = vCX[visualIdx];
            float cy = vCY[visualIdx];

            boolean isHero = (visualIdx == 0 && mySeat != -1);
            boolean isTurn = (currentTurn == actualSeat);

            // Draw Dealer Button
            if (dealerButton == actualSeat) {
                float dX, dY;
                // Each visual slot has its own offset so the dealer chip sits outside that seat's
                // cards.
                if (visualIdx == 0) { dX = cx - 44.0f; dY = cy - 30.0f; }
                else if (visualIdx == 1) { dX = cx - 24.0f; dY = cy + 22.0f; }
                else if (visualIdx == 2) { dX = cx - 24.0f; dY = cy - 28.0f; }
                else if (visualIdx == 3) { dX = cx + 14.0f; dY = cy - 28.0f; }
                else { dX = cx + 14.0f; dY = cy + 22.0f; }
                drawDealerButton(g, (int)dX, (int)dY);
            }

            // Draw Turn Strobe Border
            if (isTurn) {
                long time = System.currentTimeMillis();
                // Uses the wall clock to switch colour every 300 ms, a 600 ms cycle that goes on
                // while the seat's turn lasts.
                int glowColor = ((time % 600) < 300) ? 0xFFFFD700 : 0xFF39FF14;
                if (isHero) {
                    g.m_280637_((int)cx - 32, (int)cy - 17, 64, 31, glowColor);
                } else {
                    g.m_280637_((int)cx - 22, (int)cy - 16, 44, 32, glowColor);
                }
            }

            if (isHero) {
                g.m_280137_(font, "YOU ($" + (int) s.chips + ")", (int) cx, (int) cy - 30, 0xFFD700);
                if (s.currentRoundBet > 0) {
                    drawScaledCentered(g, font, "Bet: $" + (int)s.currentRoundBet, (int) cx, (int) cy - 20, 0xFFFF55, 0.65f);
                }

                // Hole cards: prefer the private per-position map
                BlockPos pKeyHero = menu.getBlockPos() != null ? menu.getBlockPos() : BlockPos.f_121853_;
                // Hero cards come first from the shared map for this terminal, falling back to
                // that seat's broadcast cards when the key is absent. An empty result then tries
                // the instance list, and finally the broadcast cards again.
                List<Card> heroCards = clientPrivateCards.getOrDefault(pKeyHero, s.holeCards);
                if (heroCards == null || heroCards.isEmpty()) {
                    heroCards = clientPrivateHoleCards; // Fallback to the individual instance field
                }
                if (heroCards == null || heroCards.isEmpty()) {
                    heroCards = s.holeCards; // Fallback to broadcast inside table state
                }

                if (!heroCards.isEmpty() && !s.isFolded) {
                    float[] hCardX = {cx - 17.8f, cx + 1.8f};
                    for (int c = 0; c < heroCards.size() && c < 2; c++) {
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(hCardX[c], cy - 12.0f, 0);
                        g.m_280168_().m_85841_(0.68f, 0.68f, 1.0f);
                        CardRenderer.renderCard(g, font, 0, 0, heroCards.get(c), false);
                        g.m_280168_().m_85849_();
                    }
                    // Evaluates only once the flop is out, so 2 hole cards plus 3 to 5 community
                    // cards, 5 to 7 in all, reach evaluate7Cards.
                    if (communityCards.size() >= 3) {
                        List<Card> total7 = new ArrayList<>(heroCards);
                        total7.addAll(communityCards);
                        PokerHandEvaluation eval = PokerHandEvaluator.evaluate7Cards(total7);
                        drawScaledCentered(g, font, eval.description(), (int) cx, (int) cy + 14, 0x55FFFF, 0.65f);
                    }
                }

                if (s.isFolded) {
                    g.m_280137_(font, "FOLDED", (int) cx, (int) cy - 4, 0xFF4444);
                } else if (s.isAllIn) {
                    g.m_280137_(font, "ALL-IN", (int) cx, (int) cy - 4, 0xFFFF22);
                }
            } else {
                // Opponent
                String nameStr = s.playerName;
                // Names are cut to six characters so the label fits beside the chip count.
                if (nameStr.length() > 6) nameStr = nameStr.substring(0, 6);
                drawScaledCentered(g, font, nameStr + " ($" + (int) s.chips + ")", (int) cx, (int) cy - 24, 0xFFFFFF, 0.65f);
                if (s.currentRoundBet > 0) {
                    drawScaledCentered(g, font, "Bet: $" + (int)s.currentRoundBet, (int) cx, (int) cy - 15, 0xFFFF55, 0.60f);
                }

                // Face-down/up cards drawing (Face down during PREFLOP / FLOP / TURN / RIVER, Face up during SHOWDOWN / CLEANUP)
                boolean inHand = (state != TexasHoldemSession.State.WAITING_PLAYERS && state != TexasHoldemSession.State.POSTING_BLINDS && !s.isSittingOut);
                boolean reveal = (state == TexasHoldemSession.State.SHOWDOWN || state == TexasHoldemSession.State.CLEANUP);
                boolean showCard = inHand && !s.isFolded;

                if (showCard) {
                    float[] oppCardX = {cx - 11.3f, cx + 1.8f};
                    for (int c = 0; c < 2; c++) {
                        // When an opponent's cards were not sent, a placeholder card fills the
                        // slot. It is always drawn face down, because an empty holeCards list
                        // forces the face-down flag.
                        Card card = (c < s.holeCards.size()) ? s.holeCards.get(c) : new Card(Suit.SPADES, Rank.ACE);
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(oppCardX[c], cy - 4.5f, 0);
                        g.m_280168_().m_85841_(0.46f, 0.46f, 1.0f);
                        CardRenderer.renderCard(g, font, 0, 0, card, !reveal || s.holeCards.isEmpty());
                        g.m_280168_().m_85849_();
                    }
                }

                if (s.isFolded) {
                    drawScaledCentered(g, font, "FOLD", (int) cx, (int) cy + 14, 0xFF4444, 0.65f);
                } else if (s.isAllIn) {
                    drawScaledCentered(g, font, "ALL-IN", (int) cx, (int) cy + 14, 0xFFFF22, 0.65f);
                } else if (reveal && !s.handDescription.isEmpty()) {
                    drawScaledCentered(g, font, s.handDescription, (int) cx, (int) cy + 14, 0x55FFFF, 0.55f);
                }
            }

            // Win indicator
            if (s.winAmount > 0) {
                drawScaledCentered(g, font, "+$" + (int) s.winAmount, (int) cx, (int) cy + 24, 0x55FF55, 0.7f);
            }
        }

        // 6. Draw Timer Bar at bottom (Y=188)
        if (currentTurn != -1 && timer > 0) {
            // Progress is timer / 300, clamped to 0–1. Example: timer 150 gives 0.5, a 60-pixel
            // fill, drawn gold because 0.5 is not above 0.5; below 0.25 it turns red.
            float progress = Math.max(0.0f, Math.min(1.0f, timer / 300.0f)); // 300 ticks = 15s
            int barW = 120;
            int barX = leftPos + 128 - barW / 2;
            int barY = topPos + 188;
            int fillW = (int) (barW * progress);
            int barColor = progress > 0.5f ? 0xFF39FF14 : (progress > 0.25f ? 0xFFFFD700 : 0xFFFF003F);

            g.m_280509_(barX, barY, barX + barW, barY + 3, 0xFF101014);
            g.m_280509_(barX, barY, barX + fillW, barY + 3, barColor);
            g.m_280637_(barX, barY, barW, 3, 0xFF444454);
        }

        // 7. Buy-in label
        if (mySeat == -1) {
            g.m_280056_(font, "BUY-IN ($):", leftPos + 22, topPos + 204, 0xFFFFD700, false);
        }
    }

    /**
     * A 10x10 gold square with a darker border and a black "D".
     */
    private static void drawDealerButton(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 10, y + 10, 0xFFFFD700);
        g.m_280637_(x, y, 10, 10, 0xFF886600);
        g.m_280056_(Minecraft.m_91087_().f_91062_, "D", x + 2, y + 1, 0xFF000000, false);
    }

    /**
     * Measures the text at the given scale so it can be centered on cx, draws it scaled at that
     * offset, then restores the pose stack so later drawing is unaffected.
     */
    private static void drawScaledCentered(GuiGraphics g, Font font, String text, int cx, int cy, int color, float scale) {
        int w = (int) (font.m_92895_(text) * scale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2.0f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, scale);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }
}
