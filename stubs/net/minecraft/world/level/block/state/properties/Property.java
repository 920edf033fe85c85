// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
    private final String name;
    private final T defaultValue;
    public Property(String name, T defaultValue) { this.name = name; this.defaultValue = defaultValue; }
    public String m_61708_() { return name; }
    public T defaultValue() { return defaultValue; }
}
