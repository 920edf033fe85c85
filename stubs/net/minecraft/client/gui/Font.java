// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Text metrics with a fixed 6-pixel advance (formatting codes take no room). */
public class Font {
    private static String plain(String s) { return s == null ? "" : s.replaceAll("\u00a7.", ""); }
    /** width */
    public int m_92895_(String text) { return plain(text).length() * 6; }
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
    /** plainSubstrByWidth */
    public String m_92834_(String text, int width) { return text.length() * 6 <= width ? text : text.substring(0, Math.max(0, width / 6)); }
}
