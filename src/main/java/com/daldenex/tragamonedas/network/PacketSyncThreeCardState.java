/*
 * Carries a snapshot of a three-card table from server to client: the round state ordinal, a
 * timer, the dealer's cards, one entry per seat, whether the dealer qualified and a dealer hand
 * description. encode writes these fields in a fixed order, and decode reads them back in that
 * same order. ThreeCardSeatData handles each seat's slice of the stream. handle then passes the
 * rebuilt record to ClientPacketHandler on the client.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.minigames.blackjack.Card;
import com.daldenex.tragamonedas.minigames.blackjack.Rank;
import com.daldenex.tragamonedas.minigames.blackjack.Suit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record PacketSyncThreeCardState(
        int stateOrdinal,
        int timer,
        List<Card> dealerCards,
        List<ThreeCardSeatData> seats,
        boolean dealerQualified,
        String dealerHandDesc
) {
    /**
     * Holds one seat's slice of the snapshot. An unoccupied seat travels as a single false
     * boolean; an occupied one travels as the full field list plus its cards.
     */
    public record ThreeCardSeatData(
            boolean isOccupied,
            UUID playerUuid,
            double anteBet,
            double pairPlusBet,
            double playBet,
            List<Card> cards,
            boolean isPlay,
            boolean isFold,
            double winAmount,
            String roundResult
    ) {
        public static void encode(FriendlyByteBuf buf, ThreeCardSeatData data) {
            buf.writeBoolean(data.isOccupied);
            if (data.isOccupied) {
                // A null playerUuid is written as new UUID(0, 0), and a null roundResult as an
                // empty string, so an occupied seat always has every field present for decode to
                // read.
                buf.m_130077_(data.playerUuid != null ? data.playerUuid : new UUID(0, 0));
                buf.writeDouble(data.anteBet);
                buf.writeDouble(data.pairPlusBet);
                buf.writeDouble(data.playBet);
                buf.writeBoolean(data.isPlay);
                buf.writeBoolean(data.isFold);
                buf.writeDouble(data.winAmount);
                buf.m_130070_(data.roundResult != null ? data.roundResult : "");
                // Cards are written as a count followed by two ints per card, suit ordinal then
                // rank ordinal, so both sides must share the Suit and Rank constant order. For
                // example, three cards take 4 + 3 * 8 = 28 bytes.
                buf.writeInt(data.cards.size());
                for (Card c : data.cards) {
                    buf.writeInt(c.suit().ordinal());
                    buf.writeInt(c.rank().ordinal());
                }
            }
        }

        public static ThreeCardSeatData decode(FriendlyByteBuf buf) {
            boolean occupied = buf.readBoolean();
            // Nothing else was written for a free seat, so it is rebuilt with a null player, zero
            // bets and winnings, no cards and an empty result.
            if (!occupied) return new ThreeCardSeatData(false, null, 0, 0, 0, new ArrayList<>(), false, false, 0.0, "");

            // These reads must stay in exactly the order encode writes them: UUID, the three bets,
            // the play and fold flags, winnings, result text, then cards.
            UUID uuid = buf.m_130259_();
            double ante = buf.readDouble();
            double pairPlus = buf.readDouble();
            double play = buf.readDouble();
            boolean isPlay = buf.readBoolean();
            boolean isFold = buf.readBoolean();
            double winAmount = buf.readDouble();
            String roundResult = buf.m_130277_();

            int cardCount = buf.readInt();
            List<Card> cards = new ArrayList<>(cardCount);
            for (int i = 0; i < cardCount; i++) {
                cards.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
            }

            return new ThreeCardSeatData(true, uuid, ante, pairPlus, play, cards, isPlay, isFold, winAmount, roundResult);
        }
    }

    /**
     * Decodes into a temporary record and copies its components through the private constructor,
     * because a non-canonical record constructor has to start by delegating to another
     * constructor.
     */
    public PacketSyncThreeCardState(FriendlyByteBuf buf) {
        this(decode(buf));
    }

    private PacketSyncThreeCardState(PacketSyncThreeCardState other) {
        this(other.stateOrdinal(), other.timer(), other.dealerCards(), other.seats(), other.dealerQualified(), other.dealerHandDesc());
    }

    public static PacketSyncThreeCardState decode(FriendlyByteBuf buf) {
        int state = buf.readInt();
        int timer = buf.readInt();

        int dCount = buf.readInt();
        List<Card> dCards = new ArrayList<>(dCount);
        for (int i = 0; i < dCount; i++) {
            dCards.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
        }

        int sCount = buf.readInt();
        List<ThreeCardSeatData> seats = new ArrayList<>(sCount);
        for (int i = 0; i < sCount; i++) {
            seats.add(ThreeCardSeatData.decode(buf));
        }

        // Java evaluates arguments left to right, so dealerQualified is read before
        // dealerHandDesc, which matches the write order in encode.
        return new PacketSyncThreeCardState(state, timer, dCards, seats, buf.readBoolean(), buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(stateOrdinal());
        buf.writeInt(timer());
        buf.writeInt(dealerCards().size());
        for (Card c : dealerCards()) {
            buf.writeInt(c.suit().ordinal());
            buf.writeInt(c.rank().ordinal());
        }
        buf.writeInt(seats().size());
        for (ThreeCardSeatData s : seats()) {
            ThreeCardSeatData.encode(buf, s);
        }
        // The dealer flag and description come after every seat, so decode reaches them only once
        // all sCount seats have been consumed.
        buf.writeBoolean(dealerQualified());
        buf.m_130070_(dealerHandDesc());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // enqueueWork moves the update off the network thread. The inner supplier only runs on the
        // client dist, so ClientPacketHandler is reached only there.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientPacketHandler.handlePacketSyncThreeCardState(this)));
        ctx.setPacketHandled(true);
    }
}
