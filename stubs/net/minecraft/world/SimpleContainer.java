// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;
    public SimpleContainer(int size) { items = new ItemStack[size]; java.util.Arrays.fill(items, ItemStack.f_41583_); }
    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int i) { return items[i]; }
    @Override public void m_6836_(int i, ItemStack stack) { items[i] = stack; m_6596_(); }
    @Override public ItemStack m_7407_(int i, int n) { ItemStack s = items[i].m_41620_(n); if (items[i].m_41619_()) items[i] = ItemStack.f_41583_; m_6596_(); return s; }
    /**
     * This does nothing here; the game's SimpleContainer tells its added listeners of each change.
     */
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
}
