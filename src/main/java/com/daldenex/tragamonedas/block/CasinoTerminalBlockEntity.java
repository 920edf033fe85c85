/*
 * Implements a casino terminal block entity that holds the terminal's casino setup, meaning the
 * accepted currency items with their credit values and a rule per game. It owns one session object
 * per game and runs two built-in two-player matches, each played until one side has two wins. The
 * static tick does the work on the server: it pays queued winnings to players in the player list,
 * advances the two PvP state machines, and then ticks roulette and the other sessions. On the
 * client it only advances display timers. PvP actions arrive through handlePvPInteraction, change
 * cfState or rpsState, and every change is pushed to nearby players as a PacketSyncPvPState.
 * Configuration edits call m_6596_ and push both a block update and a config packet, and the whole
 * state is written to and read from NBT, which also feeds the data sent to clients.
 */
package com.daldenex.tragamonedas.block;

import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.ConfiguredCurrency;
import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.game.chicken.ChickenRoadServerEngine;
import com.daldenex.tragamonedas.game.crash.CreeperCrashServerEngine;
import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.game.mines.MinesServerEngine;
import com.daldenex.tragamonedas.game.roulette.RouletteServerEngine;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackSession;
import com.daldenex.tragamonedas.minigames.chess.ChessSession;
import com.daldenex.tragamonedas.minigames.connect4.Connect4Session;
import com.daldenex.tragamonedas.minigames.pool.PoolGameSession;
import com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketSyncPvPState;
import com.daldenex.tragamonedas.network.S2CSyncTerminalConfigPacket;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The entity is both data holder and hub: every session receives this instance when built, and
 * each credit change through PlayerCredits is followed at once by a SyncCreditsPacket carrying the
 * new balance to that player.
 */
public class CasinoTerminalBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * GeckoLib cache handed back by getAnimatableInstanceCache; registerControllers adds no
     * controllers.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ── Configuración de casino ──────────────────────────────────────────────
    private final List<ConfiguredCurrency> configuredCurrencies = new ArrayList<>();
    /**
     * getGameRule fills any type missing from this map with its defaults on first read, so callers
     * never get a null rule.
     */
    private final Map<GameType, GameRuleConfig> gameRules = new EnumMap<>(GameType.class);

    // ── Pending winnings (acumula premios cuando players están offline) ───────
    public final Map<UUID, Double> pendingWinnings = new HashMap<>();

    // ── Sesiones por juego (delegadas) ───────────────────────────────────────
    public final BlackjackSession blackjackSession = new BlackjackSession(this);
    /**
     * Of these session objects only blackjackSession, texasSession, threeCardSession and
     * horseSession are written to and read from NBT by this class; the rest are not persisted
     * here.
     */
    public final ThreeCardSession threeCardSession = new ThreeCardSession(this);
    public final TexasHoldemSession texasSession = new TexasHoldemSession(this);
    public final CreeperCrashServerEngine crashSession = new CreeperCrashServerEngine(this);
    public final HorseRaceServerEngine horseSession = new HorseRaceServerEngine(this);
    public final ChessSession chessSession = new ChessSession(this);
    public final PoolGameSession poolSession = new PoolGameSession(this);
    public final Connect4Session connect4Session = new Connect4Session(this);
    public final MinesServerEngine minesSession = new MinesServerEngine(this);
    public final ChickenRoadServerEngine chickenSession = new ChickenRoadServerEngine(this);
    public final RouletteServerEngine rouletteSession = new RouletteServerEngine(this);

    // ── Estado PvP server-authoritative (Coin Flip y RPS entre jugadores) ────
    private final PvPState cfState = new PvPState();
    /**
     * cfState serves gameType 0 and rpsState every other gameType value; both are advanced by
     * tickPvP, saved under PvPCF and PvPRPS, and refunded through refundPvPStakes.
     */
    private final PvPState rpsState = new PvPState();

    // =========================================================================
    // Constructor y configuración por defecto
    // =========================================================================

    public CasinoTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CASINO_TERMINAL_BE.get(), pos, state);
        // This runs before any NBT load, so a new terminal starts with defaults, and a later load
        // that holds a TerminalConfig tag clears and replaces them.
        initDefaultConfig();
    }

    /**
     * Adds the default currencies only when the list is empty and fills rules with putIfAbsent, so
     * calling it again never overwrites admin edits; it is also the load fallback when the tag
     * holds no configuration.
     */
    public void initDefaultConfig() {
        if (configuredCurrencies.isEmpty()) {
            // The first default currency, worth 10 credits, is the only one flagged as default
            // cashout.
            configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(Items.f_42616_), 10.0, true));
            configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(Items.f_42415_), 50.0, false));
            configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(Items.f_42417_), 5.0, false));
            configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(Items.f_42416_), 1.0, false));
            configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(Items.f_151052_), 0.5, false));
            configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(Items.f_42418_), 200.0, false));
        }
        for (GameType gt : GameType.values()) {
            // Every rule starts enabled with the minimum bet, maximum bet and house edge that the
            // GameType supplies.
            gameRules.putIfAbsent(gt, new GameRuleConfig(true, gt.getDefaultMinBet(), gt.getDefaultMaxBet(), gt.getDefaultHouseEdge()));
        }
    }

    /**
     * Builds a new item-to-value map on each call; if two currencies share an item, the later one
     * in the list wins.
     */
    public Map<Item, Double> getAllowedCoins() {
        Map<Item, Double> coins = new HashMap<>();
        for (ConfiguredCurrency c : configuredCurrencies) {
            coins.put(c.getItemStack().m_41720_(), c.getCreditValue());
        }
        return coins;
    }

    // =========================================================================
    // Roulette — state syncing delegated to RouletteServerEngine
    // =========================================================================

    public RouletteState getRouletteState() {
        // Maps the engine state onto this enum by ordinal, clamped to the last constant: ordinals
        // 0 to 3 map one to one, and a higher ordinal such as 5 falls to index 3, SHOW_RESULT.
        return RouletteState.values()[Math.min(rouletteSession.getState().ordinal(), RouletteState.values().length - 1)];
    }

    /**
     * Thin pass-throughs so callers reach roulette through the terminal without holding the
     * engine.
     */
    public int getRouletteTimer() { return rouletteSession.getTimer(); }
    public int getWinningNumber() { return rouletteSession.getWinningNumber(); }
    public double getPlayerBetOnTarget(UUID uuid, int target) { return rouletteSession.getPlayerBetOnTarget(uuid, target); }
    public void placeBet(ServerPlayer player, int option, double amount) { rouletteSession.placeBet(player, option, amount); }
    public void clearPlayerBets(ServerPlayer player) { rouletteSession.clearBets(player); }

    /**
     * Static wrappers over the engine's number colour and payout rules, usable without a terminal
     * instance.
     */
    public static boolean isRed(int num) { return RouletteServerEngine.isRed(num); }
    public static boolean isBlack(int num) { return RouletteServerEngine.isBlack(num); }
    public static double evaluateBetPayout(int betTarget, double betAmount, int winningNumber) {
        return RouletteServerEngine.evaluateBetPayout(betTarget, betAmount, winningNumber);
    }

    // =========================================================================
    // Estado PvP: estructura, ticks, y receptor de ACTION
    // =========================================================================

    /** Estado server-autoritativo de un house-game PvP (CF o RPS). */
    public static class PvPState {
        public int state = 0;            // 0=EMPTY, 1=WAITING, 2..4=CHOOSING (ronda 1..3), 5=REVEALING
        /**
         * p1UUID is the player who opened the table and paid first; p2UUID is the player who
         * joined or the bot marker set by tickPvP.
         */
        public UUID p1UUID = null, p2UUID = null;
        /**
         * Stake each seat paid; the winner's pot is twice this, less the house edge.
         */
        public double betAmount = 0;
        /**
         * Round wins; the match ends as soon as either reaches 2.
         */
        public int p1Wins = 0, p2Wins = 0;
        /**
         * For gameType 0, tickPvP treats this player as the picker in states 2 and 4 and the other
         * seat as the picker in state 3.
         */
        public UUID firstPickerUUID = null;
        /**
         * -1 means no choice yet. For gameType 0, once a round is settled p1Choice also carries
         * the coin result above its low byte; see resolvePvPRound.
         */
        public int p1Choice = -1, p2Choice = -1;
        /**
         * Set to 60 on entering state 5; the server resolves the round when it reaches zero.
         */
        public int animationTimer = 0;
        public int botWaitTimer = 0;     // ticks esperando rival antes de activar bot

        /**
         * Returns every field to its starting value; used after a match ends, on a cancelled wait,
         * on refund, and before loading from NBT.
         */
        public void reset() {
            state = 0; p1UUID = p2UUID = null; betAmount = 0; p1Wins = p2Wins = 0;
            firstPickerUUID = null; p1Choice = p2Choice = -1; animationTimer = 0; botWaitTimer = 0;
        }
    }

    /**
     * gameType 0 selects cfState; any other value selects rpsState.
     */
    public PvPState getPvPState(int gameType) { return gameType == 0 ? cfState : rpsState; }

    // ---- Cliente: actualiza state con lo recibido del servidor
    public void updatePvPStateFromClient(int gameType, int state, UUID p1UUID, UUID p2UUID, double betAmount,
                                         int p1Wins, int p2Wins, UUID firstPickerUUID, int p1Choice, int p2Choice, int animationTimer) {
        PvPState pvp = getPvPState(gameType);
        // botWaitTimer is not in the packet and is counted by the client branch of tick, so it is
        // zeroed only when the state changes into 1; repeated syncs within the same wait leave the
        // count running.
        if (pvp.state != state && state == 1) pvp.botWaitTimer = 0;
        pvp.state = state; pvp.p1UUID = p1UUID; pvp.p2UUID = p2UUID; pvp.betAmount = betAmount;
        pvp.p1Wins = p1Wins; pvp.p2Wins = p2Wins; pvp.firstPickerUUID = firstPickerUUID;
        pvp.p1Choice = p1Choice; pvp.p2Choice = p2Choice; pvp.animationTimer = animationTimer;
    }

    // ---- Servidor: recibe ACTION y modifica el estado autoritativo
    public void handlePvPInteraction(ServerPlayer player, int gameType, int actionId, double betAmount, int choiceData) {
        // Same selection as getPvPState. An action that fails its checks returns without
        // broadcasting anything.
        PvPState pvp = gameType == 0 ? cfState : rpsState;

        if (actionId == 0) { // JOIN_P1
            if (pvp.state != 0) return;
            double currentCredits = PlayerCredits.get(player);
            // The stake must be at least 1 credit and no more than the balance. It is taken at
            // once and comes back only through CANCEL_WAITING, refundPvPStakes or a win.
            if (betAmount < 1.0 || betAmount > currentCredits) return;
            PlayerCredits.set(player, currentCredits - betAmount);
            ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - betAmount));
            pvp.state = 1; pvp.p1UUID = player.m_20148_(); pvp.betAmount = betAmount; pvp.botWaitTimer = 0;
            broadcastPvPState(gameType, pvp);
        } else if (actionId == 1) { // JOIN_P2
            // Only a different player may take the second seat, and they pay the stake already
            // fixed by the first player; the betAmount argument is not used here.
            if (pvp.state != 1 || (pvp.p1UUID != null && pvp.p1UUID.equals(player.m_20148_()))) return;
            double currentCredits = PlayerCredits.get(player);
            if (currentCredits < pvp.betAmount) return;
            PlayerCredits.set(player, currentCredits - pvp.betAmount);
            ModNetwork.sendToPlayer(player, new SyncCreditsPacket(currentCredits - pvp.betAmount));
            pvp.state = 2; pvp.p2UUID = player.m_20148_();
            // Either seat is equally likely to pick first.
            pvp.firstPickerUUID = Math.random() < 0.5 ? pvp.p1UUID : pvp.p2UUID;
            broadcastPvPState(gameType, pvp);
        } else if (actionId == 2) { // MAKE_CHOICE
            if (pvp.state < 2 || pvp.state > 4) return;
            // gameType 0 accepts choices 0 and 1, every other type 0 to 2. A player in neither
            // seat changes no choice, but the state is still broadcast.
            int maxChoice = gameType == 0 ? 1 : 2;
            if (choiceData < 0 || choiceData > maxChoice) return;
            if (player.m_20148_().equals(pvp.p1UUID)) pvp.p1Choice = choiceData;
            else if (player.m_20148_().equals(pvp.p2UUID)) pvp.p2Choice = choiceData;

            if (gameType == 0) {
                // In this game one pick settles the round: the other seat gets the opposite side,
                // and a coin result of 0 or 1 comes from the level random, or 0 with no level. The
                // result is packed above the low byte of p1Choice; for example, side 1 with coin 1
                // gives 1 | (1 << 8) = 257.
                if (pvp.p1Choice != -1 || pvp.p2Choice != -1) {
                    int result = f_58857_ != null ? f_58857_.f_46441_.m_188503_(2) : 0;
                    if (pvp.p1Choice != -1) {
                        pvp.p2Choice = (pvp.p1Choice == 0) ? 1 : 0;
                        pvp.p1Choice |= (result << 8);
                    } else {
                        pvp.p1Choice = (pvp.p2Choice == 0) ? 1 : 0;
                        pvp.p1Choice |= (result << 8);
                    }
                    pvp.state = 5; pvp.animationTimer = 60;
                }
            } else {
                // Other game types wait until both seats have chosen before moving to the reveal.
                if (pvp.p1Choice != -1 && pvp.p2Choice != -1) {
                    pvp.state = 5; pvp.animationTimer = 60;
                }
            }
            broadcastPvPState(gameType, pvp);
        } else if (actionId == 3) { // CANCEL_WAITING
            // Only the first player may cancel, and only while still waiting; their stake is
            // returned before the state is cleared.
            if (pvp.state == 1 && player.m_20148_().equals(pvp.p1UUID)) {
                double cur = PlayerCredits.get(player);
                PlayerCredits.set(player, cur + pvp.betAmount);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(cur + pvp.betAmount));
                pvp.reset();
                broadcastPvPState(gameType, pvp);
            }
        }
    }

    // =========================================================================
    // Tick principal server-autoritativo: pending winnings + todas las sesiones
    // =========================================================================

    public static void tick(Level level, BlockPos pos, BlockState state, CasinoTerminalBlockEntity be) {
        // No result is decided in this branch. The server's next PvP packet overwrites these
        // counters, except botWaitTimer, which the packet does not carry.
        if (level.m_5776_()) {
            // Lado cliente: solo ticks visuales de espera y de animación de reveal
            if (be.cfState.state == 1) be.cfState.botWaitTimer++;
            if (be.rpsState.state == 1) be.rpsState.botWaitTimer++;
            if (be.cfState.state == 5 && be.cfState.animationTimer > 0) be.cfState.animationTimer--;
            if (be.rpsState.state == 5 && be.rpsState.animationTimer > 0) be.rpsState.animationTimer--;
            return;
        }

        // === Lado servidor ===
        // 1) Pending winnings para players conectados al servidor
        if (!be.pendingWinnings.isEmpty() && level instanceof ServerLevel sl) {
            // Winnings that awardPvPPot queued for a winner it could not find are paid once that
            // player is in the server player list. Each entry is removed before crediting, so it
            // is paid at most once, and an entry of zero or less is simply dropped.
            for (ServerPlayer player : sl.m_7654_().m_6846_().m_11314_()) {
                UUID uuid = player.m_20148_();
                if (be.pendingWinnings.containsKey(uuid)) {
                    double won = be.pendingWinnings.remove(uuid);
                    if (won > 0) {
                        double cur = PlayerCredits.get(player);
                        PlayerCredits.set(player, cur + won);
                        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(cur + won));
                        level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 1f, 1f);
                        // m_6596_ is called only when a positive sum was paid.
                        be.m_6596_();
                    }
                }
            }
        }

        // 2) House games PvP (CF y RPS)
        be.tickPvP(level, 0, be.cfState);
        be.tickPvP(level, 1, be.rpsState);

        // 3) Roulette
        be.rouletteSession.tick(level);

        // 4) Resto de sesiones de juegos server-autoritativos
        be.blackjackSession.tick(level);
        be.threeCardSession.tick(level);
        be.texasSession.tick(level);
        be.crashSession.tick(level);
        be.horseSession.tick();
        be.chessSession.tick(level);
        be.poolSession.tick(level);
        be.connect4Session.tick(level);
        // mines and chicken are not ticked here
    }

    private void tickPvP(Level level, int gameType, PvPState pvp) {
        // BOT_UUID marks the seat the bot fills; awardPvPPot checks for the same value and pays
        // nothing when the bot wins.
        final UUID BOT_UUID = new UUID(0L, 0L);

        // Bot help después de 15 segundos (300 ticks)
        if (pvp.state == 1) {
            pvp.botWaitTimer++;
            // After 300 ticks of waiting the bot takes the second seat. No stake is charged for
            // it, and a bot win pays no one, so the first player's stake is not returned.
            if (pvp.botWaitTimer >= 300) {
                pvp.p2UUID = BOT_UUID; pvp.state = 2;
                pvp.firstPickerUUID = Math.random() < 0.5 ? pvp.p1UUID : pvp.p2UUID;
                broadcastPvPState(gameType, pvp);
            }
        }

        // Bot auto-elige si toca el turno y no se movió
        if (pvp.state >= 2 && pvp.state <= 4) {
            if (gameType == 0) {
                // The coin game's picker alternates: firstPickerUUID picks in states 2 and 4 and
                // the other seat in state 3. When that picker is the bot, it settles the round at
                // once, the same way a player pick does in handlePvPInteraction.
                UUID expectedPicker = (pvp.state == 2 || pvp.state == 4)
                        ? pvp.firstPickerUUID
                        : (pvp.firstPickerUUID != null && pvp.firstPickerUUID.equals(pvp.p1UUID) ? pvp.p2UUID : pvp.p1UUID);
                if (BOT_UUID.equals(expectedPicker)) {
                    // The bot's side goes into p2Choice, because the bot only ever takes the
                    // second seat. The first player gets the opposite side, with the coin result
                    // packed above the low byte.
                    pvp.p2Choice = Math.random() < 0.5 ? 0 : 1;
                    pvp.p1Choice = pvp.p2Choice == 0 ? 1 : 0;
                    int result = level.f_46441_.m_188503_(2);
                    pvp.p1Choice |= (result << 8);
                    pvp.state = 5; pvp.animationTimer = 60;
                    broadcastPvPState(gameType, pvp);
                }
            } else if (gameType == 1) {
                // In the other game the bot answers only after the first player has chosen,
                // picking 0, 1 or 2 from the level random and moving straight to the reveal.
                if (BOT_UUID.equals(pvp.p2UUID) && pvp.p1Choice != -1 && pvp.p2Choice == -1) {
                    pvp.p2Choice = level.f_46441_.m_188503_(3);
                    pvp.state = 5; pvp.animationTimer = 60;
                    broadcastPvPState(gameType, pvp);
                }
            }
        }

        // Resolver round cuando termina la animación de 60 ticks
        if (pvp.state == 5) {
            // The server counts the reveal down here, as the client does for display. The round
            // resolves on the tick the timer reaches zero, which from 60 is the 60th tick in state
            // 5.
            pvp.animationTimer--;
            if (pvp.animationTimer <= 0) {
                resolvePvPRound(level, gameType, pvp);
            }
        }
    }

    /**
     * Decides the round and adds the win, then either ends the match once a side has 2 wins or
     * sets the state for the next round; in every path the choices are cleared and the new state
     * broadcast.
     */
    private void resolvePvPRound(Level level, int gameType, PvPState pvp) {
        int winner = 0; // 1=p1, 2=p2, 0=tie
        if (gameType == 0) {
            // Unpacks the coin result from bits 8 to 15 and the first player's side from the low
            // byte; the first player wins when they match, otherwise the second. With 257, coin 1
            // equals side 1 and p1 wins; with 256, side 0 loses to coin 1 and p2 wins.
            int result = (pvp.p1Choice >> 8) & 0xFF;
            int actualP1Choice = pvp.p1Choice & 0xFF;
            winner = (actualP1Choice == result) ? 1 : 2;
        } else {
            // Equal choices are a tie with no win. Otherwise, from the first player's side, 0
            // beats 2, 1 beats 0 and 2 beats 1.
            if (pvp.p1Choice == pvp.p2Choice) winner = 0;
            else if ((pvp.p1Choice == 0 && pvp.p2Choice == 2) ||
                    (pvp.p1Choice == 1 && pvp.p2Choice == 0) ||
                    (pvp.p1Choice == 2 && pvp.p2Choice == 1)) winner = 1;
            else winner = 2;
        }

        if (winner == 1) pvp.p1Wins++;
        else if (winner == 2) pvp.p2Wins++;

        if (gameType == 0) {
            pvp.p1Choice = -1; pvp.p2Choice = -1;
            // Reaching 2 wins ends the match and pays twice the stake through awardPvPPot before
            // clearing the table.
            if (pvp.p1Wins == 2 || pvp.p2Wins == 2) {
                UUID winnerUUID = pvp.p1Wins == 2 ? pvp.p1UUID : pvp.p2UUID;
                awardPvPPot(level, winnerUUID, pvp.betAmount * 2);
                pvp.reset();
            } else {
                // The next state is 2 plus the wins so far, so 1-0 or 0-1 gives state 3 and 1-1
                // gives state 4; tickPvP's picker rotation depends on this.
                if (winner == 0) {
                    int totalWins = pvp.p1Wins + pvp.p2Wins;
                    pvp.state = 2 + totalWins;
                } else pvp.state = (pvp.p1Wins + pvp.p2Wins == 1) ? 3 : 4;
            }
        } else {
            pvp.p1Choice = -1; pvp.p2Choice = -1;
            if (pvp.p1Wins == 2 || pvp.p2Wins == 2) {
                UUID winnerUUID = pvp.p1Wins == 2 ? pvp.p1UUID : pvp.p2UUID;
                awardPvPPot(level, winnerUUID, pvp.betAmount * 2);
                pvp.reset();
            } else {
                // A tie leaves the win totals unchanged, so the round is replayed in the same
                // state; for example, a tie after a 1-0 round leaves the state at 3.
                pvp.state = 2 + pvp.p1Wins + pvp.p2Wins;
            }
        }
        broadcastPvPState(gameType, pvp);
    }

    /**
     * Pays the pot less the house edge of the PVP_RPS rule, which both PvP tables use. A winner
     * found by UUID is credited at once; otherwise the net sum is added to pendingWinnings for the
     * server tick to pay later. Example: with a stake of 10, a pot of 20 and a 5% edge, 19 credits
     * are paid.
     */
    private void awardPvPPot(Level level, UUID winnerUUID, double amount) {
        if (!(level instanceof ServerLevel sl)) return;
        if (winnerUUID == null || winnerUUID.equals(new UUID(0L, 0L))) return; // bot
        ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(winnerUUID);
        if (sp != null) {
            double net = applyHouseEdge(GameType.PVP_RPS, amount);
            double cur = PlayerCredits.get(sp);
            PlayerCredits.set(sp, cur + net);
            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(cur + net));
        } else {
            pendingWinnings.put(winnerUUID, pendingWinnings.getOrDefault(winnerUUID, 0.0) + applyHouseEdge(GameType.PVP_RPS, amount));
        }
    }

    private void broadcastPvPState(int gameType, PvPState pvp) {
        // Returns without sending when there is no level or f_46443_ is set. Otherwise it calls
        // m_6596_ and builds one packet that is reused for every recipient.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        m_6596_();
        var packet = new PacketSyncPvPState(
                m_58899_(), gameType, pvp.state, pvp.p1UUID, pvp.p2UUID, pvp.betAmount,
                pvp.p1Wins, pvp.p2Wins, pvp.firstPickerUUID, pvp.p1Choice, pvp.p2Choice, pvp.animationTimer);
        for (ServerPlayer player : f_58857_.m_7654_().m_6846_().m_11314_()) {
            // Sends to each listed player whose m_20275_ value against the block centre is below
            // 16.0 * 16.0, which is 256.
            if (player.m_20275_(m_58899_().m_123341_() + 0.5,
                    m_58899_().m_123342_() + 0.5,
                    m_58899_().m_123343_() + 0.5) < (16.0 * 16.0)) {
                ModNetwork.sendToPlayer(player, packet);
            }
        }
    }

    /**
     * Returns the stake to each seat whose player is found in the player list; the bot seat and
     * players not found get nothing. The state is reset even when it was already empty or the
     * level is not a ServerLevel.
     */
    private void refundPvPStakes(Level level, PvPState pvp) {
        if (pvp.state != 0 && level instanceof ServerLevel sl) {
            for (UUID id : new UUID[] { pvp.p1UUID, pvp.p2UUID }) {
                ServerPlayer sp = id == null ? null : sl.m_7654_().m_6846_().m_11259_(id);
                if (sp == null) continue;
                double cur = PlayerCredits.get(sp);
                PlayerCredits.set(sp, cur + pvp.betAmount);
                ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(cur + pvp.betAmount));
            }
        }
        pvp.reset();
    }

    /**
     * Null UUIDs are left out of the tag, and loadPvP reads a missing key back as null; a packed
     * coin result in P1Choice is stored as the plain int.
     */
    private static CompoundTag savePvP(PvPState p) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("State", p.state);
        if (p.p1UUID != null) t.m_128362_("P1", p.p1UUID);
        if (p.p2UUID != null) t.m_128362_("P2", p.p2UUID);
        if (p.firstPickerUUID != null) t.m_128362_("First", p.firstPickerUUID);
        t.m_128347_("Bet", p.betAmount);
        t.m_128405_("P1Wins", p.p1Wins); t.m_128405_("P2Wins", p.p2Wins);
        t.m_128405_("P1Choice", p.p1Choice); t.m_128405_("P2Choice", p.p2Choice);
        t.m_128405_("Anim", p.animationTimer); t.m_128405_("BotWait", p.botWaitTimer);
        return t;
    }

    private static void loadPvP(PvPState p, CompoundTag t) {
        // Resetting first makes any field whose key is absent come back as its starting value
        // rather than a stale one.
        p.reset();
        p.state = t.m_128451_("State");
        p.p1UUID = t.m_128403_("P1") ? t.m_128342_("P1") : null;
        p.p2UUID = t.m_128403_("P2") ? t.m_128342_("P2") : null;
        p.firstPickerUUID = t.m_128403_("First") ? t.m_128342_("First") : null;
        p.betAmount = t.m_128459_("Bet");
        p.p1Wins = t.m_128451_("P1Wins"); p.p2Wins = t.m_128451_("P2Wins");
        p.p1Choice = t.m_128451_("P1Choice"); p.p2Choice = t.m_128451_("P2Choice");
        p.animationTimer = t.m_128451_("Anim"); p.botWaitTimer = t.m_128451_("BotWait");
    }

    /**
     * Returns every stake this terminal still holds: open Texas bets, active horse, mines and
     * chicken rounds, and both PvP tables.
     */
    public void refundAllPendingBetsAndWinnings(Level level) {
        if (level.m_5776_()) return;
        texasSession.refundAllPending(this);
        horseSession.refundIfActive(level);
        minesSession.refundIfActive(level);
        chickenSession.refundIfActive(level);
        refundPvPStakes(level, cfState);
        refundPvPStakes(level, rpsState);
        // Rounds started from the screen run on the engines of each player's open menu.
        for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) {
            // Only menus whose block position equals this terminal's position are refunded, so
            // rounds at other terminals are untouched.
            if (sp.f_36096_ instanceof com.daldenex.tragamonedas.screen.CasinoTerminalMenu menu && f_58858_.equals(menu.getBlockPos())) {
                menu.getMinesEngine().refundIfActive(level);
                menu.getChickenEngine().refundIfActive(level);
            }
        }
    }

    // =========================================================================
    // Getters de configuración
    // =========================================================================

    public List<ConfiguredCurrency> getConfiguredCurrencies() { return configuredCurrencies; }
    /**
     * Both getters hand out the live collections, so edits made through them are not followed by
     * m_6596_ or any sync from this class.
     */
    public Map<GameType, GameRuleConfig> getGameRules() { return gameRules; }

    /**
     * Creates and stores a default rule for a missing type, for instance one left out of a Rules
     * tag read by importConfigNBT.
     */
    public GameRuleConfig getGameRule(GameType type) {
        return gameRules.computeIfAbsent(type, t ->
                new GameRuleConfig(true, t.getDefaultMinBet(), t.getDefaultMaxBet(), t.getDefaultHouseEdge()));
    }

    public boolean isGameEnabled(GameType type) { return getGameRule(type).isEnabled(); }
    public double getGameMinBet(GameType type) { return getGameRule(type).getMinBet(); }
    public double getGameMaxBet(GameType type) { return getGameRule(type).getMaxBet(); }
    public double getGameHouseEdge(GameType type) { return getGameRule(type).getHouseEdgePercent(); }

    /**
     * Keeps (100 - edge)% of a positive amount. Zero or negative input gives 0, and so does any
     * edge of 100 or more. Example: 200 at a 2.5% edge gives 200 * 0.975 = 195.
     */
    public double applyHouseEdge(GameType type, double amount) {
        if (amount <= 0) return 0;
        double edge = getGameHouseEdge(type);
        return Math.max(0, amount * ((100.0 - edge) / 100.0));
    }

    /**
     * Prefers the first currency flagged as default cashout whose stack gives false for m_41619_,
     * then the first currency in the list, and falls back to a fixed item only when the list is
     * empty.
     */
    public ItemStack getDefaultCashoutCoin() {
        for (ConfiguredCurrency c : configuredCurrencies) {
            if (c.isDefaultCashout() && !c.getItemStack().m_41619_()) return c.getItemStack().m_41777_();
        }
        if (!configuredCurrencies.isEmpty()) return configuredCurrencies.get(0).getItemStack().m_41777_();
        return new ItemStack(Items.f_42616_);
    }

    /**
     * Always passes the currency without the default flag; if the item is already listed, its
     * value is replaced and its default flag is cleared.
     */
    public void addAllowedCoin(Item item, double value) {
        addOrUpdateCurrency(new ConfiguredCurrency(new ItemStack(item), value, false));
    }

    /**
     * Removes only the first entry whose item matches by reference, and does nothing when none
     * does.
     */
    public void removeAllowedCoin(Item item) {
        for (int i = 0; i < configuredCurrencies.size(); i++) {
            if (configuredCurrencies.get(i).getItemStack().m_41720_() == item) { deleteCurrency(i); break; }
        }
    }

    // =========================================================================
    // Mutadores de configuración (admin, server-side)
    // =========================================================================

    public void addOrUpdateCurrency(ConfiguredCurrency newCur) {
        // Returns with nothing changed when m_41619_ is true for the stack or the value is zero or
        // less.
        if (newCur.getItemStack().m_41619_() || newCur.getCreditValue() <= 0) return;
        // A new default first clears the flag on every existing entry, so after this call exactly
        // one entry is flagged.
        if (newCur.isDefaultCashout()) {
            for (ConfiguredCurrency c : configuredCurrencies) c.setDefaultCashout(false);
        }
        boolean updated = false;
        // Entries are matched by item alone: a match is updated in place and keeps its position,
        // and otherwise the new currency is appended.
        for (ConfiguredCurrency c : configuredCurrencies) {
            if (c.getItemStack().m_41720_() == newCur.getItemStack().m_41720_()) {
                c.setCreditValue(newCur.getCreditValue());
                c.setDefaultCashout(newCur.isDefaultCashout());
                updated = true; break;
            }
        }
        if (!updated) configuredCurrencies.add(newCur);
        // Calls m_6596_, sends a block update through syncToClient and sends the config packet
        // through syncConfigToClient.
        m_6596_(); syncToClient(); syncConfigToClient();
    }

    public void deleteCurrency(int index) {
        // An index out of range is ignored with no sync.
        if (index >= 0 && index < configuredCurrencies.size()) {
            configuredCurrencies.remove(index);
            m_6596_(); syncToClient(); syncConfigToClient();
        }
    }

    /**
     * Replaces the whole rule for the type, then calls m_6596_ and syncToClient.
     */
    public void updateGameRule(GameType type, GameRuleConfig rule) {
        gameRules.put(type, rule);
        m_6596_(); syncToClient();
    }

    public void syncConfigToClient() {
        // Only on a ServerLevel; the packet carries the current currencies and rules and goes out
        // through sendToTrackingChunk for the chunk that m_46745_ returns for this position.
        if (f_58857_ instanceof ServerLevel sLevel) {
            ModNetwork.sendToTrackingChunk(sLevel.m_46745_(f_58858_),
                    new S2CSyncTerminalConfigPacket(f_58858_, configuredCurrencies, gameRules));
        }
    }

    /**
     * Writes currencies as a list in their current order and rules keyed by GameType constant
     * name, the layout importConfigNBT reads back.
     */
    public CompoundTag exportConfigNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag curListTag = new ListTag();
        for (ConfiguredCurrency cur : configuredCurrencies) curListTag.add(cur.save());
        tag.m_128365_("Currencies", curListTag);
        CompoundTag rulesTag = new CompoundTag();
        for (Map.Entry<GameType, GameRuleConfig> entry : gameRules.entrySet()) {
            rulesTag.m_128365_(entry.getKey().name(), entry.getValue().save());
        }
        tag.m_128365_("Rules", rulesTag);
        return tag;
    }

    public void importConfigNBT(CompoundTag tag) {
        // Each section is replaced only when the tag has it, so a tag without Currencies keeps the
        // current list.
        if (tag.m_128425_("Currencies", 9)) {
            ListTag list = tag.m_128437_("Currencies", 10);
            configuredCurrencies.clear();
            for (int i = 0; i < list.size(); i++) configuredCurrencies.add(ConfiguredCurrency.load(list.m_128728_(i)));
        }
        if (tag.m_128425_("Rules", 10)) {
            CompoundTag rulesTag = tag.m_128469_("Rules");
            gameRules.clear();
            // A key that names no GameType constant makes valueOf throw and is skipped; types
            // absent from the tag get defaults later through getGameRule.
            for (String key : rulesTag.m_128431_()) {
                try {
                    GameType gt = GameType.valueOf(key);
                    gameRules.put(gt, GameRuleConfig.load(rulesTag.m_128469_(key)));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        m_6596_(); syncToClient(); syncConfigToClient();
    }

    // =========================================================================
    // NBT save/load
    // =========================================================================

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes configuration, the four persisted sessions, queued winnings and both PvP tables;
        // the remaining sessions are not written here.
        super.m_183515_(tag);
        tag.m_128365_("TerminalConfig", exportConfigNBT());
        blackjackSession.save(tag);
        texasSession.save(tag);
        threeCardSession.save(tag);
        horseSession.saveNbt(tag);
        tag.m_128365_("PendingWinnings", GlobalCasinoData.savePendingWinnings(pendingWinnings));
        tag.m_128365_("PvPCF", savePvP(cfState));
        tag.m_128365_("PvPRPS", savePvP(rpsState));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Reads configuration from the first form present: the TerminalConfig compound, then an
        // AllowedCoins compound mapping item ids to credit values, then the defaults.
        if (tag.m_128425_("TerminalConfig", 10)) {
            importConfigNBT(tag.m_128469_("TerminalConfig"));
        } else if (tag.m_128425_("AllowedCoins", 10)) {
            CompoundTag coinsTag = tag.m_128469_("AllowedCoins");
            configuredCurrencies.clear();
            for (String key : coinsTag.m_128431_()) {
                ResourceLocation id = ResourceLocation.m_135820_(key);
                // Ids that fail to parse or name no registered item are skipped, and no entry read
                // this way is flagged as default cashout.
                if (id != null && BuiltInRegistries.f_257033_.m_7804_(id)) {
                    Item item = BuiltInRegistries.f_257033_.m_7745_(id);
                    double val = coinsTag.m_128459_(key);
                    configuredCurrencies.add(new ConfiguredCurrency(new ItemStack(item), val, false));
                }
            }
        } else {
            // The constructor already ran initDefaultConfig, so this changes the list and rules
            // only where they are empty or missing.
            initDefaultConfig();
        }
        blackjackSession.load(tag);
        texasSession.load(tag);
        threeCardSession.load(tag);
        horseSession.loadNbt(tag);
        // Queued winnings are replaced only when the tag has them; otherwise the current map is
        // kept.
        if (tag.m_128425_("PendingWinnings", 9)) {
            pendingWinnings.clear();
            GlobalCasinoData.loadPendingWinnings(tag.m_128437_("PendingWinnings", 10), pendingWinnings);
        }
        // A missing PvP tag leaves that table's state as it was.
        if (tag.m_128425_("PvPCF", 10)) loadPvP(cfState, tag.m_128469_("PvPCF"));
        if (tag.m_128425_("PvPRPS", 10)) loadPvP(rpsState, tag.m_128469_("PvPRPS"));
    }

    // =========================================================================
    // GeckoLib
    // =========================================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // =========================================================================
    // Sync cliente ↔ servidor
    // =========================================================================

    @Override
    public CompoundTag m_5995_() {
        // Fills the tag from super.m_5995_ through the full writer m_183515_, so it carries
        // configuration, the persisted sessions, queued winnings and both PvP tables;
        // texasSession.save then runs a second time with true.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        texasSession.save(tag, true);
        return tag;
    }

    /**
     * handleUpdateTag and onDataPacket both pass received tags to m_142466_, the same reader that
     * parses what m_183515_ writes.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // A packet without a tag is ignored.
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    public void syncToClient() {
        // Sends only when a level is set and f_46443_ is false, passing the current block state as
        // both the old and the new state.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Returns the same packet as getUpdatePacket.
     */
    public Packet m_58483_() { return getUpdatePacket(); }

    // =========================================================================
    // Tipos auxiliares públicos
    // =========================================================================

    public enum RouletteState { WAITING_FOR_BETS, COUNTDOWN, SPINNING, SHOW_RESULT }
}
