/*
 * Sends a mines pick to the server: either a tile index, or a request for a random tile when
 * isRandom is set. The engine is the open CasinoTerminalMenu's, or the minesSession of the
 * terminal at pos when pos is non-null and within reach. MinesServerEngine.pick then acts for the
 * sender.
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

public record PacketFlipMinesTile(BlockPos pos, int index, boolean isRandom) {

    public PacketFlipMinesTile(FriendlyByteBuf buf) {
        // Reads the position, the index and the flag in the order that encode writes them.
        this(buf.m_130135_(), buf.readInt(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.writeInt(index());
        buf.writeBoolean(isRandom());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            // A null sender skips everything except marking the packet handled.
            if (sp != null) {
                MinesServerEngine engine = null;
                if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                    engine = menu.getMinesEngine();
                } else if (pos() != null && CasinoTerminalMenu.isWithinReach(sp, pos())) {
                    BlockEntity be = sp.m_9236_().m_7702_(pos());
                    if (be instanceof CasinoTerminalBlockEntity cbe) {
                        engine = cbe.minesSession;
                    }
                }

                if (engine != null) {
                    // The index and isRandom are passed on unchanged; this handler does no range
                    // check on the index.
                    engine.pick(sp, index(), isRandom());
                }
            }
        });
        context.setPacketHandled(true);
    }
}
