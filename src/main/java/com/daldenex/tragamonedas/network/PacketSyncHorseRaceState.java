/*
 * Carries a snapshot of a five-horse race from server to client: phase, timer, each horse's
 * position, odds and event code, the winner, the pot, this player's winnings and this player's bet
 * on each horse. decode and encode define a fixed binary layout with no length prefixes, so they
 * must read and write the same fields in the same order. handle queues the work on the main thread
 * and passes the record to ClientPacketHandler only on the client.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncHorseRaceState(
    int phase, 
    int timerTicks, 
    double[] horsePositions, 
    double[] horseOdds,
    int winnerHorse, 
    double totalPot, 
    double myTotalWinnings,
    int[] horseEvents,
    double[] myBets
) {

    /**
     * Java requires this(...) to be the first statement here, so the buffer is parsed by decode
     * and its fields are copied through the private constructor below; the arrays are shared, not
     * copied.
     */
    public PacketSyncHorseRaceState(FriendlyByteBuf buf) {
        this(decode(buf));
    }

    private PacketSyncHorseRaceState(PacketSyncHorseRaceState p) {
        this(p.phase(), p.timerTicks(), p.horsePositions(), p.horseOdds(), p.winnerHorse(), p.totalPot(), p.myTotalWinnings(), p.horseEvents(), p.myBets());
    }

    /**
     * The layout is always 168 bytes: phase and timer (8), positions and odds (80), winner (4),
     * pot and winnings (16), events (20) and bets (40).
     */
    public static PacketSyncHorseRaceState decode(FriendlyByteBuf buf) {
        int phase = buf.readInt();
        int timerTicks = buf.readInt();
        double[] horsePositions = new double[5];
        for (int i = 0; i < 5; i++) horsePositions[i] = buf.readDouble();
        double[] horseOdds = new double[5];
        for (int i = 0; i < 5; i++) horseOdds[i] = buf.readDouble();
        int winnerHorse = buf.readInt();
        double totalPot = buf.readDouble();
        double myTotalWinnings = buf.readDouble();
        
        int[] horseEvents = new int[5];
        for (int i = 0; i < 5; i++) horseEvents[i] = buf.readInt();

        double[] myBets = new double[5];
        for (int i = 0; i < 5; i++) myBets[i] = buf.readDouble();

        return new PacketSyncHorseRaceState(phase, timerTicks, horsePositions, horseOdds, winnerHorse, totalPot, myTotalWinnings, horseEvents, myBets);
    }

    /**
     * Each array must hold at least five entries. Only the first five are sent, and a shorter
     * array throws ArrayIndexOutOfBoundsException partway through the write.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.phase());
        buf.writeInt(this.timerTicks());
        for (int i = 0; i < 5; i++) buf.writeDouble(this.horsePositions()[i]);
        for (int i = 0; i < 5; i++) buf.writeDouble(this.horseOdds()[i]);
        buf.writeInt(this.winnerHorse());
        buf.writeDouble(this.totalPot());
        buf.writeDouble(this.myTotalWinnings());
        
        for (int i = 0; i < 5; i++) buf.writeInt(this.horseEvents()[i]);
        for (int i = 0; i < 5; i++) buf.writeDouble(this.myBets()[i]);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // unsafeRunWhenOn(Dist.CLIENT) means the client handler is never called on a dedicated
            // server, where its client classes are absent.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncHorseRaceState(this));
        });
        context.setPacketHandled(true);
    }
}
