/*
 * Sends one chess move (the from and to squares plus a promotion byte) to ChessSession.handleMove,
 * which judges the move. The session is taken from the open CasinoTerminalMenu, or from the
 * terminal at pos after the m_46749_ and reach checks.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.minigames.chess.ChessSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketChessMove(BlockPos pos, int fromSquare, int toSquare, byte promotionPiece) {

    public PacketChessMove(FriendlyByteBuf buf) {
        // The promotion piece is a single byte, read last to match encode.
        this(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readByte());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.writeInt(fromSquare());
        buf.writeInt(toSquare());
        buf.writeByte(promotionPiece());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            ChessSession session = null;
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                session = menu.getChessSession();
            } else {
                BlockPos target = pos();
                // If either check fails, the handler returns before any block entity lookup.
                if (!sp.m_9236_().m_46749_(target)
                        || !CasinoTerminalMenu.isWithinReach(sp, target)) {
                    return;
                }
                BlockEntity be = sp.m_9236_().m_7702_(target);
                if (be instanceof CasinoTerminalBlockEntity cbe) {
                    session = cbe.chessSession;
                }
            }
            // With no terminal at the position the session stays null, and the move is dropped
            // silently.
            if (session != null) {
                session.handleMove(sp, fromSquare(), toSquare(), promotionPiece());
            }
        });
        context.setPacketHandled(true);
    }
}
