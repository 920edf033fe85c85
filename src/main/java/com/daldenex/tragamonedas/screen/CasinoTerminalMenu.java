/*
 * Backs the casino terminal screen as a container menu with one coin input slot and the player's
 * 36 inventory slots, and holds per-player state for the terminal's games. On the server, coins
 * placed in the input slot become credits in PlayerCredits, and each new balance is pushed with
 * SyncCreditsPacket; the 5x3 slots and Sweet Bonanza spins also debit bets and pay wins here.
 * Shared sessions such as horses, chess or blackjack come from the block entity at pos, or from
 * GlobalCasinoData when there is none, while the mines, chicken and crash engines are built lazily
 * once per menu. On the client, the setClient...State methods store sync packets and unpack their
 * fields, which the screen reads through the getters. Every slot is active only while
 * terminalState is MAIN_MENU.
 */
package com.daldenex.tragamonedas.screen;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.game.chicken.ChickenRoadServerEngine;
import com.daldenex.tragamonedas.game.crash.CreeperCrashServerEngine;
import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.game.mines.MinesServerEngine;
import com.daldenex.tragamonedas.network.ModNetwork;
import com.daldenex.tragamonedas.network.PacketStartHorseRaceAnimation;
import com.daldenex.tragamonedas.network.PacketSyncChickenState;
import com.daldenex.tragamonedas.network.PacketSyncCrashState;
import com.daldenex.tragamonedas.network.PacketSyncHorseRaceState;
import com.daldenex.tragamonedas.network.PacketSyncMinesState;
import com.daldenex.tragamonedas.network.SyncCreditsPacket;
import com.daldenex.tragamonedas.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CasinoTerminalMenu extends AbstractContainerMenu {
    private final Container container;
    private final Player player;
    private final BlockPos pos;

    /**
     * The screen currently selected; MAIN_MENU is the only value for which both slot classes
     * report themselves active in m_6659_, so every game state hides the coin slot and the
     * inventory.
     */
    public enum TerminalState {
        MAIN_MENU, ROULETTE, MINESWEEPER, CHICKEN, CRASH, CHESS, POOL_8BALL, PVP_RPS, HORSES, SLOTS_5X3, BLACKJACK, SWEET_BONANZA, HILO, THREE_CARD_POKER, TEXAS_HOLDEM, PLINKO, CONNECT_FOUR
    }

    /**
     * Changed only through updateSlotPositions; both slot classes read it back through
     * getTerminalState.
     */
    private TerminalState terminalState = TerminalState.MAIN_MENU;

    // --- MINAS ---
    private boolean minesGameActive = false;
    private double minesBet = 0;
    private int minesCount = 3;
    private final boolean[] minesBoard = new boolean[25];
    private final boolean[] minesRevealed = new boolean[25];
    private int diamondsFound = 0;
    private boolean isGameOver = false;
    private boolean isWon = false;
    
    /**
     * Client copy of the mines packet, stored as received with no unpacking into fields, unlike
     * chicken and crash.
     */
    private PacketSyncMinesState clientMinesState = null;
    public PacketSyncMinesState getClientMinesState() { return clientMinesState; }
    public void setClientMinesState(PacketSyncMinesState state) { this.clientMinesState = state; }

    /**
     * These three stay null until their getter is first called, and each instance then lives as
     * long as this menu.
     */
    private MinesServerEngine minesEngine;
    private ChickenRoadServerEngine chickenEngine;
    private CreeperCrashServerEngine crashEngine;

    public MinesServerEngine getMinesEngine() {
        // be is null when pos is null or the position no longer holds a CasinoTerminalBlockEntity,
        // and the engine is built with that null; later calls reuse the first engine even if the
        // block changes.
        if (minesEngine == null) {
            com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be = (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity t) ? t : null;
            minesEngine = new MinesServerEngine(be, player);
        }
        return minesEngine;
    }

    public ChickenRoadServerEngine getChickenEngine() {
        // Same lazy, build-once rule as getMinesEngine.
        if (chickenEngine == null) {
            com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be = (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity t) ? t : null;
            chickenEngine = new ChickenRoadServerEngine(be, player);
        }
        return chickenEngine;
    }

    public CreeperCrashServerEngine getCrashEngine() {
        // Same lazy rule; m_38946_ ticks this engine only after this getter has created it.
        if (crashEngine == null) {
            com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be = (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity t) ? t : null;
            crashEngine = new CreeperCrashServerEngine(be, player);
        }
        return crashEngine;
    }

    public HorseRaceServerEngine getHorseEngine() {
        // Looked up again on each call, so every menu open on the same terminal gets the block
        // entity's single session object; terminals without a block share the world-wide session
        // from GlobalCasinoData.
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.horseSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalHorseSession();
    }

    public com.daldenex.tragamonedas.minigames.chess.ChessSession getChessSession() {
        // Same block-entity-first, then GlobalCasinoData lookup as getHorseEngine, here for chess.
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.chessSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalChessSession();
    }

    public com.daldenex.tragamonedas.minigames.connect4.Connect4Session getConnect4Session() {
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.connect4Session;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalConnect4Session();
    }

    public com.daldenex.tragamonedas.minigames.pool.PoolGameSession getPoolSession() {
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.poolSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalPoolSession();
    }

    public com.daldenex.tragamonedas.minigames.blackjack.BlackjackSession getBlackjackSession() {
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.blackjackSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalBlackjackSession();
    }

    public com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession getThreeCardSession() {
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.threeCardSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalThreeCardSession();
    }

    public com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession getTexasSession() {
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.texasSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalTexasSession();
    }

    public com.daldenex.tragamonedas.game.roulette.RouletteServerEngine getRouletteEngine() {
        if (pos != null && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity be) {
            return be.rouletteSession;
        }
        return GlobalCasinoData.get(player.m_9236_()).getGlobalRouletteSession();
    }

    /**
     * The crash engine is never created here, so a player who has not opened crash costs nothing
     * per call, and the tick runs only on the side where m_5776_() is false.
     */
    @Override
    public void m_38946_() {
        super.m_38946_();
        // Avanza el motor de Crash en el servidor en cada sincronización del menú
        if (!player.m_9236_().m_5776_() && crashEngine != null) {
            crashEngine.tick(player.m_9236_());
        }
    }

    /**
     * Chicken fields mirror the last packet given to setClientChickenState; only the flags, bet,
     * difficulty and row are unpacked into them.
     */
    private boolean chickenActive = false;
    private double chickenBet = 0;
    private int chickenDifficulty = 0;
    private int chickenRow = 0;
    private final boolean[][] chickenTraps = new boolean[6][3];
    private final int[] chickenChosenCols = new int[6];
    private boolean isChickenGameOver = false;
    private boolean isChickenWon = false;
    /**
     * Crash fields likewise mirror setClientCrashState.
     */
    private boolean crashActive = false;
    private double crashBet = 0;
    private double crashMultiplier = 1.0;
    private double crashPoint = 1.0;
    private boolean isCrashed = false;
    private boolean isCrashWon = false;
    private int crashTickCounter = 0;

    // --- CARRERA DE CABALLOS ---
    private PacketSyncHorseRaceState clientHorseRaceState = null;
    /**
     * Both horse packets are stored as received and stay null until the first one arrives.
     */
    private PacketStartHorseRaceAnimation clientHorseRaceAnimation = null;

    // --- SLOTS 5x3 ---
    private boolean slots5x3Active = false;
    /**
     * Written both by startSlots5x3Game on the server and by setClientSlots5x3State on the client;
     * the grid holds 25 entries though the spin only compares the first 15.
     */
    private double slots5x3Bet = 0;
    private final int[] slots5x3Grid = new int[25];
    private int slots5x3FreeSpins = 0;
    private double slots5x3LastWinAmount = 0.0;

    // --- SWEET BONANZA ---
    private int sweetBonanzaFreeSpins = 0;
    /**
     * Remembers the paid bet so later free spins reuse it.
     */
    private double sweetBonanzaBet = 0;
    private double sweetBonanzaLastTotalWin = 0;

    // --- HI-LO ---
    private final com.daldenex.tragamonedas.minigames.hilo.HiLoGameSession hiLoSession = new com.daldenex.tragamonedas.minigames.hilo.HiLoGameSession();
    /**
     * Client mirror of the Hi-Lo session, filled only by setClientHiLoState; the hiLoSession
     * object itself is per menu and is driven only through the ServerPlayer-guarded methods below.
     */
    private int clientHiLoState = 0;
    private double clientHiLoBet = 0;
    private double clientHiLoMultiplier = 1.0;
    private double clientHiLoHigherMult = 0;
    private double clientHiLoLowerMult = 0;
    private com.daldenex.tragamonedas.minigames.blackjack.Card clientHiLoCurrentCard = null;
    private final List<com.daldenex.tragamonedas.minigames.blackjack.Card> clientHiLoHistory = new ArrayList<>();
    private boolean clientHiLoSkipAvailable = true;
    private double clientHiLoLastWinAmount = 0.0;

    /**
     * Client-side factory: reads the BlockPos the server wrote into the open buffer and runs the
     * same constructor, so slot indices line up on both sides.
     */
    public static CasinoTerminalMenu clientConstructor(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        // La posición cero indica una terminal sin bloque asociado
        if (BlockPos.f_121853_.equals(pos)) {
            pos = null;
        }
        return new CasinoTerminalMenu(containerId, playerInventory, pos);
    }

    /**
     * Slot order fixes the indices m_7648_ depends on: 0 is the coin slot, 1 to 27 the main
     * inventory, 28 to 36 the hotbar.
     */
    public CasinoTerminalMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.CASINO_TERMINAL_MENU.get(), containerId);
        this.player = playerInventory.f_35978_;
        this.pos = pos;
        // A one-slot container whose m_6596_ override also hands itself to the menu's m_6199_, so
        // changes in the coin slot reach the menu.
        this.container = new SimpleContainer(1) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                CasinoTerminalMenu.this.m_6199_(this);
            }
        };

        // Ranura de entrada
        this.m_38897_(new CoinSlot(this.container, 0, 20, 35, this.player, pos, this));

        // Inventario del jugador (anclado al borde inferior)
        for (int row = 0; row < 3; ++row) {
            // Menu slots 1 to 27 map to inventory indices 9 to 35; for example row 2, column 8
            // gives index 8+18+9=35, drawn at x=48+144=192, y=158+36=194.
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new CasinoTerminalPlayerSlot(playerInventory, col + row * 9 + 9, 48 + col * 18, 158 + row * 18, this));
            }
        }
        // Hotbar indices 0 to 8 become menu slots 28 to 36, on a row at y=216, which leaves a
        // 4-pixel gap after the last main row at 194+18=212.
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new CasinoTerminalPlayerSlot(playerInventory, col, 48 + col * 18, 216, this));
        }

        // Pushes the balance on open so the client display starts from the server value; a
        // non-ServerPlayer skips this.
        if (this.player instanceof ServerPlayer sp) {
            double current = PlayerCredits.get(sp);
            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(current));
        }
    }

    /**
     * Keeps the menu open only while the terminal block entity still exists and the player stays
     * in reach; a null pos skips both checks.
     */
    @Override
    public boolean m_6875_(Player player) {
        // La terminal sin bloque asociado no depende de ninguna posición
        if (pos == null) {
            return true;
        }
        if (!(player.m_9236_().m_7702_(pos) instanceof CasinoTerminalBlockEntity)) {
            return false;
        }
        return isWithinReach(player, pos);
    }

    /**
     * Measures from the block centre: pos (10, 64, -3) is checked at (10.5, 64.5, -2.5), and the
     * m_20275_ result must not exceed 64.0.
     */
    public static boolean isWithinReach(Player player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    /**
     * Reads PlayerCredits on each call; the menu keeps no copy of the balance.
     */
    public double getPlayerCredits() {
        return PlayerCredits.get(this.player);
    }

    public TerminalState getTerminalState() {
        return terminalState;
    }

    /**
     * Only records the state; slot visibility follows because both slot classes query
     * getTerminalState in m_6659_ each time.
     */
    public void updateSlotPositions(TerminalState state) {
        this.terminalState = state;
    }

    // --- GETTERS PARA CHICKEN ---
    public boolean isChickenActive() { return chickenActive; }
    public double getChickenBet() { return chickenBet; }
    public int getChickenDifficulty() { return chickenDifficulty; }
    public int getChickenRow() { return chickenRow; }
    /**
     * Returns the menu's own arrays, not copies, so callers see and can change the stored values.
     */
    public boolean[][] getChickenTraps() { return chickenTraps; }
    public int[] getChickenChosenCols() { return chickenChosenCols; }
    public boolean isChickenGameOver() { return isChickenGameOver; }
    public boolean isChickenWon() { return isChickenWon; }
    /**
     * Default before the first sync: state 0 leaves the active, game-over and won flags all false.
     */
    private PacketSyncChickenState clientChickenState = new PacketSyncChickenState(0, 0.0, 0, 0, new boolean[6][4], new int[]{-1, -1, -1, -1, -1, -1}, 0.0);
    public PacketSyncChickenState getClientChickenState() { return clientChickenState; }
    /**
     * State codes: 1 means active, 2 game over, 3 won; any other value clears all three flags.
     */
    public void setClientChickenState(PacketSyncChickenState packet) { 
        this.clientChickenState = packet;
        this.chickenActive = packet.state() == 1;
        this.chickenBet = packet.bet();
        this.chickenDifficulty = packet.difficulty();
        this.chickenRow = packet.currentRow();
        this.isChickenGameOver = packet.state() == 2;
        this.isChickenWon = packet.state() == 3;
    }

    // --- GETTERS PARA CRASH ---
    public boolean isCrashActive() { return crashActive; }
    public double getCrashBet() { return crashBet; }
    public double getCrashMultiplier() { return crashMultiplier; }
    public boolean isCrashed() { return isCrashed; }
    public boolean isCrashWon() { return isCrashWon; }
    /**
     * Default before the first sync: state 0, bet 0, multiplier 1.0, and an empty history array.
     */
    private PacketSyncCrashState clientCrashState = new PacketSyncCrashState(0, 0.0, 1.0, 1.0, 0, 0.0, false, 0.0, 0.0, new double[0]);
    public PacketSyncCrashState getClientCrashState() { return clientCrashState; }
    /**
     * States 1 and 2 both count as active and 3 as crashed; isCrashWon comes from cashedOut
     * regardless of the state code.
     */
    public void setClientCrashState(PacketSyncCrashState packet) { 
        this.clientCrashState = packet;
        this.crashActive = packet.state() == 1 || packet.state() == 2;
        this.crashBet = packet.bet();
        this.crashMultiplier = packet.multiplier();
        this.isCrashed = packet.state() == 3;
        this.isCrashWon = packet.cashedOut();
    }

    // --- HORSE RACE ---
    public PacketSyncHorseRaceState getClientHorseRaceState() {
        return clientHorseRaceState;
    }

    /**
     * Horse packets replace the previous one outright; nothing is merged.
     */
    public void setClientHorseRaceState(PacketSyncHorseRaceState pkt) {
        this.clientHorseRaceState = pkt;
    }

    public PacketStartHorseRaceAnimation getClientHorseRaceAnimation() {
        return clientHorseRaceAnimation;
    }

    public void setClientHorseRaceAnimation(PacketStartHorseRaceAnimation pkt) {
        this.clientHorseRaceAnimation = pkt;
    }

    // --- SLOTS 5x3 ---
    private com.daldenex.tragamonedas.network.PacketSyncSlots5x3State clientSlots5x3State = null;

    // Premio de tragaperras pendiente de cobrar
    private double pendingSlotsWin = 0.0;
    /**
     * Free-spin counter and its bet; the bet stays 10.0 until addSlotsFreeSpins first sets one.
     */
    private int slotsFreeSpinsRemaining = 0;
    private double slotsFreeSpinBet = 10.0;

    /**
     * Overwrites any earlier pending amount instead of adding to it.
     */
    public void setPendingSlotsWin(double amount) {
        this.pendingSlotsWin = amount;
    }

    /**
     * Zeroes the pending amount as it returns it, so a win is paid once and m_6877_ then finds
     * nothing left to credit.
     */
    public double claimPendingSlotsWin() {
        double win = this.pendingSlotsWin;
        this.pendingSlotsWin = 0.0;
        return win;
    }

    public int getSlotsFreeSpinsRemaining() {
        return slotsFreeSpinsRemaining;
    }

    /**
     * Counts add up but the bet is replaced: 3 spins at 5 followed by 2 spins at 20 leaves 5
     * spins, all at 20.
     */
    public void addSlotsFreeSpins(int count, double bet) {
        this.slotsFreeSpinsRemaining += count;
        this.slotsFreeSpinBet = bet;
    }

    /**
     * Calls at zero do nothing, so the counter never goes negative.
     */
    public void consumeSlotsFreeSpin() {
        if (slotsFreeSpinsRemaining > 0) {
            slotsFreeSpinsRemaining--;
        }
    }

    public double getSlotsFreeSpinBet() {
        return slotsFreeSpinBet;
    }

    public com.daldenex.tragamonedas.network.PacketSyncSlots5x3State getClientSlots5x3State() {
        return clientSlots5x3State;
    }

    /**
     * A null packet only clears the active flag and leaves the grid and amounts from the previous
     * spin in place.
     */
    public void setClientSlots5x3State(com.daldenex.tragamonedas.network.PacketSyncSlots5x3State pkt) {
        this.clientSlots5x3State = pkt;
        if (pkt != null) {
            this.slots5x3Active = pkt.freeSpinsWon() > 0 || pkt.isFreeSpin();
            this.slots5x3Bet = pkt.winAmount();
            // Copies into the existing array so a reference from getSlots5x3Grid stays current;
            // grid25 must have at least 25 entries or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(pkt.grid25(), 0, this.slots5x3Grid, 0, 25);
            this.slots5x3FreeSpins = pkt.freeSpinsWon();
            this.slots5x3LastWinAmount = pkt.winAmount();
        } else {
            this.slots5x3Active = false;
        }
    }

    // --- GETTERS SLOTS 5x3 ---
    public boolean isSlots5x3Active() { return slots5x3Active; }
    public double getSlots5x3Bet() { return slots5x3Bet; }
    public int[] getSlots5x3Grid() { return slots5x3Grid; }
    public int getSlots5x3FreeSpins() { return slots5x3FreeSpins; }
    public double getSlots5x3LastWinAmount() { return slots5x3LastWinAmount; }

    /**
     * Created eagerly, one tower engine per menu, unlike the lazily built engines above.
     */
    private final com.daldenex.tragamonedas.game.arcaneduel.RPSTowerServerEngine towerEngine = new com.daldenex.tragamonedas.game.arcaneduel.RPSTowerServerEngine();
    public com.daldenex.tragamonedas.game.arcaneduel.RPSTowerServerEngine getTowerEngine() {
        return towerEngine;
    }

    private com.daldenex.tragamonedas.network.PacketSyncArcaneDuelState clientArcaneDuelState = null;

    public com.daldenex.tragamonedas.network.PacketSyncArcaneDuelState getClientArcaneDuelState() {
        return clientArcaneDuelState;
    }

    /**
     * Stored as received; the menu unpacks nothing from it.
     */
    public void setClientArcaneDuelState(com.daldenex.tragamonedas.network.PacketSyncArcaneDuelState pkt) {
        this.clientArcaneDuelState = pkt;
    }

    // --- GETTERS SWEET BONANZA ---
    public int getSweetBonanzaFreeSpins() { return sweetBonanzaFreeSpins; }
    public double getSweetBonanzaBet() { return sweetBonanzaBet; }
    public double getSweetBonanzaLastTotalWin() { return sweetBonanzaLastTotalWin; }
    /**
     * Sets the count and the bet together, replacing both.
     */
    public void setSweetBonanzaFreeSpins(int freeSpins, double bet) { this.sweetBonanzaFreeSpins = freeSpins; this.sweetBonanzaBet = bet; }

    // --- GETTERS HI-LO ---
    public int getHiLoState() { return clientHiLoState; }
    public double getHiLoBet() { return clientHiLoBet; }
    public double getHiLoMultiplier() { return clientHiLoMultiplier; }
    public double getHiLoHigherMult() { return clientHiLoHigherMult; }
    public double getHiLoLowerMult() { return clientHiLoLowerMult; }
    public com.daldenex.tragamonedas.minigames.blackjack.Card getHiLoCurrentCard() { return clientHiLoCurrentCard; }
    public List<com.daldenex.tragamonedas.minigames.blackjack.Card> getHiLoHistory() { return clientHiLoHistory; }
    public boolean isHiLoSkipAvailable() { return clientHiLoSkipAvailable; }
    public double getHiLoLastWinAmount() { return clientHiLoLastWinAmount; }

    /**
     * Rebuilds the client view from indices in the packet; suits and ranks are ordinals into
     * Suit.values() and Rank.values().
     */
    public void setClientHiLoState(com.daldenex.tragamonedas.network.PacketSyncHiLoState pkt) {
        this.clientHiLoState = pkt.gameState();
        this.clientHiLoBet = pkt.betAmount();
        this.clientHiLoMultiplier = pkt.currentMultiplier();
        this.clientHiLoHigherMult = pkt.higherMultiplier();
        this.clientHiLoLowerMult = pkt.lowerMultiplier();
        // A negative suit or rank means there is no current card, which is stored as null.
        if (pkt.currentCardSuit() >= 0 && pkt.currentCardRank() >= 0) {
            this.clientHiLoCurrentCard = new com.daldenex.tragamonedas.minigames.blackjack.Card(
                com.daldenex.tragamonedas.minigames.blackjack.Suit.values()[pkt.currentCardSuit()],
                com.daldenex.tragamonedas.minigames.blackjack.Rank.values()[pkt.currentCardRank()]
            );
        } else {
            this.clientHiLoCurrentCard = null;
        }
        // The history list is cleared and refilled in place, so a list from getHiLoHistory stays
        // current; pairs are read only up to the shorter of the two arrays.
        this.clientHiLoHistory.clear();
        for (int i = 0; i < pkt.historySuits().length && i < pkt.historyRanks().length; i++) {
            this.clientHiLoHistory.add(new com.daldenex.tragamonedas.minigames.blackjack.Card(
                com.daldenex.tragamonedas.minigames.blackjack.Suit.values()[pkt.historySuits()[i]],
                com.daldenex.tragamonedas.minigames.blackjack.Rank.values()[pkt.historyRanks()[i]]
            ));
        }
        this.clientHiLoSkipAvailable = pkt.skipAvailable();
        this.clientHiLoLastWinAmount = pkt.lastWinAmount();
    }

    // --- MÉTODOS DE JUEGO HI-LO ---
    public void startHiLoGame(double bet) {
        // Each Hi-Lo action runs only for a ServerPlayer; on the client these calls do nothing.
        if (this.player instanceof ServerPlayer sp) {
            hiLoSession.start(sp, bet);
        }
    }

    public void guessHiLoHigher() {
        if (this.player instanceof ServerPlayer sp) {
            hiLoSession.guessHigher(sp);
        }
    }

    public void guessHiLoLower() {
        if (this.player instanceof ServerPlayer sp) {
            hiLoSession.guessLower(sp);
        }
    }

    public void cashOutHiLo() {
        if (this.player instanceof ServerPlayer sp) {
            hiLoSession.cashOut(sp);
        }
    }

    public void skipHiLoCard() {
        if (this.player instanceof ServerPlayer sp) {
            hiLoSession.skip(sp);
        }
    }

    /**
     * One spin of the 5x3 slots, run on the server: charge the bet unless a free spin is pending,
     * fill the grid, pay matching columns, then sync the grid.
     */
    public void startSlots5x3Game(double bet) {
        // Credits change only on the server, so a client call returns here.
        if (this.player.m_9236_().m_5776_()) return;
        double currentCredits = PlayerCredits.get(this.player);
        
        // With a free spin pending, the stored slots5x3Bet is used and the bet argument is
        // ignored.
        boolean isFreeSpin = slots5x3FreeSpins > 0;
        double actualBet = isFreeSpin ? slots5x3Bet : bet;
        
        if (!isFreeSpin) {
            double minBet = com.daldenex.tragamonedas.config.MineBetConfig.SLOT_MIN_BET.get();
            // A bet below SLOT_MIN_BET or above the balance is dropped silently, with no charge,
            // spin or sync.
            if (bet < minBet || bet > currentCredits) return;
            PlayerCredits.set(this.player, currentCredits - bet);
            if (this.player instanceof ServerPlayer sp) {
                com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.SyncCreditsPacket(currentCredits - bet));
            }
            slots5x3Bet = bet;
        } else {
            slots5x3FreeSpins--;
        }
        
        slots5x3Active = true;
        java.util.Random rand = new java.util.Random();
        // Each of the 25 cells gets a symbol from 0 to 7, though only indices 0 to 14 affect the
        // payout.
        for (int i = 0; i < 25; i++) {
            slots5x3Grid[i] = rand.nextInt(8); // 0 a 7
        }

        // Cuenta las columnas 0 a 4 con el mismo símbolo en las tres primeras filas
        int matches = 0;
        // Column i matches when cells i, i+5 and i+10 are equal; for example a grid starting
        // 3,1,4,1,5 / 3,2,4,0,5 / 3,6,4,7,1 matches columns 0 and 2, giving 2.
        for (int i = 0; i < 5; i++) {
            if (slots5x3Grid[i] == slots5x3Grid[i + 5] && slots5x3Grid[i] == slots5x3Grid[i + 10]) {
                matches++;
            }
        }

        // For a bet of 10 and 2 matching columns: 2*10*1.5 = 30; with no matches the win is 0 and
        // credits are left alone.
        double winAmount = matches * actualBet * 1.5;
        slots5x3LastWinAmount = winAmount;

        if (winAmount > 0) {
            // Re-reads the balance after the charge, so with 100 credits, a bet of 10 and a win of
            // 30 the result is 90+30 = 120.
            double nextCredits = PlayerCredits.get(this.player) + winAmount;
            PlayerCredits.set(this.player, nextCredits);
            if (this.player instanceof ServerPlayer sp) {
                com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.SyncCreditsPacket(nextCredits));
            }
        }
        // Sent on every spin, losses included, so the client always sees the new grid.
        syncSlots5x3StateToClient();
    }

    private void syncSlots5x3StateToClient() {
        if (this.player instanceof ServerPlayer sp) {
            // Only the grid, the win and the free-spin count come from this menu; every other
            // packet field is fixed at 1.0 or false.
            com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.PacketSyncSlots5x3State(
                slots5x3Grid, new java.util.ArrayList<>(), slots5x3LastWinAmount, 1.0, slots5x3FreeSpins,
                1.0, false, false, false, false
            ));
        }
    }

    /**
     * Sweet Bonanza spin: same charge-or-free-spin rule as the 5x3 slots, with the outcome
     * computed by SweetBonanzaLogic.calculateSpin.
     */
    public void startSweetBonanzaGame(double bet) {
        if (this.player.m_9236_().m_5776_()) return;
        double currentCredits = PlayerCredits.get(this.player);
        
        boolean isFreeSpin = sweetBonanzaFreeSpins > 0;
        double actualBet = isFreeSpin ? sweetBonanzaBet : bet;
        
        if (!isFreeSpin) {
            double minBet = com.daldenex.tragamonedas.config.MineBetConfig.SLOT_MIN_BET.get();
            if (bet < minBet || bet > currentCredits) return;
            PlayerCredits.set(this.player, currentCredits - bet);
            if (this.player instanceof ServerPlayer sp) {
                com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.SyncCreditsPacket(currentCredits - bet));
            }
            sweetBonanzaBet = bet;
        } else {
            // The free spin is used before the result is counted, so 1 spin left plus 3 won leaves
            // 0+3 = 3.
            sweetBonanzaFreeSpins--;
        }
        
        java.util.Random rand = new java.util.Random();
        // The spin gets the stored bet on free spins and is told whether this spin is free.
        com.daldenex.tragamonedas.minigames.BonanzaResult result = com.daldenex.tragamonedas.minigames.SweetBonanzaLogic.calculateSpin(actualBet, isFreeSpin, rand);
        
        sweetBonanzaFreeSpins += result.freeSpinsWon();
        sweetBonanzaLastTotalWin = result.totalWin();
        
        // Only a positive total changes credits and sends a balance sync.
        if (result.totalWin() > 0) {
            double newCredits = PlayerCredits.get(this.player) + result.totalWin();
            PlayerCredits.set(this.player, newCredits);
            if (this.player instanceof ServerPlayer sp) {
                com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.SyncCreditsPacket(newCredits));
            }
        }
        
        // The result packet goes out on every spin, wins or not.
        if (this.player instanceof ServerPlayer sp) {
            com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.PacketSweetBonanzaResult(result));
        }
    }

    /**
     * On close, a still-pending slots win is credited first, then the base close runs, then the
     * Hi-Lo session gets its emergency refund.
     */
    @Override
    public void m_6877_(Player player) {
        // Acredita el premio pendiente de tragaperras al cerrar la terminal
        if (!player.m_9236_().m_5776_() && pendingSlotsWin > 0) {
            double current = PlayerCredits.get(player);
            double updated = current + pendingSlotsWin;
            PlayerCredits.set(player, updated);
            if (player instanceof ServerPlayer sp) {
                com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.SyncCreditsPacket(updated));
            }
            pendingSlotsWin = 0.0;
        }
        super.m_6877_(player);
        // emergencyRefund is called on every close by a ServerPlayer, whatever the Hi-Lo session's
        // state.
        if (player instanceof ServerPlayer sp) {
            hiLoSession.emergencyRefund(sp);
        }
    }

    /**
     * Shift-click transfer; returns the f_41583_ stack to stop the transfer and a copy of the
     * original stack to report that items moved.
     */
    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        ItemStack original = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            original = slotStack.m_41777_();
            // From the coin slot, items go to slots 1 to 36, passing true as the last argument,
            // unlike the other branches.
            if (index == 0) {
                if (!this.m_38903_(slotStack, 1, 37, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (CoinSlot.isCoin(slotStack, this.pos, playerIn)) {
                if (!this.m_38903_(slotStack, 0, 1, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= 1 && index < 28) {
                if (!this.m_38903_(slotStack, 28, 37, false)) {
                    return ItemStack.f_41583_;
                }
            } else if (index >= 28 && index < 37) {
                if (!this.m_38903_(slotStack, 1, 28, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // An emptied source slot is set to the f_41583_ stack; otherwise m_6654_ is called on
            // it.
            if (slotStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            // An unchanged count means nothing moved, and returning the f_41583_ stack ends the
            // transfer.
            if (slotStack.m_41613_() == original.m_41613_()) {
                return ItemStack.f_41583_;
            }
            slot.m_142406_(playerIn, slotStack);
        }
        return original;
    }

    /**
     * Input slot that turns allowed coins into credits the moment they are placed; the coin table
     * comes from the block entity at blockPos, or from GlobalCasinoData when there is none.
     */
    public static class CoinSlot extends Slot {
        private final BlockPos blockPos;
        private final Player player;
        private final CasinoTerminalMenu menu;

        public CoinSlot(Container container, int slot, int x, int y, Player player, BlockPos pos, CasinoTerminalMenu menu) {
            super(container, slot, x, y);
            this.player = player;
            this.blockPos = pos;
            this.menu = menu;
        }

        /**
         * Active only on the main menu, which hides the slot while any game is shown.
         */
        @Override
        public boolean m_6659_() {
            return menu.getTerminalState() == TerminalState.MAIN_MENU;
        }

        /**
         * An item counts as a coin when it is a key of the allowed-coin map; the block entity's
         * map wins over the global one whenever the terminal block is present.
         */
        public static boolean isCoin(ItemStack stack, BlockPos pos, Player player) {
            if (pos != null && player.m_9236_().m_7702_(pos) instanceof CasinoTerminalBlockEntity be) {
                return be.getAllowedCoins().containsKey(stack.m_41720_());
            }
            return GlobalCasinoData.get(player.m_9236_()).getAllowedCoins().containsKey(stack.m_41720_());
        }

        /**
         * Looks up the per-item credit value in the same map isCoin uses; an item missing from it
         * is worth 0.0.
         */
        private static double getCreditValue(ItemStack stack, BlockPos pos, Player player) {
            if (pos != null && player.m_9236_().m_7702_(pos) instanceof CasinoTerminalBlockEntity be) {
                Double val = be.getAllowedCoins().get(stack.m_41720_());
                return val != null ? val : 0.0;
            }
            Double val = GlobalCasinoData.get(player.m_9236_()).getAllowedCoins().get(stack.m_41720_());
            return val != null ? val : 0.0;
        }

        /**
         * Only items that pass isCoin may be placed here.
         */
        @Override
        public boolean m_5857_(ItemStack stack) {
            return isCoin(stack, blockPos, player);
        }

        /**
         * On the server a coin with a positive value is consumed and paid per item: 16 coins worth
         * 2.5 each add 16*2.5 = 40 credits and leave the slot empty.
         */
        @Override
        public void m_5852_(ItemStack stack) {
            // On the client, or with an empty stack, control falls through to the normal set, so
            // the stack simply sits in the slot.
            if (!stack.m_41619_() && !player.m_9236_().m_5776_()) {
                double gained = getCreditValue(stack, blockPos, player);
                // A coin whose value is 0 or less is not consumed and stays in the slot like any
                // other item.
                if (gained > 0) {
                    double current = PlayerCredits.get(player);
                    double next = current + gained * stack.m_41613_();
                    PlayerCredits.set(player, next);
                    if (player instanceof ServerPlayer sp) {
                        com.daldenex.tragamonedas.network.ModNetwork.sendToPlayer(sp, new com.daldenex.tragamonedas.network.SyncCreditsPacket(next));
                    }
                    // Storing an empty stack instead of the coins is what consumes them; the early
                    // return skips the normal set below.
                    super.m_5852_(ItemStack.f_41583_);
                    return;
                }
            }
            super.m_5852_(stack);
        }
    }

    /**
     * Player inventory slot that, like CoinSlot, is active only on the main menu, so the inventory
     * disappears while a game is shown.
     */
    private static class CasinoTerminalPlayerSlot extends Slot {
        private final CasinoTerminalMenu menu;

        public CasinoTerminalPlayerSlot(Container container, int slot, int x, int y, CasinoTerminalMenu menu) {
            super(container, slot, x, y);
            this.menu = menu;
        }

        @Override
        public boolean m_6659_() {
            return menu.getTerminalState() == TerminalState.MAIN_MENU;
        }
    }
}
