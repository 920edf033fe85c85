/*
 * Sends a roulette bet, an option index and an amount, to the server. The handler places it
 * through the roulette engine of the sender's open CasinoTerminalMenu. Without that menu it calls
 * placeBet on the terminal block entity at pos, but only for a position that is non-null, not the
 * default BlockPos constant and within the player's reach.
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

public record PacketPlaceRouletteBet(BlockPos pos, int option, double amount) {
    // Constructor auxiliar para decodificación (lectura de bytes)
    public PacketPlaceRouletteBet(FriendlyByteBuf buf) { 
        this(buf.m_130135_(), buf.readInt(), buf.readDouble()); 
    }

    // Codificación (escritura a bytes)
    public void encode(FriendlyByteBuf buf) { 
        // A null pos is encoded as the default BlockPos constant, which the handler's fallback
        // branch rejects, so such a packet only has an effect through an open menu.
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_); 
        buf.writeInt(this.option()); 
        buf.writeDouble(this.amount()); 
    }

    // Manejador principal en el lado del servidor
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) { 
        NetworkEvent.Context ctx = contextSupplier.get(); 
        ctx.enqueueWork(() -> { 
            ServerPlayer sp = ctx.getSender();
            if (sp != null) {
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) { 
                    menu.getRouletteEngine().placeBet(sp, this.option(), this.amount()); 
                } else if (this.pos() != null && !this.pos().equals(BlockPos.f_121853_)
                        && CasinoTerminalMenu.isWithinReach(sp, this.pos())) { 
                    BlockEntity tile = sp.m_9236_().m_7702_(this.pos());
                    if (tile instanceof CasinoTerminalBlockEntity be) {
                        be.placeBet(sp, this.option(), this.amount());
                    }
                }
            }
        }); 
        // Marked handled immediately, while the queued work runs later on the server thread.
        ctx.setPacketHandled(true); 
    }
}
