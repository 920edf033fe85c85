/*
 * Asks the server to start a chicken-road round with a bet and a difficulty. The handler takes the
 * ChickenRoadServerEngine from the sender's open CasinoTerminalMenu. If none is open, it uses the
 * chickenSession of the terminal at pos, as long as that position is non-null and within reach.
 * Without an engine the packet does nothing.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.game.chicken.ChickenRoadServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketStartChicken(BlockPos pos, double bet, int difficulty) { 
    // Constructor obligatorio para leer el paquete al recibirlo
    public PacketStartChicken(FriendlyByteBuf buf) { 
        this(buf.m_130135_(), buf.readDouble(), buf.readInt()); 
    } 
    
    public void encode(FriendlyByteBuf buf) { 
        // A null pos goes out as the default BlockPos constant, because the decoding constructor
        // always reads a position.
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_); 
        buf.writeDouble(this.bet()); 
        buf.writeInt(this.difficulty()); 
    } 
    
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) { 
        NetworkEvent.Context ctx = contextSupplier.get(); 
        ctx.enqueueWork(() -> { 
            ServerPlayer sp = ctx.getSender();
            if (sp != null) {
                ChickenRoadServerEngine engine = null; 
                // An open terminal menu takes priority over pos, and the position is not compared
                // with the menu's block.
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) { 
                    engine = menu.getChickenEngine(); 
                } else if (this.pos() != null && CasinoTerminalMenu.isWithinReach(sp, this.pos())) { 
                    BlockEntity be = sp.m_9236_().m_7702_(this.pos());
                    if (be instanceof CasinoTerminalBlockEntity terminal) {
                        engine = terminal.chickenSession;
                    }
                } 
                if (engine != null) {
                    // start receives the bet and difficulty exactly as the client sent them.
                    engine.start(sp, this.bet(), this.difficulty());
                }
            }
        }); 
        ctx.setPacketHandled(true); 
    } 
}
