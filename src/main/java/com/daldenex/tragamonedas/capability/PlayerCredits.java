/*
 * Holds one player's credit balance and keeps it from going below zero through set and add. The
 * balance is written to and read from NBT under the key "credits". Static helpers look up the
 * capability on a Player and do nothing, or return 0, when the player is null or lacks it.
 */
package com.daldenex.tragamonedas.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class PlayerCredits implements IPlayerCredits {

    private double credits = 0;

    @Override
    public double getCredits() {
        return credits;
    }

    @Override
    public void setCredits(double credits) {
        // Negative input is stored as 0.
        this.credits = Math.max(0, credits);
    }

    @Override
    public void addCredits(double amount) {
        // Clamps after adding: 10 plus -25 gives 0, not -15.
        this.credits = Math.max(0, this.credits + amount);
    }

    @Override
    public void saveNBT(CompoundTag tag) {
        tag.m_128347_("credits", credits);
    }

    @Override
    public void loadNBT(CompoundTag tag) {
        // Stored as read, without the zero clamp.
        this.credits = tag.m_128459_("credits");
    }

    /**
     * Lee el balance de créditos de un jugador de forma segura.
     * Devuelve 0 si el jugador es null o no tiene la capability aún.
     */
    public static double get(Player player) {
        if (player == null) return 0;
        return player.getCapability(PlayerCreditsProvider.PLAYER_CREDITS)
                .map(IPlayerCredits::getCredits)
                .orElse(0.0);
    }

    public static void set(Player player, double amount) {
        if (player == null) return;
        player.getCapability(PlayerCreditsProvider.PLAYER_CREDITS)
                .ifPresent(cap -> cap.setCredits(amount));
    }

    public static void add(Player player, double amount) {
        if (player == null) return;
        player.getCapability(PlayerCreditsProvider.PLAYER_CREDITS)
                .ifPresent(cap -> cap.addCredits(amount));
    }
}
