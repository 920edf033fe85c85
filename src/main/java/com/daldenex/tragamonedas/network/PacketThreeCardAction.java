/*
 * Sends a three-card poker decision from a client to the server as a seat index and an int action
 * code. The handler finds the ThreeCardSession from the sender's open CasinoTerminalMenu, or from
 * the CasinoTerminalBlockEntity at pos after the m_46749_ and isWithinReach checks. It then calls
 * handleAction with the values as sent.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketThreeCardAction(BlockPos pos, int seatIndex, int action) {

    public PacketThreeCardAction(FriendlyByteBuf buf) {
        // Reads position, seat index and action in the same order encode writes them.
        this(buf.m_130135_(), buf.readInt(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        // BlockPos.f_121853_ is written in place of a null pos so the buffer layout never changes.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(this.seatIndex);
        buf.writeInt(this.action);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                ThreeCardSession session = null;

                // 1. Sesión desde el menú abierto del jugador
                if (player.f_36096_ instanceof CasinoTerminalMenu casinoMenu) {
                    session = casinoMenu.getThreeCardSession();
                } else if (pos != null && player.m_9236_().m_46749_(pos) && CasinoTerminalMenu.isWithinReach(player, pos)) {
                    // Plan B: Buscamos el bloque en el mundo
                    BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        session = be.threeCardSession;
                    }
                }

                // 2. Si encontramos la sesión, le pasamos el control al Servidor para validar
                if (session != null) {
                    // Neither the seat index nor the action code is interpreted here; handleAction
                    // receives them exactly as sent.
                    session.handleAction(player, this.seatIndex(), this.action());
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
