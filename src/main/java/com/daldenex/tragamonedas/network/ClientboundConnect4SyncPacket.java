/*
 * Server-to-client snapshot of one Connect4 table: board, turn, players, bet and pot, timer, last
 * drop, winner and messages. The board and the winning coordinates travel flattened into
 * one-dimensional arrays. The buffer constructor must read the seventeen fields in exactly the
 * order encode writes them, so any change to one side needs the same change on the other. handle
 * defers work to the main thread and, only on the client, passes the packet to
 * ClientPacketHandler, which forwards it to the Connect4 logic of an open terminal screen.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundConnect4SyncPacket(
        BlockPos pos,
        byte[] boardFlat,
        int activePlayer,
        int gameMode,
        int stateOrdinal,
        String player1Name,
        String player2Name,
        double betAmount,
        double pot,
        int timerTicks,
        int lastDropCol,
        int lastDropRow,
        int lastDropPlayer,
        int winnerPlayer,
        int[] winningCoordsFlat,
        String roomCode,
        String statusMessage
) {
    public ClientboundConnect4SyncPacket(FriendlyByteBuf buf) {
        this(
                buf.m_130135_(),
                buf.m_130052_(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130100_(),
                buf.m_130277_(),
                buf.m_130277_()
        );
    }

    public void encode(FriendlyByteBuf buf) {
        // A null position is sent as the origin; the other fields are written as they are.
        buf.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_);
        buf.m_130087_(this.boardFlat);
        buf.writeInt(this.activePlayer);
        buf.writeInt(this.gameMode);
        buf.writeInt(this.stateOrdinal);
        buf.m_130070_(this.player1Name);
        buf.m_130070_(this.player2Name);
        buf.writeDouble(this.betAmount);
        buf.writeDouble(this.pot);
        buf.writeInt(this.timerTicks);
        buf.writeInt(this.lastDropCol);
        buf.writeInt(this.lastDropRow);
        buf.writeInt(this.lastDropPlayer);
        buf.writeInt(this.winnerPlayer);
        buf.m_130089_(this.winningCoordsFlat);
        buf.m_130070_(this.roomCode);
        buf.m_130070_(this.statusMessage);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // The nested supplier keeps the client-only handler class from being referenced until the
        // client dist is confirmed, so a dedicated server never loads it.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleClientboundConnect4SyncPacket(this)
        ));
        ctx.setPacketHandled(true);
    }
}
