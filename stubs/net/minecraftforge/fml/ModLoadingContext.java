// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    public static ModLoadingContext get() { return INSTANCE; }
    /** No config file is read here: each value keeps its default. */
    public void registerConfig(ModConfig.Type type, Object spec) { configs.add(new ModConfig(type, spec)); }
    public List<ModConfig> configs() { return configs; }
}
