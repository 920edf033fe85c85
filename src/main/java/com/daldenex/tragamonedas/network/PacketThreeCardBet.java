/*
 * Places a three-card poker bet from a client: a terminal position, a seat index, an ante amount
 * and a pair plus amount. The handler resolves the ThreeCardSession through the sender's open
 * CasinoTerminalMenu. It falls back to the block at pos only if the m_46749_ and isWithinReach
 * checks pass. It then calls placeBet with the raw amounts.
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

public record PacketThreeCardBet(BlockPos pos, int seatIndex, double anteBet, double pairPlusBet) {

    public PacketThreeCardBet(FriendlyByteBuf buf) {
        // The two doubles are read as ante first, then pair plus, matching encode; swapping either
        // side would swap the two bets.
        this(buf.m_130135_(), buf.readInt(), buf.readDouble(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is encoded as BlockPos.f_121853_ so the seat and bet fields that follow stay
        // aligned.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(this.seatIndex);
        buf.writeDouble(this.anteBet);
        buf.writeDouble(this.pairPlusBet);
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
                } else if (pos() != null && player.m_9236_().m_46749_(pos()) && CasinoTerminalMenu.isWithinReach(player, pos())) {
                    // 2. Plan B: buscamos el bloque en el mundo
                    BlockEntity blockEntity = player.m_9236_().m_7702_(pos());
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        session = be.threeCardSession;
                    }
                }

                // 3. Delegamos la apuesta a la sesión del servidor
                if (session != null) {
                    // Both amounts pass through unchanged, so any minimum, maximum or balance
                    // check is left to placeBet.
                    session.placeBet(player, this.seatIndex(), this.anteBet(), this.pairPlusBet());
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
