/*
 * Carries a Texas hold'em table snapshot: state, timer, the seat numbers for the button, blinds
 * and current turn, pot, round maximum bet, minimum raise, the community cards and one
 * TexasSeatData per seat. Cards travel as suit and rank ordinals, and both lists are preceded by
 * their size. Per-seat bytes are written and read by TexasSeatData's static encode and decode,
 * called in a loop from this record's own encode and decode. handle forwards the record to
 * ClientPacketHandler on the client's main thread.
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

public record PacketSyncTexasState(int stateOrdinal, int timer, int dealerButtonSeat, int smallBlindSeat, int bigBlindSeat,
                                   int currentTurnSeat, double pot, double currentRoundMaxBet, double minRaiseAmount,
                                   List<Card> communityCards, List<PacketSyncTexasState.TexasSeatData> seats) {
    public PacketSyncTexasState(FriendlyByteBuf buf) {
        // Parsing lives in decode because this(...) must come first in a record constructor; the
        // private constructor below unpacks the decoded copy.
        this(decode(buf));
    }

    private PacketSyncTexasState(PacketSyncTexasState p) {
        this(
            p.stateOrdinal(),
            p.timer(),
            p.dealerButtonSeat(),
            p.smallBlindSeat(),
            p.bigBlindSeat(),
            p.currentTurnSeat(),
            p.pot(),
            p.currentRoundMaxBet(),
            p.minRaiseAmount(),
            p.communityCards(),
            p.seats()
        );
    }

    public static PacketSyncTexasState decode(FriendlyByteBuf buf) {
        int ord = buf.readInt();
        int timer = buf.readInt();
        int dealerBtn = buf.readInt();
        int sbSeat = buf.readInt();
        int bbSeat = buf.readInt();
        int turnSeat = buf.readInt();
        double pot = buf.readDouble();
        double maxBet = buf.readDouble();
        double minRaise = buf.readDouble();
        int commSize = buf.readInt();
        List<Card> frame = new ArrayList<>(commSize);
        // Each card is a suit ordinal then a rank ordinal, mapped back through Suit.values() and
        // Rank.values(). Both enums must therefore list their constants in the same order on both
        // sides, and an out-of-range ordinal throws ArrayIndexOutOfBoundsException. A three-card
        // board takes 4 + 3*8 = 28 bytes.
        for (int i = 0; i < commSize; i++) frame.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
        int seatsSize = buf.readInt();
        List<TexasSeatData> seats = new ArrayList<>(seatsSize);
        // Seat records vary in length, so the seat count read above is the only way to know how
        // many decode calls to make.
        for (int i = 0; i < seatsSize; i++) seats.add(TexasSeatData.decode(buf));
        return new PacketSyncTexasState(ord, timer, dealerBtn, sbSeat, bbSeat, turnSeat, pot, maxBet, minRaise, frame, seats);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.stateOrdinal());
        buf.writeInt(this.timer());
        buf.writeInt(this.dealerButtonSeat());
        buf.writeInt(this.smallBlindSeat());
        buf.writeInt(this.bigBlindSeat());
        buf.writeInt(this.currentTurnSeat());
        buf.writeDouble(this.pot());
        buf.writeDouble(this.currentRoundMaxBet());
        buf.writeDouble(this.minRaiseAmount());
        buf.writeInt(this.communityCards().size());
        for (Card c : this.communityCards()) { buf.writeInt(c.suit().ordinal()); buf.writeInt(c.rank().ordinal()); }
        buf.writeInt(this.seats().size());
        for (TexasSeatData s : this.seats()) TexasSeatData.encode(buf, s);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handlePacketSyncTexasState(this));
        });
        context.setPacketHandled(true);
    }

    /**
     * One seat as seen by the client. The occupied flag decides whether any other field is sent,
     * which keeps empty seats to a single byte.
     */
    public record TexasSeatData(boolean isOccupied, UUID playerUuid, String playerName, double chips,
                                double currentRoundBet, double totalHandBet, List<Card> holeCards,
                                boolean isFolded, boolean isAllIn, boolean isSittingOut,
                                double winAmount, String handDescription) {
        /**
         * Hole cards are written last even though the record declares them in the middle, and
         * decode reads them last to match. A null UUID, name or hand description is replaced by a
         * fixed default before writing, so the receiver never gets null for an occupied seat.
         * holeCards, however, must be non-null because its size is taken.
         */
        public static void encode(FriendlyByteBuf buf, TexasSeatData d) {
            buf.writeBoolean(d.isOccupied());
            if (d.isOccupied()) {
                buf.m_130077_(d.playerUuid() != null ? d.playerUuid() : new UUID(0, 0));
                buf.m_130070_(d.playerName() != null ? d.playerName() : "");
                buf.writeDouble(d.chips());
                buf.writeDouble(d.currentRoundBet());
                buf.writeDouble(d.totalHandBet());
                buf.writeBoolean(d.isFolded());
                buf.writeBoolean(d.isAllIn());
                buf.writeBoolean(d.isSittingOut());
                buf.writeDouble(d.winAmount());
                buf.m_130070_(d.handDescription() != null ? d.handDescription() : "");

                buf.writeInt(d.holeCards().size());
                for (Card c : d.holeCards()) {
                    buf.writeInt(c.suit().ordinal());
                    buf.writeInt(c.rank().ordinal());
                }
            }
        }

        public static TexasSeatData decode(FriendlyByteBuf buf) {
            boolean occ = buf.readBoolean();
            // An empty seat is rebuilt from fixed values (null UUID, zero amounts, false flags, a
            // new empty card list) whatever the sender's record held.
            if (!occ) return new TexasSeatData(false, null, "", 0, 0, 0, new ArrayList<>(), false, false, false, 0, "");
            UUID id = buf.m_130259_();
            String name = buf.m_130277_();
            double chips = buf.readDouble();
            double curBet = buf.readDouble();
            double totalBet = buf.readDouble();
            boolean fold = buf.readBoolean();
            boolean allIn = buf.readBoolean();
            boolean sit = buf.readBoolean();
            double win = buf.readDouble();
            String hand = buf.m_130277_();

            // Hole cards use the same count-then-ordinal pairs as the community cards, so the same
            // enum-order rule applies.
            int hSize = buf.readInt();
            List<Card> h = new ArrayList<>(hSize);
            for (int i = 0; i < hSize; i++) {
                h.add(new Card(Suit.values()[buf.readInt()], Rank.values()[buf.readInt()]));
            }

            return new TexasSeatData(true, id, name, chips, curBet, totalBet, h, fold, allIn, sit, win, hand);
        }
    }
}
