/*
 * Asks the server to cash out the sender's mines game at a casino terminal. The handler takes the
 * engine from the sender's f_36096_ when that is a CasinoTerminalMenu. Otherwise it reads
 * minesSession from the CasinoTerminalBlockEntity at pos, but only if pos is non-null and both the
 * m_46749_ check and isWithinReach pass. Whichever engine is found gets cashOut for the sender.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.game.mines.MinesServerEngine;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketTakeMinesWin(BlockPos pos) {

    public PacketTakeMinesWin(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as BlockPos.f_121853_, so the buffer always holds a position for
        // the reading constructor.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null) {
                MinesServerEngine engine = null;
                // Motor desde el menú abierto; si no, desde el bloque en el mundo
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    engine = menu.getMinesEngine();
                } else if (pos != null && sp.m_9236_().m_46749_(pos) && CasinoTerminalMenu.isWithinReach(sp, pos)) {
                    BlockEntity blockEntity = sp.m_9236_().m_7702_(pos);
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        engine = be.minesSession;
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
