/*
 * Forwards a chess action, with its bet, bot difficulty and time control, to
 * ChessSession.handleAction, which decides what actionId means. The session belongs to the open
 * CasinoTerminalMenu, or else to the terminal block entity at pos when the sender is within reach.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketChessAction(BlockPos pos, int actionId, double betAmount, int botDifficulty, int timeControl) {

    public PacketChessAction(FriendlyByteBuf buf) {
        // The field order must match encode: position, action, bet, difficulty, then time control.
        this(buf.m_130135_(), buf.readInt(), buf.readDouble(), buf.readInt(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.writeInt(actionId());
        buf.writeDouble(betAmount());
        buf.writeInt(botDifficulty());
        buf.writeInt(timeControl());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                menu.getChessSession().handleAction(sp, actionId(), betAmount(), botDifficulty(), timeControl());
            } else if (CasinoTerminalMenu.isWithinReach(sp, pos())) {
                BlockEntity be = sp.m_9236_().m_7702_(pos());
                if (be instanceof CasinoTerminalBlockEntity cbe) {
                    cbe.chessSession.handleAction(sp, actionId(), betAmount(), botDifficulty(), timeControl());
                }
            }
        });
        context.setPacketHandled(true);
    }
}
