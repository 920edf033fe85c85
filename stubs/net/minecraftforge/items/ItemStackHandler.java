// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    protected NonNullList<ItemStack> stacks = new NonNullList<>();

    public ItemStackHandler(int size) { setSize(size); }
    public void setSize(int size) { stacks = new NonNullList<>(); for (int i = 0; i < size; i++) stacks.add(ItemStack.f_41583_); }
    @Override public int getSlots() { return stacks.size(); }
    @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
    public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); onContentsChanged(slot); }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
    protected void onContentsChanged(int slot) {}

    /** insertItem: what does not fit is returned */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        ItemStack cur = stacks.get(slot);
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!cur.m_41619_()) {
            if (!ItemStack.m_150942_(stack, cur)) return stack;
            limit -= cur.m_41613_();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.m_41613_());
        if (!simulate) {
            stacks.set(slot, cur.m_41619_() ? stack.m_255036_(moved) : cur.m_255036_(cur.m_41613_() + moved));
            onContentsChanged(slot);
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // The amount taken is capped only by the slot's count here; Forge also caps it at the
        // item's maximum stack size.
        ItemStack cur = stacks.get(slot);
        if (amount <= 0 || cur.m_41619_()) return ItemStack.f_41583_;
        int n = Math.min(amount, cur.m_41613_());
        if (!simulate) {
            stacks.set(slot, n == cur.m_41613_() ? ItemStack.f_41583_ : cur.m_255036_(cur.m_41613_() - n));
            onContentsChanged(slot);
        }
        return cur.m_255036_(n);
    }
    public CompoundTag serializeNBT() {
        ListTag list = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).m_41619_()) { CompoundTag t = new CompoundTag(); t.m_128405_("Slot", i); stacks.get(i).m_41739_(t); list.add(t); }
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", list);
        tag.m_128405_("Size", stacks.size());
        return tag;
    }
    /**
     * Forge calls onLoad once the slots are read; this stub calls no hook after loading.
     */
    public void deserializeNBT(CompoundTag nbt) {
        setSize(nbt.m_128425_("Size", 3) ? nbt.m_128451_("Size") : stacks.size());
        ListTag list = nbt.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(t));
        }
    }
}
