/*
 * Clears the sender's roulette bets on the server. With an open CasinoTerminalMenu, the menu's
 * roulette engine does the clearing. Otherwise the terminal block entity at pos clears them
 * through clearPlayerBets, provided pos is non-null, is not BlockPos.f_121853_ and is within
 * reach.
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

public record PacketClearRouletteBets(BlockPos pos) {

    public PacketClearRouletteBets(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                menu.getRouletteEngine().clearBets(sp);
            } else {
                // The f_121853_ test matches the value encode writes for a null position, so a
                // packet sent without a position never reaches the block lookup.
                if (pos != null && !pos.equals(BlockPos.f_121853_) && CasinoTerminalMenu.isWithinReach(sp, pos)) {
                    BlockEntity be = sp.m_9236_().m_7702_(pos);
                    if (be instanceof CasinoTerminalBlockEntity cbe) {
                        cbe.clearPlayerBets(sp);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }
}
