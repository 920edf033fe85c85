/*
 * Sends a precomputed horse race from the server to the client: the seed, total tick count,
 * winning horse, and per-tick positions and events for five horses. encode flattens the two
 * timelines tick by tick and horse by horse. decode rebuilds them into arrays of ticks by 5, and
 * the handler passes the packet to ClientPacketHandler on the client only.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketStartHorseRaceAnimation(long seed, int totalTicks, int winnerHorse, double[][] timelinePositions, int[][] timelineEvents) {
    // Constructor de decodificación: delega en decode()
    public PacketStartHorseRaceAnimation(FriendlyByteBuf b) {
        this(decode(b));
    }
    /**
     * Lets the FriendlyByteBuf constructor call decode inside this(...), which must be the first
     * statement of a constructor.
     */
    private PacketStartHorseRaceAnimation(PacketStartHorseRaceAnimation o) {
        this(o.seed(), o.totalTicks(), o.winnerHorse(), o.timelinePositions(), o.timelineEvents());
    }

    public static PacketStartHorseRaceAnimation decode(FriendlyByteBuf b) {
        long seed = b.readLong();
        int totalTicks = b.readInt();
        int winnerHorse = b.readInt();

        int ticks = b.readInt();
        // Both timelines are fixed at five horses per tick, and the tick count comes from the
        // buffer rather than from totalTicks.
        double[][] pos = new double[ticks][5];
        int[][] evts = new int[ticks][5];

        // LEER DATOS POR TICK Y CABALLO (posición como float, evento como byte)
        for(int t = 0; t < ticks; t++) {
            for(int h = 0; h < 5; h++) {
                pos[t][h] = b.readFloat();
                evts[t][h] = b.readByte();
            }
        }
        return new PacketStartHorseRaceAnimation(seed, totalTicks, winnerHorse, pos, evts);
    }
    public void encode(FriendlyByteBuf b) {
        b.writeLong(this.seed());
        b.writeInt(this.totalTicks());
        b.writeInt(this.winnerHorse());

        // ESCRIBIR DATOS POR TICK Y CABALLO
        // Si las posiciones vienen nulas, enviamos 0 ticks.
        int ticks = this.timelinePositions() != null ? this.timelinePositions().length : 0;
        b.writeInt(ticks);

        // Each tick takes 5 × (4-byte float + 1-byte event) = 25 bytes, so 100 ticks add 2,500
        // bytes after the 20-byte header. Positions are narrowed to float, and events keep only
        // their low 8 bits, which are read back as signed values from -128 to 127.
        for(int t = 0; t < ticks; t++) {
            for(int h = 0; h < 5; h++) {
                b.writeFloat((float)this.timelinePositions()[t][h]);
                b.writeByte(this.timelineEvents()[t][h]);
            }
        }
    }
    public void handle(Supplier<NetworkEvent.Context> c) {
        NetworkEvent.Context ctx = c.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketStartHorseRaceAnimation(this)));
        ctx.setPacketHandled(true);
    }
}
