package com.daldenex.tragamonedas.screen;

import com.daldenex.tragamonedas.block.SlotMachineBlockEntity;
import com.daldenex.tragamonedas.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Container menu for the Slot Machine.
 *
 * Slot layout (container-local indices)
 * ──────────────────────────────────────
 *  0..11   12 admin prize slots   x: 8..68    y: 34/70/106
 *  12      coin slot              x:106       y: 34
 * 13..39   player inventory       x:29        y: 154
 * 40..48   player hotbar          x:29        y: 214
 */
public class SlotMachineMenu extends AbstractContainerMenu {

    // ── Slot layout constants ──────────────────────────────────────────────
    public static final int PRIZE_SLOTS    = 12;
    public static final int PRIZE_COLS     = 4;
    public static final int PRIZE_ROWS     = 3;
    /**
     * COIN_SLOT_IDX equals PRIZE_SLOTS because the coin slot is added right after the 12 prize
     * slots. Reordering the additions in the constructor breaks this index and the shift-click
     * split.
     */
    public static final int COIN_SLOT_IDX  = PRIZE_SLOTS;  // single coin slot at x=106

    public static final int PRIZE_X0       = 8;   // first prize slot x
    public static final int PRIZE_Y0       = 34;  // first prize row y
    public static final int PRIZE_STRIDE   = 20;  // x spacing between columns
    public static final int ROW_HEIGHT     = 36;  // row spacing
    public static final int COIN_X         = 106; // single coin slot x
    public static final int COIN_Y         = 34;  // coin slot y

    public static final int INV_Y0         = 154; // main inventory top row y
    public static final int HOT_Y0         = 214; // hotbar y

    // ── Fields ─────────────────────────────────────────────────────────────
    private final SlotMachineBlockEntity blockEntity;
    private final ContainerData configData;

    // ── Constructors ───────────────────────────────────────────────────────

    public SlotMachineMenu(int containerId, Inventory playerInventory, SlotMachineBlockEntity be) {
        // The order of the slot additions below fixes the container indices 0..48 that the class
        // comment and the shift-click code rely on.
        super(ModMenuTypes.SLOT_MACHINE_MENU.get(), containerId);
        this.blockEntity = be;
        this.configData  = be.getConfigData();

        // ── 12 prize slots ─────────────────────────────────────────────────
        for (int r = 0; r < PRIZE_ROWS; r++) {
            for (int c = 0; c < PRIZE_COLS; c++) {
                // Row-major numbering: r=1, c=2 gives prize slot 6 at x=8+2*20=48, y=34+36=70.
                int i  = r * PRIZE_COLS + c;
                int sx = PRIZE_X0 + c * PRIZE_STRIDE;
                int sy = PRIZE_Y0 + r * ROW_HEIGHT;
                this.m_38897_(new SlotItemHandler(be.getPrizeInventory(), i, sx, sy));
            }
        }

        // ── Single coin input slot at x=106 ───────────────────────────
        this.m_38897_(new SlotItemHandler(be.getCoinSlot(), 0, COIN_X, COIN_Y));

        // ── Player inventory (3 rows) ──────────────────────────────────────
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.m_38897_(new Slot(playerInventory, c + r * 9 + 9,
                        29 + c * 18, INV_Y0 + r * 18));

        // ── Player hotbar ──────────────────────────────────────────────────
        for (int c = 0; c < 9; c++)
            this.m_38897_(new Slot(playerInventory, c, 29 + c * 18, HOT_Y0));

        // ── Sync config values to client ───────────────────────────────────
        this.m_38884_(configData);
    }

    public static SlotMachineMenu clientConstructor(int containerId,
                                                   Inventory inv, FriendlyByteBuf buf) {
        // The buffer must begin with the block position. If the client world has no
        // SlotMachineBlockEntity there, a fresh one is built from the block state so the menu
        // still opens, but it is not the instance placed in the world.
        BlockPos pos = buf.m_130135_();
        SlotMachineBlockEntity be = null;
        if (inv.f_35978_.m_9236_().m_7702_(pos)
                instanceof SlotMachineBlockEntity found)
            be = found;
        if (be == null)
            be = new SlotMachineBlockEntity(pos,
                    inv.f_35978_.m_9236_().m_8055_(pos));
        return new SlotMachineMenu(containerId, inv, be);
    }

    // ── Accessors ──────────────────────────────────────────────────────────

    public BlockPos getBlockPos() { return blockEntity.m_58899_(); }
    public ContainerData getConfigData() { return configData; }
    public SlotMachineBlockEntity getBlockEntity() { return blockEntity; }

    /** Returns the ItemStack showing in the prize slot at the given index (0-11). */
    public ItemStack getPrizeStack(int i) {
        return blockEntity.getPrizeInventory().getStackInSlot(i);
    }

    // ── Shift-click behaviour ──────────────────────────────────────────────

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        Slot slot = f_38839_.get(slotIndex);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack    = slot.m_7993_();
        ItemStack original = stack.m_41777_();

        // Container slots: 0..11=prizes, 12=coin
        // Player slots: 13..48
        int adminEnd = 1 + PRIZE_SLOTS; // 13 (indices 0..12)
        // adminEnd is 13, so a click on a prize slot or the coin slot (0..12) sends the stack into
        // the player range 13..48. Player items go only to prize slots 0..11, so shift-click never
        // fills the coin slot.
        if (slotIndex < adminEnd) {
            if (!m_38903_(stack, adminEnd, f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            // Player items are moved into the prize slots (0..11)
            if (!m_38903_(stack, 0, PRIZE_SLOTS, false))
                return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else                  slot.m_6654_();

        // An unchanged count means nothing moved, and an empty stack is returned instead of the
        // copy.
        if (stack.m_41613_() == original.m_41613_())
            return ItemStack.f_41583_;

        slot.m_142406_(player, stack);
        return original;
    }

    @Override public boolean m_6875_(Player player) {
        // Without a level the check always passes. Otherwise it passes only while the block entity
        // at this position is this same instance, so a missing or replaced one returns false.
        if (blockEntity.m_58904_() == null) return true;
        return blockEntity.m_58904_()
                .m_7702_(blockEntity.m_58899_()) == blockEntity;
    }
}
