/*
 * Client-to-server request that sets one game type's rule (enabled flag, bet limits, house edge),
 * on a terminal or in the world-wide casino data. The six fields are written and read in one fixed
 * order. handle runs on the server thread and drops the request when the sender is not in a
 * terminal config menu or when hasValidValues fails. It then maps the ordinal to a GameType and
 * applies the rule. A terminal change syncs through the block entity, while a global change is
 * sent to every online player.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.config.GlobalCasinoData;
import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record C2SUpdateGameRulePacket(BlockPos pos, int gameTypeOrdinal, boolean enabled, double minBet, double maxBet, double houseEdge) {
    public C2SUpdateGameRulePacket(FriendlyByteBuf buf) {
        this(buf.m_130135_(), buf.readInt(), buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos() != null ? this.pos() : BlockPos.f_121853_);
        buf.writeInt(this.gameTypeOrdinal());
        buf.writeBoolean(this.enabled());
        buf.writeDouble(this.minBet());
        buf.writeDouble(this.maxBet());
        buf.writeDouble(this.houseEdge());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp != null && sp.f_36096_ instanceof CasinoTerminalConfigMenu && this.hasValidValues()) {
                // The ordinal is clamped rather than rejected: with five game types, 9 becomes 4
                // and -2 becomes 0, so an out-of-range value edits the last or first type.
                GameType gt = GameType.values()[Math.max(0, Math.min(this.gameTypeOrdinal(), GameType.values().length - 1))];
                GameRuleConfig rule = new GameRuleConfig(this.enabled(), this.minBet(), this.maxBet(), this.houseEdge());
                if (this.pos() != null && !this.pos().equals(BlockPos.f_121853_)) {
                    BlockEntity blockEntity = sp.m_9236_().m_7702_(this.pos());
                    if (blockEntity instanceof CasinoTerminalBlockEntity be) {
                        be.updateGameRule(gt, rule);
                        be.syncConfigToClient();
                        return;
                    }
                }

                GlobalCasinoData globalData = GlobalCasinoData.get(sp.m_9236_());
                globalData.updateGameRule(gt, rule);

                S2CSyncTerminalConfigPacket syncPkt = new S2CSyncTerminalConfigPacket(
                        BlockPos.f_121853_,
                        globalData.getConfiguredCurrencies(),
                        globalData.getGameRules()
                );

                // Global rules changed: broadcast to every online player
                if (sp.m_20194_() != null) {
                    for (ServerPlayer player : sp.m_20194_().m_6846_().m_11314_()) {
                        ModNetwork.sendToPlayer(player, syncPkt);
                    }
                } else {
                    // Without a server reference, only the sender is updated.
                    ModNetwork.sendToPlayer(sp, syncPkt);
                }
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Accepts only finite values with 0 <= minBet <= maxBet and a non-negative house edge; for
     * example min 10 with max 5 is refused, min 0 with max 0 passes, and NaN fails the isFinite
     * checks.
     */
    private boolean hasValidValues() {
        return Double.isFinite(this.minBet()) && Double.isFinite(this.maxBet()) && Double.isFinite(this.houseEdge())
                && this.minBet() >= 0 && this.maxBet() >= this.minBet() && this.houseEdge() >= 0;
    }
}
