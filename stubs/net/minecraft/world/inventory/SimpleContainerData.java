// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] values;
    public SimpleContainerData(int size) { values = new int[size]; }
    @Override public int m_6413_(int i) { return values[i]; }
    @Override public void m_8050_(int i, int v) { values[i] = v; }
    @Override public int m_6499_() { return values.length; }
}
