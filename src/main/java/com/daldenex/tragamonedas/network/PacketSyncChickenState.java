/*
 * Sends the chicken-road round state to the client: state, bet, difficulty, current row, a 6-by-4
 * trap grid, six chosen columns and the winnings. The grid and the column array have fixed sizes
 * in both encode and decode, so no lengths are sent. The two methods must agree on those sizes and
 * on the row-by-row order. The client applies the state through ClientPacketHandler.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncChickenState(
        int state, double bet, int difficulty, int currentRow, 
        boolean[][] traps, int[] chosenColumns, double winnings) {

    public PacketSyncChickenState(FriendlyByteBuf buf) {
        // The static decode reads the fields, and the private constructor copies the resulting
        // instance, since a constructor cannot run code before this(...).
        this(decode(buf));
    }
    
    private PacketSyncChickenState(PacketSyncChickenState o) {
        this(o.state(), o.bet(), o.difficulty(), o.currentRow(), o.traps(), o.chosenColumns(), o.winnings());
    }

    public static PacketSyncChickenState decode(FriendlyByteBuf buf) {
        int state = buf.readInt();
        double bet = buf.readDouble();
        int dif = buf.readInt();
        int row = buf.readInt();

        // Traps are read row by row, four booleans per row, for 24 in all; traps[r][c] is row r,
        // column c.
        boolean[][] traps = new boolean[6][4];
        for (int r = 0; r < 6; r++) 
            for (int c = 0; c < 4; c++) 
                traps[r][c] = buf.readBoolean();

        // The six ints match the six trap rows in count.
        int[] chosen = new int[6];
        for (int i = 0; i < 6; i++) 
            chosen[i] = buf.readInt();
            
        double win = buf.readDouble();
        return new PacketSyncChickenState(state, bet, dif, row, traps, chosen, win);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(state);
        buf.writeDouble(bet);
        buf.writeInt(difficulty);
        buf.writeInt(currentRow);
        
        // encode needs traps to be at least 6 by 4 and chosenColumns to hold at least 6 entries,
        // and it sends only those entries.
        for (int r = 0; r < 6; r++) 
            for (int c = 0; c < 4; c++) 
                buf.writeBoolean(traps[r][c]);
                
        for (int i = 0; i < 6; i++) 
            buf.writeInt(chosenColumns[i]);
            
        // Winnings come last, after the arrays, which matches where decode reads them.
        buf.writeDouble(winnings);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handlePacketSyncChickenState(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
