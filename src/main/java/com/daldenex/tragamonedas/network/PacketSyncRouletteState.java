/*
 * Carries roulette state to the client: state ordinal, timer, winning number, and two maps from an
 * int key to a double amount, one for this player's bets and one for totals. Each map travels as
 * an entry count followed by key/value pairs, so either may be empty or any size. The buffer
 * constructor reuses decode through a private copy constructor, and handle forwards the record on
 * the client's main thread.
 */
package com.daldenex.tragamonedas.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncRouletteState(
    int stateOrdinal, 
    int timer,
    int winningNumber,
    Map<Integer, Double> playerBets,
    Map<Integer, Double> totalBets
) {
    
    public PacketSyncRouletteState(FriendlyByteBuf buf) {
        this(decode(buf));
    }

    private PacketSyncRouletteState(PacketSyncRouletteState p) {
        this(p.stateOrdinal(), p.timer(), p.winningNumber(), p.playerBets(), p.totalBets());
    }

    public static PacketSyncRouletteState decode(FriendlyByteBuf buf) {
        int stateOrd = buf.readInt();
        int timer = buf.readInt();
        int winningNumber = buf.readInt();
        
        // The count comes first and also sets the map's starting capacity. Each entry is an int
        // followed by a double, 12 bytes, so three player bets take 4 + 3*12 = 40 bytes.
        int pBetsSize = buf.readInt();
        Map<Integer, Double> playerBets = new HashMap<>(pBetsSize);
        for(int i=0; i<pBetsSize; i++) playerBets.put(buf.readInt(), buf.readDouble());
        
        int tBetsSize = buf.readInt();
        Map<Integer, Double> totalBets = new HashMap<>(tBetsSize);
        for(int i=0; i<tBetsSize; i++) totalBets.put(buf.readInt(), buf.readDouble());
        
        return new PacketSyncRouletteState(stateOrd, timer, winningNumber, playerBets, totalBets);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.stateOrdinal());
        buf.writeInt(this.timer());
        buf.writeInt(this.winningNumber());
        
        buf.writeInt(this.playerBets().size());
        // Entries go out in HashMap iteration order, which is harmless because each value is sent
        // with its key. Keys and values are unboxed, so a null in either throws
        // NullPointerException.
        for(var e : this.playerBets().entrySet()) { buf.writeInt(e.getKey()); buf.writeDouble(e.getValue()); }
        
        buf.writeInt(this.totalBets().size());
        for(var e : this.totalBets().entrySet()) { buf.writeInt(e.getKey()); buf.writeDouble(e.getValue()); }
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncRouletteState(this));
        });
        context.setPacketHandled(true);
    }
}
