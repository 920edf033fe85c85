/*
 * Client-to-server request that removes the currency at a list index, on one terminal or in the
 * world-wide casino data, with the same routing and sync steps as the add/update currency request.
 * Position is written before the index and read back in that order. handle runs on the server
 * thread and does nothing unless the sender's open menu is a terminal config menu.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record C2SDeleteCurrencyPacket(BlockPos pos, int index) {
    public C2SDeleteCurrencyPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_);
        buf.writeInt(this.index());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null && sp.f_36096_ instanceof CasinoTerminalConfigMenu) {
                // The origin, which is also what a null position is sent as, selects the global
                // list, and so does a position holding no terminal; the index is passed on as
                // received and its bounds are left to deleteCurrency.
                if (this.pos() != null && !this.pos().equals(BlockPos.f_121853_)) {
                    BlockEntity blockEntity = sp.m_9236_().m_7702_(this.pos());
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        be.deleteCurrency(this.index());
                        be.syncConfigToClient();
                        return;
                    }
                }
                GlobalCasinoData globalData = GlobalCasinoData.get(sp.m_9236_());
                globalData.deleteCurrency(this.index());
                ModNetwork.sendToPlayer(sp, new S2CSyncTerminalConfigPacket(BlockPos.f_121853_, globalData.getConfiguredCurrencies(), globalData.getGameRules()));
            }
        });
        ctx.setPacketHandled(true);
    }
}
