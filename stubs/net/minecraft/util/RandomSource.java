// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.util;

public class RandomSource {
    private final java.util.Random random = new java.util.Random();
    public int m_188503_(int bound) { return random.nextInt(bound); }
}
