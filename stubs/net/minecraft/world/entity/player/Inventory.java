// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 slots; 0-8 are the hotbar and slot 0 is the selected one (the main hand). */
public class Inventory implements Container {
    public final Player f_35978_;
    private final ItemStack[] items = new ItemStack[36];
    public int f_35977_ = 0;

    public Inventory(Player player) { this.f_35978_ = player; java.util.Arrays.fill(items, ItemStack.f_41583_); }
    /** getSelected */
    public ItemStack m_36056_() { return items[f_35977_]; }
    /**
     * This stub returns 36, the main slots only; the game's inventory also counts four armor slots
     * and the off-hand slot.
     */
    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int i) { return i >= 0 && i < items.length ? items[i] : ItemStack.f_41583_; }
    @Override public void m_6836_(int i, ItemStack stack) { if (i >= 0 && i < items.length) items[i] = stack; }
    @Override public ItemStack m_7407_(int i, int n) { ItemStack s = m_8020_(i).m_41620_(n); if (m_8020_(i).m_41619_()) m_6836_(i, ItemStack.f_41583_); return s; }
    @Override public void m_6596_() {}
    /**
     * This stub always returns true; the game's inventory is still valid only while the player is
     * not removed and stands within eight blocks.
     */
    @Override public boolean m_6542_(Player player) { return true; }
    /** add: merges into like stacks, then empty slots; the stack shrinks by what fitted */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
                ItemStack cur = items[i];
                if (pass == 0 && !cur.m_41619_() && ItemStack.m_150942_(cur, stack)) {
                    int move = Math.min(stack.m_41613_(), cur.m_41741_() - cur.m_41613_());
                    cur.m_41769_(move);
                    stack.m_41774_(move);
                } else if (pass == 1 && cur.m_41619_()) {
                    int move = Math.min(stack.m_41613_(), stack.m_41741_());
                    items[i] = stack.m_255036_(move);
                    stack.m_41774_(move);
                }
            }
        }
        return stack.m_41613_() < before;
    }
    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; i++) {
            if (!items[i].m_41619_()) { CompoundTag t = items[i].m_41739_(new CompoundTag()); t.m_128405_("Slot", i); list.add(t); }
        }
        return list;
    }
    public void load(ListTag list) {
        java.util.Arrays.fill(items, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) { CompoundTag t = list.m_128728_(i); m_6836_(t.m_128451_("Slot"), ItemStack.m_41712_(t)); }
    }
}
