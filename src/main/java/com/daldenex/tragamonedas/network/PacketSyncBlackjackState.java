/*
 * Sends the blackjack table's full state from server to client: the game-state ordinal, the timer,
 * the seat whose turn it is, the dealer's cards and one BlackjackSeatData per seat. Each card
 * travels as two ints, the Suit ordinal and then the Rank ordinal, and is rebuilt with
 * values()[ordinal]. Both sides therefore need the same enum constant order. An empty seat shrinks
 * to a single false flag on the wire.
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

public record PacketSyncBlackjackState(
        int stateOrdinal, int timer, int currentTurnSeat,
        List<Card> dealerCards, List<BlackjackSeatData> seats
) {
    /**
     * A canonical constructor cannot run statements before this(...), so decoding happens in the
     * static decode. The private constructor below then copies that result field by field.
     */
    public PacketSyncBlackjackState(FriendlyByteBuf buf) { this(decode(buf)); }

    private PacketSyncBlackjackState(PacketSyncBlackjackState o) {
        this(o.stateOrdinal(), o.timer(), o.currentTurnSeat(), o.dealerCards(), o.seats());
    }

    public static PacketSyncBlackjackState decode(FriendlyByteBuf buf) {
        // 1. Game State
        int state = buf.readInt();
        int timer = buf.readInt();
        int turn  = buf.readInt();

        // 2. Dealer Cards
        int dCount = buf.readInt();
        // The decoded count is used to presize the list; a count of zero gives an empty dealer
        // hand.
        List<Card> dCards = new ArrayList<>(dCount);
        for(int i=0; i<dCount; i++) {
            // An ordinal outside an enum's range throws ArrayIndexOutOfBoundsException here.
            dCards.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
        }

        // 3. Seats
        int sCount = buf.readInt();
        List<BlackjackSeatData> seats = new ArrayList<>(sCount);
        for(int i=0; i<sCount; i++) {
            seats.add(BlackjackSeatData.decode(buf));
        }

        return new PacketSyncBlackjackState(state, timer, turn, dCards, seats);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(stateOrdinal);
        buf.writeInt(timer);
        buf.writeInt(currentTurnSeat);

        // Each list is written with its size first, matching the counts that decode reads.
        buf.writeInt(dealerCards.size());
        for(Card c : dealerCards) {
            buf.writeInt(c.suit().ordinal());
            buf.writeInt(c.rank().ordinal());
        }

        buf.writeInt(seats.size());
        for(BlackjackSeatData s : seats) {
            // Seats are encoded in list order, so seat positions keep their indices on the client.
            BlackjackSeatData.encode(buf, s);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketHandler.handlePacketSyncBlackjackState(this);
        }));
        ctx.get().setPacketHandled(true);
    }

    // --- SUBCLASE RECORD: datos de cada asiento ---
    public record BlackjackSeatData(
            boolean isOccupied,
            UUID playerUuid,
            double bet,
            List<Card> cards,
            boolean isStand,
            boolean isBust,
            boolean hasDoubled
    ) {
        /**
         * An unoccupied seat writes only its false flag; its uuid, bet, flags and cards are not
         * sent.
         */
        public static void encode(FriendlyByteBuf buf, BlackjackSeatData data) {
            buf.writeBoolean(data.isOccupied);
            if (data.isOccupied) {
                // A null uuid is swapped for new UUID(0, 0) before writing, so a decoded occupied
                // seat never has a null uuid.
                buf.m_130077_(data.playerUuid != null ? data.playerUuid : new UUID(0, 0));
                buf.writeDouble(data.bet);
                buf.writeBoolean(data.isStand);
                buf.writeBoolean(data.isBust);
                buf.writeBoolean(data.hasDoubled);

                // The cards list must be non-null for an occupied seat. Its count follows the
                // three flags, the order decode reads them in.
                buf.writeInt(data.cards.size());
                for(Card c : data.cards) {
                    buf.writeInt(c.suit().ordinal());
                    buf.writeInt(c.rank().ordinal());
                }
            }
        }

        public static BlackjackSeatData decode(FriendlyByteBuf buf) {
            boolean occupied = buf.readBoolean();
            if (!occupied) {
                // An empty seat decodes with default values and a new empty card list rather than
                // null.
                return new BlackjackSeatData(false, null, 0, new ArrayList<>(), false, false, false);
            }

            UUID uuid = buf.m_130259_();
            double bet = buf.readDouble();
            boolean stand = buf.readBoolean();
            boolean bust = buf.readBoolean();
            boolean doubled = buf.readBoolean();

            int cardCount = buf.readInt();
            List<Card> cards = new ArrayList<>(cardCount);
            for(int i=0; i<cardCount; i++) {
                cards.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
            }

            return new BlackjackSeatData(true, uuid, bet, cards, stand, bust, doubled);
        }
    }
}
