/*
 * Carries a client's sweet-bonanza spin request to the server, where the handler checks it,
 * charges credits, runs the spin and reports back. On the server thread it decides whether the
 * spin is free from the player's open CasinoTerminalMenu. It then debits PlayerCredits and syncs
 * the balance, and calls SweetBonanzaLogic.calculateSpin. After that it updates the menu's
 * free-spin counter, credits any win and sends a PacketSweetBonanzaResult. Messages reach the
 * client in this order: the debit sync, then the win sync if any, then the result.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.minigames.BonanzaResult;
import com.daldenex.tragamonedas.minigames.SweetBonanzaLogic;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

public record PacketStartSweetBonanza(double betAmount, boolean anteBet, boolean isFreeSpin) {
    /**
     * Reads the double and the two booleans in the same order that encode writes them.
     */
    public PacketStartSweetBonanza(FriendlyByteBuf buf) { this(buf.readDouble(), buf.readBoolean(), buf.readBoolean()); }
    public void encode(FriendlyByteBuf buf) { buf.writeDouble(betAmount); buf.writeBoolean(anteBet); buf.writeBoolean(isFreeSpin); }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if(player == null) return;
            // Free spins count only as the open terminal awarded them, at the bet that won them.
            CasinoTerminalMenu menu = player.f_36096_ instanceof CasinoTerminalMenu m ? m : null;
            // The client's free-spin flag counts only when a CasinoTerminalMenu is open and still
            // holds at least one free spin; otherwise the request is a paid spin.
            boolean isFreeSpin = this.isFreeSpin && menu != null && menu.getSweetBonanzaFreeSpins() > 0;
            double betAmount = isFreeSpin ? menu.getSweetBonanzaBet() : this.betAmount;

            // Free spins cost nothing, and an ante bet costs 25% more. For example, a bet of 10
            // with ante charges 12.5, while calculateSpin still receives 10 as the bet.
            double actualCost = isFreeSpin ? 0 : (anteBet ? betAmount * 1.25 : betAmount);
            double credits = PlayerCredits.get(player);

            // Check fondos (excepto si es giro gratis)
            if(!isFreeSpin && (credits < actualCost || betAmount <= 0)) {
                // A rejected request plays a sound at the player's position and returns without
                // charging or spinning. A bet of zero or less is refused even when credits would
                // cover it.
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.4f, 1.0f);
                return;
            }

            // Cobrar
            if (actualCost > 0) {
                // The new balance comes from the credits value read before the check, and the
                // client gets it at once.
                PlayerCredits.set(player, credits - actualCost);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(credits - actualCost));
            }

            Random rand = new Random();
            BonanzaResult res = SweetBonanzaLogic.calculateSpin(betAmount, isFreeSpin, anteBet, rand);
            if (menu != null) {
                // The counter loses one for a free spin and gains whatever this spin awarded, and
                // it stores this spin's bet. For example, 3 left plus a free spin that wins 5
                // gives 7. Without an open menu, any free spins won are not kept.
                menu.setSweetBonanzaFreeSpins(menu.getSweetBonanzaFreeSpins() - (isFreeSpin ? 1 : 0) + res.getFreeSpinsWon(), betAmount);
            }

            if (res.getTotalWin() > 0) {
                // Credits are read again, so the win is added to the balance as it is now stored.
                double newCredits = PlayerCredits.get(player) + res.getTotalWin();
                PlayerCredits.set(player, newCredits);
                ModNetwork.sendToPlayer(player, new SyncCreditsPacket(newCredits));
            }

            // Sent after every spin that passed the check, including spins with no win.
            ModNetwork.sendToPlayer(player, new PacketSweetBonanzaResult(res));
        });
        ctx.setPacketHandled(true);
    }
}
