// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot over one slot of an item handler. */
public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int index;
    public SlotItemHandler(IItemHandler handler, int index, int x, int y) { super(new SimpleContainer(0), index, x, y); this.handler = handler; this.index = index; }
    @Override public ItemStack m_7993_() { return handler.getStackInSlot(index); }
    @Override public void m_5852_(ItemStack stack) { ((ItemStackHandler) handler).setStackInSlot(index, stack); m_6654_(); }
    @Override public void m_6654_() {}
    @Override public boolean m_5857_(ItemStack stack) { return !stack.m_41619_() && handler.isItemValid(index, stack); }
    @Override public int m_6641_() { return handler.getSlotLimit(index); }
    /**
     * This stub takes the smaller of the slot limit and the item's stack size; Forge's
     * SlotItemHandler works the limit out by a simulated insert into the handler.
     */
    @Override public int m_5866_(ItemStack stack) { return Math.min(handler.getSlotLimit(index), stack.m_41741_()); }
    @Override public boolean m_8010_(Player player) { return !handler.extractItem(index, 1, true).m_41619_(); }
    @Override public ItemStack m_6201_(int n) { return handler.extractItem(index, n, false); }
}
