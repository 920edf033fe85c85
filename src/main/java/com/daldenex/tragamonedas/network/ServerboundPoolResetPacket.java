/*
 * Asks the server to restart a pool game, and carries only the table position. handle finds the
 * session through the sender's open terminal menu, or else through the terminal block entity at
 * pos when within reach. It resets the game only when the session is IDLE or the sender is a
 * participant.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundPoolResetPacket(BlockPos pos) {

    public ServerboundPoolResetPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : net.minecraft.core.BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                com.daldenex.tragamonedas.minigames.pool.PoolGameSession session = null;
                if (player.f_36096_ instanceof com.daldenex.tragamonedas.screen.CasinoTerminalMenu terminalMenu) {
                    session = terminalMenu.getPoolSession();
                } else if (CasinoTerminalMenu.isWithinReach(player, pos) && player.m_9236_().m_7702_(pos) instanceof com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity ctbe) {
                    session = ctbe.poolSession;
                }
                // Only a player of the game on the table restarts it.
                if (session != null && (session.state == com.daldenex.tragamonedas.minigames.pool.PoolGameSession.GameState.IDLE || session.isParticipant(player))) {
                    session.resetGame();
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
