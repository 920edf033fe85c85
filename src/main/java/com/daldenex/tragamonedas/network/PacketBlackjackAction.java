/*
 * Applies one blackjack move (hit, stand or double down) from a seated player to a
 * BlackjackSession and then pushes the new table state with syncState. The session comes from the
 * sender's open CasinoTerminalMenu, or otherwise from the terminal block at pos. The move is
 * dropped unless it is that seat's turn and the seat belongs to the sender.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackLogic;
import com.daldenex.tragamonedas.minigames.blackjack.BlackjackSession;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record PacketBlackjackAction(BlockPos pos, int seatIndex, int action) {
    /**
     * Decoding reads pos, seatIndex and action in the order encode writes them, and encode writes
     * a null pos as BlockPos.f_121853_.
     */
    public PacketBlackjackAction(FriendlyByteBuf buf) { this(buf.m_130135_(), buf.readInt(), buf.readInt()); }
    public void encode(FriendlyByteBuf buf) { buf.m_130064_(pos != null ? pos : BlockPos.f_121853_); buf.writeInt(seatIndex); buf.writeInt(action); }
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                BlackjackSession session = null;
                if (player.f_36096_ instanceof CasinoTerminalMenu menu) {
                    session = menu.getBlackjackSession();
                } else {
                    // Used only when no terminal menu is open. The block at pos is taken only if
                    // player.m_9236_().m_46749_ accepts it and the player is within reach of it.
                    BlockPos target = pos();
                    if (target != null && player.m_9236_().m_46749_(target)
                            && CasinoTerminalMenu.isWithinReach(player, target)) {
                        BlockEntity be = player.m_9236_().m_7702_(target);
                        if (be instanceof CasinoTerminalBlockEntity terminal) session = terminal.blackjackSession;
                    }
                }
                // Comparing currentTurnSeat with seatIndex first also restricts the array index
                // below to the seat whose turn it is.
                if (session != null && session.state == BlackjackSession.State.PLAYER_TURNS && session.currentTurnSeat == seatIndex()) {
                    BlackjackSession.Seat s = session.seats[seatIndex()];
                    if (s.player != null && s.player.equals(player.m_20148_()) && !s.isStand && !s.isBust) {
                        if (action() == 0) { // Hit
                            // An empty deck is replaced by a freshly generated, shuffled one
                            // before drawing. Cards are dealt from the end of the list.
                            if (session.deck.isEmpty()) { session.deck = BlackjackLogic.generateDeck(); BlackjackLogic.shuffleDeck(session.deck, new Random()); }
                            s.cards.add(session.deck.remove(session.deck.size() - 1));
                            // A total over 21 busts the hand and passes the turn. Otherwise the
                            // player keeps the turn and may hit again.
                            if (BlackjackLogic.calculateHandValue(s.cards) > 21) { s.isBust = true; session.advanceTurn(player.m_9236_()); }
                            session.syncState(player.m_9236_());
                        } else if (action() == 1) { // Stand
                            s.isStand = true; session.advanceTurn(player.m_9236_()); session.syncState(player.m_9236_());
                        } else if (action() == 2) { // Double Down
                            // Doubling is allowed only on the first two cards and only once per
                            // hand.
                            if (!s.hasDoubled && s.cards.size() == 2) {
                                double current = PlayerCredits.get(player);
                                // Doubling costs the original bet a second time. For example, with
                                // 120 credits and a bet of 50, credits become 70 and the bet
                                // becomes 100, and the client gets a credit sync at once. With too
                                // few credits or a bet of zero, the request is ignored.
                                if (current >= s.bet) {
                                    if (s.bet > 0) {
                                        PlayerCredits.set(player, current - s.bet);
                                        ModNetwork.sendToPlayer(player, new SyncCreditsPacket(current - s.bet));
                                        s.bet *= 2;
                                        s.hasDoubled = true;
                                        if (session.deck.isEmpty()) { session.deck = BlackjackLogic.generateDeck(); BlackjackLogic.shuffleDeck(session.deck, new Random()); }
                                        s.cards.add(session.deck.remove(session.deck.size() - 1));
                                        if (BlackjackLogic.calculateHandValue(s.cards) > 21) s.isBust = true;
                                        // A doubled hand gets exactly one card and then stands
                                        // whether or not it busts, so the turn always moves on.
                                        s.isStand = true;
                                        session.advanceTurn(player.m_9236_());
                                        session.syncState(player.m_9236_());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
