/*
 * Sends a chicken-road step, the column the player chose, from client to server and applies it to
 * a ChickenRoadServerEngine. The handler prefers the engine of the player's open
 * CasinoTerminalMenu. It falls back to the block entity at pos only when no such menu is open and
 * the player is within reach. If neither gives an engine, the step is dropped without any reply.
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

public record PacketStepChicken(BlockPos pos, int col) {
    public PacketStepChicken(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt());
    }
    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as a BlockPos constant because the writer needs a value, so a
        // decoded packet always carries a position.
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.writeInt(col());
    }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                ChickenRoadServerEngine engine = null;
                
                // Priority 1: Check if player has a CasinoTerminalMenu open
                if (player.f_36096_ instanceof CasinoTerminalMenu menu) {
                    // An open terminal menu wins even when pos names a different terminal.
                    engine = menu.getChickenEngine();
                }
                
                // Priority 2: Otherwise, if pos() is provided, try to get from Block Entity
                else if (this.pos() != null && CasinoTerminalMenu.isWithinReach(player, this.pos())) {
                    BlockEntity be = player.m_9236_().m_7702_(this.pos());
                    if (be instanceof CasinoTerminalBlockEntity terminal) {
                        engine = terminal.chickenSession;
                    }
                }
                
                if (engine != null) {
                    // The column is passed to the engine exactly as received.
                    engine.step(player, this.col());
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
