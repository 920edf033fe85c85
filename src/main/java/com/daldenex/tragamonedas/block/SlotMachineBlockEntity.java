/*
 * Runs a slot machine block that decides each spin's outcome when it starts, lets the tick handler
 * count out the configured duration, then reveals the three reels and pays a prize when all three
 * match. Prizes come from twelve configurable slots, each with a weight, or from a fixed fallback
 * list when every slot is empty. Reel values are relative indexes into the filled slots, so
 * activate, entregarPremio and getDisplayStack all map them through getActivePrizeIndices. Coins
 * taken by chargeCoin go into a 54-slot vault that withdrawVault empties to a player. One tag
 * written by m_183515_ serves both saving and client sync, and m_142466_ reads it back, flagging a
 * newly started spin so the animation controller restarts the lever animation.
 */
package com.daldenex.tragamonedas.block;

import com.daldenex.tragamonedas.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SlotMachineBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * Played by the animation controller in registerControllers for as long as spinning is true.
     */
    private static final RawAnimation ANIM_PULL =
            RawAnimation.begin().thenPlay("Palanca abajo");

    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    /**
     * Sets the size of prizeInventory and weights; every loop over prize slots runs from 0 to this
     * value minus one.
     */
    public static final int PRIZE_SLOTS = 12;

    /**
     * Each change to any of the three handlers calls m_6596_ on this block entity.
     */
    private final ItemStackHandler prizeInventory = new ItemStackHandler(PRIZE_SLOTS) {
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
        @Override
        public void deserializeNBT(net.minecraft.nbt.CompoundTag nbt) {
            super.deserializeNBT(nbt);
            if (getSlots() != PRIZE_SLOTS) setSize(PRIZE_SLOTS); // Forzar el tamaño a PRIZE_SLOTS
        }
    };

    /**
     * Receives every coin charged by chargeCoin through addToVault and is emptied by
     * withdrawVault.
     */
    private final ItemStackHandler vault = new ItemStackHandler(54) {
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
    };

    /**
     * Holds the coin template, at most one item. chargeCoin matches the player's stacks against
     * it, and while it is empty spins cost nothing.
     */
    public final ItemStackHandler coinSlot = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
        @Override public int getSlotLimit(int slot) { return 1; }
    };

    /**
     * coinCost is how many coin items chargeCoin removes per spin. costPerSpin is stored, saved
     * and exposed through configData, but chargeCoin does not read it.
     */
    private int coinCost     = 1;
    private int costPerSpin  = 1;
    /**
     * Percentage compared against RAND.nextInt(100) in activate, so 0 never forces a win and 100
     * or more always does.
     */
    private int winChance    = 50;
    private final int[] weights = new int[PRIZE_SLOTS]; // 100 = default

    /**
     * One-shot flag set when a spin starts, either in activate or when a loaded tag shows a new
     * spin; the animation controller clears it after forcing a reset.
     */
    private boolean shouldResetAnimation = false;
    /**
     * Player who started the current spin; serverTick looks them up to pay out or report the
     * result.
     */
    private java.util.UUID activePlayerUUID = null;

    /**
     * Index layout: 0 is costPerSpin, 1 is winChance, 2 to 13 are the weights of prize slots 0 to
     * 11, and 14 is coinCost. For example, index 7 reads and writes weights[5].
     */
    private final ContainerData configData = new ContainerData() {
        @Override
        public int m_6413_(int i) {
            return switch (i) {
                case 0  -> costPerSpin;
                case 1  -> winChance;
                // Non-positive weights are reported as 100, matching the value the setter below
                // would store for them.
                case 2  -> weights[0]  <= 0 ? 100 : weights[0];
                case 3  -> weights[1]  <= 0 ? 100 : weights[1];
                case 4  -> weights[2]  <= 0 ? 100 : weights[2];
                case 5  -> weights[3]  <= 0 ? 100 : weights[3];
                case 6  -> weights[4]  <= 0 ? 100 : weights[4];
                case 7  -> weights[5]  <= 0 ? 100 : weights[5];
                case 8  -> weights[6]  <= 0 ? 100 : weights[6];
                case 9  -> weights[7]  <= 0 ? 100 : weights[7];
                case 10 -> weights[8]  <= 0 ? 100 : weights[8];
                case 11 -> weights[9]  <= 0 ? 100 : weights[9];
                case 12 -> weights[10] <= 0 ? 100 : weights[10];
                case 13 -> weights[11] <= 0 ? 100 : weights[11];
                case 14 -> coinCost;
                default -> 0;
            };
        }
        @Override
        public void m_8050_(int i, int value) {
            switch (i) {
                case 0 -> costPerSpin = value;
                case 1 -> winChance   = value;
                case 2 -> weights[0]  = value <= 0 ? 100 : value;
                case 3 -> weights[1]  = value <= 0 ? 100 : value;
                case 4 -> weights[2]  = value <= 0 ? 100 : value;
                case 5 -> weights[3]  = value <= 0 ? 100 : value;
                case 6 -> weights[4]  = value <= 0 ? 100 : value;
                case 7 -> weights[5]  = value <= 0 ? 100 : value;
                case 8 -> weights[6]  = value <= 0 ? 100 : value;
                case 9 -> weights[7]  = value <= 0 ? 100 : value;
                case 10-> weights[8]  = value <= 0 ? 100 : value;
                case 11-> weights[9]  = value <= 0 ? 100 : value;
                case 12-> weights[10] = value <= 0 ? 100 : value;
                case 13-> weights[11] = value <= 0 ? 100 : value;
                case 14-> coinCost    = value;
            }
        }
        // Count of 15 covers indices 0 through 14 above.
        @Override public int m_6499_() { return 15; }
    };

    /**
     * reelFinal is fixed when the spin starts; reelDisplay holds what is shown once a spin ends
     * and only takes reelFinal's values when the spin finishes.
     */
    private boolean spinning   = false;
    private int     spinTicks  = 0;
    private int     spinDurationSeconds = 3;
    private int[]   reelDisplay = {0, 1, 2};
    private int[]   reelFinal   = {0, 0, 0};

    private static final Random RAND = new Random();

    /**
     * Six prizes used only while every prize slot is empty; indexes into this list are taken
     * modulo its size.
     */
    public static final List<ItemStack> FALLBACK_PRIZES = List.of(
            new ItemStack(Items.f_42413_),
            new ItemStack(Items.f_42416_),
            new ItemStack(Items.f_42417_),
            new ItemStack(Items.f_42415_),
            new ItemStack(Items.f_42616_),
            new ItemStack(Items.f_42419_)
    );

    public SlotMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SLOT_MACHINE_BE.get(), pos, state);
        // Every slot starts at weight 100, so filled slots have equal odds until configured.
        java.util.Arrays.fill(weights, 100);
        shouldResetAnimation = false;
        activePlayerUUID     = null;
    }

    /**
     * When m_5776_ is true only the tick counter advances; the result and payout logic runs only
     * in serverTick, on the other branch.
     */
    public static void tick(Level level, BlockPos pos, BlockState state,
                            SlotMachineBlockEntity be) {
        if (level.m_5776_()) {
            if (be.spinning) {
                be.spinTicks++;
            }
        } else {
            serverTick(level, pos, state, be);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  SlotMachineBlockEntity be) {
        if (!be.spinning) return;
        be.spinTicks++;

        // Solicita los índices activos
        List<Integer> activeIndices = be.getActivePrizeIndices();
        int totalItems  = activeIndices.isEmpty() ? FALLBACK_PRIZES.size() : activeIndices.size();
        int totalPrizes = activeIndices.isEmpty() ? FALLBACK_PRIZES.size() : activeIndices.size();

        // The spin duration is stored in seconds; 20 ticks per second
        if (be.spinTicks >= be.spinDurationSeconds * 20) {
            // At 3 seconds the limit is 60 ticks. The stopped reels are saved and synced before
            // the payout so the client sees the final symbols.
            be.reelDisplay = be.reelFinal.clone();
            be.spinning    = false;
            be.spinTicks   = 0;
            be.m_6596_();
            be.syncToClient();

            // A match on all three reels is a jackpot paying reelFinal[0] as a relative prize
            // index. If the player cannot be found by UUID, nothing is paid or sent.
            if (be.reelFinal[0] == be.reelFinal[1] && be.reelFinal[1] == be.reelFinal[2]) {
                if (be.activePlayerUUID != null) {
                    Player p = level.m_46003_(be.activePlayerUUID);
                    if (p != null) {
                        be.entregarPremio(level, p, be.reelFinal[0]);
                        p.m_213846_(
                                Component.m_237113_("§a§l[Slot Machine] §e§lJACKPOT! §fYou won a prize! 🏆"));
                    }
                }
            } else {
                if (be.activePlayerUUID != null) {
                    Player p = level.m_46003_(be.activePlayerUUID);
                    if (p != null)
                        p.m_213846_(
                                Component.m_237113_("§c[Slot Machine] §fNo luck this time. Try again!"));
                }
            }
        }
    }

    // Función auxiliar para obtener los índices de slots con premios
    public List<Integer> getActivePrizeIndices() {
        // Filled slots in ascending order; this order defines the relative indexes stored on the
        // reels.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < PRIZE_SLOTS; i++) {
            if (!prizeInventory.getStackInSlot(i).m_41619_()) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Maps a relative index back to a real slot. With slots 2, 5 and 9 filled, index 4 gives 4 % 3
     * = 1, so slot 5 is copied. When all slots are empty, it picks from FALLBACK_PRIZES instead.
     */
    private void entregarPremio(Level level, Player player, int prizeIndex) {
        // Entregar el item del slot activo, ignorando los vacíos
        List<Integer> activeIndices = getActivePrizeIndices();
        ItemStack stack;
        if (activeIndices.isEmpty()) {
            stack = FALLBACK_PRIZES.get(Math.abs(prizeIndex) % FALLBACK_PRIZES.size()).m_41777_();
        } else {
            int actualSlot = activeIndices.get(Math.abs(prizeIndex) % activeIndices.size());
            stack = prizeInventory.getStackInSlot(actualSlot).m_41777_();
        }

        // The copy goes to the inventory when m_36356_ accepts it, otherwise to m_36176_; the
        // sound plays only for a non-empty prize.
        if (!stack.m_41619_()) {
            if (!player.m_36356_(stack))
                player.m_36176_(stack, false);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * A second call while a spin is running does nothing, so the outcome and player of a running
     * spin cannot be replaced.
     */
    public void activate(ServerLevel level, Player player) {
        if (spinning) return;

        this.activePlayerUUID = player.m_20148_();

        // Obtener los índices únicamente de los slots llenos
        List<Integer> activeIndices = getActivePrizeIndices();
        int totalItems = activeIndices.isEmpty() ? FALLBACK_PRIZES.size() : activeIndices.size();

        spinning           = true;
        spinTicks          = 0;
        shouldResetAnimation = true;

        // With winChance 50, rolls 0 to 49 win and 50 to 99 lose.
        boolean isWin = RAND.nextInt(100) < winChance;

        if (isWin) {
            // The weighted pick is already a relative index; the modulo keeps it inside the reel
            // range, and all three reels get the same value.
            int chosenIndex = selectWeightedPrize(activeIndices);
            reelFinal[0] = chosenIndex % totalItems;
            reelFinal[1] = chosenIndex % totalItems;
            reelFinal[2] = chosenIndex % totalItems;
        } else {
            // On a loss each reel is rolled independently across all prize positions.
            int r0 = RAND.nextInt(totalItems);
            int r1 = RAND.nextInt(totalItems);
            int r2 = RAND.nextInt(totalItems);
            // Moving the third reel by one keeps a losing spin from paying. The value is not
            // wrapped, so with one prize it still differs; the renderer wraps it for display.
            if (r0 == r1 && r1 == r2) r2 = r2 + 1;
            reelFinal[0] = r0;
            reelFinal[1] = r1;
            reelFinal[2] = r2;
        }

        m_6596_();
        syncToClient();
        level.m_5594_(null, f_58858_,
                SoundEvents.f_12088_, SoundSource.BLOCKS, 1.0f, 1.2f);
    }

    /**
     * Returns a position in activeIndices, not a slot number. With slots 2, 5 and 9 weighted 100,
     * 50 and 150, the total is 300. A roll of 120 passes the first sum of 100, falls below 150,
     * and returns 1, which is slot 5.
     */
    private int selectWeightedPrize(List<Integer> activeIndices) {
        if (activeIndices.isEmpty()) return RAND.nextInt(FALLBACK_PRIZES.size());

        // Usar los pesos configurados solo en los slots activos
        int totalWeight = 0;
        for (int idx : activeIndices) {
            totalWeight += weights[idx];
        }

        // If the summed weights are not positive, one active position is chosen uniformly instead.
        if (totalWeight <= 0) return RAND.nextInt(activeIndices.size());

        int roll = RAND.nextInt(totalWeight);
        int currentSum = 0;

        // Comparar la ruleta contra los pesos acumulados de los slots en uso
        for (int i = 0; i < activeIndices.size(); i++) {
            int actualSlotIndex = activeIndices.get(i);
            currentSum += weights[actualSlotIndex];
            if (roll < currentSum) {
                return i; // Retornar índice relativo (0 a activeIndices.size()-1)
            }
        }
        return 0;
    }

    /**
     * Applies a full configuration from the given lists and then saves and syncs it.
     */
    public void applyAdminConfig(int cost, int chance, List<ItemStack> items,
                                 List<Integer> itemWeights, int newCoinCost, int durationSecs) {
        this.costPerSpin = cost;
        this.winChance   = chance;
        // Coin cost is raised to at least 1.
        this.coinCost    = Math.max(1, newCoinCost);
        this.spinDurationSeconds = Math.max(1, Math.min(durationSecs, 20)); // Clamp to 1-20 seconds

        // Slots past the end of either list keep their current item or weight; non-positive
        // weights become 100.
        for (int i = 0; i < PRIZE_SLOTS; i++) {
            if (i < items.size())
                prizeInventory.setStackInSlot(i, items.get(i));
            if (i < itemWeights.size()) {
                int w = itemWeights.get(i);
                weights[i] = w <= 0 ? 100 : w;
            }
        }
        m_6596_();
        syncToClient();
    }

    /**
     * Returns true when the spin may proceed. It is free when no coin item is set or when m_7500_
     * is true; otherwise coinCost matching items are taken from the player.
     */
    public boolean chargeCoin(Player player) {
        ItemStack coin = getCoinItem();
        if (coin.m_41619_()) return true;
        if (player.m_7500_()) return true;

        int needed = coinCost;
        // Comprobar primero que el jugador tiene suficientes monedas
        int available = 0;
        // Counting first means a player short of coins loses nothing. For example, with coinCost 5
        // and stacks of 3 and 4, the count of 7 passes.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ItemStack.m_150942_(stack, coin)) available += stack.m_41613_();
        }
        if (available < needed) return false;

        // Takes from stacks in slot order until the cost is met; in that example it takes 3, then
        // 2, and emptied stacks are cleared.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (ItemStack.m_150942_(stack, coin)) {
                int take = Math.min(stack.m_41613_(), needed);
                needed -= take;
                stack.m_41774_(take);
                if (stack.m_41619_())
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                if (needed <= 0) break;
            }
        }
        if (needed > 0) return false;
        // The vault receives coinCost items of the coin's item, not the removed stacks themselves.
        addToVault(new ItemStack(coin.m_41720_(), coinCost));
        return true;
    }

    /**
     * Whatever one slot cannot take is carried into the next slot, stopping once the stack is used
     * up.
     */
    public void addToVault(ItemStack stack) {
        if (stack.m_41619_()) return;
        for (int i = 0; i < vault.getSlots() && !stack.m_41619_(); i++) {
            stack = vault.insertItem(i, stack, false);
        }
        m_6596_();
    }

    /**
     * Each non-empty slot is handed over as a copy and then cleared.
     */
    public void withdrawVault(Player player) {
        for (int i = 0; i < vault.getSlots(); i++) {
            ItemStack s = vault.getStackInSlot(i);
            if (!s.m_41619_()) {
                ItemHandlerHelper.giveItemToPlayer(player, s.m_41777_());
                vault.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
        m_6596_();
        syncToClient();
    }

    public ItemStack getCoinItem()                 { return coinSlot.getStackInSlot(0); }
    public int getCoinCost()                        { return coinCost; }
    public ItemStackHandler getVault()              { return vault; }
    public ItemStackHandler getCoinSlot()           { return coinSlot; }

    /**
     * Only acts in a ServerLevel, passing the current state as both old and new state with flag 3.
     */
    private void syncToClient() {
        if (f_58857_ instanceof ServerLevel sl)
            sl.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection connection,
                             net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
        super.onDataPacket(connection, packet);
        // Packet contents are applied through the same loader used for saved data.
        if (packet.m_131708_() != null) m_142466_(packet.m_131708_());
    }

    public void handleUpdateTag(net.minecraft.nbt.CompoundTag tag) { m_142466_(tag); }

    @Override
    public net.minecraft.nbt.CompoundTag m_5995_() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    protected void m_183515_(net.minecraft.nbt.CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("spinning",  spinning);
        tag.m_128405_("spinTicks",     spinTicks);
        tag.m_128385_("reelDisplay", reelDisplay);
        tag.m_128385_("reelFinal",   reelFinal);
        tag.m_128405_("costPerSpin",   costPerSpin);
        tag.m_128405_("winChance",     winChance);
        tag.m_128365_("prizeInventory",   prizeInventory.serializeNBT());
        tag.m_128365_("vault",            vault.serializeNBT());
        tag.m_128365_("coinSlot",         coinSlot.serializeNBT());
        tag.m_128405_("coinCost",      coinCost);
        tag.m_128405_("spinDuration", spinDurationSeconds);
        for (int i = 0; i < PRIZE_SLOTS; i++)
            tag.m_128405_("weight_" + i, weights[i]);
        // No UUID key is written when no player is set.
        if (activePlayerUUID != null)
            tag.m_128362_("activePlayerUUID", activePlayerUUID);
    }

    @Override
    public void m_142466_(net.minecraft.nbt.CompoundTag tag) {
        super.m_142466_(tag);
        boolean wasSpinning = this.spinning;
        spinning   = tag.m_128471_("spinning");

        // Only a change from not spinning to spinning sets the reset flag, so repeated syncs
        // during one spin do not restart the animation.
        if (this.spinning && !wasSpinning) {
            this.shouldResetAnimation = true;
        }

        spinTicks  = tag.m_128451_("spinTicks");
        int[] rd   = tag.m_128465_("reelDisplay");
        int[] rf   = tag.m_128465_("reelFinal");
        // Reel arrays are replaced only when exactly three values were stored; otherwise the
        // current arrays stay.
        if (rd.length == 3) reelDisplay = rd;
        if (rf.length == 3) reelFinal   = rf;
        costPerSpin = tag.m_128451_("costPerSpin");
        // Non-positive stored values fall back to the defaults: cost 1, coin cost 1, duration 3.
        // Only a missing win chance falls back to 50, so a chance of 0 stays 0.
        if (costPerSpin <= 0) costPerSpin = 1;
        winChance   = tag.m_128441_("winChance") ? tag.m_128451_("winChance") : 50;
        coinCost    = tag.m_128451_("coinCost");
        if (coinCost   <= 0) coinCost    = 1;
        spinDurationSeconds = tag.m_128441_("spinDuration") ? tag.m_128451_("spinDuration") : 3;
        if (spinDurationSeconds <= 0) spinDurationSeconds = 3;

        // When there is no coinSlot key, a coinItem compound, if present and non-empty, is placed
        // into the coin slot via m_255036_(1).
        if (tag.m_128441_("coinSlot"))
            coinSlot.deserializeNBT(tag.m_128469_("coinSlot"));
        else if (tag.m_128441_("coinItem")) {
            ItemStack old = ItemStack.m_41712_(tag.m_128469_("coinItem"));
            if (!old.m_41619_()) coinSlot.setStackInSlot(0, old.m_255036_(1));
        }
        if (tag.m_128441_("prizeInventory"))
            prizeInventory.deserializeNBT(tag.m_128469_("prizeInventory"));
        if (tag.m_128441_("vault"))
            vault.deserializeNBT(tag.m_128469_("vault"));

        for (int i = 0; i < PRIZE_SLOTS; i++) {
            if (tag.m_128441_("weight_" + i)) {
                int w = tag.m_128451_("weight_" + i);
                weights[i] = w <= 0 ? 100 : w;
            } else {
                weights[i] = 100;
            }
        }
        // The UUID is replaced only when the tag has one, so a tag without it leaves the previous
        // player in place.
        if (tag.m_128403_("activePlayerUUID")) {
            activePlayerUUID = tag.m_128342_("activePlayerUUID");
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // While spinning, the reset flag is consumed once to restart the lever animation from its
        // start, and ANIM_PULL keeps playing; otherwise the controller stops.
        controllers.add(new AnimationController<>(this, "slot_controller", 3, state -> {
            if (this.spinning) {
                if (this.shouldResetAnimation) {
                    this.shouldResetAnimation = false;
                    state.getController().forceAnimationReset();
                }
                return state.setAndContinue(ANIM_PULL);
            }
            return software.bernie.geckolib.core.object.PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    public boolean isSpinning()                { return spinning; }
    public int     getSpinTicks()               { return spinTicks; }
    public int     getSpinDurationSeconds()     { return spinDurationSeconds; }
    public int[]   getReelDisplay()             { return reelDisplay; }
    public int     getCostPerSpin()             { return costPerSpin; }
    public int     getWinChance()               { return winChance; }
    public ItemStackHandler getPrizeInventory() { return prizeInventory; }
    public ContainerData    getConfigData()     { return configData; }

    /**
     * Maps any index, including one past the end, onto the filled slots. With slots 0 and 4
     * filled, index 3 gives 3 % 2 = 1, which is slot 4.
     */
    public ItemStack getDisplayStack(int index) {
        // Filtrar los slots para el visualizador del bloque
        List<Integer> activeIndices = getActivePrizeIndices();
        if (activeIndices.isEmpty()) {
            return FALLBACK_PRIZES.get(Math.abs(index) % FALLBACK_PRIZES.size());
        }

        int actualSlot = activeIndices.get(Math.abs(index) % activeIndices.size());
        return prizeInventory.getStackInSlot(actualSlot);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
