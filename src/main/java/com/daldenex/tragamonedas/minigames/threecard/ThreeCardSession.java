/*
 * Runs a table game for up to four seats against a dealer hand of three cards, as a timed state
 * machine driven by repeated tick calls: waiting, betting, dealing, play-or-fold decisions,
 * showdown and payout, then back to betting. The player-facing methods (joinSeat, placeBet,
 * handleAction, leaveSeat) change seats and move credits right away, while tick moves the phases
 * on and resolveShowdown computes and pays winnings. Every change ends in syncState, which marks
 * the owning block entity dirty, if any, and sends a full snapshot to players who have this
 * table's menu open. save and load write and read the same fields under one nested tag.
 */
package com.daldenex.tragamonedas.minigames.threecard;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncThreeCardState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ThreeCardSession {

    /**
     * The declaration order matters, because save and syncState store state by ordinal and load
     * maps the saved ordinal back into values().
     */
    public enum State {
        WAITING_PLAYERS,
        BETTING,
        DEALING,
        PLAYER_DECISIONS,
        SHOWDOWN,
        PAYOUT
    }

    /**
     * One table position; player is null when the seat is empty, and the bet fields hold credits
     * already taken from that player.
     */
    public static class Seat {
        public UUID player = null;
        public double anteBet = 0.0;
        public double pairPlusBet = 0.0;
        public double playBet = 0.0;
        public final List<Card> cards = new ArrayList<>();
        public boolean isPlay = false;
        public boolean isFold = false;
        public double winAmount = 0.0;
        public String roundResult = "";

        /**
         * Clears the occupant as well as the round data; used when a player joins or leaves.
         */
        public void reset() {
            player = null;
            resetRound();
        }

        /**
         * Clears only round data and keeps the occupant, so a seated player stays at the table
         * into the next round.
         */
        public void resetRound() {
            anteBet = 0.0;
            pairPlusBet = 0.0;
            playBet = 0.0;
            cards.clear();
            isPlay = false;
            isFold = false;
            winAmount = 0.0;
            roundResult = "";
        }
    }

    /**
     * timer counts down one per tick call; each phase sets its own start value and moves on when
     * it reaches zero.
     */
    public State state = State.WAITING_PLAYERS;
    public int timer = 0;

    public final List<Card> dealerCards = new ArrayList<>();
    /**
     * Fixed at four seats; the bounds checks below use the literal 4, so they must change along
     * with this array.
     */
    public final Seat[] seats = {new Seat(), new Seat(), new Seat(), new Seat()};
    public boolean dealerQualified = false;
    public String dealerHandDesc = "";

    private final List<Card> deck = new ArrayList<>();
    private final Random random = new Random();
    /**
     * May be null; then house edge and pending winnings go through GlobalCasinoData, and syncState
     * targets menus that have no block position.
     */
    private final CasinoTerminalBlockEntity be;
    private final Player portablePlayer;

    public ThreeCardSession(CasinoTerminalBlockEntity be) {
        this(be, null);
    }

    public ThreeCardSession(CasinoTerminalBlockEntity be, Player portablePlayer) {
        this.be = be;
        this.portablePlayer = portablePlayer;
    }

    /**
     * Checks seat occupancy and bets every tick, so joins, bets and decisions made between ticks
     * take effect on the next call.
     */
    public void tick(Level level) {
        if (level.m_5776_()) return;

        switch (state) {
            case WAITING_PLAYERS -> {
                boolean hasSeated = false;
                // Only the leaving direction is rechecked here, as joinSeat and placeBet already
                // move WAITING_PLAYERS to BETTING themselves.
                for (Seat s : seats) if (s.player != null) hasSeated = true;

                if (hasSeated) {
                    state = State.BETTING;
                    timer = 240; // 12 seconds betting timer
                    syncState(level);
                }
            }

            case BETTING -> {
                // Check if players still exist
                boolean hasSeated = false;
                for (Seat s : seats) if (s.player != null) hasSeated = true;
                
                // If every player left during betting, drop back to waiting so the countdown does
                // not run for an empty table.
                if (!hasSeated) {
                    state = State.WAITING_PLAYERS;
                    timer = 0;
                    syncState(level);
                    return;
                }

                timer--;
                if (timer <= 0) {
                    boolean anyAnte = false;
                    for (Seat s : seats) {
                        if (s.player != null && s.anteBet > 0) {
                            anyAnte = true;
                            break;
                        }
                    }

                    // Dealing needs at least one seated player with an ante; otherwise the
                    // 240-tick countdown restarts and nobody is charged.
                    if (anyAnte) {
                        startDealing(level);
                    } else {
                        timer = 240; // restart betting
                        syncState(level);
                    }
                } else if (timer % 20 == 0) {
                    syncState(level);
                }
            }

            case DEALING -> {
                timer--;
                if (timer <= 0) {
                    state = State.PLAYER_DECISIONS;
                    timer = 300; // 15 seconds play/fold timer
                    syncState(level);
                }
            }

            // A seat counts as in the hand only if it is occupied and has an ante; seats without
            // an ante are ignored here and at showdown.
            case PLAYER_DECISIONS -> {
                // If all playing players have made a choice, end immediately.
                boolean allDecided = true;
                for (Seat s : seats) {
                    // For example, with two antes, one Play and one still undecided, allDecided
                    // stays false and the timer keeps running.
                    if (s.player != null && s.anteBet > 0 && !s.isPlay && !s.isFold) {
                        allDecided = false;
                        break;
                    }
                }

                // The timer is decremented even on the tick that ends the phase early, but
                // resolveShowdown sets a fresh value right after.
                timer--;
                if (allDecided || timer <= 0) {
                    // Any players who did not decide in time automatically fold
                    for (Seat s : seats) {
                        // Forcing the fold here means that at showdown each remaining seat with an
                        // ante has either played or folded.
                        if (s.player != null && s.anteBet > 0 && !s.isPlay && !s.isFold) {
                            s.isFold = true;
                            s.roundResult = "Folded (Time Expired)";
                        }
                    }
                    resolveShowdown(level);
                } else if (timer % 20 == 0) {
                    syncState(level);
                }
            }

            case SHOWDOWN -> {
                timer--;
                if (timer <= 0) {
                    state = State.PAYOUT;
                    timer = 100; // 5 seconds payout pause
                    syncState(level);
                }
            }

            case PAYOUT -> {
                timer--;
                if (timer <= 0) {
                    // Reset round data
                    for (Seat s : seats) s.resetRound();
                    dealerCards.clear();
                    dealerQualified = false;
                    dealerHandDesc = "";

                    boolean hasSeated = false;
                    for (Seat s : seats) if (s.player != null) hasSeated = true;

                    // With players still seated the next round goes straight to a 240-tick betting
                    // phase; an empty table waits with timer 0.
                    state = hasSeated ? State.BETTING : State.WAITING_PLAYERS;
                    timer = hasSeated ? 240 : 0;
                    syncState(level);
                }
            }
        }
    }

    /**
     * Builds one card per Suit and Rank pair and shuffles with the session's Random; dealing then
     * takes cards from index 0.
     */
    private void createDeck() {
        deck.clear();
        for (Suit s : Suit.values()) {
            for (Rank r : Rank.values()) {
                deck.add(new Card(s, r));
            }
        }
        Collections.shuffle(deck, random);
    }

    /**
     * The deck is rebuilt and reshuffled for each round, so no cards carry over from the last
     * hand.
     */
    private void startDealing(Level level) {
        createDeck();
        state = State.DEALING;
        timer = 40; // 2 seconds dealing phase
        dealerCards.clear();
        dealerQualified = false;
        dealerHandDesc = "";

        // Deal 3 cards to Dealer
        for (int i = 0; i < 3 && !deck.isEmpty(); i++) {
            dealerCards.add(deck.remove(0));
        }

        // Deal 3 cards to each seat
        for (Seat s : seats) {
            // Seats without an ante still have their round flags cleared but get no cards.
            s.cards.clear();
            s.isPlay = false;
            s.isFold = false;
            s.winAmount = 0.0;
            s.roundResult = "";
            if (s.player != null && s.anteBet > 0) {
                for (int i = 0; i < 3 && !deck.isEmpty(); i++) {
                    s.cards.add(deck.remove(0));
                }
            }
        }

        syncState(level);
    }

    /**
     * Pays each occupied seat that has an ante and did not fold; a folded seat keeps only its
     * result text, so the credits taken for its bets stay lost.
     */
    private void resolveShowdown(Level level) {
        state = State.SHOWDOWN;
        timer = 100; // 5 seconds showdown pause

        // Evaluate Dealer
        ThreeCardEvaluator.HandEvaluation dealerEval = ThreeCardEvaluator.evaluate(dealerCards);
        // Qualification is decided once for the dealer, and every seat in the loop below uses the
        // same result.
        dealerQualified = ThreeCardEvaluator.dealerQualifies(dealerEval);
        dealerHandDesc = (dealerQualified ? "Qualifies: " : "Not Qualified: ") + dealerEval.description();

        // Evaluate Seats
        for (Seat s : seats) {
            if (s.player == null || s.anteBet <= 0) continue;

            if (s.isFold) {
                s.roundResult = "Folded (Lost Bet)";
                continue;
            }

            // Process player wins
            ServerPlayer sp = null;
            if (level instanceof ServerLevel serverLevel) {
                // sp stays null when the level is not a ServerLevel or the lookup by the seat's
                // UUID gives nothing; the payout branch at the end uses this.
                sp = serverLevel.m_7654_().m_6846_().m_11259_(s.player);
            }
            
            double totalWin = 0.0;
            List<String> results = new ArrayList<>();

            // 1. Process Ante Bonus (paid to non-folded players regardless of dealer qualification)
            ThreeCardEvaluator.HandEvaluation playerEval = ThreeCardEvaluator.evaluate(s.cards);
            // The ante bonus is profit only: with ante 10 and a multiplier of 1, bonusWin is 10
            // and the ante itself is not returned in this step.
            double anteBonusMult = ThreeCardEvaluator.getAnteBonusMultiplier(playerEval.rank());
            if (anteBonusMult > 0) {
                double bonusWin = s.anteBet * anteBonusMult;
                totalWin += bonusWin;
                results.add("Ante Bonus +" + String.format(Locale.US, "%.1f", bonusWin));
            }

            // 2. Process Pair Plus (paid based on player hand strength independently)
            if (s.pairPlusBet > 0) {
                double pairPlusMult = ThreeCardEvaluator.getPairPlusMultiplier(playerEval.rank());
                if (pairPlusMult > 0) {
                    // Pair Plus returns the stake plus its winnings: a bet of 5 at multiplier 3
                    // gives 5 + 15 = 20; with multiplier 0 the stake is lost.
                    double ppWin = s.pairPlusBet + (s.pairPlusBet * pairPlusMult);
                    totalWin += ppWin;
                    results.add("Pair Plus +" + String.format(Locale.US, "%.1f", ppWin));
                }
            }

            // 3. Process Play vs Dealer Outcome
            if (!dealerQualified) {
                // Dealer does not qualify, ante wins 1:1, play pushes
                double anteWin = s.anteBet * 2.0; // Win ante + ante back
                double playPush = s.playBet; // Play bet pushes
                totalWin += anteWin + playPush;
                results.add("Dealer No Qual (Ante 1:1 + Play Push)");
            } else {
                // compareTo ranks the two evaluated hands; only its sign is used, to pick win,
                // push or loss.
                int cmp = playerEval.compareTo(dealerEval);
                if (cmp > 0) {
                    // Player wins vs Dealer
                    double win = (s.anteBet * 2.0) + (s.playBet * 2.0);
                    totalWin += win;
                    results.add("Won Hand (1:1 Ante + Play)");
                } else if (cmp == 0) {
                    double push = s.anteBet + s.playBet;
                    totalWin += push;
                    results.add("Tie Push");
                } else {
                    // Dealer beat player, they lose ante and play bets
                    results.add("Dealer Wins");
                }
            }

            // Cap the gross profit with the house edge (take the house cut on pure profit)
            double totalBet = s.anteBet + s.playBet + s.pairPlusBet;
            // The edge is taken only when totalWin is more than all three stakes; for example,
            // total 30 against bets 25 sends a profit of 5 to applyHouseEdge, and the result
            // becomes 25 plus that net profit. A return at or below the stake is left as it is.
            if (totalWin > totalBet) {
                double profit = totalWin - totalBet;
                double netProfit = applyHouseEdge(level, profit);
                totalWin = totalBet + netProfit;
            }

            s.winAmount = totalWin;
            s.roundResult = String.join(", ", results);

            // Distribute credits to the player
            if (totalWin > 0 && sp != null) {
                double current = PlayerCredits.get(sp);
                PlayerCredits.set(sp, current + totalWin);
                ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(current + totalWin));
            } else if (totalWin > 0 && be != null) {
                // An offline player is paid when next online
                be.pendingWinnings.put(s.player, be.pendingWinnings.getOrDefault(s.player, 0.0) + totalWin);
            } else if (totalWin > 0) {
                GlobalCasinoData.get(level).addPendingWinnings(s.player, totalWin);
            }
        }

        syncState(level);
    }

    /**
     * Uses the table's own edge when a block entity exists, else the global data for this game
     * type.
     */
    private double applyHouseEdge(Level level, double profit) {
        if (be != null) {
            return be.applyHouseEdge(GameType.THREE_CARD_POKER, profit);
        } else {
            GlobalCasinoData data = GlobalCasinoData.get(level);
            return data.applyHouseEdge(GameType.THREE_CARD_POKER, profit);
        }
    }

    // ---- User Interaction Methods ----

    public void joinSeat(ServerPlayer player, int seatIndex) {
        if (seatIndex < 0 || seatIndex >= 4) return;
        Seat s = seats[seatIndex];
        if (s.player != null) return;

        // Check if player is already seated
        for (Seat seat : seats) {
            if (player.m_20148_().equals(seat.player)) return;
        }

        // reset clears any round data left on the seat before the new occupant is set.
        s.reset();
        s.player = player.m_20148_();

        // Move state to betting if first player
        if (state == State.WAITING_PLAYERS) {
            state = State.BETTING;
            timer = 240;
        }

        syncState(player.m_9236_());
    }

    /**
     * Scans all four seats by UUID, so the seatIndex argument is not used to find the player.
     */
    public void leaveSeat(ServerPlayer player, int seatIndex) {
        // Find seat player is sitting at
        for (int i = 0; i < 4; i++) {
            Seat s = seats[i];
            if (s.player != null && s.player.equals(player.m_20148_())) {
                // Return bets if betting phase
                if (state == State.BETTING && (s.anteBet > 0 || s.pairPlusBet > 0)) {
                    double refund = s.anteBet + s.pairPlusBet;
                    double current = PlayerCredits.get(player);
                    PlayerCredits.set(player, current + refund);
                    ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + refund));
                }
                // In later phases, they lose their bet (already deducted)
                s.reset();
            }
        }

        // Reset state if empty
        boolean anyoneSeated = false;
        for (Seat s : seats) if (s.player != null) anyoneSeated = true;
        
        // Goes back to waiting only from betting; an empty table in a later phase finishes its
        // round through tick.
        if (!anyoneSeated && state == State.BETTING) {
            state = State.WAITING_PLAYERS;
            timer = 240;
        }

        syncState(player.m_9236_());
    }

    /**
     * A new bet replaces the seat's earlier one rather than adding to it, since the earlier stakes
     * are counted back into the available balance first.
     */
    public void placeBet(ServerPlayer player, int seatIndex, double ante, double pairPlus) {
        if (seatIndex < 0 || seatIndex >= 4) return;
        Seat s = seats[seatIndex];
        if (s.player == null || !s.player.equals(player.m_20148_())) return;
        if (state != State.WAITING_PLAYERS && state != State.BETTING) return;

        // Rejects NaN and infinite amounts before they reach the credit arithmetic.
        if (!Double.isFinite(ante) || !Double.isFinite(pairPlus)) return;

        // The ante must meet the configured minimum bet, while a negative Pair Plus is treated as
        // no side bet.
        double minBet = MineBetConfig.SLOT_MIN_BET.get();
        if (ante < minBet) return;
        if (pairPlus < 0) pairPlus = 0;
        
        double totalRequired = ante + pairPlus;
        // Worked case: balance 85 after an earlier bet of ante 10 and Pair Plus 5 gives 100
        // available; a new ante of 20 with no Pair Plus leaves 80.
        double currentCredits = PlayerCredits.get(player) + s.anteBet + s.pairPlusBet;
        if (currentCredits < totalRequired) return;

        // Deduct credits
        PlayerCredits.set(player, currentCredits - totalRequired);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - totalRequired));

        s.anteBet = ante;
        s.pairPlusBet = pairPlus;

        // A bet placed while waiting also starts the 240-tick betting countdown.
        if (state == State.WAITING_PLAYERS) {
            state = State.BETTING;
            timer = 240;
        }

        syncState(player.m_9236_());
    }

    /**
     * Accepted only in the decision phase, only from the seated player and only once, as a Play or
     * Fold cannot be changed afterward.
     */
    public void handleAction(ServerPlayer player, int seatIndex, int action) {
        if (seatIndex < 0 || seatIndex >= 4) return;
        Seat s = seats[seatIndex];
        if (s.player == null || !s.player.equals(player.m_20148_())) return;
        if (state != State.PLAYER_DECISIONS) return;
        if (s.isPlay || s.isFold) return;

        // Action 0 is Play; any other value folds.
        if (action == 0) { // PLAY
            double playAmount = s.anteBet; // Play bet must match ante!
            double currentCredits = PlayerCredits.get(player);
            // A player who cannot cover a Play bet equal to the ante is folded rather than
            // refused, so the round is not held up waiting for them.
            if (currentCredits < playAmount) {
                // Not enough credits to Play, force fold
                s.isFold = true;
                s.roundResult = "Folded (Insufficient Funds)";
            } else {
                // Deduct play bet
                PlayerCredits.set(player, currentCredits - playAmount);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - playAmount));
                s.playBet = playAmount;
                s.isPlay = true;
            }
        } else { // FOLD
            s.isFold = true;
            s.roundResult = "Folded";
        }

        syncState(player.m_9236_());
    }

    // ---- Synchronization & Persistence ----

    public void syncState(Level level) {
        if (be != null) {
            be.m_6596_();
            be.syncToClient();
        }

        // Empty seats get a placeholder entry flagged false, so the list always has four entries
        // in the same order as seats.
        List<PacketSyncThreeCardState.ThreeCardSeatData> seatList = new ArrayList<>();
        for (Seat s : seats) {
            if (s.player != null) {
                seatList.add(new PacketSyncThreeCardState.ThreeCardSeatData(
                        true,
                        s.player,
                        s.anteBet,
                        s.pairPlusBet,
                        s.playBet,
                        new ArrayList<>(s.cards),
                        s.isPlay,
                        s.isFold,
                        s.winAmount,
                        s.roundResult
                ));
            } else {
                seatList.add(new PacketSyncThreeCardState.ThreeCardSeatData(
                        false, null, 0.0, 0.0, 0.0, new ArrayList<>(), false, false, 0.0, ""
                ));
            }
        }

        PacketSyncThreeCardState pkt = new PacketSyncThreeCardState(
                state.ordinal(),
                timer,
                new ArrayList<>(dealerCards),
                seatList,
                dealerQualified,
                dealerHandDesc
        );

        // Nothing is sent when the level is not a ServerLevel.
        if (level instanceof ServerLevel serverLevel) {
            List<ServerPlayer> players = serverLevel.m_7654_().m_6846_().m_11314_();
            for (ServerPlayer sp : players) {
                // Receivers are players whose menu field holds a CasinoTerminalMenu for this
                // table: the same block position when a block entity exists, or no position when
                // it does not.
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    net.minecraft.core.BlockPos pos = menu.getBlockPos();
                    boolean isTarget = false;
                    if (be != null && pos != null && be.m_58899_().equals(pos)) {
                        isTarget = true;
                    } else if (be == null && pos == null) {
                        isTarget = true;
                    }
                    
                    if (isTarget) {
                        ModNetwork.sendToPlayer(sp, pkt);
                    }
                }
            }
        }
    }

    /**
     * Cards are stored as Suit and Rank ordinals, so reordering either enum changes which cards
     * load back.
     */
    public void save(CompoundTag tag) {
        CompoundTag tcTag = new CompoundTag();
        tcTag.m_128405_("state", state.ordinal());
        tcTag.m_128405_("timer", timer);
        tcTag.m_128379_("dealerQualified", dealerQualified);
        tcTag.m_128359_("dealerHandDesc", dealerHandDesc);

        ListTag dCardsTag = new ListTag();
        for (Card c : dealerCards) {
            CompoundTag cTag = new CompoundTag();
            cTag.m_128405_("suit", c.suit().ordinal());
            cTag.m_128405_("rank", c.rank().ordinal());
            dCardsTag.add(cTag);
        }
        tcTag.m_128365_("dealerCards", dCardsTag);

        ListTag seatsTag = new ListTag();
        for (int i = 0; i < 4; i++) {
            Seat s = seats[i];
            CompoundTag sTag = new CompoundTag();
            // The player key is written only for an occupied seat; load uses its presence to tell
            // empty seats from occupied ones.
            if (s.player != null) {
                sTag.m_128362_("player", s.player);
            }
            sTag.m_128347_("anteBet", s.anteBet);
            sTag.m_128347_("pairPlusBet", s.pairPlusBet);
            sTag.m_128347_("playBet", s.playBet);
            sTag.m_128379_("isPlay", s.isPlay);
            sTag.m_128379_("isFold", s.isFold);
            sTag.m_128347_("winAmount", s.winAmount);
            sTag.m_128359_("roundResult", s.roundResult);

            ListTag pCardsTag = new ListTag();
            for (Card c : s.cards) {
                CompoundTag cTag = new CompoundTag();
                cTag.m_128405_("suit", c.suit().ordinal());
                cTag.m_128405_("rank", c.rank().ordinal());
                pCardsTag.add(cTag);
            }
            sTag.m_128365_("cards", pCardsTag);
            seatsTag.add(sTag);
        }
        tcTag.m_128365_("seats", seatsTag);

        tag.m_128365_("threeCardSession", tcTag);
    }

    /**
     * Does nothing when the nested tag is missing, leaving the current session untouched.
     */
    public void load(CompoundTag tag) {
        if (!tag.m_128441_("threeCardSession")) return;
        CompoundTag tcTag = tag.m_128469_("threeCardSession");

        // A saved ordinal beyond the last State is clamped to the last value, PAYOUT.
        state = State.values()[Math.min(State.values().length - 1, tcTag.m_128451_("state"))];
        timer = tcTag.m_128451_("timer");
        dealerQualified = tcTag.m_128471_("dealerQualified");
        dealerHandDesc = tcTag.m_128461_("dealerHandDesc");

        dealerCards.clear();
        ListTag dCardsTag = tcTag.m_128437_("dealerCards", 10);
        for (int i = 0; i < dCardsTag.size(); i++) {
            CompoundTag cTag = dCardsTag.m_128728_(i);
            dealerCards.add(new Card(
                    Suit.values()[cTag.m_128451_("suit")],
                    Rank.values()[cTag.m_128451_("rank")]
            ));
        }

        ListTag seatsTag = tcTag.m_128437_("seats", 10);
        // Only the first four saved seats are read; any seat not present in the tag keeps its
        // current contents.
        for (int i = 0; i < seatsTag.size() && i < 4; i++) {
            CompoundTag sTag = seatsTag.m_128728_(i);
            Seat s = seats[i];
            // An absent player key yields null, which marks the seat as empty for every other
            // method.
            s.player = sTag.m_128403_("player") ? sTag.m_128342_("player") : null;
            s.anteBet = sTag.m_128459_("anteBet");
            s.pairPlusBet = sTag.m_128459_("pairPlusBet");
            s.playBet = sTag.m_128459_("playBet");
            s.isPlay = sTag.m_128471_("isPlay");
            s.isFold = sTag.m_128471_("isFold");
            s.winAmount = sTag.m_128459_("winAmount");
            s.roundResult = sTag.m_128461_("roundResult");

            s.cards.clear();
            ListTag pCardsTag = sTag.m_128437_("cards", 10);
            for (int j = 0; j < pCardsTag.size(); j++) {
                CompoundTag cTag = pCardsTag.m_128728_(j);
                s.cards.add(new Card(
                        Suit.values()[cTag.m_128451_("suit")],
                        Rank.values()[cTag.m_128451_("rank")]
                ));
            }
        }
    }
}
