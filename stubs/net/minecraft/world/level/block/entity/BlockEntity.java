// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos f_58858_;
    protected Level f_58857_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.f_58858_ = pos; this.blockState = state; }
    public BlockEntityType<?> m_58903_() { return type; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return f_58857_ != null ? f_58857_.m_8055_(f_58858_) : blockState; }
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { this.f_58857_ = level; }
    /** setChanged: the level is marked to save; nothing more is needed here */
    public void m_6596_() {}
    /** setRemoved: nothing holds a removed block entity here */
    public void m_7651_() {}
    /** load */
    public void m_142466_(CompoundTag tag) {}
    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {}
    /** saveWithoutMetadata */
    public CompoundTag m_187480_() { CompoundTag tag = new CompoundTag(); m_183515_(tag); return tag; }
    /** getUpdateTag */
    public CompoundTag m_5995_() { return new CompoundTag(); }
    /** getUpdatePacket */
    public Packet<?> m_58483_() { return null; }
    /** Forge: the client copy receives the block entity data packet */
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) { CompoundTag tag = pkt.m_131708_(); if (tag != null) m_142466_(tag); }
    /** Forge: the client copy receives the chunk's update tag */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
}
