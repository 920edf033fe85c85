// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); level.m_6907_().add(this); }
    @Override public ClientLevel m_9236_() { return (ClientLevel) level; }
    /** displayClientMessage: into this client's chat */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft mc = Minecraft.forPlayer(uuid);
        if (mc != null) mc.chat.add(message.getString());
    }
    /** closeContainer: the server is told and the screen closes. */
    @Override
    public void m_6915_() {
        UUID id = uuid;
        SimpleChannel.toServer(() -> {
            ServerPlayer sp = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(id);
            if (sp != null) sp.doCloseContainer();
        });
        clientSideCloseContainer();
    }
    public void clientSideCloseContainer() {
        f_36096_ = f_36095_;
        Minecraft mc = Minecraft.forPlayer(uuid);
        if (mc != null && mc.f_91080_ != null) { mc.f_91080_.m_7861_(); mc.f_91080_ = null; }
    }
}
