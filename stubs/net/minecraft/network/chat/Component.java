// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    /** literal */
    static Component m_237113_(String text) { return new Literal(text); }
    /** translatable: no language file is loaded here, so the key is shown */
    static Component m_237115_(String key) { return new Literal(key); }
    /** empty */
    static Component m_237119_() { return new Literal(""); }
    record Literal(String getString) implements Component {
        @Override public String toString() { return getString; }
    }
}
