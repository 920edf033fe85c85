/*
 * Server-to-client snapshot of a pool table: every ball, turn, mode, AI difficulty, state, group
 * assignment, player names, pot, foul message, shot timer, and the current aim angle and power.
 * The ball list is written as a count followed by each ball's own encoding, and readBalls reverses
 * that before the remaining fields are read. Field order in the buffer constructor and in encode
 * must match exactly. handle uses the same client-only dispatch as the Connect4 sync packet,
 * ending at the pool logic of an open terminal screen.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.minigames.pool.PoolBallData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundPoolSyncPacket(
        BlockPos pos,
        List<PoolBallData> balls,
        int activePlayer,
        int gameMode,
        int aiDifficulty,
        int stateOrdinal,
        int player1Group,
        int player2Group,
        String player1Name,
        String player2Name,
        double pot,
        String foulMessage,
        int shotTimer,
        float aimAngle,
        float shotPower
) {
    public ClientboundPoolSyncPacket(FriendlyByteBuf buf) {
        this(
                buf.m_130135_(),
                readBalls(buf),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readDouble(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat()
        );
    }

    private static List<PoolBallData> readBalls(FriendlyByteBuf buf) {
        // For three balls the buffer holds the int 3 and then three ball records, so the loop
        // reads exactly those before the turn field; a negative count makes the ArrayList
        // constructor throw.
        int count = buf.readInt();
        List<PoolBallData> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(PoolBallData.decode(buf));
        return list;
    }

    public void encode(FriendlyByteBuf buf) {
        // Only the position gets a null fallback, which is written as the origin.
        buf.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_);
        buf.writeInt(this.balls.size());
        for (PoolBallData b : this.balls) b.encode(buf);
        buf.writeInt(this.activePlayer);
        buf.writeInt(this.gameMode);
        buf.writeInt(this.aiDifficulty);
        buf.writeInt(this.stateOrdinal);
        buf.writeInt(this.player1Group);
        buf.writeInt(this.player2Group);
        buf.m_130070_(this.player1Name);
        buf.m_130070_(this.player2Name);
        buf.writeDouble(this.pot);
        buf.m_130070_(this.foulMessage);
        buf.writeInt(this.shotTimer);
        buf.writeFloat(this.aimAngle);
        buf.writeFloat(this.shotPower);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleClientboundPoolSyncPacket(this)
        ));
        ctx.setPacketHandled(true);
    }
}
