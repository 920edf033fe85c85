/*
 * Lets a client sit at, switch or leave a Texas hold'em seat with a requested buy-in. The handler
 * first resolves the session, from the open menu or from the block at pos after the reach checks.
 * It then finds which seat the sender already holds. Based on the requested index, it calls either
 * joinSeat or leaveSeat.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketTexasJoinSeat(BlockPos pos, int seatIndex, double buyIn) {

    public PacketTexasJoinSeat(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is replaced by BlockPos.f_121853_ before the seat index and buy-in are
        // written.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(this.seatIndex);
        buf.writeDouble(this.buyIn);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                TexasHoldemSession session = null;

                if (player.f_36096_ instanceof CasinoTerminalMenu casinoMenu) {
                    session = casinoMenu.getTexasSession();
                } else if (pos != null && player.m_9236_().m_46749_(pos) && CasinoTerminalMenu.isWithinReach(player, pos)) {
                    BlockEntity be = player.m_9236_().m_7702_(pos);
                    if (be instanceof CasinoTerminalBlockEntity casinoBe) {
                        session = casinoBe.texasSession;
                    }
                }

                if (session != null) {
                    // Lógica de Servidor para decidir si sentar o levantar
                    UUID uuid = player.m_20148_();
                    int currentSeat = -1;
                    // Only seats 0 to 4 are scanned for the sender's UUID. currentSeat stays -1 if
                    // none matches, and the first match wins.
                    for (int i = 0; i < 5; i++) {
                        if (uuid.equals(session.seats[i].player)) {
                            currentSeat = i;
                            break;
                        }
                    }

                    // A request joins unless it is -1 or names the seat already held. Seated in 2
                    // and sending 3 calls joinSeat(3) with buyIn. Unseated and sending 1 joins
                    // seat 1. Sending 2 while in seat 2, or sending -1, calls leaveSeat with
                    // currentSeat.
                    if (seatIndex != -1 && (seatIndex != currentSeat || currentSeat == -1)) {
                        session.joinSeat(player, seatIndex, buyIn);
                    } else {
                        session.leaveSeat(player, currentSeat);
                    }
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
