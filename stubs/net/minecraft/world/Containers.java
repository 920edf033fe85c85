// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** dropItemStack: the stack lands in the world; the nearest player is told of it */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        Player nearest = null;
        for (Player p : level.m_6907_()) if (nearest == null || p.m_20275_(x, y, z) < nearest.m_20275_(x, y, z)) nearest = p;
        if (nearest != null && !stack.m_41619_()) nearest.m_5661_(Component.m_237113_("[dropped " + stack + "]"), false);
    }
}
