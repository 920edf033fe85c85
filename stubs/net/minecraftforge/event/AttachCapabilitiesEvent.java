// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

/** Fired for each new object that can hold capabilities; a listener attaches providers to it. */
public class AttachCapabilitiesEvent<T> extends Event {
    private final Class<T> type;
    private final CapabilityProvider object;
    public AttachCapabilitiesEvent(Class<T> type, CapabilityProvider object) { this.type = type; this.object = object; }
    @SuppressWarnings("unchecked")
    public T getObject() { return (T) object; }
    public Class<T> getType() { return type; }
    public void addCapability(ResourceLocation key, ICapabilityProvider provider) { object.attach(key, provider); }
}
