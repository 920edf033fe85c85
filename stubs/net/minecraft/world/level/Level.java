// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** One dimension: block states and block entities by position, players, game time and ticking. */
public abstract class Level {
    public final boolean f_46443_;
    public final RandomSource f_46441_ = new RandomSource();
    protected final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }
    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public abstract MinecraftServer m_7654_();
    public abstract List<? extends Player> m_6907_();

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public BlockEntity m_7702_(BlockPos pos) { return pos == null ? null : blockEntities.get(pos); }
    public BlockState m_8055_(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.m_49966_()); }
    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }
    /**
     * A new chunk object is made on each call instead of the loaded chunk being returned, and x
     * and z are the block coordinates shifted right by 4.
     */
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    /**
     * Every position counts as loaded here.
     */
    public boolean m_46749_(BlockPos pos) { return true; }

    /** setBlock: the old block's onRemove runs, and an EntityBlock gets its new block entity. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        states.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, pos, state, false);
            BlockEntity gone = blockEntities.remove(pos);
            if (gone != null) gone.m_7651_();
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity be = eb.m_142194_(pos, state);
                if (be != null) { be.m_142339_(this); blockEntities.put(pos, be); }
            }
        }
        if (state.m_60734_() == Blocks.AIR) states.remove(pos);
        // The flags are ignored and true comes back even when the state did not change, whereas
        // Minecraft returns false in that case and sends neighbour and client updates as the flags
        // say.
        return true;
    }
    /**
     * The drop argument is ignored: nothing drops, and no break effects play.
     */
    public boolean m_7471_(BlockPos pos, boolean drop) { return m_7731_(pos, Blocks.AIR.m_49966_(), 3); }
    /** sendBlockUpdated: the server hands the block entity's update to every client. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /** playSound: there is no sound here */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** One game tick: time advances and each block entity's ticker runs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        // Every block entity ticks here, regardless of chunk loading.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.m_142354_(this, state, be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        }
    }
}
