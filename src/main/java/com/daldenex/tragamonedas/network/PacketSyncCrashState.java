/*
 * Sends the crash game's state to the client. It holds the state, bet, live multiplier, crash
 * point, countdown, auto-cashout target, whether the player cashed out and at what multiplier, the
 * winnings and a history array. The scalars go out in a fixed order, followed by the history as a
 * length and then that many doubles. decode reads them back in exactly this order, and handle
 * passes the result to ClientPacketHandler on the client thread.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncCrashState(
        int state, double bet, double multiplier, double crashPoint, 
        int countdownTimer, double autoCashout, boolean cashedOut, 
        double cashedOutMultiplier, double winnings, double[] history) {

    public PacketSyncCrashState(FriendlyByteBuf buf) {
        // Delegates to the static decode and then copies its components through the private
        // constructor below.
        this(decode(buf));
    }
    
    private PacketSyncCrashState(PacketSyncCrashState o) {
        this(o.state(), o.bet(), o.multiplier(), o.crashPoint(), o.countdownTimer(), o.autoCashout(), o.cashedOut(), o.cashedOutMultiplier(), o.winnings(), o.history());
    }

    public static PacketSyncCrashState decode(FriendlyByteBuf buf) {
        int state = buf.readInt();
        double bet = buf.readDouble();
        double mult = buf.readDouble();
        double crashPoint = buf.readDouble();
        int timer = buf.readInt();
        double autoCashout = buf.readDouble();
        boolean cashed = buf.readBoolean();
        double cashedMult = buf.readDouble();
        double win = buf.readDouble();
        
        // The history length comes from the stream, so an empty history decodes to a zero-length
        // array rather than null.
        int len = buf.readInt();
        double[] hist = new double[len];
        for(int i = 0; i < len; i++) {
            hist[i] = buf.readDouble();
        }
        
        return new PacketSyncCrashState(state, bet, mult, crashPoint, timer, autoCashout, cashed, cashedMult, win, hist);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(state);
        buf.writeDouble(bet);
        buf.writeDouble(multiplier);
        buf.writeDouble(crashPoint);
        buf.writeInt(countdownTimer);
        buf.writeDouble(autoCashout);
        buf.writeBoolean(cashedOut);
        buf.writeDouble(cashedOutMultiplier);
        buf.writeDouble(winnings);
        
        // A null history is sent as empty: it is written as a single length of 0 and decodes to
        // new double[0].
        double[] hist = history != null ? history : new double[0];
        buf.writeInt(hist.length);
        for(double h : hist) {
            buf.writeDouble(h);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The handler runs only on the client side, after being queued onto the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handlePacketSyncCrashState(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
