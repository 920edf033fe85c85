/*
 * Sends a snapshot of the arcane-duel state to the client. It covers the mode, sub-state, floor,
 * boss, bet, multiplier, pot, PvP room code and opponent, timer, both choices, clash winner,
 * winnings, unlocked tier and open-room data. ClientPacketHandler applies it on the client's main
 * thread. The sixteen components are written in the order they are declared and read back in that
 * same order, so any new field must be added at the same spot in both.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncArcaneDuelState(
        int gameMode, int subState, int floor, String bossName,
        double betAmount, double multiplier, double currentPot, String pvpRoomCode,
        String pvpOpponentName, int timerSeconds, int playerChoice, int opponentChoice, 
        int clashWinner, double winnings, int unlockedTier, String openRoomsData) {
    public PacketSyncArcaneDuelState(FriendlyByteBuf buf) {
        // The four String components sit 4th, 8th, 9th and 16th in the stream, and each is read
        // with the buffer's string reader.
        this(buf.readInt(), buf.readInt(), buf.readInt(), buf.m_130277_(), 
             buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130277_(),
             buf.m_130277_(), buf.readInt(), buf.readInt(), buf.readInt(),
             buf.readInt(), buf.readDouble(), buf.readInt(), buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.gameMode); buf.writeInt(this.subState); buf.writeInt(this.floor);
        // Each String component must be non-null when encoded, because the string writer encodes
        // its characters.
        buf.m_130070_(this.bossName); buf.writeDouble(this.betAmount); buf.writeDouble(this.multiplier);
        buf.writeDouble(this.currentPot); buf.m_130070_(this.pvpRoomCode); buf.m_130070_(this.pvpOpponentName);
        buf.writeInt(this.timerSeconds); buf.writeInt(this.playerChoice); buf.writeInt(this.opponentChoice);
        buf.writeInt(this.clashWinner); buf.writeDouble(this.winnings);
        buf.writeInt(this.unlockedTier);
        buf.m_130070_(this.openRoomsData);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Work is queued onto the main thread and runs only on the client. The packet is marked
        // handled right away, without waiting for that work.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handlePacketSyncArcaneDuelState(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
