/*
 * Runs one four-seat blackjack table as a tick-driven state machine: tick moves through betting,
 * dealing, player turns, dealer play and payout, and uses timer as the countdown in ticks for each
 * phase. Phase changes and periodic updates call syncState, which sends a snapshot of the seats,
 * the dealer cards, the state ordinal and the timer to players whose open menu matches this
 * session. In terminal mode winnings build up in the block entity's pendingWinnings map. When be
 * is null (portable mode) they go straight to player credits, or to global pending winnings if the
 * player is offline. save and load persist the state, timer, turn, seats and dealer cards, but not
 * the deck.
 */
package com.daldenex.tragamonedas.minigames.blackjack;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncBlackjackState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlackjackSession {

    /**
     * Ordinals are sent in sync packets and written by save, so reordering these constants changes
     * how clients and existing saves read them.
     */
    public enum State {
        WAITING_PLAYERS, BETTING, DEALING, PLAYER_TURNS, DEALER_TURN, PAYOUT
    }

    /**
     * One table position; reset also clears the occupant, so resetRound puts the player back
     * afterwards to keep people seated between rounds.
     */
    public static class Seat {
        public UUID player = null;
        public double bet = 0.0;
        public List<Card> cards = new ArrayList<>();
        public boolean isStand = false;
        public boolean isBust = false;
        public boolean hasDoubled = false;

        public void reset() {
            player = null;
            bet = 0.0;
            cards.clear();
            isStand = false;
            isBust = false;
            hasDoubled = false;
        }
    }

    public State state = State.WAITING_PLAYERS;
    /**
     * Countdown in ticks for the current phase; the inline comments treat 20 ticks as one second,
     * so 200 is the ten-second betting or turn window.
     */
    public int timer = 0;

    public int currentTurnSeat = -1; // -1 = no turn active, 0-3 = seat index
    public List<Card> dealerCards = new ArrayList<>();
    /**
     * Cards are drawn from the end of the list; the deck is not saved, so after load it starts
     * empty and the next startDealing or drawCard builds a fresh shuffled deck.
     */
    public List<Card> deck = new ArrayList<>();

    /**
     * Always four seats; tick, advanceTurn and load all hard-code the bound 4.
     */
    public Seat[] seats = new Seat[]{
            new Seat(), new Seat(), new Seat(), new Seat()
    };

    private final Random random = new Random();
    /**
     * A null value selects portable behaviour in processPayouts, applyHouseEdge, syncState and
     * refundAll.
     */
    private final CasinoTerminalBlockEntity be; // Null if Portable Mode

    private final Player portablePlayer; // Associated player in Portable Mode

    public BlackjackSession(CasinoTerminalBlockEntity be) {
        this(be, null);
    }

    public BlackjackSession(CasinoTerminalBlockEntity be, Player portablePlayer) {
        this.be = be;
        this.portablePlayer = portablePlayer;
    }

    /**
     * Called once per tick; each call lowers the active phase's timer at most once and moves to
     * the next phase when the timer reaches zero.
     */
    public void tick(Level level) {
        switch (state) {
            case WAITING_PLAYERS, BETTING -> {
                // Check if anyone is still seated
                boolean anyoneSeated = false;
                for (Seat s : seats) if (s.player != null) anyoneSeated = true;

                // An empty table drops back to WAITING_PLAYERS and abandons any betting countdown.
                if (!anyoneSeated) {
                    state = State.WAITING_PLAYERS;
                    timer = 200;
                    break;
                }

                // On the first tick with someone seated, a 200-tick betting window opens and the
                // same call already counts it down to 199.
                if (state == State.WAITING_PLAYERS) {
                    state = State.BETTING;
                    timer = 200; // 10 seconds to bet
                }

                timer--;
                if (timer <= 0) {
                    // check if anyone bet
                    boolean hasBets = false;
                    for (Seat s : seats) if (s.bet > 0) hasBets = true;

                    if (hasBets) {
                        startDealing(level);
                    } else {
                        // With no bets the window restarts while the state stays BETTING, so the
                        // table loops until someone bets or everyone leaves.
                        timer = 200;
                    }
                } else if (timer % 20 == 0) {
                    syncState(level);
                }
            }
            case DEALING -> {
                // Cards are already dealt; wait for the deal animation
                timer--;
                if (timer <= 0) {
                    state = State.PLAYER_TURNS;
                    // Set to -1 so that advanceTurn's increment starts the search at seat 0.
                    currentTurnSeat = -1;
                    advanceTurn(level);
                }
            }
            case PLAYER_TURNS -> {
                if (currentTurnSeat >= 0 && currentTurnSeat < 4) {
                    Seat s = seats[currentTurnSeat];
                    // Seats that emptied, never bet, or already finished their hand are skipped at
                    // once without waiting.
                    if (s.player == null || s.bet == 0 || s.isBust || s.isStand) {
                        advanceTurn(level);
                        break;
                    }
                    // Wait for action
                    timer--;
                    if (timer <= 0) {
                        // timeout -> force stand
                        s.isStand = true;
                        advanceTurn(level);
                    } else if (timer % 20 == 0) {
                        syncState(level);
                    }
                } else {
                    // An index outside 0-3 hands control to advanceTurn, which finds no further
                    // seat and starts the dealer's turn.
                    advanceTurn(level);
                }
            }
            case DEALER_TURN -> {
                timer--;
                if (timer <= 0) {
                    int dealerValue = BlackjackLogic.calculateHandValue(dealerCards);
                    // The dealer hits below 17 and stands at 17 or more, taking one card per
                    // 30-tick delay; for example, 12 draws a 4 and then draws again 30 ticks later
                    // at 16.
                    if (dealerValue < 17) {
                        dealerCards.add(drawCard());
                        timer = 30; // delay between dealer cards
                        syncState(level);
                    } else {
                        state = State.PAYOUT;
                        timer = 100; // 5 seconds for payout display
                        // Payouts need a ServerLevel; on any other level the round still moves to
                        // PAYOUT without paying anyone.
                        if (level instanceof ServerLevel sl) {
                            processPayouts(sl);
                        }
                        syncState(level);
                    }
                }
            }
            case PAYOUT -> {
                timer--;
                if (timer <= 0) {
                    resetRound(level);
                }
            }
        }
    }

    private void startDealing(Level level) {
        // A fresh shuffled deck replaces the old one before the deal whenever fewer than 50 cards
        // remain; the leftover cards are discarded.
        if (deck.size() < 50) {
            deck = BlackjackLogic.generateDeck();
            BlackjackLogic.shuffleDeck(deck, random);
        }

        // Deal 2 cards to each active player
        for (Seat s : seats) {
            // Only seats with a positive bet get cards; the cards are added to the existing hand,
            // so this depends on resetRound having cleared it.
            if (s.player != null && s.bet > 0) {
                s.cards.add(drawCard());
                s.cards.add(drawCard());

                // Check initial Blackjack
                if (BlackjackLogic.calculateHandValue(s.cards) == 21) {
                    s.isStand = true; // auto stand, they will get paid at payout
                }
            }
        }
        // Deal 2 cards to dealer
        dealerCards.add(drawCard());
        dealerCards.add(drawCard());

        state = State.DEALING;
        timer = 40; // Wait for deal anim
        syncState(level);
    }

    /**
     * Moves currentTurnSeat to the next seat that can still act and gives it a fresh 200-tick
     * window; if none is left, the dealer's turn begins. Because the index is incremented first,
     * callers set -1 to start from seat 0.
     */
    public void advanceTurn(Level level) {
        currentTurnSeat++;
        while (currentTurnSeat < 4) {
            Seat s = seats[currentTurnSeat];
            if (s.player != null && s.bet > 0 && !s.isStand && !s.isBust) {
                timer = 200; // 10 seconds to act
                syncState(level);
                return; // Found next active player
            }
            currentTurnSeat++;
        }
        // Reached end
        state = State.DEALER_TURN;
        timer = 20; // short wait before the dealer plays
        syncState(level);
    }

    /**
     * Takes the last card; if the deck runs dry mid-round, a new shuffled deck replaces it, so a
     * draw never hits an empty list.
     */
    public Card drawCard() {
        if (deck.isEmpty()) {
            deck = BlackjackLogic.generateDeck();
            BlackjackLogic.shuffleDeck(deck, random);
        }
        return deck.remove(deck.size() - 1);
    }

    /**
     * Computes the total returned to each non-busted player with a bet, stake included; busted
     * hands are skipped, so their stake stays lost. A natural blackjack is 21 made from exactly
     * two cards.
     */
    private void processPayouts(ServerLevel level) {
        int dealerValue = BlackjackLogic.calculateHandValue(dealerCards);
        boolean dealerBust = dealerValue > 21;

        for (Seat s : seats) {
            if (s.player != null && s.bet > 0 && !s.isBust) {
                int pValue = BlackjackLogic.calculateHandValue(s.cards);
                boolean pBlackjack = (pValue == 21 && s.cards.size() == 2);
                boolean dBlackjack = (dealerValue == 21 && dealerCards.size() == 2);

                double winAmount = 0;

                // A natural pays 3:2, so a bet of 10 returns 25.
                if (pBlackjack && !dBlackjack) {
                    winAmount = s.bet + (s.bet * 1.5);
                } else if (pBlackjack && dBlackjack) {
                    winAmount = s.bet; // Push
                } else if (dBlackjack) {
                    winAmount = 0; // Dealer blackjack beats any other hand
                } else if (dealerBust || pValue > dealerValue) {
                    winAmount = s.bet * 2;
                } else if (pValue == dealerValue) {
                    winAmount = s.bet; // Push
                } else {
                    winAmount = 0;
                }

                if (winAmount > 0) {
                    // The house edge applies to profit only. A bet of 10 that wins 3:2 has a
                    // profit of 15, which applyHouseEdge reduces before the 10 stake is added
                    // back; pushes return the stake untouched.
                    if (winAmount > s.bet) {
                        double profit = winAmount - s.bet;
                        double netProfit = applyHouseEdge(level, profit);
                        winAmount = s.bet + netProfit;
                    }
                    if (be != null) {
                        // Adds to any amount already pending for that player instead of
                        // overwriting it.
                        be.pendingWinnings.put(s.player, be.pendingWinnings.getOrDefault(s.player, 0.0) + winAmount);
                    } else {
                        // Portable mode — credit directly to the player
                        ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(s.player);
                        // Online players are credited and sent their new balance at once; for
                        // offline players the amount is queued in GlobalCasinoData.
                        if (sp != null) {
                            double cur = PlayerCredits.get(sp);
                            PlayerCredits.set(sp, cur + winAmount);
                            ModNetwork.sendToPlayer(sp,
                                    new SyncCreditsPacket(cur + winAmount));
                        } else {
                            GlobalCasinoData.get(level).addPendingWinnings(s.player, winAmount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Terminal sessions use the block entity's own house edge; portable sessions use the global
     * data for the level.
     */
    private double applyHouseEdge(Level level, double profit) {
        if (be != null) {
            return be.applyHouseEdge(GameType.BLACKJACK, profit);
        }
        return GlobalCasinoData.get(level).applyHouseEdge(GameType.BLACKJACK, profit);
    }

    /**
     * Clears bets, hands and flags but keeps the occupants, then returns to WAITING_PLAYERS; tick
     * moves straight on to BETTING if anyone is still seated.
     */
    private void resetRound(Level level) {
        for (Seat s : seats) {
            UUID seated = s.player;
            s.reset();
            s.player = seated;
        }
        dealerCards.clear();
        state = State.WAITING_PLAYERS;
        currentTurnSeat = -1;
        timer = 0;

        syncState(level);
    }

    // Synchronization
    public void syncState(Level level) {
        // In terminal mode the block entity is also marked and does its own client sync before the
        // packet goes out.
        if (be != null) {
            be.m_6596_();
            be.syncToClient();
        }

        // Empty seats are sent as placeholder entries so the list always has four items in seat
        // order; card lists are copied so the packet holds the hands as they are at this moment.
        List<PacketSyncBlackjackState.BlackjackSeatData> seatList = new ArrayList<>();
        for (Seat s : seats) {
            if (s.player != null) {
                seatList.add(new PacketSyncBlackjackState.BlackjackSeatData(true, s.player, s.bet, new ArrayList<>(s.cards), s.isStand, s.isBust, s.hasDoubled));
            } else {
                seatList.add(new PacketSyncBlackjackState.BlackjackSeatData(false, null, 0, new ArrayList<>(), false, false, false));
            }
        }

        PacketSyncBlackjackState pkt = new PacketSyncBlackjackState(state.ordinal(), timer, currentTurnSeat, 
            new ArrayList(dealerCards), seatList);
        // Sends to each player on the server whose open menu is a CasinoTerminalMenu for this
        // session: the same block position in terminal mode, or any menu with no block position in
        // portable mode.
        if (level instanceof ServerLevel sl) {
            for (ServerPlayer sp : sl.m_7654_().m_6846_().m_11314_()) {
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    boolean isTarget = false;
                    if (be != null) {
                        // Terminal mode — check block entity position
                        if (menu.getBlockPos() != null && be.m_58899_().equals(menu.getBlockPos())) {
                            isTarget = true;
                        }
                    } else {
                        // Portable mode — any portable menu will do
                        if (menu.getBlockPos() == null) {
                            isTarget = true;
                        }
                    }
                    if (isTarget) {
                        ModNetwork.sendToPlayer(sp, pkt);
                    }
                }
            }
        }
    }

    /**
     * Cards are stored as suit and rank ordinals under keys s and r; the deck is not written.
     */
    public void save(CompoundTag tag) {
        tag.m_128405_("bjState", state.ordinal());
        tag.m_128405_("bjTimer", timer);
        tag.m_128405_("bjTurn", currentTurnSeat);

        ListTag seatsTag = new ListTag();
        for (Seat s : seats) {
            CompoundTag st = new CompoundTag();
            if (s.player != null) st.m_128359_("player", s.player.toString());
            st.m_128347_("bet", s.bet);
            st.m_128379_("isStand", s.isStand);
            st.m_128379_("isBust", s.isBust);
            ListTag cardsTag = new ListTag();
            for (Card c : s.cards) {
                CompoundTag ct = new CompoundTag();
                ct.m_128405_("s", c.suit().ordinal());
                ct.m_128405_("r", c.rank().ordinal());
                cardsTag.add(ct);
            }
            st.m_128365_("cards", cardsTag);
            seatsTag.add(st);
        }
        tag.m_128365_("bjSeats", seatsTag);

        ListTag dCardsTag = new ListTag();
        for (Card c : dealerCards) {
            CompoundTag ct = new CompoundTag();
            ct.m_128405_("s", c.suit().ordinal());
            ct.m_128405_("r", c.rank().ordinal());
            dCardsTag.add(ct);
        }
        tag.m_128365_("bjDCards", dCardsTag);
    }

    /**
     * Restores what save wrote; at most four seat entries are read, and seats beyond the stored
     * list keep their current values. The state is only replaced when bjState is present.
     */
    public void load(CompoundTag tag) {
        if (tag.m_128441_("bjState")) state = State.values()[tag.m_128451_("bjState")];
        timer = tag.m_128451_("bjTimer");
        currentTurnSeat = tag.m_128451_("bjTurn");

        if (tag.m_128425_("bjSeats", 9)) {
            ListTag seatsTag = tag.m_128437_("bjSeats", 10);
            for (int i = 0; i < 4 && i < seatsTag.size(); i++) {
                CompoundTag st = seatsTag.m_128728_(i);
                Seat s = seats[i];
                if (st.m_128441_("player")) s.player = UUID.fromString(st.m_128461_("player"));
                else s.player = null;
                s.bet = st.m_128459_("bet");
                s.isStand = st.m_128471_("isStand");
                s.isBust = st.m_128471_("isBust");
                
                s.cards.clear();
                ListTag cardsTag = st.m_128437_("cards", 10);
                for (int j = 0; j < cardsTag.size(); j++) {
                    CompoundTag ct = cardsTag.m_128728_(j);
                    // The ordinals index straight into Suit and Rank values, so the enum order
                    // must match the order used when saving.
                    s.cards.add(new Card(Suit.values()[ct.m_128451_("s")], Rank.values()[ct.m_128451_("r")]));
                }
            }
        }

        dealerCards.clear();
        if (tag.m_128425_("bjDCards", 9)) {
            ListTag dCardsTag = tag.m_128437_("bjDCards", 10);
            for (int j = 0; j < dCardsTag.size(); j++) {
                CompoundTag ct = dCardsTag.m_128728_(j);
                dealerCards.add(new Card(Suit.values()[ct.m_128451_("s")], Rank.values()[ct.m_128451_("r")]));
            }
        }
    }

    /**
     * Returns each live stake when a round is cut short. Nothing is refunded in PAYOUT, where
     * processPayouts has already run, or in WAITING_PLAYERS. Terminal refunds join
     * pendingWinnings, while portable refunds reach only players who are online.
     */
    public void refundAll(ServerLevel level) {
        for (Seat s : seats) {
            if (s.player != null && s.bet > 0 && !s.isBust && state != State.PAYOUT && state != State.WAITING_PLAYERS) {
                if (be != null) {
                    be.pendingWinnings.put(s.player, be.pendingWinnings.getOrDefault(s.player, 0.0) + s.bet);
                } else {
                    ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(s.player);
                    if (sp != null) {
                        double cur = PlayerCredits.get(sp);
                        PlayerCredits.set(sp, cur + s.bet);
                        ModNetwork.sendToPlayer(sp,
                                new SyncCreditsPacket(cur + s.bet));
                    }
                }
            }
        }
    }
}
