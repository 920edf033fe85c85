// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.LazyOptional;

/** Holds the capabilities attached to an object; the serializable ones save under their ids. */
public abstract class CapabilityProvider implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    /** A dead player's capabilities are invalidated; revive lets them be read once more. */
    public void reviveCaps() {}
    public void invalidateCaps() {}
    public void attach(ResourceLocation id, ICapabilityProvider provider) { capabilities.put(id, provider); }
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider p : capabilities.values()) {
            LazyOptional<T> found = p.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }
    @SuppressWarnings("unchecked")
    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        capabilities.forEach((id, p) -> { if (p instanceof ICapabilitySerializable<?> s) tag.m_128365_(id.toString(), ((ICapabilitySerializable<CompoundTag>) s).serializeNBT()); });
        return tag;
    }
    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        capabilities.forEach((id, p) -> { if (p instanceof ICapabilitySerializable<?> s && tag.m_128441_(id.toString())) ((ICapabilitySerializable<CompoundTag>) s).deserializeNBT(tag.m_128469_(id.toString())); });
    }
}
