/*
 * Carries a horse-race bet from the client to the server and applies it to a
 * HorseRaceServerEngine. The server takes the engine from the sender's open CasinoTerminalMenu
 * first. Only when no such menu is open does it fall back to the terminal block entity at pos,
 * provided the player is within reach. It then forwards the horse index, amount and clear flag to
 * placeBet.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.game.horse.HorseRaceServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketPlaceHorseBet(BlockPos pos, int horseIndex, double amount, boolean isClear) {
    /**
     * Reads fields in the same order encode writes them: position, int, double, boolean.
     */
    public PacketPlaceHorseBet(FriendlyByteBuf buf) { this(buf.m_130135_(), buf.readInt(), buf.readDouble(), buf.readBoolean()); }
    public void encode(FriendlyByteBuf buf) { 
        // A null pos is written as the default BlockPos constant, so a position is always present
        // for the decoding constructor to read.
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_); 
        buf.writeInt(this.horseIndex()); 
        buf.writeDouble(this.amount()); 
        buf.writeBoolean(this.isClear()); 
    }
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) { 
        NetworkEvent.Context ctx = contextSupplier.get(); 
        ctx.enqueueWork(() -> { 
            ServerPlayer sp = ctx.getSender();
            if (sp != null) {
                HorseRaceServerEngine engine = null; 
                // An open terminal menu takes priority, and pos is not compared with that menu's
                // block in this branch.
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) { engine = menu.getHorseEngine(); } 
                else if (this.pos() != null && CasinoTerminalMenu.isWithinReach(sp, this.pos())) { 
                    BlockEntity tile = sp.m_9236_().m_7702_(this.pos());
                    if (tile instanceof CasinoTerminalBlockEntity be) {
                        engine = be.horseSession;
                    }
                } 
                if (engine != null) {
                    engine.placeBet(sp, this.horseIndex(), this.amount(), this.isClear());
                }
            }
        }); 
        ctx.setPacketHandled(true); 
    }
}
