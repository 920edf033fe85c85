/*
 * Sends a credit balance as a single double, so encode and the buffer constructor must stay in
 * step. handle does nothing on a dedicated server and otherwise passes the record to
 * ClientPacketHandler on the work queue.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the player's credit balance, mirrored into the client's copy of the capability.
 */
public record SyncCreditsPacket(double credits) {

    public SyncCreditsPacket(FriendlyByteBuf buf) {
        this(buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(this.credits());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // The double arrives as written, with no rounding; any display rounding happens on the
            // client side.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handleSyncCreditsPacket(this));
        });
        context.setPacketHandled(true);
    }
}
