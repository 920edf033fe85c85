/*
 * Runs a five-seat Texas hold'em table as a tick-driven state machine: tick() counts down a timer
 * in each State and moves from waiting through blinds, hole cards, four betting streets with a
 * dealing pause between each, then showdown and cleanup. Player moves enter through
 * handlePlayerAction and performAction, which move chips into the pot and then call advanceTurn,
 * checkRoundCompletion and advanceToNextStreet to hand on the turn or open the next street.
 * joinSeat turns PlayerCredits into table chips, and leaving, disconnecting or refundAllPending
 * hand them back. Showdown splits every contribution into side pots through SidePotManager and
 * pays winners after the house edge. Most state changes call syncState, which broadcasts public
 * table data plus each seated player's own hole cards; save and load keep the session in NBT.
 */
package com.daldenex.tragamonedas.minigames.texasholdem;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncTexasHoleCards;
import com.daldenex.tragamonedas.network.PacketSyncTexasState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Holds the whole table as mutable fields that save, load and syncState read back; the owner must
 * call tick every server tick or no timer, deal or timeout ever advances.
 */
public class TexasHoldemSession {

    /**
     * Order matters: save and the sync packet use ordinal(), and load indexes values() by the
     * stored number, so inserting or reordering constants changes the meaning of saved worlds and
     * client packets.
     */
    public enum State {
        WAITING_PLAYERS,
        POSTING_BLINDS,
        DEALING_HOLE_CARDS,
        BETTING_PREFLOP,
        DEALING_FLOP,
        BETTING_FLOP,
        DEALING_TURN,
        BETTING_TURN,
        DEALING_RIVER,
        BETTING_RIVER,
        SHOWDOWN,
        CLEANUP
    }

    /**
     * One chair at the table; player == null marks it empty. reset clears the occupant and stack,
     * while resetHand clears only per-hand values and keeps player, chips and isSittingOut.
     */
    public static class Seat {
        public UUID player = null;
        public String playerName = "";
        /**
         * Table stack, separate from the player's PlayerCredits balance: filled by the buy-in in
         * joinSeat and paid back out on leave, disconnect or refundAllPending.
         */
        public double chips = 0.0;
        public double currentRoundBet = 0.0; // Bet in current street
        public double totalHandBet = 0.0; // Total bet in the entire hand (for side pots)
        public final List<Card> holeCards = new ArrayList<>();
        public boolean isFolded = false;
        public boolean isAllIn = false;
        /**
         * Keeps the seat out of new hands through isEligibleForHand; resetHand does not clear it,
         * so it survives from hand to hand.
         */
        public boolean isSittingOut = false;
        /**
         * Added to rather than set at showdown, so a seat winning several side pots shows the sum
         * of its net shares.
         */
        public double winAmount = 0.0;
        public String handDescription = "";
        /**
         * Together with currentRoundBet this decides when a street is over; it is cleared at each
         * new street and for the other players whenever someone raises.
         */
        public boolean hasActedInRound = false;

        public void reset() {
            player = null;
            playerName = "";
            chips = 0.0;
            resetHand();
        }

        /**
         * Keeps player, chips and isSittingOut, so a seated player stays put with the same stack
         * between hands.
         */
        public void resetHand() {
            currentRoundBet = 0.0;
            totalHandBet = 0.0;
            holeCards.clear();
            isFolded = false;
            isAllIn = false;
            winAmount = 0.0;
            handDescription = "";
            hasActedInRound = false;
        }

        /**
         * A seat with zero chips is not eligible; code that starts a hand or moves the button also
         * needs chips >= bigBlind on top of this.
         */
        public boolean isEligibleForHand() {
            return player != null && chips > 0.0 && !isSittingOut;
        }

        /**
         * Folded seats are out, and so is an occupied seat with zero chips unless it went all-in
         * this hand.
         */
        public boolean isActiveInHand() {
            return player != null && !isFolded && (isAllIn || isEligibleForHand()); // an all-in seat (0 chips) is still in the hand
        }

        /**
         * An all-in seat still counts as in the hand but gets no turns; these seats alone are
         * counted for turn order and round completion.
         */
        public boolean canMakeAction() {
            return isActiveInHand() && !isAllIn && chips > 0.0;
        }
    }

    /**
     * Null for the table made with no block entity; then house edge and refunds go through
     * GlobalCasinoData, and syncState targets menus with no block position.
     */
    private final CasinoTerminalBlockEntity be;
    private final Player portablePlayer;

    public State state = State.WAITING_PLAYERS;
    /**
     * Tick countdown whose meaning depends on state; going by the 300 = 15 seconds comment, 20
     * ticks make a second.
     */
    public int timer = 0;
    /**
     * Seat index 0-4; the blind seats and postflop turn order are worked out from it.
     */
    public int dealerButton = 0;
    /**
     * Seat whose move is awaited, or -1 when getNextActiveSeat found nobody able to act.
     */
    public int currentTurnSeat = -1;
    public int lastAggressorSeat = -1;
    
    /**
     * Highest currentRoundBet on the current street: the big blind preflop, 0 at the start of
     * later streets.
     */
    public double currentHighestBet = 0.0;
    /**
     * Smallest allowed raise step; it starts each street at bigBlind and only full raises larger
     * than it change it.
     */
    public double minRaise = 10.0;
    public double smallBlind = 5.0;
    public double bigBlind = 10.0;
    /**
     * Every chip put in this hand. A lone survivor takes it whole, while the showdown pays from
     * side pots built out of contributions instead.
     */
    public double totalPot = 0.0;

    /**
     * Rebuilt at showdown and cleared when a new hand starts; the rest of the hand does not use
     * it.
     */
    public final List<SidePotManager.Pot> sidePots = new ArrayList<>();
    public final List<Card> communityCards = new ArrayList<>();
    /**
     * Fixed at five; loops and modulo arithmetic throughout hard-code 5, so the array size cannot
     * change alone.
     */
    public final Seat[] seats = { new Seat(), new Seat(), new Seat(), new Seat(), new Seat() };

    /**
     * Drawn from the front (index 0); rebuilt and shuffled for every hand in dealHoleCards.
     */
    private final List<Card> deck = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Bets of players who left mid-hand, keyed by UUID. Their chips stay in totalPot, and showdown
     * adds these amounts to the contributions so the side pots still match the money in play.
     * Cleared at the start of each hand.
     */
    private final Map<UUID, Double> departedBets = new HashMap<>();

    /**
     * Table bound to a block entity, with no portable player.
     */
    public TexasHoldemSession(CasinoTerminalBlockEntity be) {
        this(be, null);
    }

    public TexasHoldemSession(CasinoTerminalBlockEntity be, Player portablePlayer) {
        this.be = be;
        this.portablePlayer = portablePlayer;
    }

    /**
     * Order per tick: first drop seats whose player is no longer found, then end the hand if fewer
     * than two seats remain, then run one step of the state machine.
     */
    public void tick(Level level) {
        if (level.m_5776_())
            return;

        if (level instanceof ServerLevel sl) {
            boolean seatedChanged = false;
            for (int i = 0; i < 5; i++) {
                Seat s = seats[i];
                if (s.player != null) {
                    // A null lookup means the seated player is not on the server, and the seat is
                    // handled as if the player left.
                    ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(s.player);
                    if (sp == null) {
                        // The stack goes through the private refundPlayer, which with a block
                        // entity credits pendingWinnings rather than the live balance.
                        if (s.chips > 0.0) {
                            refundPlayer(sl, s.player, s.chips);
                        }
                        // Folding matters only while betting. If it was this seat's turn,
                        // advancing now keeps the round from waiting out a 300-tick timeout on an
                        // empty chair.
                        if (state == State.BETTING_PREFLOP || state == State.BETTING_FLOP || state == State.BETTING_TURN || state == State.BETTING_RIVER) {
                            s.isFolded = true;
                            if (currentTurnSeat == i) {
                                advanceTurn(level);
                            }
                        }
                        // Recorded before reset() wipes totalHandBet, so the showdown still counts
                        // this money when it builds the side pots.
                        if (s.totalHandBet > 0.0) departedBets.merge(s.player, s.totalHandBet, Double::sum);
                        s.reset();
                        seatedChanged = true;
                    }
                }
            }

            int onlineSeated = 0;
            for (Seat s : seats) {
                if (s.player != null) onlineSeated++;
            }

            // Mid-hand with fewer than two occupants, the hand is abandoned into CLEANUP;
            // WAITING_PLAYERS needs no abort because no chips are in play.
            if (onlineSeated < 2 && state != State.WAITING_PLAYERS && state != State.SHOWDOWN && state != State.CLEANUP) { // the showdown has paid the pot
                // The pot goes only to a remaining seat that is unfolded and put money in.
                // Example: A and B each posted 10 and B disconnects, so A gets totalPot 20. A seat
                // that joined mid-hand is folded and gets nothing.
                if (onlineSeated == 1) {
                    // Last player gets the pot
                    for (Seat s : seats) {
                        if (s.player != null && !s.isFolded && s.totalHandBet > 0.0) {
                            s.chips += totalPot;
                            s.winAmount = totalPot;
                            s.handDescription = "Opponents Left";
                            break;
                        }
                    }
                }
                state = State.CLEANUP;
                // A short 40-tick cleanup before endHand resets for the next hand.
                timer = 40;
                syncState(level);
                return;
            }

            // Syncs the vacated seats only when the hand was not aborted, since the abort path
            // already synced and returned.
            if (seatedChanged) {
                syncState(level);
            }
        }

        switch (state) {
            case WAITING_PLAYERS -> {
                int eligibleCount = 0;
                for (Seat s : seats) {
                    // Only stacks that can cover the big blind count toward starting a hand.
                    if (s.isEligibleForHand() && s.chips >= bigBlind) {
                        eligibleCount++;
                    }
                }

                if (eligibleCount >= 2) {
                    // Counts down only while two or more seats qualify, syncing every 20 ticks so
                    // clients can show the countdown.
                    timer--;
                    if (timer <= 0) {
                        startNewHand(level);
                    } else if (timer % 20 == 0 || timer == 240) {
                        syncState(level);
                    }
                } else {
                    // Fewer than two qualifying seats resets the countdown, so it starts over from
                    // 240 once a second player qualifies.
                    timer = 240;
                }
            }
            case POSTING_BLINDS -> {
                // Pause after blinds are posted; the cards are dealt when it runs out.
                timer--;
                if (timer <= 0) {
                    dealHoleCards(level);
                }
            }
            case DEALING_HOLE_CARDS -> {
                timer--;
                if (timer <= 0) {
                    startBettingRound(State.BETTING_PREFLOP, level);
                }
            }
            case BETTING_PREFLOP, BETTING_FLOP, BETTING_TURN, BETTING_RIVER -> {
                timer--;
                // The turn timer ran out: a seat that has matched the highest bet checks
                // automatically, and any other seat folds.
                if (timer <= 0) {
                    // Default turn timeout: auto check or fold
                    if (currentTurnSeat >= 0 && currentTurnSeat < 5) {
                        Seat s = seats[currentTurnSeat];
                        if (s.canMakeAction()) {
                            if (s.currentRoundBet >= currentHighestBet) {
                                performAction(currentTurnSeat, 1, 0.0, level); // Check
                            } else {
                                performAction(currentTurnSeat, 0, 0.0, level); // Fold
                            }
                        } else {
                            advanceTurn(level);
                        }
                    } else {
                        advanceTurn(level);
                    }
                } else if (timer % 20 == 0) {
                    syncState(level);
                }
            }
            case DEALING_FLOP, DEALING_TURN, DEALING_RIVER -> {
                // Cards go out only when the pause ends, and startBettingRound follows at once, so
                // the new cards and the new betting state reach clients together.
                timer--;
                if (timer <= 0) {
                    if (state == State.DEALING_FLOP) {
                        dealFlop();
                        startBettingRound(State.BETTING_FLOP, level);
                    } else if (state == State.DEALING_TURN) {
                        dealTurn();
                        startBettingRound(State.BETTING_TURN, level);
                    } else if (state == State.DEALING_RIVER) {
                        dealRiver();
                        startBettingRound(State.BETTING_RIVER, level);
                    }
                }
            }
            case SHOWDOWN -> {
                // 140 ticks of showing cards, then 80 more in CLEANUP before endHand.
                timer--;
                if (timer <= 0) {
                    state = State.CLEANUP;
                    timer = 80;
                    syncState(level);
                }
            }
            case CLEANUP -> {
                timer--;
                if (timer <= 0) {
                    endHand(level);
                }
            }
        }
    }

    /**
     * Used on disconnect. With a block entity the amount is added to its pendingWinnings; without
     * one an online player is credited at once and synced, and an offline one goes to
     * GlobalCasinoData pending winnings.
     */
    private void refundPlayer(ServerLevel sl, UUID uuid, double amount) {
        if (this.be != null) {
            this.be.pendingWinnings.put(uuid, this.be.pendingWinnings.getOrDefault(uuid, 0.0) + amount);
        } else {
            ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(uuid);
            if (sp != null) {
                double cur = PlayerCredits.get(sp);
                PlayerCredits.set(sp, cur + amount);
                ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(cur + amount));
            } else {
                GlobalCasinoData.get(sl).addPendingWinnings(uuid, amount);
            }
        }
    }

    /**
     * The button moves first because both blind seats are derived from it; resetHand runs before
     * the blinds so the blinds are the only bets at the start.
     */
    private void startNewHand(Level level) {
        advanceDealerButton();
        
        totalPot = 0.0;
        communityCards.clear();
        sidePots.clear();
        departedBets.clear();

        for (Seat s : seats) {
            s.resetHand();
        }

        int sbSeat = getSmallBlindSeat();
        int bbSeat = getBigBlindSeat();

        postBlind(sbSeat, smallBlind);
        postBlind(bbSeat, bigBlind);

        // Set to the full big blind even when the big blind seat posted less by going all-in.
        currentHighestBet = bigBlind;
        minRaise = bigBlind;
        lastAggressorSeat = bbSeat;

        state = State.POSTING_BLINDS;
        timer = 20;
        syncState(level);
    }

    /**
     * Walks the five seats after the current button and stops at the first that can cover the big
     * blind; if none can, the button stays. Example: button 4, seat 0 empty, seat 1 qualifies
     * gives button 1.
     */
    private void advanceDealerButton() {
        for (int i = 1; i <= 5; i++) {
            int next = (dealerButton + i) % 5;
            if (seats[next].isEligibleForHand() && seats[next].chips >= bigBlind) {
                dealerButton = next;
                return;
            }
        }
    }

    /**
     * First seat after the button that is eligible or all-in, falling back to the button. It is
     * recomputed on every call from the current seats. Heads-up example: players at 1 and 3 with
     * button 1 give small blind 3 and big blind 1.
     */
    public int getSmallBlindSeat() {
        for (int i = 1; i <= 5; i++) {
            int next = (dealerButton + i) % 5;
            if (seats[next].isEligibleForHand() || seats[next].isAllIn) return next;
        }
        return dealerButton;
    }

    /**
     * The next eligible or all-in seat after the small blind; with only one such seat it returns
     * the small blind seat itself.
     */
    public int getBigBlindSeat() {
        int sb = getSmallBlindSeat();
        for (int i = 1; i <= 5; i++) {
            int next = (sb + i) % 5;
            if (seats[next].isEligibleForHand() || seats[next].isAllIn) return next;
        }
        return sb;
    }

    /**
     * A short stack posts what it has and goes all-in. Example: 3 chips against a big blind of 10
     * posts 3 and sets isAllIn.
     */
    private void postBlind(int seatIdx, double blindAmount) {
        Seat s = seats[seatIdx];
        double actual = Math.min(s.chips, blindAmount);
        s.chips -= actual;
        s.currentRoundBet = actual;
        s.totalHandBet = actual;
        totalPot += actual;
        if (s.chips == 0) {
            s.isAllIn = true;
        }
    }

    /**
     * Deals from a fresh shuffled deck, two cards to each active seat in seat order 0-4, not
     * starting from the button; folded seats, such as players who joined mid-hand, get none.
     */
    private void dealHoleCards(Level level) {
        createDeck();
        for (Seat s : seats) {
            if (s.isActiveInHand()) {
                s.holeCards.add(deck.remove(0));
                s.holeCards.add(deck.remove(0));
            }
        }
        state = State.DEALING_HOLE_CARDS;
        timer = 30; // Visual animation delay
        syncState(level);
    }

    /**
     * One card for each Suit and Rank pair, shuffled with the session's Random.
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
     * Zeroes every street bet and acted flag, then on preflop restores the blinds. Before the
     * first action totalHandBet holds only the posted blind, so the min gives the blind, or less
     * for a short all-in stack.
     */
    private void startBettingRound(State roundState, Level level) {
        state = roundState;
        timer = 300; // 15 seconds to make an action
        for (Seat s : seats) {
            s.currentRoundBet = 0.0;
            s.hasActedInRound = false;
        }

        if (roundState == State.BETTING_PREFLOP) {
            int sb = getSmallBlindSeat();
            int bb = getBigBlindSeat();
            // blind bets are already posted in previous hand steps
            seats[sb].currentRoundBet = Math.min(seats[sb].totalHandBet, smallBlind);
            seats[bb].currentRoundBet = Math.min(seats[bb].totalHandBet, bigBlind);
            currentHighestBet = bigBlind;
            minRaise = bigBlind;
            lastAggressorSeat = bb;
            // Preflop action starts at the first seat after the big blind that can act.
            currentTurnSeat = getNextActiveSeat(bb);
        } else {
            currentHighestBet = 0.0;
            minRaise = bigBlind;
            lastAggressorSeat = -1;
            // Later streets start at the first seat after the button that can act.
            currentTurnSeat = getNextActiveSeat(dealerButton);
        }

        // Check if everyone left can act
        int activeCount = 0;
        int canActCount = 0;
        // True if anyone able to act still has to match the highest bet.
        boolean callOwed = false;
        for (Seat s : seats) {
            if (s.isActiveInHand()) activeCount++;
            if (s.canMakeAction()) canActCount++;
            if (s.canMakeAction() && s.currentRoundBet < currentHighestBet) callOwed = true;
        }

        // No decision is left to make, so the street is skipped. Example: one player with chips
        // has already matched an all-in opponent, so canActCount 1 and callOwed false. Each later
        // street skips the same way after its dealing pause, running the board out to showdown.
        if (activeCount <= 1 || canActCount == 0 || (canActCount == 1 && !callOwed)) {
            // Auto advance to showdown or next streets
            advanceToNextStreet(level);
        } else {
            syncState(level);
        }
    }

    /**
     * Scans the seats after fromSeat, wrapping round; on the fifth step it reaches fromSeat
     * itself, so a lone actor can be picked again. Returns -1 when no seat can act.
     */
    private int getNextActiveSeat(int fromSeat) {
        for (int i = 1; i <= 5; i++) {
            int next = (fromSeat + i) % 5;
            if (seats[next].canMakeAction()) return next;
        }
        return -1;
    }

    /**
     * Only the player sitting in the named seat may act for it; whether it is that seat's turn is
     * checked in performAction.
     */
    public void handlePlayerAction(ServerPlayer player, int seatIndex, int actionType, double amount, Level level) {
        if (seatIndex < 0 || seatIndex >= 5) return;
        Seat s = seats[seatIndex];
        if (s.player == null || !s.player.equals(player.m_20148_())) return;
        
        performAction(seatIndex, actionType, amount, level);
    }

    /**
     * Action codes: 0 fold, 1 check/call, 2 bet/raise to a street total, 3 all-in. Moves off-turn
     * or from seats that cannot act are ignored, and every accepted move ends in advanceTurn.
     */
    public void performAction(int seatIdx, int actionType, double amount, Level level) {
        if (seatIdx != currentTurnSeat) return;
        Seat s = seats[seatIdx];
        if (!s.canMakeAction()) return;

        s.hasActedInRound = true;

        switch (actionType) {
            case 0: // Fold
                s.isFolded = true;
                s.handDescription = "Folded";
                break;
            case 1: // Call / Check
                // Example: highest 30 with 10 already in gives toCall 20; with only 15 chips the
                // seat calls 15 and is all-in.
                double toCall = currentHighestBet - s.currentRoundBet;
                if (toCall <= 0) {
                    s.handDescription = "Check";
                } else {
                    double actualCall = Math.min(s.chips, toCall);
                    s.chips -= actualCall;
                    s.currentRoundBet += actualCall;
                    s.totalHandBet += actualCall;
                    totalPot += actualCall;
                    if (s.chips == 0) s.isAllIn = true;
                    s.handDescription = s.isAllIn ? "Call All-In" : "Call";
                }
                break;
            case 2: // Bet / Raise
                // amount is the seat's desired total for the street, not the increment. Example:
                // highest 10 and minRaise 10 give a minimum of 20; NaN or anything lower is lifted
                // to that minimum.
                double minTotalRaise = currentHighestBet > 0 ? currentHighestBet + minRaise : minRaise;
                double targetTotalBet = Double.isNaN(amount) ? minTotalRaise : Math.max(minTotalRaise, amount);

                double neededFromPlayer = targetTotalBet - s.currentRoundBet;
                // A seat that cannot afford the target puts in its whole stack instead.
                if (neededFromPlayer >= s.chips) {
                    // All-in as raise
                    double allInAmount = s.chips;
                    s.chips = 0.0;
                    s.currentRoundBet += allInAmount;
                    s.totalHandBet += allInAmount;
                    totalPot += allInAmount;
                    s.isAllIn = true;
                    
                    // The stack counts as a raise only if it tops the highest bet. A short raise
                    // still reopens action for everyone else but leaves minRaise unchanged.
                    if (s.currentRoundBet > currentHighestBet) {
                        double raiseDiff = s.currentRoundBet - currentHighestBet;
                        if (raiseDiff >= minRaise) {
                            minRaise = raiseDiff;
                        }
                        currentHighestBet = s.currentRoundBet;
                        lastAggressorSeat = seatIdx;
                        // Reset action flag for all others who can still act
                        resetActedFlagsExcept(seatIdx);
                    }
                    s.handDescription = "Raise All-In";
                } else {
                    // Regular Bet/Raise
                    s.chips -= neededFromPlayer;
                    s.currentRoundBet += neededFromPlayer;
                    s.totalHandBet += neededFromPlayer;
                    totalPot += neededFromPlayer;

                    // Example: highest 10, minRaise 10, amount 35 puts in 35, so raiseDiff 25
                    // becomes the new minRaise and the highest bet becomes 35.
                    double raiseDiff = s.currentRoundBet - currentHighestBet;
                    if (raiseDiff >= minRaise) {
                        minRaise = raiseDiff;
                    }
                    currentHighestBet = s.currentRoundBet;
                    lastAggressorSeat = seatIdx;
                    resetActedFlagsExcept(seatIdx);
                    // On an opening bet the new highest equals raiseDiff, so it reads "Bet $20";
                    // after a prior bet of 10, raising to 30 gives raiseDiff 20 < 30 and reads
                    // "Raise to $30".
                    s.handDescription = (currentHighestBet > raiseDiff ? "Raise to $" : "Bet $") + String.format(Locale.US, "%.0f", currentHighestBet);
                }
                break;
            case 3: // All-in
                // Same bookkeeping as the short raise above; an all-in at or below the highest bet
                // is only a call for less and reopens nothing.
                double allInAmount = s.chips;
                s.chips = 0.0;
                s.currentRoundBet += allInAmount;
                s.totalHandBet += allInAmount;
                totalPot += allInAmount;
                s.isAllIn = true;

                if (s.currentRoundBet > currentHighestBet) {
                    double raiseDiff = s.currentRoundBet - currentHighestBet;
                    if (raiseDiff >= minRaise) {
                        minRaise = raiseDiff;
                    }
                    currentHighestBet = s.currentRoundBet;
                    lastAggressorSeat = seatIdx;
                    resetActedFlagsExcept(seatIdx);
                }
                s.handDescription = "All-In";
                break;
        }

        advanceTurn(level);
    }

    /**
     * Only seats that can still act are reopened; folded and all-in seats keep their flags because
     * they never act again.
     */
    private void resetActedFlagsExcept(int seatIdx) {
        for (int i = 0; i < 5; i++) {
            if (i != seatIdx && seats[i].canMakeAction()) {
                seats[i].hasActedInRound = false;
            }
        }
    }

    public void advanceTurn(Level level) {
        // Check if only one player left unfolded
        checkRoundCompletion(level);
    }

    /**
     * First checks whether the hand is won by folds; otherwise checks whether the street is
     * closed, and if not passes the turn on.
     */
    private void checkRoundCompletion(Level level) {
        int activeCount = 0;
        Seat lastStanding = null;
        for (Seat s : seats) {
            if (s.isActiveInHand()) {
                activeCount++;
                lastStanding = s;
            }
        }

        // One seat left in the hand takes totalPot whole, with no house edge (that is applied only
        // in resolveShowdown), and goes to an 80-tick CLEANUP. With zero active seats this falls
        // through to the round checks.
        if (activeCount <= 1) {
            if (lastStanding != null) {
                lastStanding.chips += totalPot;
                lastStanding.winAmount = totalPot;
                lastStanding.handDescription = "Everyone Folded";
                state = State.CLEANUP;
                timer = 80;
                syncState(level);
                return;
            }
        }

        // Check if betting round is complete
        boolean allActed = true;
        int playersCanAct = 0;
        for (Seat s : seats) {
            if (s.canMakeAction()) {
                playersCanAct++;
                // The street is closed when every seat that can act has acted and matched the
                // highest bet. Example: A bets 20 and B calls 20, so both flags are set and both
                // stand at 20.
                if (!s.hasActedInRound || s.currentRoundBet < currentHighestBet) {
                    allActed = false;
                }
            }
        }

        if (allActed || playersCanAct == 0) { // a lone player who can act still answers a bet above his
            advanceToNextStreet(level);
        } else {
            // The turn passes to the next seat after the current one that can act, with a fresh
            // 300-tick timer.
            int next = getNextActiveSeat(currentTurnSeat);
            if (next == -1) {
                advanceToNextStreet(level);
            } else {
                currentTurnSeat = next;
                timer = 300;
                syncState(level);
            }
        }
    }

    /**
     * Each betting street leads to a 20-tick dealing pause, the river goes straight to showdown,
     * and any other state stays as it is but is still synced.
     */
    private void advanceToNextStreet(Level level) {
        switch (state) {
            case BETTING_PREFLOP -> {
                state = State.DEALING_FLOP;
                timer = 20;
            }
            case BETTING_FLOP -> {
                state = State.DEALING_TURN;
                timer = 20;
            }
            case BETTING_TURN -> {
                state = State.DEALING_RIVER;
                timer = 20;
            }
            case BETTING_RIVER -> {
                resolveShowdown(level);
            }
            default -> {}
        }
        syncState(level);
    }

    /**
     * Burns one card, then deals three. An empty deck, as after loading a save with no deck list,
     * is refilled from a new shuffled deck first.
     */
    private void dealFlop() {
        // Burn one card
        if (deck.isEmpty()) createDeck();
        if (!deck.isEmpty()) deck.remove(0);

        // Deal 3 cards
        for (int i = 0; i < 3; i++) {
            if (deck.isEmpty()) createDeck();
            if (!deck.isEmpty()) communityCards.add(deck.remove(0));
        }
    }

    /**
     * Burns one card and deals the turn card, with the same empty-deck refill as the flop.
     */
    private void dealTurn() {
        // Burn one card
        if (deck.isEmpty()) createDeck();
        if (!deck.isEmpty()) deck.remove(0);

        // Deal 1 card
        if (deck.isEmpty()) createDeck();
        if (!deck.isEmpty()) communityCards.add(deck.remove(0));
    }

    /**
     * Burns one card and deals the river card, with the same empty-deck refill.
     */
    private void dealRiver() {
        // Burn one card
        if (deck.isEmpty()) createDeck();
        if (!deck.isEmpty()) deck.remove(0);

        // Deal 1 card
        if (deck.isEmpty()) createDeck();
        if (!deck.isEmpty()) communityCards.add(deck.remove(0));
    }

    /**
     * Gathers contributions and evaluates unfolded hands, builds side pots from them, then pays
     * each pot's winners. The 140-tick SHOWDOWN keeps every hole card visible to clients.
     */
    private void resolveShowdown(Level level) {
        state = State.SHOWDOWN;
        timer = 140; // 7 seconds for player to see cards and compare them

        Map<UUID, Double> contributions = new HashMap<>();
        Set<UUID> nonFolded = new HashSet<>();
        Map<UUID, PokerHandEvaluation> evaluations = new HashMap<>();

        // Compile contributions and evaluations
        for (int i = 0; i < 5; i++) {
            Seat s = seats[i];
            // Folded money still feeds the pots, but only unfolded seats get a hand evaluated and
            // so can win.
            if (s.player != null && s.totalHandBet > 0) {
                contributions.put(s.player, s.totalHandBet);
                if (!s.isFolded) {
                    nonFolded.add(s.player);
                    // Evaluate
                    List<Card> all7 = new ArrayList<>(s.holeCards);
                    all7.addAll(communityCards);
                    PokerHandEvaluation eval = PokerHandEvaluator.evaluate7Cards(all7);
                    evaluations.put(s.player, eval);
                    s.handDescription = eval.description();
                } else {
                    s.handDescription = "Folded";
                }
            }
        }

        // Players who left fund the pots through their bets, but they are not in nonFolded or
        // evaluations, so they cannot win.
        departedBets.forEach((id, bet) -> contributions.merge(id, bet, Double::sum));

        sidePots.clear();
        sidePots.addAll(SidePotManager.calculatePots(contributions, nonFolded));
        List<SidePotManager.PotPayout> payouts = SidePotManager.resolvePayouts(sidePots, evaluations);

        // Distribute chips
        for (SidePotManager.PotPayout p : payouts) {
            // Each winner's share of each pot gets the house edge on its own, and the net is added
            // both to the stack and to winAmount.
            for (UUID winnerUUID : p.winners()) {
                // Apply house edge to the amount won
                for (Seat s : seats) {
                    if (s.player != null && s.player.equals(winnerUUID)) {
                        double netWon = applyHouseEdge(level, p.amountPerWinner());
                        s.chips += netWon;
                        s.winAmount += netWon;
                    }
                }
            }
        }

        syncState(level);
    }

    /**
     * A table with a block entity uses that terminal's edge settings; otherwise the
     * GlobalCasinoData settings apply.
     */
    private double applyHouseEdge(Level level, double amount) {
        if (this.be != null) {
            return this.be.applyHouseEdge(GameType.TEXAS_HOLDEM, amount);
        } else {
            GlobalCasinoData data = GlobalCasinoData.get(level);
            return data.applyHouseEdge(GameType.TEXAS_HOLDEM, amount);
        }
    }

    /**
     * Rejects an occupied seat, a player already seated elsewhere, or credits under 40. The buy-in
     * is clamped to between 40 and the whole balance: credits 100 with buyIn 20 takes 40, and
     * buyIn 500 takes 100.
     */
    public void joinSeat(ServerPlayer player, int seatIndex, double buyIn) {
        if (seatIndex < 0 || seatIndex >= 5) return;
        Seat s = seats[seatIndex];
        if (s.player != null) return;

        // Ensure player doesn't already have a seat
        for (Seat seat : seats) {
            if (player.m_20148_().equals(seat.player)) {
                return;
            }
        }

        double credits = PlayerCredits.get(player);
        double minBuyIn = 40.0;
        if (credits < minBuyIn) return;
        double actualBuyIn = Math.min(credits, Math.max(buyIn, minBuyIn));

        // Deduct from global credits
        PlayerCredits.set(player, credits - actualBuyIn);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(credits - actualBuyIn));

        s.reset();
        s.player = player.m_20148_();
        s.playerName = player.m_7755_().getString();
        s.chips = actualBuyIn;
        // Joining mid-hand leaves the seat folded until endHand's resetHand clears it, so the
        // newcomer gets no cards this hand.
        if (state != State.WAITING_PLAYERS) s.isFolded = true;

        // Restart the countdown if there are at least 2 eligible players
        int eligibleCount = 0;
        for (Seat seat : seats) {
            if (seat.isEligibleForHand() && seat.chips >= bigBlind) {
                eligibleCount++;
            }
        }
        // A new qualifying player restarts the waiting countdown from 240, giving others time to
        // sit down.
        if (eligibleCount >= 2 && state == State.WAITING_PLAYERS) {
            timer = 240;
        }

        syncState(player.m_9236_());
    }

    /**
     * The seat is found by the player's UUID rather than by seatIndex. The whole stack goes
     * straight back to credits, while chips already bet stay in the pot.
     */
    public void leaveSeat(ServerPlayer player, int seatIndex) {
        for (int i = 0; i < 5; i++) {
            Seat s = seats[i];
            if (s.player != null && s.player.equals(player.m_20148_())) {
                if (s.chips > 0) {
                    double current = PlayerCredits.get(player);
                    PlayerCredits.set(player, current + s.chips);
                    ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + s.chips));
                }
                
                if (state == State.BETTING_PREFLOP || state == State.BETTING_FLOP || state == State.BETTING_TURN || state == State.BETTING_RIVER) {
                    s.isFolded = true;
                    if (currentTurnSeat == i) {
                        // The seat is already folded, so the turn logic skips it even though reset
                        // has not run yet.
                        advanceTurn(player.m_9236_());
                    }
                }
                // Kept so the showdown still counts these chips in the side pots after reset
                // clears the seat.
                if (s.totalHandBet > 0.0) departedBets.merge(s.player, s.totalHandBet, Double::sum);
                s.reset();
            }
        }
        syncState(player.m_9236_());
    }

    /**
     * Clears per-hand data but keeps seats, stacks and the button; the 100-tick timer then counts
     * down in WAITING_PLAYERS only once two seats qualify.
     */
    private void endHand(Level level) {
        state = State.WAITING_PLAYERS;
        timer = 100; // Pause before next hand deal
        totalPot = 0.0;
        communityCards.clear();
        for (Seat s : seats) {
            s.resetHand();
        }
        syncState(level);
    }

    /**
     * An online player is credited at once and synced; an offline player's amount is queued in the
     * block entity's pendingWinnings when there is one.
     */
    public void refundPlayer(Level level, UUID uuid, double amount) {
        if (level instanceof ServerLevel sl) {
            ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(uuid);
            if (sp != null) {
                double current = PlayerCredits.get(sp);
                PlayerCredits.set(sp, current + amount);
                ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(current + amount));
            } else if (this.be != null) {
                this.be.pendingWinnings.put(uuid, this.be.pendingWinnings.getOrDefault(uuid, 0.0) + amount);
            }
        }
    }

    /**
     * Pays back every occupied seat holding chips and clears it; seats with zero chips keep their
     * occupant.
     */
    public void refundAllPending(CasinoTerminalBlockEntity be) {
        if (be == null || be.m_58904_() == null || be.m_58904_().m_5776_()) return;
        Level level = be.m_58904_();
        for (int i = 0; i < 5; i++) {
            Seat s = seats[i];
            if (s.player != null && s.chips > 0) {
                refundPlayer(level, s.player, s.chips);
                s.reset();
            }
        }
    }

    /**
     * Hole cards go into the shared packet only during SHOWDOWN or CLEANUP; before that each
     * seated player receives only their own cards in a separate packet.
     */
    public void syncState(Level level) {
        if (be != null) {
            be.m_6596_();
            be.syncToClient();
        }

        List<PacketSyncTexasState.TexasSeatData> seatList = new ArrayList<>();
        for (Seat s : seats) {
            if (s.player != null) {
                boolean reveal = (state == State.SHOWDOWN || state == State.CLEANUP);
                List<Card> cardsToSend = reveal ? new ArrayList<>(s.holeCards) : new ArrayList<>();
                
                seatList.add(new PacketSyncTexasState.TexasSeatData(
                        true, s.player, s.playerName, s.chips, s.currentRoundBet, s.totalHandBet,
                        cardsToSend, s.isFolded, s.isAllIn, s.isSittingOut, s.winAmount, s.handDescription
                ));
            } else {
                // Empty seats still get an entry so the list always has five items whose positions
                // match seat indexes.
                seatList.add(new PacketSyncTexasState.TexasSeatData(
                        false, null, "", 0.0, 0.0, 0.0, new ArrayList<>(), false, false, false, 0, ""
                ));
            }
        }

        // Computed fresh from the current seats rather than stored.
        int sbSeat = getSmallBlindSeat();
        int bbSeat = getBigBlindSeat();

        PacketSyncTexasState pkt = new PacketSyncTexasState(
                state.ordinal(),
                timer,
                dealerButton,
                sbSeat,
                bbSeat,
                currentTurnSeat,
                totalPot,
                currentHighestBet,
                minRaise,
                new ArrayList<>(communityCards),
                seatList
        );

        if (level instanceof ServerLevel sl) {
            for (ServerPlayer sp : sl.m_7654_().m_6846_().m_11314_()) {
                // Sent only to players whose open menu is a terminal at this block's position, or
                // with no position when the table has no block entity.
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    boolean isTarget = false;
                    if (this.be != null && menu.getBlockPos() != null && this.be.m_58899_().equals(menu.getBlockPos())) {
                        isTarget = true;
                    } else if (this.be == null && menu.getBlockPos() == null) {
                        isTarget = true;
                    }
                    if (isTarget) {
                        ModNetwork.sendToPlayer(sp, pkt);
                    }
                }
            }
            
            // Each online seated player privately receives their own hole cards, tagged with the
            // block position or a fixed position when there is no block entity.
            for (Seat s : seats) {
                if (s.player != null) {
                    ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(s.player);
                    if (sp != null) {
                        ModNetwork.sendToPlayer(sp, new PacketSyncTexasHoleCards(
                                be != null ? be.m_58899_() : BlockPos.f_121853_, new ArrayList<>(s.holeCards)));
                    }
                }
            }
        }
    }

    /**
     * Full save for the world, with hole cards included.
     */
    public void save(CompoundTag tag) {
        save(tag, false);
    }

    /** forClient hides the hole cards until they are revealed; the saved world keeps them. */
    public void save(CompoundTag tag, boolean forClient) {
        // Blind sizes, sidePots, departedBets, lastAggressorSeat and hasActedInRound are not
        // written, so load leaves those fields as they are.
        CompoundTag thTag = new CompoundTag();
        thTag.m_128405_("state", state.ordinal());
        thTag.m_128405_("timer", timer);
        thTag.m_128405_("dealerButton", dealerButton);
        thTag.m_128405_("currentTurnSeat", currentTurnSeat);
        thTag.m_128347_("currentHighestBet", currentHighestBet);
        thTag.m_128347_("minRaise", minRaise);
        thTag.m_128347_("totalPot", totalPot);

        ListTag commCardsTag = new ListTag();
        for (Card c : communityCards) {
            CompoundTag cTag = new CompoundTag();
            // Cards are stored as enum ordinals, so reordering Suit or Rank would change the cards
            // read back.
            cTag.m_128405_("suit", c.suit().ordinal());
            cTag.m_128405_("rank", c.rank().ordinal());
            commCardsTag.add(cTag);
        }
        thTag.m_128365_("communityCards", commCardsTag);

        ListTag deckTag = new ListTag();
        for (Card c : deck) {
            CompoundTag cTag = new CompoundTag();
            cTag.m_128405_("suit", c.suit().ordinal());
            cTag.m_128405_("rank", c.rank().ordinal());
            deckTag.add(cTag);
        }
        thTag.m_128365_("deck", deckTag);

        ListTag seatsTag = new ListTag();
        for (int i = 0; i < 5; i++) {
            Seat s = seats[i];
            CompoundTag sTag = new CompoundTag();
            if (s.player != null) {
                sTag.m_128362_("player", s.player);
                sTag.m_128359_("playerName", s.playerName);
            }
            sTag.m_128347_("chips", s.chips);
            sTag.m_128347_("currentRoundBet", s.currentRoundBet);
            sTag.m_128347_("totalHandBet", s.totalHandBet);
            sTag.m_128379_("isFolded", s.isFolded);
            sTag.m_128379_("isAllIn", s.isAllIn);
            sTag.m_128379_("isSittingOut", s.isSittingOut);
            sTag.m_128347_("winAmount", s.winAmount);
            sTag.m_128359_("handDescription", s.handDescription);

            // Hole cards are only sent to clients face-up once they are revealed
            boolean reveal = !forClient || (state == State.SHOWDOWN || state == State.CLEANUP);
            ListTag holeTag = new ListTag();
            if (reveal) {
                for (Card c : s.holeCards) {
                    CompoundTag cTag = new CompoundTag();
                    cTag.m_128405_("suit", c.suit().ordinal());
                    cTag.m_128405_("rank", c.rank().ordinal());
                    holeTag.add(cTag);
                }
            } else {
                for (int c = 0; c < s.holeCards.size(); c++) {
                    CompoundTag cTag = new CompoundTag();
                    cTag.m_128405_("suit", -1);
                    cTag.m_128405_("rank", -1);
                    holeTag.add(cTag);
                }
            }
            sTag.m_128365_("holeCards", holeTag);
            seatsTag.add(sTag);
        }
        thTag.m_128365_("seats", seatsTag);
        tag.m_128365_("texasHoldemSession", thTag);
    }

    public void load(CompoundTag tag) {
        // A tag with no session key leaves the session unchanged.
        if (!tag.m_128441_("texasHoldemSession")) return;
        CompoundTag thTag = tag.m_128469_("texasHoldemSession");
        // A stored ordinal past the end is clamped to the last State.
        state = State.values()[Math.min(State.values().length - 1, thTag.m_128451_("state"))];
        timer = thTag.m_128451_("timer");
        dealerButton = thTag.m_128451_("dealerButton");
        currentTurnSeat = thTag.m_128451_("currentTurnSeat");
        currentHighestBet = thTag.m_128459_("currentHighestBet");
        minRaise = thTag.m_128459_("minRaise");
        totalPot = thTag.m_128459_("totalPot");

        communityCards.clear();
        // Type 10 selects compound entries, matching how the cards were written.
        ListTag commCardsTag = thTag.m_128437_("communityCards", 10);
        for (int i = 0; i < commCardsTag.size(); i++) {
            CompoundTag cTag = commCardsTag.m_128728_(i);
            communityCards.add(new Card(Suit.values()[cTag.m_128451_("suit")], Rank.values()[cTag.m_128451_("rank")]));
        }

        deck.clear();
        // The deck list is optional; an empty deck is refilled by the next deal.
        if (thTag.m_128441_("deck")) {
            ListTag deckTag = thTag.m_128437_("deck", 10);
            for (int i = 0; i < deckTag.size(); i++) {
                CompoundTag cTag = deckTag.m_128728_(i);
                deck.add(new Card(Suit.values()[cTag.m_128451_("suit")], Rank.values()[cTag.m_128451_("rank")]));
            }
        }

        ListTag seatsTag = thTag.m_128437_("seats", 10);
        int seatedCount = 0;
        for (int i = 0; i < seatsTag.size(); i++) {
            // Entries past the fifth are ignored because there are only five seats.
            if (i >= 5) break;
            CompoundTag sTag = seatsTag.m_128728_(i);
            Seat s = seats[i];
            s.player = sTag.m_128403_("player") ? sTag.m_128342_("player") : null;
            s.playerName = sTag.m_128461_("playerName");
            s.chips = sTag.m_128459_("chips");
            s.currentRoundBet = sTag.m_128459_("currentRoundBet");
            s.totalHandBet = sTag.m_128459_("totalHandBet");
            s.isFolded = sTag.m_128471_("isFolded");
            s.isAllIn = sTag.m_128471_("isAllIn");
            s.isSittingOut = sTag.m_128471_("isSittingOut");
            s.winAmount = sTag.m_128459_("winAmount");
            s.handDescription = sTag.m_128461_("handDescription");

            s.holeCards.clear();
            ListTag holeTag = sTag.m_128437_("holeCards", 10);
            for (int j = 0; j < holeTag.size(); j++) {
                CompoundTag cTag = holeTag.m_128728_(j);
                int suitIdx = cTag.m_128451_("suit");
                int rankIdx = cTag.m_128451_("rank");
                // Masked -1 entries load as a fixed placeholder card, so the hole-card count stays
                // right for drawing face-down cards.
                if (suitIdx >= 0 && rankIdx >= 0) {
                    s.holeCards.add(new Card(Suit.values()[suitIdx], Rank.values()[rankIdx]));
                } else {
                    s.holeCards.add(new Card(Suit.SPADES, Rank.TWO));
                }
            }

            if (s.player != null) {
                seatedCount++;
            }
        }

        // Fall back to waiting if too few players are seated for the saved hand
        if (seatedCount < 2 && state != State.WAITING_PLAYERS && state != State.CLEANUP) {
            state = State.WAITING_PLAYERS;
            timer = 100;
        }
    }
}
