/*
 * Exposes one player's credit store as a Forge capability and round-trips it through NBT.
 * getCapability answers only for PLAYER_CREDITS, and serializeNBT and deserializeNBT delegate to
 * the same PlayerCredits' saveNBT and loadNBT.
 */
package com.daldenex.tragamonedas.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attached to every player; owns one PlayerCredits and saves it with the player.
 */
public class PlayerCreditsProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * getCapability compares by identity against this single static instance.
     */
    public static final Capability<IPlayerCredits> PLAYER_CREDITS = CapabilityManager.get(new CapabilityToken<>() {});

    private final PlayerCredits credits = new PlayerCredits();
    /**
     * Built once and returned on every lookup, so all callers share the same PlayerCredits.
     */
    private final LazyOptional<IPlayerCredits> optional = LazyOptional.of(() -> credits);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The side is ignored; any other capability yields an empty optional.
        return cap == PLAYER_CREDITS ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        // A fresh tag per save; PlayerCredits writes its own keys into it.
        CompoundTag tag = new CompoundTag();
        credits.saveNBT(tag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        credits.loadNBT(tag);
    }
}
