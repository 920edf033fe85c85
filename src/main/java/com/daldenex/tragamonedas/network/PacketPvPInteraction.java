/*
 * Forwards a player-versus-player action to a casino terminal. Unlike the game-start packets, it
 * never consults the sender's open menu. The server acts only when the sender is within reach of
 * pos and that position holds a CasinoTerminalBlockEntity, which then receives the game type,
 * action id, bet and choice data unchanged.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketPvPInteraction(BlockPos pos, int gameType, int actionId, double betAmount, int choiceData) {
    
    public PacketPvPInteraction(FriendlyByteBuf buf) { 
        // Field order here must match encode: position, game type, action id, bet, then choice.
        this(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readDouble(), buf.readInt()); 
    }

    public void encode(FriendlyByteBuf buf) { 
        buf.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_);
        buf.writeInt(this.gameType());
        buf.writeInt(this.actionId());
        buf.writeDouble(this.betAmount());
        buf.writeInt(this.choiceData());
    }
    
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // Reach is checked before the block entity lookup, so a request from an out-of-range
            // player is dropped without any reply.
            if (sp != null && CasinoTerminalMenu.isWithinReach(sp, this.pos())) {
                Level level = sp.m_9236_();
                BlockEntity be = level.m_7702_(this.pos());
                if (be instanceof CasinoTerminalBlockEntity terminal) {
                    terminal.handlePvPInteraction(sp, this.gameType(), this.actionId(), this.betAmount(), this.choiceData());
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
