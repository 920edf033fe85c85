// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
