// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider {
    protected final UUID uuid;
    protected final String name;
    protected Level level;
    protected double x, y, z;
    private boolean removed;

    protected Entity(Level level, UUID uuid, String name) { this.level = level; this.uuid = uuid; this.name = name; }
    public UUID m_20148_() { return uuid; }
    public Component m_7755_() { return Component.m_237113_(name); }
    public String m_6302_() { return name; }
    public Level m_9236_() { return level; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    /** distanceToSqr */
    public double m_20275_(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    /**
     * Player inherits this check unchanged, unlike the game, where a living entity must also have
     * health above zero to count as alive.
     */
    public boolean m_6084_() { return !removed; }
    public void setRemoved(boolean removed) { this.removed = removed; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
}
