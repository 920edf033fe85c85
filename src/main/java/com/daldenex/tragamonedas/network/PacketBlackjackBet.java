/*
 * Carries a blackjack bet from a client to the server, where it moves credits from the sender onto
 * one seat of a BlackjackSession. The handler finds the session through the sender's open
 * CasinoTerminalMenu. Failing that, it uses the terminal block entity at pos once the m_46749_ and
 * reach checks pass. The bet is taken only when the seat belongs to the sender and the session is
 * in WAITING_PLAYERS or BETTING.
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

public record PacketBlackjackBet(BlockPos pos, int seatIndex, double amount) {

    /**
     * Reads the fields in the same order that encode writes them, so changing one side without the
     * other shifts every later field.
     */
    public PacketBlackjackBet(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        // A null pos is written as BlockPos.f_121853_, so encoding never fails on a missing
        // position.
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
        buf.writeInt(seatIndex);
        buf.writeDouble(amount);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The session and credit changes run inside enqueueWork, so they happen on the server's
        // main thread rather than the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            BlackjackSession session = null;
            if (player.f_36096_ instanceof CasinoTerminalMenu terminalMenu) {
                session = terminalMenu.getBlackjackSession();
            } else {
                if (!player.m_9236_().m_46749_(pos()) || !CasinoTerminalMenu.isWithinReach(player, pos())) return;
                BlockEntity be = player.m_9236_().m_7702_(pos());
                if (be instanceof CasinoTerminalBlockEntity terminal) {
                    session = terminal.blackjackSession;
                }
            }

            // Only seat indices 0 to 3 are accepted, so an index sent by the client can never
            // reach past session.seats.
            if (session == null || seatIndex() < 0 || seatIndex() >= 4) return;
            BlackjackSession.Seat s = session.seats[seatIndex()];
            if (s.player != null && s.player.equals(player.m_20148_())
                    && (session.state == BlackjackSession.State.WAITING_PLAYERS
                    || session.state == BlackjackSession.State.BETTING)) {
                double current = PlayerCredits.get(player);
                // Zero, negative and over-balance amounts are ignored. For example, with 100
                // credits a bet of 40 leaves 60, and that 60 is sent straight back in a
                // SyncCreditsPacket.
                if (current >= amount() && amount() > 0) {
                    PlayerCredits.set(player, current - amount());
                    ModNetwork.sendToPlayer(player, new SyncCreditsPacket(
                            current - amount()));
                    s.bet += amount();
                    // The first bet placed while waiting moves the table into BETTING and sets its
                    // timer to 300.
                    if (session.state == BlackjackSession.State.WAITING_PLAYERS) {
                        session.state = BlackjackSession.State.BETTING;
                        session.timer = 300;
                    }
                    session.syncState(player.m_9236_());
                }
            }
        });
        context.setPacketHandled(true);
    }
}
