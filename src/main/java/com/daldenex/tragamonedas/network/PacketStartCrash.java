/*
 * Requests the start of a Creeper Crash round with a bet and an auto-cashout value. The server
 * takes the crash engine from the sender's open CasinoTerminalMenu. Failing that, it uses the
 * crashSession of the terminal at pos once the sender passes the reach check. It then calls
 * startRound with both values.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.game.crash.CreeperCrashServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketStartCrash(BlockPos pos, double bet, double autoCashout) { 
    public PacketStartCrash(FriendlyByteBuf buf) { 
        // Reads position, bet and auto-cashout in the same order encode writes them.
        this(buf.m_130135_(), buf.readDouble(), buf.readDouble()); 
    } 
    
    public void encode(FriendlyByteBuf buf) { 
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_); 
        buf.writeDouble(this.bet()); 
        buf.writeDouble(this.autoCashout()); 
    } 
    
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) { 
        NetworkEvent.Context ctx = contextSupplier.get(); 
        ctx.enqueueWork(() -> { 
            ServerPlayer sp = ctx.getSender();
            if (sp != null) {
                CreeperCrashServerEngine engine = null; 
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) { 
                    engine = menu.getCrashEngine(); 
                } else { 
                    Level world = sp.m_9236_();
                    // The ternary yields null when the player is out of reach; the instanceof test
                    // below then leaves engine null, so no round starts.
                    BlockEntity be = CasinoTerminalMenu.isWithinReach(sp, this.pos()) ? world.m_7702_(this.pos()) : null;
                    if (be instanceof CasinoTerminalBlockEntity terminal) {
                        engine = terminal.crashSession;
                    }
                } 
                if (engine != null) {
                    // The auto-cashout value is forwarded as-is, and its interpretation is left to
                    // startRound.
                    engine.startRound(sp, this.bet(), this.autoCashout());
                }
            }
        }); 
        ctx.setPacketHandled(true); 
    } 
}
