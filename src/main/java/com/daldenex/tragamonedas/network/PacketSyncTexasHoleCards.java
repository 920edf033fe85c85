/*
 * Carries one player's hole cards for the Texas Hold'em table at a block position from server to
 * client. The buffer constructor reads exactly what encode writes: the position, an int count,
 * then a suit ordinal and a rank ordinal for each card, so the two must change together. handle
 * queues work on the network context and, on the client dist only, passes the record to
 * ClientPacketHandler.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to one client: that player's private Texas Hold'em hole cards at the table at pos.
 */
public record PacketSyncTexasHoleCards(BlockPos pos, List<Card> cards) {

    public PacketSyncTexasHoleCards(FriendlyByteBuf buf) {
        // The position is read first and the cards second, matching the write order in encode.
        this(buf.m_130135_(), readCards(buf));
    }

    private static List<Card> readCards(FriendlyByteBuf buf) {
        int count = buf.readInt();
        List<Card> cards = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Ordinals index back into Suit.values() and Rank.values(), so reordering either enum
            // changes what a sent card decodes to; an ordinal outside the enum throws
            // ArrayIndexOutOfBoundsException.
            cards.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
        }
        return cards;
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as the BlockPos.f_121853_ constant, so the receiver gets that
        // constant back rather than null.
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_);
        buf.writeInt(this.cards().size());
        for (Card c : this.cards()) {
            buf.writeInt(c.suit().ordinal());
            buf.writeInt(c.rank().ordinal());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // On a dedicated server nothing runs; on the client the handler gets the record from
            // the work queue, not the network thread.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncTexasHoleCards(this));
        });
        // Marked handled at once, before the queued work runs.
        context.setPacketHandled(true);
    }
}
