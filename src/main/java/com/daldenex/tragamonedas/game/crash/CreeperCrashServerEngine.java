/*
 * Runs one player's crash-style betting round on the server, for either a placed terminal or a
 * portable player context, moving through IDLE, COUNTDOWN, FLYING, CRASHED and back to IDLE.
 * startRound takes the wager and secretly draws the crash point, tick advances the timer and the
 * multiplier curve and settles auto-cashouts, and cashOut pays out at the current multiplier.
 * Every state change is pushed to the client through syncToClients. saveNbt and loadNbt persist
 * the same fields, so a round can survive a save and reload.
 */
package com.daldenex.tragamonedas.game.crash;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncCrashState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;

public class CreeperCrashServerEngine {

    public enum State {
        IDLE(0),
        COUNTDOWN(1),
        FLYING(2),
        CRASHED(3),
        COOLDOWN(4);

        private final int id;

        State(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Any id that no constant matches falls back to IDLE, so an unknown saved state id loads
         * as a fresh, idle engine.
         */
        public static State fromId(int id) {
            for (State s : values()) {
                if (s.id == id) return s;
            }
            return IDLE;
        }
    }

    private final CasinoTerminalBlockEntity terminal;
    /**
     * Used only when terminal is null; it supplies the level and position and receives sync
     * packets when no round owner is set.
     */
    private final Player portablePlayer;

    private State state = State.IDLE;
    /**
     * Counts down ticks during COUNTDOWN and CRASHED/COOLDOWN; it is not used while FLYING.
     */
    private int timer = 0;
    private int elapsedFlyingTicks = 0;

    private double currentMultiplier = 1.0;
    /**
     * Drawn when the round starts and hidden from clients until the round leaves COUNTDOWN and
     * FLYING.
     */
    private double crashPoint = 1.0;
    private double betAmount = 0.0;
    private double autoCashout = 0.0;
    /**
     * Owner of the current round; only this player may cash out, and sync packets go to them.
     */
    private UUID activePlayerUUID = null;

    private boolean cashedOut = false;
    private double cashedOutMultiplier = 0.0;
    private double winnings = 0.0;

    /**
     * Newest crash points first, capped at six entries by tick.
     */
    private final List<Double> history = new ArrayList<>();

    public CreeperCrashServerEngine(CasinoTerminalBlockEntity terminal) {
        this(terminal, null);
    }

    public CreeperCrashServerEngine(CasinoTerminalBlockEntity terminal, Player player) {
        this.terminal = terminal;
        this.portablePlayer = player;
    }

    private net.minecraft.world.level.Level getLevel() {
        // Prefers the terminal's level and falls back to the portable player's; returns null when
        // neither is present, which the callers treat as "do nothing".
        return terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
    }

    private BlockPos getPos() {
        return terminal != null ? terminal.m_58899_() : (portablePlayer != null ? portablePlayer.m_20183_() : BlockPos.f_121853_);
    }

    public State getState() {
        return state;
    }

    public double getCurrentMultiplier() {
        return currentMultiplier;
    }

    public double getCrashPoint() {
        return crashPoint;
    }

    public double getBetAmount() {
        return betAmount;
    }

    public double getAutoCashout() {
        return autoCashout;
    }

    public boolean isCashedOut() {
        return cashedOut;
    }

    public double getCashedOutMultiplier() {
        return cashedOutMultiplier;
    }

    public double getWinnings() {
        return winnings;
    }

    public int getTimer() {
        return timer;
    }

    public List<Double> getHistory() {
        return history;
    }

    public void startRound(ServerPlayer player, double bet, double autoCo) {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        if (state != State.IDLE) return;

        double currentCredits = PlayerCredits.get(player);
        double minBet = MineBetConfig.SLOT_MIN_BET.get();
        // Rejects bets below the configured minimum or above the player's balance without any side
        // effect.
        if (bet < minBet || bet > currentCredits) return;

        // Deduct wager
        PlayerCredits.set(player, currentCredits - bet);
        // The wager is taken and synced before the crash point is drawn, so the bet is spent
        // whether the round later crashes instantly or not.
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - bet));

        // Initialize round
        activePlayerUUID = player.m_20148_();
        betAmount = bet;
        // Targets of 1.01 or lower disable auto-cashout by storing 0.0.
        autoCashout = (autoCo > 1.01) ? autoCo : 0.0;
        currentMultiplier = 1.0;
        cashedOut = false;
        cashedOutMultiplier = 0.0;
        winnings = 0.0;
        elapsedFlyingTicks = 0;

        // Crash point generation (standard house edge math: rtp / (1 - random))
        ThreadLocalRandom rand = ThreadLocalRandom.current();
        // 3.0% instant crash
        if (rand.nextDouble() < 0.03) {
            crashPoint = 1.0;
        } else {
            double rtp = MineBetConfig.CRASH_RTP.get();
            double u = rand.nextDouble();
            // Rounds down to two decimals; for example, if rtp were 0.97 and u = 0.5, the result
            // is floor(194.0) / 100 = 1.94. Small u with rtp below 1 can fall under 1.0, which the
            // next line clamps.
            double cp = Math.floor((rtp / (1.0 - u)) * 100.0) / 100.0;
            if (cp < 1.0) cp = 1.0;
            if (cp > 10000.0) cp = 10000.0; // Upper cap
            crashPoint = cp;
        }

        state = State.COUNTDOWN;
        // At 20 ticks per second, 40 ticks gives the two-second countdown before FLYING.
        timer = 40; // 2 seconds countdown

        lvl.m_5594_(null, getPos(), SoundEvents.f_12215_.get(), net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.2f);

        if (terminal != null) terminal.m_6596_();

        syncToClients();
    }

    public void cashOut(ServerPlayer player) {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        if (state != State.FLYING || cashedOut) return;

        // Only the player who started the round can cash out, and cashedOut limits payout to once
        // per round.
        if (activePlayerUUID == null || !activePlayerUUID.equals(player.m_20148_())) return;

        cashedOut = true;
        cashedOutMultiplier = currentMultiplier;
        // For example, a bet of 10 cashed at 2.35 gives a gross of 23.5, which is then reduced by
        // the terminal's or the global house edge.
        double gross = betAmount * currentMultiplier;
        winnings = terminal != null ? terminal.applyHouseEdge(GameType.CRASH, gross) : 
                   GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.CRASH, gross);

        double currentCredits = PlayerCredits.get(player);
        PlayerCredits.set(player, currentCredits + winnings);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits + winnings));

        lvl.m_5594_(null, getPos(), SoundEvents.f_12275_, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.2f);

        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void tick(net.minecraft.world.level.Level level) {
        if (state == State.IDLE) return;
        BlockPos targetPos = getPos();

        if (state == State.COUNTDOWN) {
            timer--;
            // With a start of 40, this plays the tick sound only when the timer reaches 20;
            // clients are also synced at 30, 20 and 10.
            if (timer % 20 == 0 && timer > 0) {
                level.m_5594_(null, targetPos, SoundEvents.f_12216_.get(), net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            if (timer <= 0) {
                state = State.FLYING;
                currentMultiplier = 1.0;
                elapsedFlyingTicks = 0;
                level.m_5594_(null, targetPos, SoundEvents.f_11932_, net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                if (terminal != null) terminal.m_6596_();
                syncToClients();
            } else {
                // Keep clients synced smoothly
                if (timer % 10 == 0) {
                    syncToClients();
                }
            }
        } else if (state == State.FLYING) {
            elapsedFlyingTicks++;
            
            // m(t) = 1.00 * e^(0.09 * t_seconds)
            double elapsedSec = elapsedFlyingTicks / 20.0;
            // After 20 flying ticks (one second) this is e^0.09 ≈ 1.094, shown as 1.09; reaching
            // 2.00 takes about 155 ticks.
            double calculatedMult = 1.00 * Math.pow(Math.E, 0.09 * elapsedSec);
            currentMultiplier = Math.floor(calculatedMult * 100.0) / 100.0;

            // Auto-cashout check
            if (autoCashout >= 1.01 && !cashedOut) {
                // Requiring autoCashout to be at or below crashPoint means the target pays out
                // even when the same tick also reaches the crash point, but never when the crash
                // comes first.
                if (currentMultiplier >= autoCashout && autoCashout <= crashPoint && activePlayerUUID != null) {
                    ServerPlayer sp = (ServerPlayer) level.m_46003_(activePlayerUUID);
                    if (sp != null) {
                        double reached = currentMultiplier;
                        // The multiplier is pinned to the target during cashOut so the payout uses
                        // the exact target rather than this tick's overshoot, then restored so the
                        // crash check below sees the real value.
                        currentMultiplier = autoCashout;
                        cashOut(sp);
                        currentMultiplier = reached;
                    }
                }
            }

            // Check crash
            if (currentMultiplier >= crashPoint) {
                currentMultiplier = crashPoint;
                state = State.CRASHED;
                timer = 40; // 2 seconds crashed cooldown
                
                // Add to history
                history.add(0, crashPoint);
                if (history.size() > 6) {
                    history.remove(history.size() - 1);
                }

                level.m_5594_(null, targetPos, SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.BLOCKS, 1.2f, 1.0f);
                if (terminal != null) terminal.m_6596_();
                syncToClients();
            } else {
                // Sync every other tick to stream the multiplier curve
                if (elapsedFlyingTicks % 2 == 0) {
                    syncToClients();
                }
            }
        } else if (state == State.CRASHED || state == State.COOLDOWN) {
            // COOLDOWN goes through the same countdown path as CRASHED and returns to IDLE when
            // the timer runs out.
            timer--;
            if (timer <= 0) {
                state = State.IDLE;
                cashedOut = false;
                betAmount = 0.0;
                autoCashout = 0.0;
                currentMultiplier = 1.0;
                if (terminal != null) terminal.m_6596_();
                // Syncing before clearing activePlayerUUID lets the final IDLE packet still reach
                // the round's player.
                syncToClients();
                activePlayerUUID = null;
            }
        }
    }

    public void syncToClients() {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        double[] histArray = new double[history.size()];
        for (int i = 0; i < history.size(); i++) {
            histArray[i] = history.get(i);
        }

        boolean roundInProgress = state == State.COUNTDOWN || state == State.FLYING;
        // The crash point is sent as 0.0 while a round is live, so clients learn it only after the
        // crash.
        double visibleCrashPoint = roundInProgress ? 0.0 : crashPoint;

        PacketSyncCrashState packet = new PacketSyncCrashState(
            state.getId(), betAmount, currentMultiplier, visibleCrashPoint, timer, 
            autoCashout, cashedOut, cashedOutMultiplier, winnings, histArray
        );

        net.minecraft.world.level.Level level = lvl;
        if (level != null && level.m_7654_() != null) {
            // Packets go only to the round's owner if they are online; with no owner, they go to
            // the portable player when that is a server player.
            if (activePlayerUUID != null) {
                ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(activePlayerUUID);
                if (sp != null) {
                    ModNetwork.sendToPlayer(sp, packet);
                }
            } else if (this.portablePlayer instanceof ServerPlayer portableSp) {
                ModNetwork.sendToPlayer(portableSp, packet);
            }
        }
    }

    public void saveNbt(CompoundTag tag) {
        tag.m_128405_("crashState", state.getId());
        tag.m_128347_("crashMult", currentMultiplier);
        tag.m_128347_("crashPoint", crashPoint);
        tag.m_128347_("crashBet", betAmount);
        tag.m_128347_("crashAuto", autoCashout);
        tag.m_128379_("crashCashed", cashedOut);
        tag.m_128347_("crashCashedMult", cashedOutMultiplier);
        tag.m_128347_("crashWin", winnings);
        tag.m_128405_("crashTimer", timer);

        if (activePlayerUUID != null) {
            tag.m_128362_("crashPlayer", activePlayerUUID);
        }

        CompoundTag histTag = new CompoundTag();
        // History is stored as a size plus keys h0, h1, … in list order, which loadNbt reads back
        // in the same order.
        histTag.m_128405_("size", history.size());
        for (int i = 0; i < history.size(); i++) {
            histTag.m_128347_("h" + i, history.get(i));
        }
        tag.m_128365_("crashHist", histTag);
    }

    public void loadNbt(CompoundTag tag) {
        // Each field is overwritten only when its key is present, so a missing key keeps the
        // engine's current value; history, in contrast, is always cleared first.
        if (tag.m_128441_("crashState")) state = State.fromId(tag.m_128451_("crashState"));
        if (tag.m_128441_("crashMult")) currentMultiplier = tag.m_128459_("crashMult");
        if (tag.m_128441_("crashPoint")) crashPoint = tag.m_128459_("crashPoint");
        if (tag.m_128441_("crashBet")) betAmount = tag.m_128459_("crashBet");
        if (tag.m_128441_("crashAuto")) autoCashout = tag.m_128459_("crashAuto");
        if (tag.m_128441_("crashCashed")) cashedOut = tag.m_128471_("crashCashed");
        if (tag.m_128441_("crashCashedMult")) cashedOutMultiplier = tag.m_128459_("crashCashedMult");
        if (tag.m_128441_("crashWin")) winnings = tag.m_128459_("crashWin");
        if (tag.m_128441_("crashTimer")) timer = tag.m_128451_("crashTimer");
        if (tag.m_128403_("crashPlayer")) activePlayerUUID = tag.m_128342_("crashPlayer");

        history.clear();
        if (tag.m_128441_("crashHist")) {
            CompoundTag histTag = tag.m_128469_("crashHist");
            int sz = histTag.m_128451_("size");
            for (int i = 0; i < sz; i++) {
                history.add(histTag.m_128459_("h" + i));
            }
        }
    }
}
