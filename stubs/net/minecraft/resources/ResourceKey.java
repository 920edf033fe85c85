// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;
    public ResourceKey(ResourceLocation location) { this.location = location; }
    public ResourceLocation location() { return location; }
}
