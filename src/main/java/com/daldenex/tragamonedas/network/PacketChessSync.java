/*
 * Carries a full chess snapshot from the server to the client: board bytes, clocks, last move,
 * players, bet, draw offer, result and room code. handle runs the update only on the client side
 * through DistExecutor and hands the record to ClientPacketHandler.handlePacketChessSync. The
 * decoding constructor and encode must keep the same twenty fields in the same order, because the
 * buffer carries no field tags.
 */
package com.daldenex.tragamonedas.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketChessSync(
        BlockPos pos,
        byte[] board,
        boolean whiteToMove,
        int whiteTimeMs,
        int blackTimeMs,
        int lastMoveFrom,
        int lastMoveTo,
        boolean isCheck,
        int state,
        UUID whiteUUID,
        UUID blackUUID,
        String whiteName,
        String blackName,
        double betAmount,
        UUID drawOfferedBy,
        UUID winnerUUID,
        String endReason,
        int botDifficulty,
        int timeControl,
        String roomCode
) {

    /**
     * Each read matches the encode call at the same place; for example, the fourth and fifth reads
     * are the white and black clocks.
     */
    public PacketChessSync(FriendlyByteBuf buf) {
        this(
                buf.m_130135_(),
                buf.m_130052_(),
                buf.readBoolean(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readInt(),
                buf.m_130259_(),
                buf.m_130259_(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readDouble(),
                buf.m_130259_(),
                buf.m_130259_(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_()
        );
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.m_130087_(board());
        buf.writeBoolean(whiteToMove());
        buf.writeInt(whiteTimeMs());
        buf.writeInt(blackTimeMs());
        buf.writeInt(lastMoveFrom());
        buf.writeInt(lastMoveTo());
        buf.writeBoolean(isCheck());
        buf.writeInt(state());
        buf.m_130077_(whiteUUID());
        buf.m_130077_(blackUUID());
        buf.m_130070_(whiteName());
        buf.m_130070_(blackName());
        buf.writeDouble(betAmount());
        buf.m_130077_(drawOfferedBy());
        buf.m_130077_(winnerUUID());
        buf.m_130070_(endReason());
        buf.writeInt(botDifficulty());
        buf.writeInt(timeControl());
        buf.m_130070_(roomCode());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The nested supplier delays touching the client-only handler until DistExecutor confirms
        // the client side, so a dedicated server never runs it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientPacketHandler.handlePacketChessSync(this)));
        // The packet is marked handled on whichever side receives it, even where the client-only
        // work is skipped.
        context.setPacketHandled(true);
    }
}
