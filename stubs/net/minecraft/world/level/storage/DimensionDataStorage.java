// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** One SavedData per name; loaded from the saved tags of the world, if any, on first use. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;
    public DimensionDataStorage(Map<String, CompoundTag> saved) { this.saved = saved; }
    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> saved.containsKey(n) ? load.apply(saved.get(n).m_6426_()) : create.get());
    }
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> out = new HashMap<>(saved);
        cache.forEach((n, d) -> out.put(n, d.m_7176_(new CompoundTag())));
        return out;
    }
}
