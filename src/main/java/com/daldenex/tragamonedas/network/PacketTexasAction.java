/*
 * Sends a Texas hold'em move from a client to the server. It carries a terminal position, a seat
 * index, an action type code and an amount. The handler resolves the TexasHoldemSession from the
 * sender's open CasinoTerminalMenu, or from the block entity at pos when the reach checks pass. It
 * then forwards the raw values to handlePlayerAction.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.minigames.texasholdem.TexasHoldemSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketTexasAction(BlockPos pos, int seatIndex, int actionType, double amount) {

    public PacketTexasAction(FriendlyByteBuf buf) {
        // The read order must match encode: position, seat index, action type, then amount.
        this(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is sent as BlockPos.f_121853_ so that the three values after it stay at their
        // expected offsets.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(this.seatIndex);
        buf.writeInt(this.actionType);
        buf.writeDouble(this.amount);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            // 1. Buscamos al jugador que lo mandó
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                TexasHoldemSession session = null;

                // 2. Revisamos el menú abierto del jugador
                if (player.f_36096_ instanceof CasinoTerminalMenu casinoMenu) {
                    session = casinoMenu.getTexasSession();
                } else if (pos() != null && player.m_9236_().m_46749_(pos()) && CasinoTerminalMenu.isWithinReach(player, pos())) {
                    // Plan B: Lo sacamos directamente del bloque en el mundo
                    BlockEntity be = player.m_9236_().m_7702_(pos());
                    if (be instanceof CasinoTerminalBlockEntity casinoBe) {
                        session = casinoBe.texasSession;
                    }
                }

                // 3. Si la sesión existe, le decimos que procese la acción del jugador
                if (session != null) {

                    // The seat index, action code and amount pass through unchanged, together with
                    // the sender's m_9236_(), so any meaning or limit on them is decided inside
                    // handlePlayerAction.
                    session.handlePlayerAction(player, this.seatIndex(), this.actionType(), this.amount(), player.m_9236_());
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
