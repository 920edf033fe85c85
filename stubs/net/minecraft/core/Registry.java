// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A name-to-value registry, shared by the vanilla look-ups and Forge's. */
public class Registry<T> {
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
    private final T defaultValue;
    public Registry(T defaultValue) { this.defaultValue = defaultValue; }
    public <V extends T> V register(ResourceLocation id, V value) { byName.put(id, value); byValue.put(value, id); return value; }
    /** get, or the default value */
    public T m_7745_(ResourceLocation id) { return byName.getOrDefault(id, defaultValue); }
    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byName.containsKey(id); }
    /** getKey */
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }
}
