/*
 * Runs a single-player tower duel on the server: startTower charges a bet that must equal one of
 * the tier prices the player has unlocked, then each playSpell resolves one clash against the
 * current floor's boss. A win sets the pot to the bet times that boss's multiplier and lets the
 * player cash out or climb with nextFloor. A tie repeats the round, and a loss busts and keeps the
 * bet. Clearing floor 15 unlocks the next tier and pays out at once. Each action that changes the
 * run ends by sending the full state to the player through sync.
 */
package com.daldenex.tragamonedas.game.arcaneduel;

import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncArcaneDuelState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Server-side engine for Arcane Duel.
 */
public class RPSTowerServerEngine {

    /**
     * Ordinals are sent to the client by sync, so the order of these constants is part of the
     * packet contents.
     */
    public enum State {
        IDLE,
        IN_COMBAT,      // Round of spell clash in progress
        FLOOR_CLEARED,  // Player cleared a floor and can cash out or continue
        BUST,           // Player lost a round
        VICTORY_ALL     // Player cleared all 15 floors
    }

    // --- Static progression state (persists across reconnects; resets on server restart) ---
    private static final Map<UUID, Integer> UNLOCKED_TIERS = new ConcurrentHashMap<>();
    /**
     * Tier n is bought with the price at index n-1, e.g. a bet of 60 means tier 3.
     */
    public static final double[] TIER_BETS = {10, 30, 60, 120, 250};

    /**
     * Players with no entry start at tier 1, and the map is static, so it is shared by every
     * engine instance.
     */
    public static int getUnlockedTier(UUID uuid) {
        return UNLOCKED_TIERS.getOrDefault(uuid, 1);
    }

    /**
     * Advances only when the finished tier is at least the current unlock, and never past 5: with
     * tier 2 unlocked, completing tier 2 unlocks 3, while replaying tier 1 changes nothing.
     */
    public static void unlockNextTier(UUID uuid, int tierJustCompleted) {
        int cur = getUnlockedTier(uuid);
        if (tierJustCompleted >= cur && cur < 5) {
            UNLOCKED_TIERS.put(uuid, cur + 1);
        }
    }

    // --- Engine state ---
    private final Random random = new Random();

    private UUID       playerUUID;
    private State      state           = State.IDLE;
    private int        currentFloor    = 1;
    private double     initialBet      = 10.0;
    private int        selectedTier    = 1;
    private double     currentPot      = 0.0;
    private int        roundInFloor    = 0;   // rounds played on current floor
    private ArcaneSpell playerLastSpell = null;
    private ArcaneSpell bossLastSpell   = null;

    public State getState()      { return state; }
    public int getCurrentFloor() { return currentFloor; }
    public double getInitialBet(){ return initialBet; }
    public double getCurrentPot(){ return currentPot; }

    // -------------------------------------------------------------------------
    // Game actions ------------------------------------------------------------

    public void startTower(ServerPlayer player, double bet) {
        double credits = PlayerCredits.get(player);
        // NaN or infinite bets, non-positive bets and bets above the balance are refused with a
        // sound and no charge.
        if (!Double.isFinite(bet) || credits < bet || bet <= 0) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12507_, SoundSource.PLAYERS, 0.4f, 1.0f);
            return;
        }

        int playerUnlocked = getUnlockedTier(player.m_20148_());
        int tier = 0;
        // Bets are matched to a price within 0.1, so 30.05 counts as tier 2, but 35 matches none
        // and leaves tier 0, which is refused below.
        for (int i = 0; i < TIER_BETS.length; i++) {
            if (Math.abs(TIER_BETS[i] - bet) < 0.1) { tier = i + 1; break; }
        }
        if (tier == 0 || tier > playerUnlocked) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12018_, SoundSource.PLAYERS, 0.4f, 1.0f);
            return;
        }

        // The bet is taken up front, so a later loss needs no deduction and only cashOut returns
        // credits.
        PlayerCredits.set(player, credits - bet);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(credits - bet));

        this.playerUUID      = player.m_20148_();
        this.initialBet      = bet;
        this.selectedTier    = tier;
        this.currentFloor    = 1;
        this.currentPot      = 0.0;
        this.roundInFloor    = 0;
        this.playerLastSpell = null;
        this.bossLastSpell   = null;
        this.state           = State.IN_COMBAT;

        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_11887_, SoundSource.PLAYERS, 0.4f, 1.2f);

        // Choices of -1 mean there is no clash to show yet.
        sync(player, -1, -1, 0, 0.0);
    }

    public void playSpell(ServerPlayer player, int spellId) {
        if (state != State.IN_COMBAT && state != State.FLOOR_CLEARED) return;
        // Only the player who started the run may play it.
        if (playerUUID == null || !playerUUID.equals(player.m_20148_())) return;

        ArcaneSpell pSpell = ArcaneSpell.fromId(spellId);
        ArcaneDuelBoss boss = ArcaneDuelBoss.getBossForFloor(currentFloor);
        // The boss sees the previous round's spells and the round count before they are
        // overwritten below.
        ArcaneSpell bSpell = boss.chooseSpell(random, playerLastSpell, bossLastSpell, roundInFloor);

        playerLastSpell = pSpell;
        bossLastSpell   = bSpell;
        roundInFloor++;

        // Resolve clash
        ArcaneSpell.Result result = pSpell.clash(bSpell);
        int clashWinner = 0;
        double roundWinnings = 0.0;

        if (result == ArcaneSpell.Result.WIN) {
            clashWinner = 1;
            // The pot is not compounded across floors: it is replaced by the bet times this
            // floor's multiplier, e.g. 30 × 2.5 = 75.
            currentPot = initialBet * boss.getMultiplier();
            roundWinnings = currentPot;
            if (currentFloor >= 15) {
                state = State.VICTORY_ALL;
                unlockNextTier(player.m_20148_(), selectedTier);
                // cashOut sets the state to IDLE, zeroes the pot and sends its own sync, so the
                // sync below reports IDLE while roundWinnings still holds the amount paid.
                cashOut(player);
            } else {
                state = State.FLOOR_CLEARED;
            }
        } else if (result == ArcaneSpell.Result.TIE) {
            // A tie keeps the state and floor; only roundInFloor has advanced.
            clashWinner = 0;
        } else { // LOSS
            clashWinner = 2;
            state = State.BUST;
            currentPot = 0.0;
        }

        sync(player, pSpell.getId(), bSpell.getId(), clashWinner, roundWinnings);
    }

    public void nextFloor(ServerPlayer player) {
        if (state != State.FLOOR_CLEARED) return;
        if (currentFloor < 15) {
            // The pot earned so far carries to the next floor, and roundInFloor restarts so the
            // new boss begins from round 0.
            currentFloor++;
            state = State.IN_COMBAT;
            roundInFloor = 0;
            sync(player, -1, -1, 0, currentPot);
        }
    }

    public void cashOut(ServerPlayer player) {
        // Because the pot must be positive and is zeroed before crediting, a second call returns
        // without paying again.
        if (currentPot <= 0) return;
        if (state != State.FLOOR_CLEARED && state != State.VICTORY_ALL) return;
        if (playerUUID == null || !playerUUID.equals(player.m_20148_())) return;

        double gain = currentPot;
        currentPot = 0;
        state      = State.IDLE;

        double currentCredits = PlayerCredits.get(player);
        double newCredits     = currentCredits + gain;
        PlayerCredits.set(player, newCredits);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(newCredits));

        // Clash code 3 marks a cash-out; 1 and 2 are player and boss wins, and 0 is a tie or no
        // clash.
        sync(player, -1, -1, 3, gain);
    }

    /**
     * Returns the engine to idle without refunding or paying anything; the player, tier and round
     * counter keep their values.
     */
    public void reset() {
        state            = State.IDLE;
        currentFloor     = 1;
        currentPot       = 0.0;
        initialBet       = 10.0;
        playerLastSpell  = null;
        bossLastSpell    = null;
    }

    // -------------------------------------------------------------------------
    // Sync helper -------------------------------------------------------------

    public void sync(ServerPlayer player, int pChoice, int bChoice, int clashWinner, double winnings) {
        ArcaneDuelBoss boss = ArcaneDuelBoss.getBossForFloor(currentFloor);
        int unlocked        = getUnlockedTier(player.m_20148_());
        // Each sync also carries the open lobby rooms and the player's unlocked tier.
        String openRooms    = RPSLobbyManager.getOpenRoomsSerialized();

        PacketSyncArcaneDuelState pkt = new PacketSyncArcaneDuelState(
            0,
            state.ordinal(),
            currentFloor,
            boss.getName(),
            initialBet,
            boss.getMultiplier(),
            currentPot,
            "",
            "",
            0,
            pChoice, bChoice, clashWinner, winnings,
            unlocked, openRooms
        );
        ModNetwork.sendToPlayer(player, pkt);
    }
}
