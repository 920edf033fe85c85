/*
 * Lets a client sit at, switch or leave a three-card poker seat. The handler resolves the
 * ThreeCardSession from the open menu, or from the block at pos after the reach checks. It then
 * looks up which seat the sender currently holds. From that seat and the requested index, it
 * decides between joinSeat and leaveSeat.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.minigames.threecard.ThreeCardSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketThreeCardJoinSeat(BlockPos pos, int seatIndex) {

    public PacketThreeCardJoinSeat(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        // The seat index follows the position, and a null pos is written as BlockPos.f_121853_.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(this.seatIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                ThreeCardSession session = null;

                // 1. Usamos pattern matching para extraer la sesión del menú
                if (player.f_36096_ instanceof CasinoTerminalMenu casinoMenu) {
                    session = casinoMenu.getThreeCardSession();
                } else if (pos() != null && player.m_9236_().m_46749_(pos()) && CasinoTerminalMenu.isWithinReach(player, pos())) {
                    // 2. Plan B
                    BlockEntity blockEntity = player.m_9236_().m_7702_(pos());
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        session = be.threeCardSession;
                    }
                }

                if (session != null) {
                    UUID uuid = player.m_20148_();
                    int currentSeat = -1;
                    // 3. Buscamos el asiento actual del jugador
                    for (int i = 0; i < 4; i++) {
                        if (uuid.equals(session.seats[i].player)) {
                            currentSeat = i;
                            break;
                        }
                    }

                    // 4. Intercambiamos de asiento o nos levantamos
                    if (seatIndex() != -1 && (seatIndex() != currentSeat || currentSeat == -1)) {
                        session.joinSeat(player, seatIndex());
                    } else {
                        session.leaveSeat(player, currentSeat);
                    }
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
