/*
 * Asks the server to cash out the sender's chicken road game. The handler takes the engine from
 * the sender's f_36096_ when it is a CasinoTerminalMenu. Otherwise it falls back to chickenSession
 * on the CasinoTerminalBlockEntity at pos, guarded by a null check, m_46749_ and isWithinReach.
 * cashOut is then called only if an engine was found.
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

public record PacketTakeWinChicken(BlockPos pos) {

    public PacketTakeWinChicken(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        // BlockPos.f_121853_ replaces a null pos so encode never writes a missing position.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();

            if (sp != null) {
                ChickenRoadServerEngine engine = null;
                
                // --- 1. Motor desde el menú abierto del jugador
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    engine = menu.getChickenEngine();
                } else if (pos != null && sp.m_9236_().m_46749_(pos) && CasinoTerminalMenu.isWithinReach(sp, pos)) {
                    BlockEntity blockEntity = sp.m_9236_().m_7702_(pos);
                    // --- 2. Si no, desde el bloque en el mundo ---
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        engine = be.chickenSession;
                    }
                }

                if (engine != null) {
                    engine.cashOut(sp);
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
