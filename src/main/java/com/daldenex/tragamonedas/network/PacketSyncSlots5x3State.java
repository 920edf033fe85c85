/*
 * Carries the result of one slots spin to the client: 25 symbol ids, the winning lines with the
 * cells they matched, the win amount, two multipliers, free spins won and four display flags. Win
 * lines have variable length: a line count comes first, and each line carries its own coordinate
 * count. decode and encode must keep the same field order, and the buffer constructor reuses
 * decode through a private copy constructor. handle forwards the record to ClientPacketHandler on
 * the client's main thread.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.game.slots.ClassicSlotsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * grid25 must hold at least 25 ints. encode sends exactly the first 25, and decode always builds
 * an array of length 25.
 */
public record PacketSyncSlots5x3State(
    int[] grid25,
    List<ClassicSlotsServer.WinLineInfo> winLines,
    double winAmount,
    double multiplier,
    int freeSpinsWon,
    double globalMultiplier,
    
    boolean isBigWin,
    boolean isTease,
    boolean isTurbo,
    boolean isFreeSpin
) {

    public PacketSyncSlots5x3State(FriendlyByteBuf buf) {
        this(decode(buf));
    }

    private PacketSyncSlots5x3State(PacketSyncSlots5x3State p) {
        this(p.grid25(), p.winLines(), p.winAmount(), p.multiplier(), p.freeSpinsWon(), p.globalMultiplier(), p.isBigWin(), p.isTease(), p.isTurbo(), p.isFreeSpin());
    }

    public static PacketSyncSlots5x3State decode(FriendlyByteBuf buf) {
        int[] grid25 = new int[25];
        for(int i=0; i<25; i++) grid25[i] = buf.readInt();
        
        int wSize = buf.readInt();
        List<ClassicSlotsServer.WinLineInfo> winLines = new ArrayList<>(wSize);
        // Each line has a 25-byte header (three ints, a double, a boolean and the coordinate
        // count) plus 8 bytes per coordinate pair. A three-cell line therefore takes 25 + 24 = 49
        // bytes.
        for(int i=0; i<wSize; i++) {
            int lineIdx = buf.readInt();
            int symId = buf.readInt();
            int matchCnt = buf.readInt();
            double mult = buf.readDouble();
            boolean wild = buf.readBoolean();
            int cLen = buf.readInt();
            // Each coordinate is rebuilt as a two-int array, and a count of zero yields an empty
            // coords array.
            int[][] coords = new int[cLen][2];
            for(int j=0; j<cLen; j++) { 
                coords[j][0] = buf.readInt(); 
                coords[j][1] = buf.readInt(); 
            }
            // The arguments follow the accessor order used in encode: lineIndex, symbolId,
            // matchCount, payoutMultiplier, hasWild, coords.
            winLines.add(new ClassicSlotsServer.WinLineInfo(lineIdx, symId, matchCnt, mult, wild, coords));
        }
        
        double winAmount = buf.readDouble();
        double multiplier = buf.readDouble();
        int freeSpinsWon = buf.readInt();
        double globalMultiplier = buf.readDouble();
        
        // The four flags come after all numeric fields, one byte each, in the same order encode
        // writes them.
        boolean isBigWin = buf.readBoolean();
        boolean isTease = buf.readBoolean();
        boolean isTurbo = buf.readBoolean();
        boolean isFreeSpin = buf.readBoolean();
        
        return new PacketSyncSlots5x3State(grid25, winLines, winAmount, multiplier, freeSpinsWon, globalMultiplier, isBigWin, isTease, isTurbo, isFreeSpin);
    }

    public void encode(FriendlyByteBuf buf) {
        for(int i=0; i<25; i++) buf.writeInt(this.grid25()[i]);
        
        buf.writeInt(this.winLines().size());
        for(ClassicSlotsServer.WinLineInfo wl : this.winLines()) {
            buf.writeInt(wl.lineIndex());
            buf.writeInt(wl.symbolId());
            buf.writeInt(wl.matchCount());
            buf.writeDouble(wl.payoutMultiplier());
            buf.writeBoolean(wl.hasWild());
            buf.writeInt(wl.coords().length);
            
            // Only c[0] and c[1] of each coordinate are sent, so every entry needs at least two
            // ints; any extra ones are dropped.
            for(int[] c : wl.coords()) { 
                buf.writeInt(c[0]); 
                buf.writeInt(c[1]); 
            }
        }
        
        buf.writeDouble(this.winAmount());
        buf.writeDouble(this.multiplier());
        buf.writeInt(this.freeSpinsWon());
        buf.writeDouble(this.globalMultiplier());
        
        buf.writeBoolean(this.isBigWin());
        buf.writeBoolean(this.isTease());
        buf.writeBoolean(this.isTurbo());
        buf.writeBoolean(this.isFreeSpin());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncSlots5x3State(this));
        });
        context.setPacketHandled(true);
    }
}
