// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** A Forge registry over the game's registry of the same kind. */
public class IForgeRegistry<V> {
    private final String name;
    private final Registry<V> registry;
    public IForgeRegistry(String name, Registry<V> registry) { this.name = name; this.registry = registry; }
    public String name() { return name; }
    public void register(ResourceLocation id, V value) { registry.register(id, value); }
    public V getValue(ResourceLocation id) { return registry.m_7745_(id); }
    public ResourceLocation getKey(V value) { return registry.m_7981_(value); }
    public boolean containsKey(ResourceLocation id) { return registry.m_7804_(id); }
}
