/*
 * Carries a mines game snapshot to the client: state, bet, mine count, diamonds found, current and
 * next multipliers, winnings, two 25-cell flag arrays (opened and traps) and the last picked
 * index. Like the other sync records, decode and encode share one fixed field order, and the
 * buffer constructor reuses decode through a private copy constructor. handle runs
 * ClientPacketHandler on the client's main thread and marks the packet handled.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncMinesState(
    int state, 
    double bet, 
    int minesCount, 
    int diamondsFound,
    double currentMultiplier, 
    double nextMultiplier, 
    double winnings,
    boolean[] opened,
    boolean[] traps,
    int lastPickedIndex
) {

    public PacketSyncMinesState(FriendlyByteBuf buf) {
        // Parsing happens in decode because a record constructor must delegate with this(...)
        // before doing anything else.
        this(decode(buf));
    }

    private PacketSyncMinesState(PacketSyncMinesState p) {
        this(p.state(), p.bet(), p.minesCount(), p.diamondsFound(), p.currentMultiplier(), 
             p.nextMultiplier(), p.winnings(), p.opened(), p.traps(), p.lastPickedIndex());
    }

    /**
     * The layout is always 98 bytes: four ints (16), four doubles (32), and 50 booleans at one
     * byte each (50).
     */
    public static PacketSyncMinesState decode(FriendlyByteBuf buf) {
        // The state travels as a plain int, and this record passes it on unchanged without
        // checking its range.
        int stateOrd = buf.readInt();
        double bet = buf.readDouble();
        int minesCount = buf.readInt();
        int diamondsFound = buf.readInt();
        double currentMult = buf.readDouble();
        double nextMult = buf.readDouble();
        double winnings = buf.readDouble();
        boolean[] opened = new boolean[25];
        for (int i = 0; i < 25; i++) opened[i] = buf.readBoolean();
        boolean[] traps = new boolean[25];
        for (int i = 0; i < 25; i++) traps[i] = buf.readBoolean();
        
        int lastPick = buf.readInt();

        return new PacketSyncMinesState(stateOrd, bet, minesCount, diamondsFound, 
                                        currentMult, nextMult, winnings, opened, traps, lastPick);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.state());
        buf.writeDouble(this.bet());
        buf.writeInt(this.minesCount());
        buf.writeInt(this.diamondsFound());
        buf.writeDouble(this.currentMultiplier());
        buf.writeDouble(this.nextMultiplier());
        buf.writeDouble(this.winnings());
        // opened and traps must each have at least 25 entries. Entries past index 24 are not sent,
        // and a shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 25; i++) buf.writeBoolean(this.opened()[i]);
        for (int i = 0; i < 25; i++) buf.writeBoolean(this.traps()[i]);
        
        buf.writeInt(this.lastPickedIndex());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncMinesState(this));
        });
        context.setPacketHandled(true);
    }
}
