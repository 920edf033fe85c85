/*
 * Sends the hi-lo game state to the client. It holds the game state, the bet, the current
 * multiplier and the multipliers offered for higher and lower. It also carries the current card as
 * suit and rank ints, the history of past cards, whether skip is available and the last win. The
 * history travels as two int arrays, suits then ranks, each with its own count and read back in
 * that order. handle forwards the decoded packet to ClientPacketHandler on the client's main
 * thread.
 */
package com.daldenex.tragamonedas.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncHiLoState(
        int gameState, double betAmount, double currentMultiplier,
        double higherMultiplier, double lowerMultiplier,
        int currentCardSuit, int currentCardRank,
        int[] historySuits, int[] historyRanks,
        boolean skipAvailable, double lastWinAmount
) {
    /**
     * Decoding happens in the static decode, whose result the private constructor copies component
     * by component.
     */
    public PacketSyncHiLoState(FriendlyByteBuf buf) { this(decode(buf)); }

    private PacketSyncHiLoState(PacketSyncHiLoState o) {
        this(o.gameState(), o.betAmount(), o.currentMultiplier(), o.higherMultiplier(),
                o.lowerMultiplier(), o.currentCardSuit(), o.currentCardRank(),
                o.historySuits(), o.historyRanks(), o.skipAvailable(), o.lastWinAmount());
    }

    public static PacketSyncHiLoState decode(FriendlyByteBuf buf) {
        int state = buf.readInt();
        double bet = buf.readDouble();
        double mult = buf.readDouble();
        double highMult = buf.readDouble();
        double lowMult = buf.readDouble();
        int cardSuit = buf.readInt();
        int cardRank = buf.readInt();

        // Each history array carries its own length, so nothing here forces the suit and rank
        // arrays to decode to the same length.
        int hSuitLen = buf.readInt();
        int[] hSuits = new int[hSuitLen];
        for(int i=0; i<hSuitLen; i++) hSuits[i] = buf.readInt();

        int hRankLen = buf.readInt();
        int[] hRanks = new int[hRankLen];
        for(int i=0; i<hRankLen; i++) hRanks[i] = buf.readInt();

        boolean skip = buf.readBoolean();
        double lastWin = buf.readDouble();

        return new PacketSyncHiLoState(state, bet, mult, highMult, lowMult, cardSuit, cardRank, hSuits, hRanks, skip, lastWin);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(gameState);
        buf.writeDouble(betAmount);
        buf.writeDouble(currentMultiplier);
        buf.writeDouble(higherMultiplier);
        buf.writeDouble(lowerMultiplier);
        buf.writeInt(currentCardSuit);
        buf.writeInt(currentCardRank);

        // historySuits and historyRanks must be non-null when encoded; unlike the crash history,
        // there is no empty fallback.
        buf.writeInt(historySuits.length);
        for(int s : historySuits) buf.writeInt(s);

        buf.writeInt(historyRanks.length);
        for(int r : historyRanks) buf.writeInt(r);

        // The skip flag and last win come after both arrays, which matches the order decode reads
        // them.
        buf.writeBoolean(skipAvailable);
        buf.writeDouble(lastWinAmount);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs the client handler only on the client side, queued onto the main thread, while the
        // packet is marked handled at once.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handlePacketSyncHiLoState(this);
        }));
        ctx.get().setPacketHandled(true);
    }
}
