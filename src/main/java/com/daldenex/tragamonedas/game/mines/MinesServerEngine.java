/*
 * Runs one player's Mines round on the server, either tied to a casino terminal or, with no
 * terminal, to a portable player. start() takes the bet and hides the mines, then each pick()
 * opens one of 25 cells until a mine ends the round or every safe cell is open, and cashOut() can
 * end it early with a payout. Every call changes the shared board arrays and counters, and then
 * syncToClients() pushes a snapshot to the owner. saveNbt() and loadNbt() store the whole session
 * under one "MinesSession" tag.
 */
package com.daldenex.tragamonedas.game.mines;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncMinesState;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MinesServerEngine {

    // --- ESTADOS ---
    public enum State {
        IDLE,   // Esperando apuesta
        ACTIVE, // Jugando
        BUSTED, // Perdió (Cayó en mina)
        WON     // Ganó (Cobró o Resolvió todo)
    }

    /**
     * The ordinal of this value is sent to clients and saved to NBT, so the order of the State
     * constants must not change.
     */
    private State state = State.IDLE;

    // --- MEMORIA VIVA ---
    private double currentBet = 0;
    /**
     * Clamped to 1..24 by start(), so at least one safe and one trapped cell always exist.
     */
    private int minesCount = 3;

    /**
     * There is one flag per cell in each array, at indexes 0..24, and both are cleared together at
     * the start of every round.
     */
    private final boolean[] traps = new boolean[25];
    private final boolean[] opened = new boolean[25];

    private int diamondsFound = 0;

    private double winnings = 0; // Ganancia neta tras la ventaja de la casa
    private int lastPickedIndex = -1; // Última casilla abierta

    private UUID activePlayerUuid = null; // Quién es el dueño de la sesión actual

    private final CasinoTerminalBlockEntity terminal;
    /**
     * Null when the engine belongs to a terminal; every method then takes its level from the
     * terminal instead.
     */
    private final Player portablePlayer;
    private final Random random = new Random();

    public MinesServerEngine(CasinoTerminalBlockEntity terminal) {
        this(terminal, null);
    }

    public MinesServerEngine(CasinoTerminalBlockEntity terminal, Player portablePlayer) {
        this.terminal = terminal;
        this.portablePlayer = portablePlayer;
    }

    // ==========================================
    // 📈 MATEMÁTICAS NATIVAS
    // ==========================================
    public static double getMultiplier(int mines, int diamondsFound) {
        // Fair odds of surviving k picks are the product of (25-i)/(safe-i) for i from 0 to k-1.
        // The result keeps 96% of that and is rounded down to cents.
        if (diamondsFound <= 0) return 1.0;
        if (mines < 1 || mines > 24) return 1.0;

        int safeTotal = 25 - mines;
        // Caps the count so the divisor safeTotal - i stays at 1 or more.
        if (diamondsFound > safeTotal) diamondsFound = safeTotal;

        double prod = 1.0;
        for (int i = 0; i < diamondsFound; i++) {
            prod *= (double)(25 - i) / (double)(safeTotal - i);
        }

        double mult = 0.96 * prod; // 4% de ventaja para la casa
        // Example with 3 mines and 2 diamonds: 25/22 * 24/21 = 1.2987, times 0.96 is 1.2468, which
        // floors to 1.24. With 24 mines and 1 diamond the result is 25 * 0.96 = 24.00.
        return Math.floor(mult * 100.0) / 100.0;
    }

    // ==========================================
    // ⚙️ LÓGICA DE JUEGO
    // ==========================================

    public void start(ServerPlayer player, double bet, int mines) {
        // Without a terminal or a portable player there is no level, and the method does nothing.
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;

        // Only the owner may replace an active session.
        if (state == State.ACTIVE && activePlayerUuid != null && !activePlayerUuid.equals(player.m_20148_())) return;
        // A round that has a prize pending is paid out before it is replaced. An active round with
        // zero diamonds is overwritten with no payout. The payout happens before the new bet is
        // checked, so it stands even if that bet is rejected below.
        if (state == State.ACTIVE && diamondsFound > 0) {
            cashOut(player); // Cobra la sesión anterior que tenía premio pendiente
        }

        double currentCredits = PlayerCredits.get(player);
        // The bet must be at least 1 and no more than the credits, which are read after any
        // cash-out above.
        if (bet < 1 || bet > currentCredits) return;

        // Out-of-range requests are clamped, so 0 becomes 1 and 30 becomes 24.
        int m = Math.max(1, Math.min(24, mines));

        // Credits are taken and synced before the board exists. Every return above this line
        // leaves the player's credits untouched.
        PlayerCredits.set(player, currentCredits - bet);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - bet));

        state = State.ACTIVE;
        currentBet = bet;
        minesCount = m;
        diamondsFound = 0;
        winnings = 0;
        lastPickedIndex = -1;
        activePlayerUuid = player.m_20148_();

        Arrays.fill(traps, false);
        Arrays.fill(opened, false);

        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < 25; i++) indices.add(i);
        // Shuffling all 25 indexes and trapping the first m gives exactly m distinct mines.
        Collections.shuffle(indices, random);

        for (int i = 0; i < m; i++) {
            traps[indices.get(i)] = true;
        }

        lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void pick(ServerPlayer player, int index, boolean isRandom) {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;
        // Only the player who started the round may pick, and only while it is ACTIVE.
        if (state != State.ACTIVE || activePlayerUuid == null || !activePlayerUuid.equals(player.m_20148_())) return;

        int targetIndex = index;

        // Lógica de Auto-Pick
        if (isRandom || targetIndex < 0 || targetIndex >= 25 || opened[targetIndex]) {
            // An explicit random request, an out-of-range index or an already opened cell all fall
            // back to a random unopened cell.
            List<Integer> unpicked = new ArrayList<>();
            for(int i = 0; i < 25; i++) {
                if(!opened[i]) unpicked.add(i);
            }
            if (unpicked.isEmpty()) return;
            targetIndex = unpicked.get(random.nextInt(unpicked.size()));
        }

        if (opened[targetIndex]) return; // Ya lo abrió

        // The cell is marked opened before the result is checked, so a mine that was hit also
        // shows as opened in the sync.
        opened[targetIndex] = true;
        lastPickedIndex = targetIndex;

        if (traps[targetIndex]) {
            // Estalló
            state = State.BUSTED;
            // A bust pays nothing. The bet was already taken in start().
            winnings = 0;
            lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0f, 1.0f);
        } else {
            // Diamante
            diamondsFound++;
            // The pitch climbs 0.05 for each diamond, so the third diamond plays at 1.15.
            lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.BLOCKS, 1.0f, 1.0f + (diamondsFound * 0.05f));

            int maxSafe = 25 - minesCount;
            // Opening the last safe cell ends the round as WON and pays automatically, the same
            // way cashOut() does.
            if (diamondsFound >= maxSafe) {
                // Limpió todo el tablero
                state = State.WON;
                double gross = currentBet * getMultiplier(minesCount, diamondsFound);
                // The gross amount is passed through the house-edge adjustment of the terminal, or
                // of the global casino data in portable mode.
                winnings = (terminal != null) ? terminal.applyHouseEdge(GameType.MINESWEEPER, gross) :
                        GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.MINESWEEPER, gross);

                double current = PlayerCredits.get(player);
                PlayerCredits.set(player, current + winnings);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + winnings));
                lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1.2f, 1.0f);
            }
        }

        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    public void cashOut(ServerPlayer player) {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;
        // At least one diamond is required, so a fresh round cannot be cashed out for its own
        // stake.
        if (state != State.ACTIVE || diamondsFound <= 0 || activePlayerUuid == null || !activePlayerUuid.equals(player.m_20148_())) return;

        state = State.WON;
        // Example: a bet of 10 with 3 mines and 2 diamonds gives a gross of 10 * 1.24 = 12.4,
        // which then goes through the house-edge adjustment.
        double gross = currentBet * getMultiplier(minesCount, diamondsFound);
        winnings = (terminal != null) ? terminal.applyHouseEdge(GameType.MINESWEEPER, gross) :
                GlobalCasinoData.get(player.m_9236_()).applyHouseEdge(GameType.MINESWEEPER, gross);

        double current = PlayerCredits.get(player);
        PlayerCredits.set(player, current + winnings);
        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current + winnings));

        lvl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0f, 1.0f);

        if (terminal != null) terminal.m_6596_();
        syncToClients();
    }

    // ==========================================
    // 🔌 NETWORKING Y NBT
    // ==========================================

    public void syncToClients() {
        Level lvl = terminal != null ? terminal.m_58904_() : (portablePlayer != null ? portablePlayer.m_9236_() : null);
        if (lvl == null || lvl.m_5776_()) return;
        // curMult is the payout multiplier as it stands now, and nextMult is what one more diamond
        // would give.
        double curMult = diamondsFound > 0 ? getMultiplier(minesCount, diamondsFound) : 1.0;
        double nextMult = getMultiplier(minesCount, diamondsFound + 1);

        // Enviamos los estados ocultos solo si perdió (Bust) o ganó (Won)
        boolean[] revealedTraps = new boolean[25];
        // While the round is live, the client learns the trap flag only for opened cells. After
        // BUSTED or WON it gets the full board.
        if (state == State.BUSTED || state == State.WON) {
            System.arraycopy(traps, 0, revealedTraps, 0, 25);
        } else {
            for(int i = 0; i < 25; i++) {
                if (opened[i]) revealedTraps[i] = traps[i]; // Solo revelamos donde picó
            }
        }

        // The opened array is copied so the packet does not share the engine's live array.
        PacketSyncMinesState pkt = new PacketSyncMinesState(
                state.ordinal(), currentBet, minesCount, diamondsFound,
                curMult, nextMult, winnings, Arrays.copyOf(opened, 25),
                revealedTraps, lastPickedIndex
        );

        if (lvl instanceof ServerLevel sl) {
            // The owner is looked up by UUID, and an owner who is offline gets nothing. With no
            // owner set, a portable player who is a ServerPlayer receives the packet.
            if (activePlayerUuid != null) {
                // Envío directo al jugador dueño del juego
                ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(activePlayerUuid);
                if (sp != null) ModNetwork.sendToPlayer(sp, pkt);
            } else if (portablePlayer instanceof ServerPlayer sp) {
                // Modo portátil: el jugador poseedor
                ModNetwork.sendToPlayer(sp, pkt);
            }
        }
    }

    /**
     * Writes into a "MinesSession" sub-tag. The owner UUID is written only when one exists.
     */
    public void saveNbt(CompoundTag tag) {
        CompoundTag mTag = new CompoundTag();
        mTag.m_128405_("state", state.ordinal());
        mTag.m_128347_("bet", currentBet);
        mTag.m_128405_("minesCount", minesCount);
        mTag.m_128405_("diamondsFound", diamondsFound);
        mTag.m_128347_("winnings", winnings);
        mTag.m_128405_("lastPicked", lastPickedIndex);

        if (activePlayerUuid != null) {
            mTag.m_128362_("player", activePlayerUuid);
        }

        // Each cell is stored as two boolean keys, trap_i and opened_i, which makes 50 keys in
        // all.
        for (int i = 0; i < 25; i++) {
            mTag.m_128379_("trap_" + i, traps[i]);
            mTag.m_128379_("opened_" + i, opened[i]);
        }
        tag.m_128365_("MinesSession", mTag);
    }

    public void loadNbt(CompoundTag tag) {
        // Without a saved session the engine keeps its current fields.
        if (!tag.m_128441_("MinesSession")) return;
        CompoundTag mTag = tag.m_128469_("MinesSession");

        // The stored ordinal is mapped back through State.values(), which depends on the constant
        // order.
        state = State.values()[mTag.m_128451_("state")];
        currentBet = mTag.m_128459_("bet");
        minesCount = mTag.m_128451_("minesCount");
        diamondsFound = mTag.m_128451_("diamondsFound");
        winnings = mTag.m_128459_("winnings");
        lastPickedIndex = mTag.m_128451_("lastPicked");

        if (mTag.m_128403_("player")) {
            activePlayerUuid = mTag.m_128342_("player");
        } else {
            // A missing "player" key clears the owner so it does not outlive the session.
            activePlayerUuid = null;
        }

        for (int i = 0; i < 25; i++) {
            traps[i] = mTag.m_128471_("trap_" + i);
            opened[i] = mTag.m_128471_("opened_" + i);
        }
    }

    // Devuelve la apuesta si hay una partida activa
    public void refundIfActive(Level level) {
        if (level.m_5776_()) return;
        // Only an ACTIVE round with an owner and a positive bet is refunded. A finished or busted
        // round returns nothing.
        if (state == State.ACTIVE && activePlayerUuid != null && !(currentBet <= 0)) {
            ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(activePlayerUuid);
            // If the owner is offline, no credits are returned, but the session is still reset
            // below.
            if (sp != null) {
                double current = PlayerCredits.get(sp);
                PlayerCredits.set(sp, current + currentBet);
                ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(current + currentBet));
            }
            // The owner and bet are reset while the board arrays and counters keep their values.
            state = State.IDLE;
            currentBet = 0;
            activePlayerUuid = null;
        }
    }

    // Accesores

    public State getState() { return state; }
    public double getCurrentBet() { return currentBet; }
    public int getMinesCount() { return minesCount; }
    public int getDiamondsFound() { return diamondsFound; }
    public double getWinnings() { return winnings; }
}
