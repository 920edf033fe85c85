/*
 * Carries the state of a two-player match tied to a block position: game type, state, both player
 * UUIDs, bet, win counts, the first picker, both choices and an animation timer. Unlike the other
 * sync records, it parses the buffer directly inside its constructor call. UUIDs may be null, so
 * they travel behind a presence flag. handle forwards the record to ClientPacketHandler on the
 * client's main thread.
 */
package com.daldenex.tragamonedas.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncPvPState(
    BlockPos pos,
    int gameType, 
    int state, 
    UUID p1UUID, 
    UUID p2UUID, 
    double betAmount,
    int p1Wins, 
    int p2Wins, 
    UUID firstPickerUUID, 
    int p1Choice, 
    int p2Choice, 
    int animationTimer
) {

    public PacketSyncPvPState(FriendlyByteBuf buf) {
        // Java evaluates these twelve arguments left to right, so the reads follow encode's write
        // order. Swapping two arguments, here or in encode, shifts every later field.
        this(buf.m_130135_(), buf.readInt(), buf.readInt(), 
             readOptionalUUID(buf), readOptionalUUID(buf), buf.readDouble(), 
             buf.readInt(), buf.readInt(), readOptionalUUID(buf), 
             buf.readInt(), buf.readInt(), buf.readInt());
    }

    /**
     * A null UUID costs one false byte. A present one is a true byte followed by the UUID, which
     * readOptionalUUID mirrors.
     */
    private static void writeOptionalUUID(FriendlyByteBuf buf, UUID uuid) {
        if (uuid == null) {
            buf.writeBoolean(false);
        } else {
            buf.writeBoolean(true);
            buf.m_130077_(uuid);
        }
    }

    private static UUID readOptionalUUID(FriendlyByteBuf buf) {
        if (buf.readBoolean()) {
            return buf.m_130259_();
        }
        return null;
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as the BlockPos constant f_121853_, so the receiver gets that
        // position rather than null.
        buf.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_);
        buf.writeInt(this.gameType());
        buf.writeInt(this.state());
        writeOptionalUUID(buf, this.p1UUID());
        writeOptionalUUID(buf, this.p2UUID());
        buf.writeDouble(this.betAmount());
        buf.writeInt(this.p1Wins());
        buf.writeInt(this.p2Wins());
        writeOptionalUUID(buf, this.firstPickerUUID());
        buf.writeInt(this.p1Choice());
        buf.writeInt(this.p2Choice());
        buf.writeInt(this.animationTimer());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncPvPState(this));
        });
        context.setPacketHandled(true);
    }
}
