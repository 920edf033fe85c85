/*
 * Builds a 37-slot menu: index 0 is the sample slot, 1 to 27 the main inventory and 28 to 36 the
 * hotbar, an order that quick-move and the tests rely on. clientConstructor turns the position
 * read from the buffer into the constructor's null for the global tables. The player check uses
 * that null to skip the block and distance test. Closing the menu on the server hands the sample
 * back to the player.
 */
package com.daldenex.tragamonedas.screen;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Admin menu behind CasinoTerminalConfigScreen. Slot 0 holds one sample of the item to register
 * as a currency; the rest is the player's inventory. A null position means the global tables.
 */
public class CasinoTerminalConfigMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    /**
     * Private to this menu and not saved with it, which is why the close handler returns its
     * content.
     */
    private final SimpleContainer sample = new SimpleContainer(1);

    public static CasinoTerminalConfigMenu clientConstructor(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        // The BlockPos.f_121853_ constant that the sender writes maps to null, so that position is
        // read as the global tables.
        return new CasinoTerminalConfigMenu(containerId, playerInventory, BlockPos.f_121853_.equals(pos) ? null : pos);
    }

    public CasinoTerminalConfigMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(ModMenuTypes.CASINO_TERMINAL_CONFIG_MENU.get(), containerId);
        this.pos = pos;
        // The override returns 1, capping the sample slot at one item: quick-moving a stack of 3
        // coal into it leaves 2 in the inventory.
        this.m_38897_(new Slot(this.sample, 0, 24, 42) {
            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // Main inventory indices 9 to 35 become menu slots 1 to 27 on an 18-pixel grid from (48,
        // 158); for example, row 1, col 2 is inventory index 20 at (84, 176).
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 48 + col * 18, 158 + row * 18));
            }
        }
        // Hotbar indices 0 to 8 become menu slots 28 to 36 on row y 216, so a quickmove on slot 29
        // moves from hotbar slot 1.
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col, 48 + col * 18, 216));
        }
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The global tables have no block to check, so the menu stays open.
        if (pos == null) {
            return true;
        }
        // The menu closes if the terminal block entity is gone or the player is outside the reach
        // that CasinoTerminalMenu.isWithinReach decides.
        return player.m_9236_().m_7702_(pos) instanceof CasinoTerminalBlockEntity
                && CasinoTerminalMenu.isWithinReach(player, pos);
    }

    /**
     * The sample slot empties into the inventory; from the inventory one item goes to the sample
     * slot.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // An empty return means nothing moved; otherwise the copy of the stack before the move is
        // returned.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // From slot 0 the item goes to slots 1 to 36, filled from the end, so the hotbar comes
        // first. From any inventory slot it can only go to slot 0, where the cap of 1 takes a
        // single item. A failed move returns empty and leaves the slot as it was.
        if (!(index == 0 ? this.m_38903_(stack, 1, 37, true) : this.m_38903_(stack, 0, 1, false))) {
            return ItemStack.f_41583_;
        }
        // The move shrinks stack in place, so an emptied source slot is set to the empty stack and
        // a partly moved one is only marked changed.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    /**
     * The sample item goes back to the player when the menu closes.
     */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Runs only on the server side of the close.
        if (!player.m_9236_().m_5776_()) {
            // Takes at most one item out of slot 0 and gives it to the player.
            ItemHandlerHelper.giveItemToPlayer(player, this.sample.m_7407_(0, 1));
        }
    }
}
