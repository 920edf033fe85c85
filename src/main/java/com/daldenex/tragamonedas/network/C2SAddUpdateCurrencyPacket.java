/*
 * Client-to-server request from the currency config menu that adds or replaces one configured
 * currency, either on a single terminal block entity or in the world-wide casino data. The buffer
 * constructor and encode must handle position, item stack, credit value and cashout flag in the
 * same order. handle runs the change on the server thread, only for a sender whose open menu is a
 * terminal config menu, and then pushes the resulting tables back to the client.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.config.ConfiguredCurrency;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record C2SAddUpdateCurrencyPacket(BlockPos pos, ItemStack itemStack, double creditValue, boolean isDefaultCashout) {
    public C2SAddUpdateCurrencyPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.m_130267_(), buf.readDouble(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null position is written as the origin, which handle reads as a request to edit the
        // global tables; a null stack is written as the empty stack.
        buf.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_);
        buf.m_130055_(this.itemStack != null ? this.itemStack : ItemStack.f_41583_);
        buf.writeDouble(this.creditValue);
        buf.writeBoolean(this.isDefaultCashout);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null && sp.f_36096_ instanceof CasinoTerminalConfigMenu) {
                ConfiguredCurrency cur = new ConfiguredCurrency(this.itemStack(), this.creditValue(), this.isDefaultCashout());
                // A real position targets that terminal; if the block there is not a terminal,
                // control falls through and the global tables are edited instead.
                if (this.pos() != null && !this.pos().equals(BlockPos.f_121853_)) {
                    BlockEntity blockEntity = sp.m_9236_().m_7702_(this.pos());
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        be.addOrUpdateCurrency(cur);
                        be.syncConfigToClient();
                        return;
                    }
                }
                GlobalCasinoData globalData = GlobalCasinoData.get(sp.m_9236_());
                globalData.addOrUpdateCurrency(cur);
                // A global edit replies only to the sender, with the origin as position so the
                // client treats the tables as global.
                ModNetwork.sendToPlayer(sp, new S2CSyncTerminalConfigPacket(BlockPos.f_121853_, globalData.getConfiguredCurrencies(), globalData.getGameRules()));
            }
        });
        ctx.setPacketHandled(true);
    }
}
