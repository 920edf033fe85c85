/*
 * Runs a Chicken Road session: start charges the bet and hides one to three traps in each of six
 * rows of four columns, and step moves the player one row per safe pick. cashOut, or clearing row
 * 6, pays the bet times getMultiplier after the house edge. The engine belongs either to a
 * terminal block entity or to a portable player, and each action first resolves its level from
 * whichever is set. Every change is pushed through syncToClients, which hides traps on rows not
 * yet reached. saveNbt and loadNbt persist the whole session, and refundIfActive returns an
 * unfinished bet.
 */
package com.daldenex.tragamonedas.game.chicken;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.config.MineBetConfig;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncChickenState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ChickenRoadServerEngine {

    /**
     * loadNbt rebuilds the state from its saved ordinal, so reordering these constants changes the
     * meaning of stored sessions.
     */
    public enum State {
        IDLE, ACTIVE, BUSTED, WON
    }

    private State state = State.IDLE;
    private double currentBet = 0;
    private int difficulty = 0; // 0=Easy, 1=Medium, 2=Hard
    /**
     * Counts cleared rows; it reaches 6 only on a full win.
     */
    private int currentRow = 0; // 0-6
    /**
     * Indexed [row][column], with true marking a trap.
     */
    private final boolean[][] traps = new boolean[6][4];
    /**
     * Holds the column picked on each row, or -1 where no pick was made; a pick that hit a trap is
     * kept as well.
     */
    private final int[] chosenCols = new int[6];
    private UUID activePlayerUuid = null;
    private double winnings = 0;
    private final CasinoTerminalBlockEntity terminal;
    /**
     * Used when there is no terminal, both to find the level and as the sync target when no
     * session player is set.
     */
    private final Player portablePlayer;
    private final Random random = new Random();

    public ChickenRoadServerEngine(CasinoTerminalBlockEntity terminal) {
        this(terminal, null);
    }

    public ChickenRoadServerEngine(CasinoTerminalBlockEntity terminal, Player player) {
        this.terminal = terminal;
        this.portablePlayer = player;
        Arrays.fill(chosenCols, -1);
    }

    // Payout multiplier after clearing the given number of rows, rounded down to two decimals
    public static double getMultiplier(int diff, int row) {
        // With no rows cleared the multiplier is 0.
        if (row <= 0) return 0;
        double ratio;
        // Each ratio is 0.96 times the inverse of the per-row survival chance: 4/3, 2 and 4 for
        // one, two and three traps out of four.
        if (diff == 0) ratio = 1.2799999999999998; // Easy
        else if (diff == 1) ratio = 1.92; // Medium
        else ratio = 3.84; // Hard

        double mult = Math.pow(ratio, row);
        // Flooring to cents gives 7.07 for Medium row 3 (1.92^3 = 7.077888), and 1.27 for Easy row
        // 1 because the Easy ratio sits just under 1.28.
        return Math.floor(mult * 100.0) / 100.0;
    }

    public void start(ServerPlayer player, double bet, int diff) {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        // Nothing happens when no level is found or when its m_5776_ check holds; step, cashOut
        // and syncToClients guard the same way.
        if (lvl == null || lvl.m_5776_()) return;
        
        // Another player cannot take over an active session, though its owner may start a new one.
        if (state == State.ACTIVE && activePlayerUuid != null && !activePlayerUuid.equals(player.m_20148_())) return;
        double currentCredits = PlayerCredits.get(player);
        double minBet = MineBetConfig.SLOT_MIN_BET.get();
        // Bets must be finite, at least the configured minimum and no more than the balance.
        if (!Double.isFinite(bet) || bet < minBet || bet > currentCredits) return;

        PlayerCredits.set(player, currentCredits - bet);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - bet));

        this.state = State.ACTIVE;
        this.currentBet = bet;
        // Out-of-range difficulty is clamped, e.g. 5 becomes Hard and -1 becomes Easy.
        this.difficulty = Math.max(0, Math.min(2, diff));
        this.currentRow = 0;
        this.winnings = 0;
        this.activePlayerUuid = player.m_20148_();
        Arrays.fill(chosenCols, -1);

        for (int r = 0; r < 6; r++) {
            Arrays.fill(traps[r], false);
            List<Integer> cols = new ArrayList<>(List.of(0, 1, 2, 3));
            // Shuffling the four columns and taking the first trapsCount gives distinct trap
            // columns: 1 on Easy, 2 on Medium, 3 on Hard.
            Collections.shuffle(cols, random);
            int trapsCount = (difficulty == 0) ? 1 : (difficulty == 1 ? 2 : 3);
            
            for (int t = 0; t < trapsCount; t++) {
                traps[r][cols.get(t)] = true;
            }
        }

        lvl.m_5594_(null, player.m_20183_(), (SoundEvent) SoundEvents.f_12490_.get(), SoundSource.BLOCKS, 1f, 1f);
        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void step(ServerPlayer player, int col) {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;
        
        if (state != State.ACTIVE || activePlayerUuid == null || !activePlayerUuid.equals(player.m_20148_())) return;
        // Rejects columns outside 0-3 and any pick after the last row.
        if (col < 0 || col >= 4 || currentRow >= 6) return;

        // The pick is recorded before the trap check, so a bust still shows where the player
        // stepped.
        chosenCols[currentRow] = col;
        if (traps[currentRow][col]) {
            state = State.BUSTED;
            // The bet was already taken in start, so a bust only clears winnings.
            winnings = 0;
            lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_11751_, SoundSource.BLOCKS, 1f, 1f);
        } else {
            currentRow++;
            lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_11754_, SoundSource.BLOCKS, 1f, 1.2f);
            // Clearing row 6 ends the run and pays the full six-row multiplier without a cashOut
            // call.
            if (currentRow == 6) {
                state = State.WON;
                double gross = currentBet * getMultiplier(difficulty, 6);
                // The house edge comes from the terminal when there is one, otherwise from the
                // world-wide casino data.
                winnings = terminal != null ? terminal.applyHouseEdge(GameType.CHICKEN, gross) : GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.CHICKEN, gross);
                double current = PlayerCredits.get(player);
                PlayerCredits.set(player, current + winnings);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + winnings));
                lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1.2f, 1f);
            }
        }

        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void cashOut(ServerPlayer player) {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;
        
        // At least one row must be cleared, since getMultiplier returns 0 for row 0.
        if (state != State.ACTIVE || currentRow <= 0 || activePlayerUuid == null || !activePlayerUuid.equals(player.m_20148_())) return;

        state = State.WON;
        double gross = currentBet * getMultiplier(difficulty, currentRow);
        winnings = terminal != null ? terminal.applyHouseEdge(GameType.CHICKEN, gross) : GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.CHICKEN, gross);
        double current = PlayerCredits.get(player);
        PlayerCredits.set(player, current + winnings);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + winnings));

        lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1f, 1f);
        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void syncToClients() {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;
        
        boolean[][] revealedTraps = new boolean[6][4];
        // While the run is active only rows already passed are revealed, so the client cannot read
        // the traps ahead; a finished run shows them all.
        if (state == State.BUSTED || state == State.WON) {
            for (int r = 0; r < 6; r++) System.arraycopy(traps[r], 0, revealedTraps[r], 0, 4);
        } else {
            for (int r = 0; r < currentRow; r++) System.arraycopy(traps[r], 0, revealedTraps[r], 0, 4);
        }

        PacketSyncChickenState pkt = new PacketSyncChickenState(state.ordinal(), currentBet, difficulty,
                currentRow, revealedTraps, Arrays.copyOf(chosenCols, 6), winnings);
        
        if (lvl instanceof ServerLevel sl) {
            // The session player is sent the packet only when the server's player lookup finds
            // them; with no session player, a portable player receives it instead.
            if (activePlayerUuid != null) {
                ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(activePlayerUuid);
                if (sp != null) {
                    ModNetwork.sendToPlayer(sp, pkt);
                }
            } else if (portablePlayer instanceof ServerPlayer sp) {
                ModNetwork.sendToPlayer(sp, pkt);
            }
        }
    }

    public void saveNbt(CompoundTag tag) {
        CompoundTag cTag = new CompoundTag();
        cTag.m_128405_("state", state.ordinal());
        cTag.m_128347_("bet", currentBet);
        cTag.m_128405_("difficulty", difficulty);
        cTag.m_128405_("currentRow", currentRow);
        cTag.m_128347_("winnings", winnings);
        
        if (activePlayerUuid != null) {
            cTag.m_128362_("player", activePlayerUuid);
        }
        
        // Flat keys such as trap_2_3 and chosen_2 store the grid one value per cell.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 4; c++) {
                cTag.m_128379_("trap_" + r + "_" + c, traps[r][c]);
            }
            cTag.m_128405_("chosen_" + r, chosenCols[r]);
        }
        tag.m_128365_("ChickenSession", cTag);
    }

    public void loadNbt(CompoundTag tag) {
        if (!tag.m_128441_("ChickenSession")) return;
        CompoundTag cTag = tag.m_128469_("ChickenSession");
        // The saved ordinal is used as an array index, so a value outside the enum range throws.
        this.state = State.values()[cTag.m_128451_("state")];
        this.currentBet = cTag.m_128459_("bet");
        this.difficulty = cTag.m_128451_("difficulty");
        this.currentRow = cTag.m_128451_("currentRow");
        this.winnings = cTag.m_128459_("winnings");
        
        // A missing player key clears any previous owner instead of keeping it.
        if (cTag.m_128403_("player")) {
            this.activePlayerUuid = cTag.m_128342_("player");
        } else {
            this.activePlayerUuid = null;
        }
        
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 4; c++) {
                traps[r][c] = cTag.m_128471_("trap_" + r + "_" + c);
            }
            chosenCols[r] = cTag.m_128451_("chosen_" + r);
        }
    }

    public void refundIfActive(Level level) {
        // Only an active session with a positive bet is refunded.
        if (level.m_5776_() || state != State.ACTIVE || activePlayerUuid == null || currentBet <= 0) return;
        ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(activePlayerUuid);
        // If the lookup finds no player, no credits are returned, but the session below is still
        // cleared.
        if (sp != null) {
            double current = PlayerCredits.get(sp);
            PlayerCredits.set(sp, current + currentBet);
            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(current + currentBet));
        }
        state = State.IDLE;
        currentBet = 0;
        activePlayerUuid = null;
    }
}
