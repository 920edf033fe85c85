// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.sounds;

/** No sound here: play is a no-op. */
public class SoundManager {
    public void m_120367_(Object sound) {}
}
