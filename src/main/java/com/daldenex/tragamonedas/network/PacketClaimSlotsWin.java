/*
 * Moves a pending slots payout held by the sender's open CasinoTerminalMenu into the sender's
 * credits. claimPendingSlotsWin supplies the amount. When that amount is positive, the balance is
 * raised and the new total is sent back in a SyncCreditsPacket. The position is encoded and
 * decoded, but handle never reads it.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PacketClaimSlotsWin(BlockPos pos) {

    public PacketClaimSlotsWin(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            if (player.f_36096_ instanceof CasinoTerminalMenu terminalMenu) {
                double win = terminalMenu.claimPendingSlotsWin();
                // A zero or negative claim leaves the credits untouched and sends nothing. With 50
                // credits and a win of 20, the client receives 70.
                if (win > 0) {
                    double current = PlayerCredits.get(player);
                    double updated = current + win;
                    PlayerCredits.set(player, updated);
                    ModNetwork.sendToPlayer(player, new SyncCreditsPacket(updated));
                }
            }
        });
        context.setPacketHandled(true);
    }
}
