// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.fml.config;

public record ModConfig(Type type, Object spec) {
    public enum Type { COMMON, CLIENT, SERVER }
}
