// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;

/**
 * One game client: its player, its level, its open screen and the chat it received. Each player
 * of the example has a client of its own; m_91087_ answers the one acting now.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static final Map<UUID, Minecraft> CLIENTS = new LinkedHashMap<>();
    private static Minecraft current;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final List<String> chat = new ArrayList<>();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    public Minecraft(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        CLIENTS.put(player.m_20148_(), this);
        if (current == null) current = this;
    }
    public static Minecraft m_91087_() { return current; }
    public static Minecraft forPlayer(UUID id) { return CLIENTS.get(id); }
    public static Collection<Minecraft> clients() { return new ArrayList<>(CLIENTS.values()); }
    public static void disconnectAll() { CLIENTS.clear(); current = null; }
    public static void setCurrent(Minecraft mc) { current = mc; }
    /** Runs the action with this client as the current one. */
    public void runAs(Runnable action) {
        Minecraft before = current;
        current = this;
        try { action.run(); } finally { current = before; }
    }
    /** setScreen: the old screen is removed, the new one is initialised at the window's size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }
    public SoundManager m_91106_() { return soundManager; }
    public ItemRenderer m_91291_() { return itemRenderer; }
}
