/*
 * Per-player credit balance held as a double, with methods to persist it in NBT.
 */
package com.daldenex.tragamonedas.capability;

import net.minecraft.nbt.CompoundTag;

public interface IPlayerCredits {

    double getCredits();

    void setCredits(double credits);

    void addCredits(double amount);

    void saveNBT(CompoundTag tag);

    void loadNBT(CompoundTag tag);
}
