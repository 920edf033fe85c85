/*
 * Keeps the world's casino state as one SavedData: the currency list, a GameRuleConfig per
 * GameType, credits owed to players, and one long-lived session object per shared table. On a
 * server, get fetches or creates the single instance through m_164861_. Any other caller gets a
 * lazily built local copy holding defaults. tick advances every shared session, and each mutator
 * that changes persisted state calls m_77762_ afterwards. load starts from a constructed instance,
 * drops its default currencies, refills from the tag, and restores defaults where the tag holds no
 * currencies.
 */
package com.daldenex.tragamonedas.config;

import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.game.roulette.RouletteServerEngine;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackSession;
import com.daldenex.tragamonedas.minigames.chess.ChessSession;
import com.daldenex.tragamonedas.minigames.connect4.Connect4Session;
import com.daldenex.tragamonedas.minigames.pool.PoolGameSession;
import com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-wide casino settings (currencies and per-game rules) plus shared table sessions. Only
 * currencies, rules and pending winnings are written by m_7176_, so every load starts the sessions
 * fresh.
 */
public class GlobalCasinoData extends SavedData {
    /**
     * Key under which get stores this data and finds it again.
     */
    private static final String DATA_NAME = "minebet_global_casino";

    /**
     * Order matters: getDefaultCashoutCurrency falls back to the first entry, and deleteCurrency
     * removes by position in this list.
     */
    private final List<ConfiguredCurrency> configuredCurrencies = new ArrayList<>();
    /**
     * Filled for every GameType by the constructor, so the fallback in getGameRule applies only
     * when an entry has been removed through the live map.
     */
    private final Map<GameType, GameRuleConfig> gameRules = new HashMap<>();
    /** Credits the shared tables owe to players who were offline when paid; kept for their next login. */
    private final Map<UUID, Double> pendingWinnings = new HashMap<>();

    /**
     * Each session is built with a null argument and held in a final field, so every caller of a
     * getter shares one object per table for as long as this instance lives.
     */
    private final RouletteServerEngine globalRouletteSession = new RouletteServerEngine(null);
    private final ChessSession globalChessSession = new ChessSession(null);
    private final PoolGameSession globalPoolSession = new PoolGameSession(null);
    private final Connect4Session globalConnect4Session = new Connect4Session(null);
    private final TexasHoldemSession globalTexasSession = new TexasHoldemSession(null);
    private final BlackjackSession globalBlackjackSession = new BlackjackSession(null);
    private final ThreeCardSession globalThreeCardSession = new ThreeCardSession(null);
    private final HorseRaceServerEngine globalHorseSession = new HorseRaceServerEngine(null);

    /**
     * Local instance built on the first getClient call; it holds the initDefaults values until
     * changed through its own mutators.
     */
    private static GlobalCasinoData clientInstance;

    public RouletteServerEngine getGlobalRouletteSession() {
        return globalRouletteSession;
    }

    public ChessSession getGlobalChessSession() {
        return globalChessSession;
    }

    public PoolGameSession getGlobalPoolSession() {
        return globalPoolSession;
    }

    public Connect4Session getGlobalConnect4Session() {
        return globalConnect4Session;
    }

    public TexasHoldemSession getGlobalTexasSession() {
        return globalTexasSession;
    }

    public BlackjackSession getGlobalBlackjackSession() {
        return globalBlackjackSession;
    }

    public ThreeCardSession getGlobalThreeCardSession() {
        return globalThreeCardSession;
    }

    public HorseRaceServerEngine getGlobalHorseSession() {
        return globalHorseSession;
    }

    /**
     * Advances all eight sessions once per call with the same level, in the order shown; an
     * exception from one session skips those after it.
     */
    public void tick(ServerLevel level) {
        globalRouletteSession.tick(level);
        globalChessSession.tick(level);
        globalPoolSession.tick(level);
        globalConnect4Session.tick(level);
        globalTexasSession.tick(level);
        globalBlackjackSession.tick(level);
        globalThreeCardSession.tick(level);
        globalHorseSession.tick(level);
    }

    /**
     * Not synchronised. The constructor has already run initDefaults, so this second run adds
     * nothing: the currency list is non-empty, and putIfAbsent keeps the existing rules.
     */
    public static GlobalCasinoData getClient() {
        if (clientInstance == null) {
            clientInstance = new GlobalCasinoData();
            clientInstance.initDefaults();
        }
        return clientInstance;
    }

    // Server data is stored once, in the overworld's data storage
    public static GlobalCasinoData get(Level level) {
        // Every ServerLevel resolves through its server's m_129783_ level, so every dimension
        // shares one instance; load reads an existing entry, and GlobalCasinoData::new supplies
        // one when none exists.
        if (level instanceof ServerLevel sl) {
            return sl.m_7654_().m_129783_().m_8895_()
                    .m_164861_(GlobalCasinoData::load, GlobalCasinoData::new, DATA_NAME);
        }
        return getClient();
    }

    public GlobalCasinoData() {
        initDefaults();
    }

    private void initDefaults() {
        // Four default currencies, worth 10, 50, 2 and 500 credits, with only the first flagged as
        // default cashout. They are added only to an empty list, so a non-empty list is never
        // topped up.
        if (configuredCurrencies.isEmpty()) {
            configuredCurrencies.add(new ConfiguredCurrency(
                    new ItemStack(Items.f_42616_), 10.0, true
            ));
            configuredCurrencies.add(new ConfiguredCurrency(
                    new ItemStack(Items.f_42415_), 50.0, false
            ));
            configuredCurrencies.add(new ConfiguredCurrency(
                    new ItemStack(Items.f_42417_), 2.0, false
            ));
            configuredCurrencies.add(new ConfiguredCurrency(
                    new ItemStack(Items.f_42418_), 500.0, false
            ));
        }
        // putIfAbsent leaves any rule already present, so repeated calls never overwrite a
        // configured game.
        for (GameType gt : GameType.values()) {
            gameRules.putIfAbsent(gt, new GameRuleConfig(true, gt.getDefaultMinBet(), gt.getDefaultMaxBet(), gt.getDefaultHouseEdge()));
        }
    }

    /**
     * Keyed by the item from m_41720_, so if two entries share an item, the later entry's credit
     * value wins.
     */
    public Map<Item, Double> getAllowedCoins() {
        Map<Item, Double> coins = new HashMap<>();
        for (ConfiguredCurrency c : configuredCurrencies) {
            coins.put(c.getItemStack().m_41720_(), c.getCreditValue());
        }
        return coins;
    }

    public double getGameHouseEdge(GameType type) {
        return getGameRule(type).getHouseEdgePercent();
    }

    /**
     * Same arithmetic as GameRuleConfig.applyHouseEdge on the rule from getGameRule: an amount of
     * 50 at a 5 percent edge returns 47.5, and zero or a negative amount returns 0.
     */
    public double applyHouseEdge(GameType type, double amount) {
        if (amount <= 0) {
            return 0.0;
        }
        double edge = getGameHouseEdge(type);
        return Math.max(0.0, amount * ((100.0 - edge) / 100.0));
    }

    public GameRuleConfig getGameRule(GameType type) {
        // A missing entry yields a fresh default rule that is not stored, so changes to it are
        // lost. A stored entry is returned live, so changing it alters the rule without calling
        // m_77762_.
        return gameRules.getOrDefault(type, new GameRuleConfig(true, type.getDefaultMinBet(), type.getDefaultMaxBet(), type.getDefaultHouseEdge()));
    }

    /**
     * Returns the live list, not a copy; edits made through it skip m_77762_.
     */
    public List<ConfiguredCurrency> getConfiguredCurrencies() {
        return configuredCurrencies;
    }

    public Map<GameType, GameRuleConfig> getGameRules() {
        return gameRules;
    }

    /**
     * Returns the first flagged entry, or else the first entry; it returns null only when the list
     * is empty.
     */
    public ConfiguredCurrency getDefaultCashoutCurrency() {
        for (ConfiguredCurrency c : configuredCurrencies) {
            if (c.isDefaultCashout()) {
                return c;
            }
        }
        return configuredCurrencies.isEmpty() ? null : configuredCurrencies.get(0);
    }

    public ConfiguredCurrency getCurrencyForStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        for (ConfiguredCurrency c : configuredCurrencies) {
            // Matches on the item from m_41720_ alone; other data on the stack does not affect the
            // match.
            if (c.getItemStack().m_41720_() == stack.m_41720_()) {
                return c;
            }
        }
        return null;
    }

    public void addOrUpdateCurrency(ConfiguredCurrency newCur) {
        // Clearing every flag first keeps at most one default cashout: a flagged newcomer unsets
        // the old default before the loop below sets the flag on the matching or appended entry.
        if (newCur.isDefaultCashout()) {
            for (ConfiguredCurrency c : configuredCurrencies) {
                c.setDefaultCashout(false);
            }
        }
        boolean updated = false;
        for (ConfiguredCurrency c : configuredCurrencies) {
            // A matching entry keeps its own stack and takes only the value and flag from newCur.
            // newCur is appended only when no item matches, so this path never adds a second entry
            // for the same item.
            if (c.getItemStack().m_41720_() == newCur.getItemStack().m_41720_()) {
                c.setCreditValue(newCur.getCreditValue());
                c.setDefaultCashout(newCur.isDefaultCashout());
                updated = true;
                break;
            }
        }
        if (!updated) {
            configuredCurrencies.add(newCur);
        }
        m_77762_();
    }

    public void deleteCurrency(int index) {
        // An out-of-range index is ignored, and m_77762_ is not called for it.
        if (index >= 0 && index < configuredCurrencies.size()) {
            configuredCurrencies.remove(index);
            m_77762_();
        }
    }

    public void updateGameRule(GameType type, GameRuleConfig rule) {
        gameRules.put(type, rule);
        m_77762_();
    }

    public void addPendingWinnings(UUID player, double amount) {
        // Adds to any existing amount, so payouts of 30 and 20 leave 50 owed.
        pendingWinnings.put(player, pendingWinnings.getOrDefault(player, 0.0) + amount);
        m_77762_();
    }

    /** Returns what the player is owed, 0 if nothing, and forgets it. */
    public double takePendingWinnings(UUID player) {
        // Removing before returning means a second call for the same player returns 0.
        Double won = pendingWinnings.remove(player);
        if (won == null) return 0.0;
        m_77762_();
        return won;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag curList = new ListTag();
        // Written in list order, so load rebuilds the same order that getDefaultCashoutCurrency
        // and deleteCurrency depend on.
        for (ConfiguredCurrency c : configuredCurrencies) {
            curList.add(c.save());
        }
        tag.m_128365_("Currencies", curList);

        CompoundTag rulesTag = new CompoundTag();
        for (Map.Entry<GameType, GameRuleConfig> e : gameRules.entrySet()) {
            // Keyed by constant name; load reads back only the names of current GameType
            // constants, so any other key is dropped.
            rulesTag.m_128365_(e.getKey().name(), e.getValue().save());
        }
        tag.m_128365_("GameRules", rulesTag);
        tag.m_128365_("PendingWinnings", savePendingWinnings(pendingWinnings));
        return tag;
    }

    public static GlobalCasinoData load(CompoundTag tag) {
        GlobalCasinoData data = new GlobalCasinoData();
        // The constructor already added the default currencies; without clearing them, loaded
        // entries would be appended after the four defaults.
        data.configuredCurrencies.clear();
        if (tag.m_128425_("Currencies", 9)) {
            ListTag curList = tag.m_128437_("Currencies", 10);
            for (int i = 0; i < curList.size(); i++) {
                data.configuredCurrencies.add(ConfiguredCurrency.load(curList.m_128728_(i)));
            }
        }
        // An absent or empty saved list brings back the four defaults.
        if (data.configuredCurrencies.isEmpty()) {
            data.initDefaults();
        }
        
        if (tag.m_128425_("GameRules", 10)) {
            CompoundTag rulesTag = tag.m_128469_("GameRules");
            for (GameType gt : GameType.values()) {
                if (rulesTag.m_128441_(gt.name())) {
                    data.gameRules.put(gt, GameRuleConfig.load(rulesTag.m_128469_(gt.name())));
                }
            }
        }
        for (GameType gt : GameType.values()) {
            data.gameRules.putIfAbsent(gt, new GameRuleConfig(true, gt.getDefaultMinBet(), gt.getDefaultMaxBet(), gt.getDefaultHouseEdge()));
        }
        // Owed amounts are added to the new instance's map, which starts empty.
        loadPendingWinnings(tag.m_128437_("PendingWinnings", 10), data.pendingWinnings);
        return data;
    }

    /** Owed credits as Player/Amount compounds, as both the global tables and each terminal save them. */
    public static ListTag savePendingWinnings(Map<UUID, Double> pending) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Double> e : pending.entrySet()) {
            CompoundTag pt = new CompoundTag();
            // Player holds the UUID and Amount the double; loadPendingWinnings reads the same two
            // keys.
            pt.m_128362_("Player", e.getKey());
            pt.m_128347_("Amount", e.getValue());
            list.add(pt);
        }
        return list;
    }

    /** Adds the entries that savePendingWinnings wrote to the map; an entry with no player is skipped. */
    public static void loadPendingWinnings(ListTag list, Map<UUID, Double> pending) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag pt = list.m_128728_(i);
            // A later entry for the same player replaces an earlier one rather than adding to it.
            if (pt.m_128403_("Player")) pending.put(pt.m_128342_("Player"), pt.m_128459_("Amount"));
        }
    }
}
