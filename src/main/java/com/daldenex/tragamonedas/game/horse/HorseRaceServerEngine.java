/*
 * Runs one horse-race betting session on the server, bound either to a terminal block or to a
 * single player with no terminal. Bets are taken while waiting, and the countdown started by the
 * first bet leads to startRace, which precomputes the whole race with simulateRace. tick then
 * replays that timeline one row per call until finishRace pays the winners, and a result pause
 * resets the session. Credits change when a bet is placed, cleared, paid or refunded.
 * syncToClients sends each viewer a packet built for them, and saveNbt and loadNbt persist the
 * state, timer, winner and bets.
 */
package com.daldenex.tragamonedas.game.horse;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketStartHorseRaceAnimation;
import com.daldenex.tragamonedas.network.PacketSyncHorseRaceState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class HorseRaceServerEngine {

    /**
     * Cycle is WAITING_FOR_BETS, then RACING, then RESULT, then back to WAITING_FOR_BETS; the
     * ordinal is both sent to clients and written to NBT, so reordering constants changes both.
     */
    public enum State {
        WAITING_FOR_BETS,
        RACING,
        RESULT
    }

    public record HorseProfile(int id, String name, String colorName, int colorRgb, double odds, double speedStat, double accelStat, double staminaStat) {}

    /**
     * Each profile's id matches its array index, and the rest of the class hard-codes five horses
     * in arrays and range checks. odds multiplies a winning stake; lower-odds horses carry a
     * slightly higher speedStat, for example 0.796 against 0.7882.
     */
    public static final HorseProfile[] HORSES = {
        new HorseProfile(0, "Relampago", "Blanco", 0xFFFFFF, 2.2, 0.796, 0.79, 0.81),
        new HorseProfile(1, "Alazan Real", "Castano", 0xC87D32, 3.5, 0.7946, 0.76, 0.79),
        new HorseProfile(2, "Sombra Negra", "Azabache", 0x222222, 5.0, 0.7934, 0.75, 0.78),
        new HorseProfile(3, "Palomino Dorado", "Oro", 0xF1C40F, 9.0, 0.7925, 0.82, 0.74),
        new HorseProfile(4, "Pegaso Salvaje", "Alazan Oscuro", 0x5C3818, 18.0, 0.7882, 0.85, 0.68)
    };

    public static final int COUNTDOWN_TIME_TICKS = 240;
    public static final int RESULT_TIME_TICKS = 100;
    public static final double TRACK_LENGTH = 1000.0;

    private State state = State.WAITING_FOR_BETS;
    /**
     * -1 means idle with no countdown; positive values count down in WAITING_FOR_BETS and in
     * RESULT.
     */
    private int timer = -1;
    
    private int raceTick = 0;
    /**
     * Placeholder until simulateRace replaces it with the length of the generated timeline.
     */
    private int totalRaceTicks = 340;
    private int winnerHorse = -1;
    
    /**
     * Drawn from random for each race and sent in animation packets; simulateRace itself draws
     * from the shared random, not from this seed.
     */
    private long currentRaceSeed = 1;
    /**
     * One row per simulated step and one column per horse; event codes are 0 none, 1 boost, 2
     * stumble and 3 surge.
     */
    private double[][] timelinePositions;
    private int[][] timelineEvents;

    /**
     * Copy of the timeline row currently shown, sent in every state packet and zeroed on reset.
     */
    private final double[] currentPositions = new double[5];
    private final int[] currentEvents = new int[5];

    /**
     * Player UUID to horse index to summed stake; stakes were already taken from the player's
     * credits when entered.
     */
    private final Map<UUID, Map<Integer, Double>> playerBets = new HashMap<>(); 
    
    private final CasinoTerminalBlockEntity terminal;
    private final net.minecraft.world.entity.player.Player portablePlayer;
    private final Random random = new Random();

    public HorseRaceServerEngine(CasinoTerminalBlockEntity terminal) {
        this(terminal, null);
    }

    public HorseRaceServerEngine(CasinoTerminalBlockEntity terminal, net.minecraft.world.entity.player.Player player) {
        this.terminal = terminal;
        this.portablePlayer = player;
    }

    /**
     * Prefers the terminal's level, then the portable player's level, then m_129783_ of the
     * running server; null only if none of these is available.
     */
    private net.minecraft.world.level.Level getLevel() {
        if (terminal != null && terminal.m_58904_() != null) return terminal.m_58904_();
        if (portablePlayer != null && portablePlayer.m_9236_() != null) return portablePlayer.m_9236_();
        net.minecraft.server.MinecraftServer srv = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (srv != null) return srv.m_129783_();
        return null;
    }

    private net.minecraft.core.BlockPos getPos() {
        return terminal != null ? terminal.m_58899_() : (portablePlayer != null ? portablePlayer.m_20183_() : net.minecraft.core.BlockPos.f_121853_);
    }

    public void tick() {
        tick(null);
    }

    /**
     * Does nothing when no level is found or m_5776_ is true, so the state machine only advances
     * on the server side.
     */
    public void tick(net.minecraft.world.level.Level passedLevel) {
        net.minecraft.world.level.Level lvl = passedLevel != null ? passedLevel : getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        if (state == State.WAITING_FOR_BETS) {
            if (timer > 0) {
                timer--;
                if (timer <= 0) {
                    // Countdown expiry with no bets returns to idle instead of starting an empty
                    // race.
                    if (!playerBets.isEmpty()) {
                        startRace();
                    } else {
                        timer = -1;
                        syncToClients();
                    }
                } else if (timer % 20 == 0) {
                    syncToClients();
                }
            }
        } else if (state == State.RACING) {
            // raceTick is incremented before the copy, so the first call shows row 1. With a
            // 400-row timeline, rows 1 to 399 are shown, and the call where raceTick reaches 400
            // calls finishRace.
            raceTick++;
            // Guards against a null or short timeline, such as after loadNbt restores RACING
            // without one; the race then simply runs until totalRaceTicks.
            if (timelinePositions != null && raceTick < timelinePositions.length) {
                System.arraycopy(timelinePositions[raceTick], 0, currentPositions, 0, 5);
                System.arraycopy(timelineEvents[raceTick], 0, currentEvents, 0, 5);
            }

            // End of the precomputed timeline finishes the race
            if (raceTick >= totalRaceTicks) {
                finishRace();
            } else if (raceTick % 5 == 0) {
                syncToClients();
            }
        } else if (state == State.RESULT) {
            // After RESULT_TIME_TICKS calls, everything a race sets is cleared, including all
            // bets, so the next bet starts a fresh countdown.
            timer--;
            if (timer <= 0) {
                state = State.WAITING_FOR_BETS;
                timer = -1;
                raceTick = 0;
                winnerHorse = -1;
                playerBets.clear();
                Arrays.fill(currentPositions, 0.0);
                Arrays.fill(currentEvents, 0);
                if (terminal != null) terminal.m_6596_();
                syncToClients();
            }
        }
    }

    /**
     * With isClear true, horseIndex and amount are ignored and the player's entire stake is
     * refunded. Bets are only accepted in WAITING_FOR_BETS.
     */
    public void placeBet(net.minecraft.server.level.ServerPlayer player, int horseIndex, double amount, boolean isClear) {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;
        if (state != State.WAITING_FOR_BETS) return;

        UUID uuid = player.m_20148_();
        
        if (isClear) {
            Map<Integer, Double> bets = playerBets.remove(uuid);
            if (bets != null) {
                double refund = 0;
                // Refund is the sum over every horse; for example, 5 on horse 0 plus 10 on horse 3
                // returns 15.
                for (double v : bets.values()) refund += v;
                
                if (refund > 0) {
                    double current = PlayerCredits.get(player);
                    PlayerCredits.set(player, current + refund);
                    ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + refund));
                }
            }
            
            // When the last bettor clears, the countdown stops instead of running out with no
            // bets.
            if (playerBets.isEmpty()) {
                timer = -1;
            }
            
            if (terminal != null) terminal.m_6596_();
            syncToClients();
            return;
        }

        if (horseIndex < 0 || horseIndex >= 5 || amount <= 0) return;

        double currentCredits = PlayerCredits.get(player);
        // A stake may equal the balance but not exceed it: with 50 credits a bet of 50 leaves 0,
        // and a bet of 60 is rejected.
        if (amount > currentCredits) return;

        PlayerCredits.set(player, currentCredits - amount);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - amount));

        // Repeated bets on the same horse add up, so 5 then 5 on horse 2 gives a stake of 10.
        playerBets.computeIfAbsent(uuid, k -> new HashMap<>()).merge(horseIndex, amount, Double::sum);

        // Only the bet that finds no countdown running starts one; later bets do not extend it.
        if (timer <= 0) {
            timer = COUNTDOWN_TIME_TICKS;
        }

        lvl.m_5594_(null, getPos(), SoundEvents.f_12490_.get(), SoundSource.BLOCKS, 1.0f, 1.2f);
        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void forceStartRace(net.minecraft.server.level.ServerPlayer player) {
        if (state != State.WAITING_FOR_BETS) return;
        if (playerBets.isEmpty()) return;
        // Unlike the countdown, this starts at once, provided at least one bet exists.
        startRace();
    }

    private void startRace() {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        // The timeline is built here before the state changes, so RACING always has a timeline and
        // winner when entered this way.
        currentRaceSeed = random.nextLong();
        simulateRace();

        state = State.RACING;
        raceTick = 0;
        // timer holds the race length during RACING; tick does not decrement it in this state.
        timer = totalRaceTicks; 
        lvl.m_5594_(null, getPos(), SoundEvents.f_11928_, SoundSource.BLOCKS, 1.2f, 1.0f);
        if (terminal != null) terminal.m_6596_();
        
        // Terminal races are announced to players tracking the terminal's chunk, and portable
        // races only to their owning player.
        if (terminal != null && lvl instanceof net.minecraft.server.level.ServerLevel sl) {
            PacketStartHorseRaceAnimation startPkt = new PacketStartHorseRaceAnimation(
                    currentRaceSeed, totalRaceTicks, winnerHorse, timelinePositions, timelineEvents
            );
            ModNetwork.sendToTrackingChunk(sl.m_6325_(sl.m_46745_(terminal.m_58899_()).m_7697_().f_45578_, sl.m_46745_(terminal.m_58899_()).m_7697_().f_45579_), startPkt);
        } else if (portablePlayer instanceof net.minecraft.server.level.ServerPlayer sp) {
            PacketStartHorseRaceAnimation startPkt = new PacketStartHorseRaceAnimation(
                    currentRaceSeed, totalRaceTicks, winnerHorse, timelinePositions, timelineEvents
            );
            ModNetwork.sendToPlayer(sp, startPkt);
        }
        syncToClients();
    }

    /**
     * Runs the whole race in advance for up to 450 steps and stores every step. The winner is
     * therefore known when the race starts, and clients just replay the rows.
     */
    private void simulateRace() {
        int maxEstimatedTicks = 450;
        java.util.List<double[]> posList = new java.util.ArrayList<>();
        java.util.List<int[]> evtList = new java.util.ArrayList<>();
        double[] pos = new double[5];
        double[] speeds = new double[5];
        int[] eventTimer = new int[5];
        int[] currentEvt = new int[5];
        
        boolean raceOver = false;
        int winIdx = -1;

        for (int t = 0; t < maxEstimatedTicks && !raceOver; t++) {
            // The leader is measured from the previous step's positions, before any horse moves
            // this step.
            double leadPos = 0;
            for (int i = 0; i < 5; i++) {
                if (pos[i] > leadPos) leadPos = pos[i];
            }

            for (int i = 0; i < 5; i++) {
                HorseProfile h = HORSES[i];
                double progress = pos[i] / TRACK_LENGTH;
                // Base speed is speedStat times 3.1 plus noise in [-0.45, 0.45). For horse 0 that
                // is 2.4676 plus or minus 0.45, roughly 400 steps for 1000 units.
                double speed = h.speedStat() * 3.1 + (random.nextDouble() - 0.5) * 0.9;

                // Acceleration at the start, fatigue after progress > 0.75
                if (progress < 0.2) {
                    // Start multiplier is 0.8 + accelStat * 0.25, for example 1.0125 for horse 4.
                    // The late multiplier is 0.75 + staminaStat * 0.3, for example 0.954 for horse
                    // 4 against 0.993 for horse 0.
                    speed *= 0.8 + h.accelStat() * 0.25;
                } else if (progress > 0.75) {
                    speed *= 0.75 + h.staminaStat() * 0.3;
                }

                // Events
                if (eventTimer[i] > 0) {
                    // An active event keeps scaling speed until its timer reaches 0, and no new
                    // event is rolled meanwhile.
                    eventTimer[i]--;
                    if (currentEvt[i] == 1) speed *= 1.3;      // Boost
                    else if (currentEvt[i] == 2) speed *= 0.75; // Stumble
                    else if (currentEvt[i] == 3) speed *= 1.15; // Surge
                    
                    if (eventTimer[i] == 0) currentEvt[i] = 0;
                } else {
                    currentEvt[i] = 0;
                    // One roll feeds the whole chain, so the three events are mutually exclusive
                    // and are checked in order.
                    double roll = random.nextDouble();
                    // Boost chance is 0.03 * accelStat, for example 0.0255 per step for horse 4.
                    // It lasts 16 to 23 steps.
                    if (roll < 0.03 * h.accelStat()) { 
                        currentEvt[i] = 1; 
                        eventTimer[i] = 16 + random.nextInt(8); 
                        speed *= 1.3; 
                    } else if (roll < 0.035 && progress > 0.4 && h.staminaStat() < 0.78) { 
                        currentEvt[i] = 2; 
                        eventTimer[i] = 14 + random.nextInt(6); 
                        speed *= 0.75; 
                    } else if (pos[i] < leadPos && (leadPos - pos[i] < 35.0) && roll < 0.08) { 
                        currentEvt[i] = 3; 
                        eventTimer[i] = 15; 
                        speed *= 1.15; 
                    }
                }

                // A floor of 1.0 keeps every horse moving even when noise and a stumble push the
                // speed to zero or below.
                speeds[i] = Math.max(1.0, speed);
                pos[i] += speeds[i];

                // The rest still advance this tick, but the first to cross wins
                if (pos[i] >= TRACK_LENGTH && !raceOver) {
                    // raceOver stops the outer loop after this step, so the last stored row is the
                    // one in which the winner crossed.
                    raceOver = true;
                    winIdx = i;
                }
            }

            // Copies are stored because pos and currentEvt are reused for the next step.
            posList.add(Arrays.copyOf(pos, 5));
            evtList.add(Arrays.copyOf(currentEvt, 5));
        }

        // If nobody reaches TRACK_LENGTH within 450 steps, horse 0 is declared the winner.
        winnerHorse = (winIdx != -1) ? winIdx : 0;
        totalRaceTicks = posList.size();
        timelinePositions = posList.toArray(new double[0][]);
        timelineEvents = evtList.toArray(new int[0][]);
    }

    private void finishRace() {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        // RESULT is entered before payouts, so syncToClients at the end reports per-player
        // winnings.
        state = State.RESULT;
        timer = RESULT_TIME_TICKS;
        lvl.m_5594_(null, getPos(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1.2f, 1.0f);

        if (winnerHorse >= 0 && winnerHorse < 5) {
            double winOdds = HORSES[winnerHorse].odds();
            
            for (Map.Entry<UUID, Map<Integer, Double>> entry : playerBets.entrySet()) {
                UUID uuid = entry.getKey();
                Map<Integer, Double> bets = entry.getValue();
                double betOnWinner = bets.getOrDefault(winnerHorse, 0.0);
                
                if (betOnWinner > 0) {
                    // Gross payout is stake times odds, truncated down to one decimal. For
                    // example, 10 on horse 0 at 2.2 gives 22.0, and 3 on horse 1 at 3.5 gives
                    // 10.5. Losing stakes are kept, since they were deducted in placeBet.
                    double grossPayout = Math.floor(betOnWinner * winOdds * 10.0) / 10.0;
                    
                    // The house edge comes from the terminal when there is one, otherwise from
                    // GlobalCasinoData for this level.
                    double payout = terminal != null ? 
                        terminal.applyHouseEdge(com.daldenex.tragamonedas.config.GameType.HORSES, grossPayout) :
                        com.daldenex.tragamonedas.config.GlobalCasinoData.get(lvl).applyHouseEdge(com.daldenex.tragamonedas.config.GameType.HORSES, grossPayout);
                    // Obtener el jugador online
                    if (lvl.m_7654_() != null) {
                        // Winners found online are credited immediately, sent a chat message and
                        // played a sound.
                        net.minecraft.server.level.ServerPlayer sp = lvl.m_7654_().m_6846_().m_11259_(uuid);
                        if (sp != null) {
                            double cur = PlayerCredits.get(sp);
                            PlayerCredits.set(sp, cur + payout);
                            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(cur + payout));
                            
                            sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                                    "§a§l[Race Track] §fYour horse §e#" + (winnerHorse + 1) + " " + HORSES[winnerHorse].name() +
                                            " §fwon! Payout: §e+" + String.format(Locale.US, "%.1f", payout) + " credits§a!"
                            ));
                            sp.m_9236_().m_5594_(null, sp.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
                        } else if (terminal != null) {
                            // An offline winner is paid when next online
                            terminal.pendingWinnings.put(uuid, terminal.pendingWinnings.getOrDefault(uuid, 0.0) + payout);
                        } else {
                            // Without a terminal, winnings for players not found online are queued
                            // in GlobalCasinoData instead.
                            com.daldenex.tragamonedas.config.GlobalCasinoData.get(lvl).addPendingWinnings(uuid, payout);
                        }
                    }
                }
            }
        }
        
        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void syncToClients() {
        net.minecraft.world.level.Level lvl = getLevel();
        if (lvl == null || lvl.m_5776_()) return;

        double[] odds = new double[5];
        for (int i = 0; i < 5; i++) odds[i] = HORSES[i].odds();

        // The pot is the sum of every stake from every player, and each viewer receives the same
        // value.
        double totalPot = 0;
        for (Map<Integer, Double> m : playerBets.values()) {
            for (double v : m.values()) totalPot += v;
        }

        // A terminal in a ServerLevel updates every player in that level. Otherwise, only players
        // whose open menu is a CasinoTerminalMenu with no block position are updated.
        if (terminal != null && lvl instanceof net.minecraft.server.level.ServerLevel sl) {
            for (net.minecraft.server.level.ServerPlayer sp : sl.m_6907_()) {
                double[] myBets = new double[5];
                Map<Integer, Double> b = playerBets.get(sp.m_20148_());
                if (b != null) {
                    for (int i = 0; i < 5; i++) myBets[i] = b.getOrDefault(i, 0.0);
                }

                double myWinnings = 0.0;
                // Repeats finishRace's payout formula, so the shown winnings match what was
                // credited.
                if (state == State.RESULT && winnerHorse >= 0 && myBets[winnerHorse] > 0) {
                    myWinnings = terminal.applyHouseEdge(com.daldenex.tragamonedas.config.GameType.HORSES,
                            Math.floor(myBets[winnerHorse] * HORSES[winnerHorse].odds() * 10.0) / 10.0);
                }

                PacketSyncHorseRaceState pkt = new PacketSyncHorseRaceState(
                        state.ordinal(),
                        timer,
                        Arrays.copyOf(currentPositions, 5),
                        odds,
                        winnerHorse,
                        totalPot,
                        myWinnings,
                        Arrays.copyOf(currentEvents, 5),
                        myBets
                );
                ModNetwork.sendToPlayer(sp, pkt);
                
                // During a race, the full timeline is resent with every sync, so a player who
                // opens the screen mid-race can still replay it.
                if (state == State.RACING && timelinePositions != null) {
                    ModNetwork.sendToPlayer(sp, new PacketStartHorseRaceAnimation(
                            currentRaceSeed, totalRaceTicks, winnerHorse, timelinePositions, timelineEvents
                    ));
                }
            }
        } else {
            net.minecraft.server.MinecraftServer srv = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
            if (srv != null) {
                for (net.minecraft.server.level.ServerPlayer sp : srv.m_6846_().m_11314_()) {
                    if (sp.f_36096_ instanceof com.daldenex.tragamonedas.screen.CasinoTerminalMenu menu && menu.getBlockPos() == null) {
                        double[] myBets = new double[5];
                        Map<Integer, Double> b = playerBets.get(sp.m_20148_());
                        if (b != null) {
                            for (int i = 0; i < 5; i++) myBets[i] = b.getOrDefault(i, 0.0);
                        }

                        double myWinnings = 0.0;
                        if (state == State.RESULT && winnerHorse >= 0 && myBets[winnerHorse] > 0) {
                            myWinnings = com.daldenex.tragamonedas.config.GlobalCasinoData.get(lvl).applyHouseEdge(com.daldenex.tragamonedas.config.GameType.HORSES,
                                    Math.floor(myBets[winnerHorse] * HORSES[winnerHorse].odds() * 10.0) / 10.0);
                        }
                        PacketSyncHorseRaceState pkt = new PacketSyncHorseRaceState(
                                state.ordinal(),
                                timer,
                                Arrays.copyOf(currentPositions, 5),
                                odds,
                                winnerHorse,
                                totalPot,
                                myWinnings,
                                Arrays.copyOf(currentEvents, 5),
                                myBets
                        );
                        ModNetwork.sendToPlayer(sp, pkt);
                        
                        if (state == State.RACING && timelinePositions != null) {
                            ModNetwork.sendToPlayer(sp, new PacketStartHorseRaceAnimation(
                                    currentRaceSeed, totalRaceTicks, winnerHorse, timelinePositions, timelineEvents
                            ));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only state, timer, winner and bets are written under horseSession; the timeline, positions
     * and race tick are not.
     */
    public void saveNbt(net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.nbt.CompoundTag hTag = new net.minecraft.nbt.CompoundTag();
        hTag.m_128405_("state", state.ordinal());
        hTag.m_128405_("timer", timer);
        hTag.m_128405_("winner", winnerHorse);

        net.minecraft.nbt.ListTag betsList = new net.minecraft.nbt.ListTag();
        for (Map.Entry<UUID, Map<Integer, Double>> e : playerBets.entrySet()) {
            net.minecraft.nbt.CompoundTag pTag = new net.minecraft.nbt.CompoundTag();
            pTag.m_128362_("uuid", e.getKey());
            net.minecraft.nbt.CompoundTag mTag = new net.minecraft.nbt.CompoundTag();
            for (Map.Entry<Integer, Double> b : e.getValue().entrySet()) {
                // Horse indices are stored as string keys, which loadNbt parses back with
                // Integer.parseInt.
                mTag.m_128347_(String.valueOf(b.getKey()), b.getValue());
            }
            pTag.m_128365_("bets", mTag);
            betsList.add(pTag);
        }
        hTag.m_128365_("betsList", betsList);

        tag.m_128365_("horseSession", hTag);
    }

    public void loadNbt(net.minecraft.nbt.CompoundTag tag) {
        // Returns without changing anything unless horseSession is present with tag type 10.
        if (!tag.m_128425_("horseSession", 10)) return;
        net.minecraft.nbt.CompoundTag hTag = tag.m_128469_("horseSession");

        // Out-of-range state values are clamped to the last constant, so a stored 7 loads as
        // RESULT.
        this.state = State.values()[Math.min(hTag.m_128451_("state"), State.values().length - 1)];
        this.timer = hTag.m_128451_("timer");
        this.winnerHorse = hTag.m_128451_("winner");

        // Loaded bets replace the current bets instead of merging with them.
        playerBets.clear();
        if (hTag.m_128425_("betsList", 9)) {
            net.minecraft.nbt.ListTag list = hTag.m_128437_("betsList", 10);
            for (int i = 0; i < list.size(); i++) {
                net.minecraft.nbt.CompoundTag pTag = list.m_128728_(i);
                UUID uuid = pTag.m_128342_("uuid");
                net.minecraft.nbt.CompoundTag mTag = pTag.m_128469_("bets");
                Map<Integer, Double> map = new HashMap<>();
                for (String k : mTag.m_128431_()) {
                    try {
                        map.put(Integer.parseInt(k), mTag.m_128459_(k));
                    } catch (NumberFormatException ex) {}
                }
                playerBets.put(uuid, map);
            }
        }
    }

    /**
     * Returns every bettor's total stake on the server side and then drops all bets. Only players
     * found online are credited and messaged.
     */
    public void refundIfActive(net.minecraft.world.level.Level level) {
        if (level.m_5776_()) return;
        if (playerBets.isEmpty()) return;

        for (Map.Entry<UUID, Map<Integer, Double>> e : playerBets.entrySet()) {
            double total = 0;
            for (double v : e.getValue().values()) total += v;
            if (total > 0) {
                if (level.m_7654_() != null) {
                    net.minecraft.server.level.ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(e.getKey());
                    if (sp != null) {
                        double current = PlayerCredits.get(sp);
                        PlayerCredits.set(sp, current + total);
                        ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(current + total));
                        sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                                "§c[Terminal Broken] §fHorse race bets refunded: §e+" + String.format(Locale.US, "%.1f", total)
                        ));
                    }
                }
            }
        }
        // Bets are cleared even for players not found online, leaving nothing behind for
        // finishRace or a later refund.
        playerBets.clear();
    }
}
