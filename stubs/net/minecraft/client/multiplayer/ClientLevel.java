// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of the level, with block entities of its own. */
public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();
    public ClientLevel() { super(true); }
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public List<Player> m_6907_() { return players; }
}
