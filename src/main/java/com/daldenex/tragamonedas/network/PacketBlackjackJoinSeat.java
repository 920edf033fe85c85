/*
 * Lets a client take a blackjack seat or, with seat index -1, leave the seat it holds. The session
 * comes from the open CasinoTerminalMenu, or from the terminal at pos when that terminal is within
 * reach and passes the m_46749_ check. A join succeeds only on an empty seat and only if the
 * sender holds no other seat. Leaving and joining both end by broadcasting the table through
 * syncState.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketBlackjackJoinSeat(BlockPos pos, int seatIndex) {

    /**
     * Decoding order matches encode: the position first, then the seat index.
     */
    public PacketBlackjackJoinSeat(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(seatIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp == null) return;
            BlackjackSession session = null;
            if (sp.f_36096_ instanceof CasinoTerminalMenu menu) {
                session = menu.getBlackjackSession();
            } else {
                BlockPos p = pos();
                if (CasinoTerminalMenu.isWithinReach(sp, p)
                        && sp.m_9236_().m_46749_(p)) {
                    BlockEntity be = sp.m_9236_().m_7702_(p);
                    if (be instanceof CasinoTerminalBlockEntity terminal) {
                        session = terminal.blackjackSession;
                    }
                }
            }

            // -1 is handled before the range check below, which would otherwise reject it.
            if (session != null && seatIndex() == -1) { // Stand Up / Exit: leave the sender's seat
                // Every seat is scanned, so each seat whose player matches the sender is reset,
                // not only the first.
                for (BlackjackSession.Seat seat : session.seats) {
                    if (!sp.m_20148_().equals(seat.player)) continue;
                    // Outside BETTING no credits are returned on this path.
                    if (session.state == BlackjackSession.State.BETTING && seat.bet > 0) { // nothing dealt yet: the stake comes back
                        PlayerCredits.set(sp, PlayerCredits.get(sp) + seat.bet);
                        ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(PlayerCredits.get(sp)));
                    }
                    seat.reset();
                }
                session.syncState(sp.m_9236_());
                return;
            }
            // Indices outside 0 to 3 are dropped, as in the bet packet.
            if (session == null || seatIndex() < 0 || seatIndex() >= 4) return;
            BlackjackSession.Seat s = session.seats[seatIndex()];
            // A request for a taken seat does nothing and triggers no sync.
            if (s.player == null) {
                // a player may only occupy one seat at a time
                for (BlackjackSession.Seat seat : session.seats) {
                    if (sp.m_20148_().equals(seat.player)) return;
                }
                s.player = sp.m_20148_();
                session.syncState(sp.m_9236_());
            }
        });
        context.setPacketHandled(true);
    }
}
