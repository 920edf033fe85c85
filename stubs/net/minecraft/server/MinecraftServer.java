// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.server;

import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The integrated server: one overworld and its players. */
public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Map<String, CompoundTag> savedData) {
        this.overworld = new ServerLevel(this, new DimensionDataStorage(savedData));
        ServerLifecycleHooks.setCurrentServer(this);
    }
    /** overworld */
    public ServerLevel m_129783_() { return overworld; }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** One tick: the level and its block entities, the tick event, then each open menu's broadcastChanges. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        for (ServerPlayer sp : playerList.m_11314_()) {
            sp.f_36095_.m_38946_();
            if (sp.f_36096_ != sp.f_36095_) {
                if (!sp.f_36096_.m_6875_(sp)) sp.m_6915_();
                else sp.f_36096_.m_38946_();
            }
        }
    }
}
