/*
 * Asks the server to cash the sender out of the crash game. The engine comes from the open
 * CasinoTerminalMenu, or from the terminal at pos when it is within reach. Whether a cash-out is
 * allowed at that moment is decided by CreeperCrashServerEngine.cashOut.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.game.crash.CreeperCrashServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketCashOutCrash(BlockPos pos) {

    /**
     * Reads back the single position that encode writes.
     */
    public PacketCashOutCrash(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            CreeperCrashServerEngine engine = null;
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                engine = menu.getCrashEngine();
            } else if (CasinoTerminalMenu.isWithinReach(sp, pos())) {
                BlockEntity be = sp.m_9236_().m_7702_(pos());
                if (be instanceof CasinoTerminalBlockEntity cbe) {
                    engine = cbe.crashSession;
                }
            }
            if (engine != null) {
                engine.cashOut(sp);
            }
        });
        context.setPacketHandled(true);
    }
}
