// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) { super(level, uuid, name); this.f_8924_ = server; }
    @Override public ServerLevel m_9236_() { return (ServerLevel) level; }
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        SimpleChannel.toClient(uuid, mc -> mc.chat.add(text));
    }
    public int nextContainerCounter() { containerCounter = containerCounter % 100 + 1; return containerCounter; }
    /** closeContainer: the open menu is removed and the client's screen closes. */
    @Override
    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        super.m_6915_();
        SimpleChannel.toClient(uuid, mc -> { if (mc.f_91074_ != null) mc.f_91074_.clientSideCloseContainer(); });
    }
    /** The menu closed from the client side: removed runs and the inventory menu is back. */
    public void doCloseContainer() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }
}
