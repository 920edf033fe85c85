// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * In the game, setBlock returns false when the block cannot be changed; this stub always returns
 * true and copies the block straight into each client level.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) { super(false); this.server = server; this.dataStorage = dataStorage; }
    @Override public MinecraftServer m_7654_() { return server; }
    @Override public List<ServerPlayer> m_6907_() { return server.m_6846_().m_11314_(); }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** setBlock: each client level mirrors the block and gets the new block entity's update tag. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        super.m_7731_(pos, state, flags);
        BlockEntity be = m_7702_(pos);
        net.minecraft.nbt.CompoundTag tag = be == null ? null : be.m_5995_();
        SimpleChannel.toAllClients(mc -> {
            if (mc.f_91073_ == null) return;
            mc.f_91073_.m_7731_(pos, state, flags);
            if (tag != null && mc.f_91073_.m_7702_(pos) != null) mc.f_91073_.m_7702_(pos).handleUpdateTag(tag.m_6426_());
        });
        return true;
    }
    /** sendBlockUpdated: the block entity's update packet goes to each client's copy. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        if (be == null) return;
        // In the game, sendBlockUpdated marks the position changed for the chunk's tracking
        // players, and block entity data goes out with the chunk's next broadcast, not at once to
        // every client as here.
        Packet<?> pkt = be.m_58483_();
        if (!(pkt instanceof ClientboundBlockEntityDataPacket data)) return;
        SimpleChannel.toAllClients(mc -> {
            BlockEntity copy = mc.f_91073_ == null ? null : mc.f_91073_.m_7702_(pos);
            if (copy != null) copy.onDataPacket(null, data);
        });
    }
}
