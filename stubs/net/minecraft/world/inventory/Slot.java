// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Reads and writes one index of its container, and allows every place and take.
 */
public class Slot {
    public final Container f_40218_;
    private final int slot;
    public int f_38857_;
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) { this.f_40218_ = container; this.slot = slot; this.f_40220_ = x; this.f_40221_ = y; }
    /** getItem */
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    /** hasItem */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    /** set */
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(slot, stack); m_6654_(); }
    /** setChanged */
    public void m_6654_() { f_40218_.m_6596_(); }
    /** mayPlace */
    public boolean m_5857_(ItemStack stack) { return true; }
    /** mayPickup */
    public boolean m_8010_(Player player) { return true; }
    /** isActive */
    public boolean m_6659_() { return true; }
    /** getMaxStackSize */
    public int m_6641_() { return 64; }
    /**
     * The cap is a fixed 64 here, unlike Minecraft, whose slot asks its container for the limit.
     */
    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }
    /** onTake */
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }
    /** remove */
    public ItemStack m_6201_(int n) { return f_40218_.m_7407_(slot, n); }
}
