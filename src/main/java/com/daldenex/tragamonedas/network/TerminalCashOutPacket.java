/*
 * Turns a player's stored credits back into coin items. handle reads the credits and takes the
 * coin list from the terminal at pos, or from the world-wide casino data if no terminal is there.
 * The list is ordered with default cash-out coins first, then by falling credit value. Payment is
 * greedy: each coin takes as many whole units as fit into the remaining credits, split into stacks
 * no larger than the item's max size. The stacks go to the inventory or are dropped at the player,
 * and the leftover credits are stored and sent back to the client.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.capability.PlayerCredits;
import com.daldenex.tragamonedas.config.ConfiguredCurrency;
import com.daldenex.tragamonedas.config.GlobalCasinoData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/** Jugador solicita canjear sus créditos de vuelta por monedas físicas. */
public record TerminalCashOutPacket(BlockPos pos) {

    public TerminalCashOutPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos != null ? pos : BlockPos.f_121853_);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            Level level = sp.m_9236_();

            double credits = PlayerCredits.get(sp);
            // Zero or negative credits end the request with no change.
            if (credits <= 0) return;

            CasinoTerminalBlockEntity be = null;
            List<ConfiguredCurrency> currencies;
            // A terminal at pos supplies its own coins and is kept for the call made after
            // payment.
            if (level.m_7702_(pos()) instanceof CasinoTerminalBlockEntity terminalBe) {
                be = terminalBe;
                // The list is copied because the sort below reorders it.
                currencies = new java.util.ArrayList<>(terminalBe.getConfiguredCurrencies());
            } else {
                currencies = new java.util.ArrayList<>(GlobalCasinoData.get(level).getConfiguredCurrencies());
            }
            // With no coins configured, nothing is paid and the credits stay as they are.
            if (currencies.isEmpty()) return;

            // Ordenar para saber cuales conceder con orden de prioridad
            currencies.sort((c1, c2) -> {
                if (c1.isDefaultCashout() && !c2.isDefaultCashout()) return -1;
                if (!c1.isDefaultCashout() && c2.isDefaultCashout()) return 1;
                return Double.compare(c2.getCreditValue(), c1.getCreditValue());
            });

            double remainingCredits = credits;
            java.util.List<ItemStack> payouts = new java.util.ArrayList<>();

            for (ConfiguredCurrency curr : currencies) {
                double val = curr.getCreditValue();
                // Zero or negative values are skipped, which keeps the division below from
                // dividing by zero or giving negative counts.
                if (val <= 0) continue;
                // Example: 37 credits with coins worth 10, 5 and 1 gives 3 of the 10 (7 left), 1
                // of the 5 (2 left) and 2 of the 1 (0 left). If the 5 is the default coin, it goes
                // first: 7 of the 5 leave 2, the 10 gets none, and the 1 gets 2.
                int count = (int) (remainingCredits / val);
                if (count > 0) {
                    remainingCredits -= count * val;
                    // The remainder is rounded to two decimals to drop floating-point drift, so
                    // 0.30000000000000004 becomes 0.3. Any amount below the smallest coin stays as
                    // credits.
                    remainingCredits = Math.round(remainingCredits * 100.0) / 100.0;

                    ItemStack baseStack = curr.getItemStack();
                    int maxStack = baseStack.m_41741_();

                    // Example: a count of 130 with a max stack of 64 gives stacks of 64, 64 and 2.
                    while (count > 0) {
                        int take = Math.min(count, maxStack);
                        ItemStack stack = baseStack.m_41777_();
                        stack.m_41764_(take);
                        payouts.add(stack);
                        count -= take;
                    }
                }
            }

            // Entregar items al jugador o tirarlos en tierra si no hay espacio
            for (ItemStack payout : payouts) {
                if (!sp.m_150109_().m_36054_(payout)) {
                    Containers.m_18992_(level, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), payout);
                }
            }

            // Credits are saved only after every stack has been handed out, and the new balance is
            // then sent so the client's display matches.
            PlayerCredits.set(sp, remainingCredits);
            ModNetwork.sendToPlayer(sp, new SyncCreditsPacket(remainingCredits));

            // be is null when the coins came from the global data, and then there is no terminal
            // to call.
            if (be != null) {
                be.m_6596_();
            }
        });
        ctx.setPacketHandled(true);
    }
}
