/*
 * Runs a shared roulette table on the server as a tick-driven cycle. Bets move it from waiting to
 * a countdown, then a spin, then a result display, and back to waiting. Any player may bet during
 * the first two phases, and the stakes are held in a map per player. When the spin ends, each
 * player's gross winnings are totalled, reduced by the house edge and credited, or kept as pending
 * winnings if the player is offline. After every change, syncToClients() sends each viewer of this
 * table the phase, the timer, the winning number, that viewer's own bets and the table totals.
 */
package com.daldenex.tragamonedas.game.roulette;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncRouletteState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class RouletteServerEngine {

    public enum State {
        WAITING_FOR_BETS,
        COUNTDOWN,
        SPINNING,
        SHOW_RESULT
    }

    private State state = State.WAITING_FOR_BETS;
    /**
     * Counts down in ticks during each timed phase, with 20 ticks to a second.
     */
    private int timer = 0;
    /**
     * Holds -1 while no spin result exists. It is set at the start of SPINNING and reset to -1
     * when the table returns to waiting.
     */
    private int winningNumber = -1;

    // Map<PlayerUUID, Map<BetTarget, BetAmount>>
    private final Map<UUID, Map<Integer, Double>> bets = new HashMap<>();

    private final CasinoTerminalBlockEntity terminal;
    /**
     * Null for a terminal-bound table; non-null only in portable mode.
     */
    private final net.minecraft.world.entity.player.Player portablePlayer;

    public RouletteServerEngine(CasinoTerminalBlockEntity terminal) {
        this(terminal, null);
    }

    public RouletteServerEngine(CasinoTerminalBlockEntity terminal, net.minecraft.world.entity.player.Player player) {
        this.terminal = terminal;
        this.portablePlayer = player;
    }

    public State getState() { return state; }

    public int getTimer() { return timer; }

    public int getWinningNumber() { return winningNumber; }

    /**
     * Returns the live map itself, so a caller that changes it changes the table's bets.
     */
    public Map<UUID, Map<Integer, Double>> getBets() { return bets; }

    /**
     * Gives 0.0 both when the player has no bets and when nothing is staked on that target.
     */
    public double getPlayerBetOnTarget(UUID uuid, int target) {
        Map<Integer, Double> m = bets.get(uuid);
        return m != null ? m.getOrDefault(target, 0.0) : 0.0;
    }

    public void tick(Level level) {
        if (level.m_5776_()) return;

        if (state == State.COUNTDOWN) {
            timer--;
            // The timer is decremented before this check, so syncs go out at 180, 160, ... 20 and
            // at 0, which keeps client countdowns roughly in step.
            if (timer % 20 == 0 || timer <= 0) syncToClients(level); // Keep UI timer running
            if (timer <= 0) {
                state = State.SPINNING;
                timer = 120; // 6 seconds spin
                // The result is drawn when the spin starts and is included in the sync at that
                // moment, well before any payout.
                winningNumber = ThreadLocalRandom.current().nextInt(37);
                syncToClients(level);
            }
        } else if (state == State.SPINNING) {
            timer--;
            if (timer <= 0) {
                state = State.SHOW_RESULT;
                timer = 60; // 3 seconds result display

                int winNum = winningNumber;
                // Process payouts
                for (Map.Entry<UUID, Map<Integer, Double>> pEntry : bets.entrySet()) {
                    UUID pId = pEntry.getKey();
                    double totalWin = 0;

                    for (Map.Entry<Integer, Double> b : pEntry.getValue().entrySet()) {
                        int target = b.getKey();
                        double amount = b.getValue();
                        // A player's gross payouts are summed across all targets before the house
                        // edge is applied.
                        totalWin += evaluateBetPayout(target, amount, winNum);
                    }

                    if (totalWin > 0) {
                        // The edge is applied once to each player's total, not to each separate
                        // bet.
                        double netWin = applyHouseEdge(level, totalWin);
                        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
                            // A winner who is not online is paid when next online. The bets are
                            // still cleared after SHOW_RESULT.
                            ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(pId);
                            // An online winner is credited at once. An offline one has the amount
                            // added to the terminal's pendingWinnings, or to the global casino
                            // data in portable mode.
                            if (sp != null) {
                                double cur = PlayerCredits.get(sp);
                                PlayerCredits.set(sp, cur + netWin);
                                ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(cur + netWin));
                            } else if (terminal != null) {
                                terminal.pendingWinnings.put(pId, terminal.pendingWinnings.getOrDefault(pId, 0.0) + netWin);
                            } else {
                                GlobalCasinoData.get(sl).addPendingWinnings(pId, netWin);
                            }
                        }
                    }
                }

                // Sound position falls back from the terminal, to the portable player, to the
                // world origin.
                net.minecraft.core.BlockPos p = terminal != null ? terminal.m_58899_() : (portablePlayer != null ? portablePlayer.m_20183_() : net.minecraft.core.BlockPos.f_121853_);
                level.m_5594_(null, p, SoundEvents.f_11871_,
                        SoundSource.BLOCKS, 1.0f, 1.0f);

                syncToClients(level);
            }
        } else if (state == State.SHOW_RESULT) {
            timer--;
            if (timer <= 0) {
                state = State.WAITING_FOR_BETS;
                winningNumber = -1;
                // Bets are kept through SHOW_RESULT and cleared only here, so clients can still
                // see what they won on.
                bets.clear();
                syncToClients(level);
            }
        }
    }

    public void placeBet(ServerPlayer player, int option, double amount) {
        // Bets are accepted only before the spin, while waiting or during the countdown.
        if (state != State.WAITING_FOR_BETS && state != State.COUNTDOWN) return;
        // Targets 0..65 get past this check, but only those handled in evaluateBetPayout can pay
        // out.
        if (amount <= 0 || option < 0 || option > 65) return;

        double currentCredits = PlayerCredits.get(player);
        if (currentCredits < amount) return;

        PlayerCredits.set(player, currentCredits - amount);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - amount));

        // Repeated bets on the same target add up, so 5 and then 10 on red give a stake of 15 on
        // target 40.
        bets.computeIfAbsent(player.m_20148_(), k -> new HashMap<>())
                .merge(option, amount, Double::sum);

        // The first bet starts a 10-second countdown. Later bets do not restart it.
        if (state == State.WAITING_FOR_BETS) {
            state = State.COUNTDOWN;
            timer = 200; // 10 seconds timer
        }

        syncToClients(player.m_9236_());
    }

    public void clearBets(ServerPlayer player) {
        if (state != State.WAITING_FOR_BETS && state != State.COUNTDOWN) return;

        // Removes all of the player's bets at once and refunds their summed stake.
        Map<Integer, Double> playerBets = bets.remove(player.m_20148_());
        if (playerBets != null && !playerBets.isEmpty()) {
            double refund = 0;
            for (double val : playerBets.values()) refund += val;

            if (refund > 0) {
                double cur = PlayerCredits.get(player);
                PlayerCredits.set(player, cur + refund);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(cur + refund));
            }
        }

        // If the last bettor clears during the countdown, the table goes back to waiting and the
        // spin is cancelled.
        if (bets.isEmpty() && state == State.COUNTDOWN) {
            state = State.WAITING_FOR_BETS;
            timer = 0; // Reset waiting if nobody has bets
        }

        syncToClients(player.m_9236_());
    }

    public void syncToClients(Level level) {
        // The terminal is notified before the packets are built, so its own copy of the state
        // stays current.
        if (terminal != null) {
            terminal.m_6596_();
            terminal.syncToClient(); // Push block entity state to clients
        }

        // Track total bets across all players for the UI highlights
        Map<Integer, Double> totalBets = new HashMap<>();
        // Sums the stakes of every player on each target so the UI can show table-wide amounts.
        for (Map<Integer, Double> pb : bets.values()) {
            for (Map.Entry<Integer, Double> e : pb.entrySet()) {
                totalBets.merge(e.getKey(), e.getValue(), Double::sum);
            }
        }

        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            for (ServerPlayer sp : sl.m_7654_().m_6846_().m_11314_()) {
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    boolean isTarget = false;
                    // A viewer receives the packet only if their CasinoTerminalMenu is at this
                    // terminal's position. In portable mode the menu must have no block position.
                    if (terminal != null && menu.getBlockPos() != null && terminal.m_58899_().equals(menu.getBlockPos())) {
                        isTarget = true;
                    } else if (terminal == null && menu.getBlockPos() == null) {
                        isTarget = true;
                    }

                    if (isTarget) {
                        // Players without bets get an empty map, so the packet never carries null.
                        Map<Integer, Double> myBets = bets.getOrDefault(sp.m_20148_(), new HashMap<>());

                        ModNetwork.sendToPlayer(sp, new PacketSyncRouletteState(
                                state.ordinal(), timer, winningNumber, myBets, totalBets
                        ));
                    }
                }
            }
        }
    }

    private double applyHouseEdge(Level level, double amount) {
        if (terminal != null) {
            return terminal.applyHouseEdge(GameType.ROULETTE, amount);
        }
        return GlobalCasinoData.get(level).applyHouseEdge(GameType.ROULETTE, amount);
    }

    // --- RULES IMPLEMENTATION ---
    public static boolean isRed(int num) {
        // The standard European red numbers. Zero is neither red nor black.
        int[] reds = { 1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36 };
        for (int r : reds)
            if (r == num)
                return true;
        return false;
    }

    public static boolean isBlack(int num) {
        if (num == 0) return false;
        return !isRed(num);
    }

    /**
     * Returns the gross return including the stake, or 0 for a losing or invalid bet.
     */
    public static double evaluateBetPayout(int betTarget, double betAmount, int winningNumber) {
        if (winningNumber < 0 || winningNumber > 36) return 0;
        if (betAmount <= 0) return 0;

        boolean win = false;
        double multiplier = 0;

        if (betTarget >= 0 && betTarget <= 36) {
            // Straight up
            if (betTarget == winningNumber) {
                win = true;
                // A straight-up win pays 36 times the stake, so 10 on 17 returns 360 when 17 comes
                // up.
                multiplier = 36;
            }
        } else {
            // Every non-number target loses on zero, which includes the even bet even though 0 % 2
            // == 0.
            if (winningNumber == 0) return 0; // Zero loses all outside bets

            // Target codes not listed here leave win false and return 0.
            switch (betTarget) {
                case 40: win = isRed(winningNumber); multiplier = 2; break; // Red
                case 41: win = isBlack(winningNumber); multiplier = 2; break; // Black
                case 42: win = (winningNumber % 2 == 0); multiplier = 2; break; // Even
                case 43: win = (winningNumber % 2 != 0); multiplier = 2; break; // Odd
                case 44: win = (winningNumber >= 1 && winningNumber <= 18); multiplier = 2; break; // 1-18
                case 45: win = (winningNumber >= 19 && winningNumber <= 36); multiplier = 2; break; // 19-36
                case 50: win = (winningNumber >= 1 && winningNumber <= 12); multiplier = 3; break; // 1st 12
                case 51: win = (winningNumber >= 13 && winningNumber <= 24); multiplier = 3; break; // 2nd 12
                case 52: win = (winningNumber >= 25 && winningNumber <= 36); multiplier = 3; break; // 3rd 12
                // The columns are split by remainder: 60 covers 3, 6, ... 36, 61 covers 2, 5, ...
                // 35, and 62 covers 1, 4, ... 34.
                case 60: win = (winningNumber % 3 == 0); multiplier = 3; break; // Col 3 (x % 3 == 0)
                case 61: win = (winningNumber % 3 == 2); multiplier = 3; break; // Col 2 (x % 3 == 2)
                case 62: win = (winningNumber % 3 == 1); multiplier = 3; break; // Col 1 (x % 3 == 1)
            }
        }

        // Example: 10 on red (target 40) with 3 as the winning number returns 20, the original 10
        // back plus 10 profit.
        return win ? (betAmount * multiplier) : 0;
    }
}
