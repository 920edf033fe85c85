/*
 * Carries one coin edit from a client to a terminal's allowed-coin list: a block position, an item
 * registry name and a credit value. The buffer constructor reads the three fields in the same
 * order that encode writes them, so the two must change together. handle applies the edit on the
 * server work queue. It first checks that the sender has this terminal's config menu open and that
 * the name resolves to a registered item.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/** Cliente → servidor: añade o quita una moneda permitida en el terminal (valor <= 0 la quita). */
public record SaveCoinPacket(BlockPos pos, String itemRegistryName, double value) {

    public SaveCoinPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.m_130277_(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as a fixed BlockPos constant so the write never fails, and the
        // receiver then gets that constant as the position.
        buf.m_130064_(pos != null ? pos : net.minecraft.core.BlockPos.f_121853_);
        buf.m_130070_(itemRegistryName());
        buf.writeDouble(value());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Only the terminal's own config screen, which the master key opens, changes its coins.
            if (player == null || !(player.f_36096_ instanceof CasinoTerminalConfigMenu menu) || !pos().equals(menu.getBlockPos())) return;
            Level level = player.m_9236_();
            var be = level.m_7702_(pos());
            if (!(be instanceof CasinoTerminalBlockEntity blockEntity)) return;

            ResourceLocation rl = ResourceLocation.m_135820_(itemRegistryName());
            // A name that cannot be parsed gives null here, and the edit is dropped with nothing
            // changed.
            if (rl == null) return;
            Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
            if (item == null || item == Items.f_41852_) return;

            // Example: a value of 2.5 calls addAllowedCoin(item, 2.5), while a value of 0 or -1
            // calls removeAllowedCoin(item).
            if (value() <= 0) {
                blockEntity.removeAllowedCoin(item);
            } else {
                blockEntity.addAllowedCoin(item, value());
            }
            blockEntity.m_6596_();
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
