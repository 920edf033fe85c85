/*
 * Sends a terminal's configuration to the client. It carries the block position, the accepted
 * currencies with their credit values and default-cashout flags, and the rules per GameType:
 * enabled, minimum bet, maximum bet and house edge percent. encode writes each collection as a
 * count followed by its entries, and decode rebuilds a list and an EnumMap from them. handle
 * passes the result to ClientPacketHandler on the client.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.config.ConfiguredCurrency;
import com.daldenex.tragamonedas.config.GameRuleConfig;
import com.daldenex.tragamonedas.config.GameType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CSyncTerminalConfigPacket(BlockPos pos, List<ConfiguredCurrency> currencies, Map<GameType, GameRuleConfig> rules) {

    public S2CSyncTerminalConfigPacket(FriendlyByteBuf buffer) {
        // Decodes into a temporary packet, then copies its three components through the private
        // constructor, since this constructor has to delegate to another one first.
        this(decode(buffer));
    }

    private S2CSyncTerminalConfigPacket(S2CSyncTerminalConfigPacket other) {
        this(other.pos(), other.currencies(), other.rules());
    }

    public static S2CSyncTerminalConfigPacket decode(FriendlyByteBuf buffer) {
        BlockPos p = buffer.m_130135_();

        int curSize = buffer.readInt();
        List<ConfiguredCurrency> curList = new ArrayList<>(curSize);
        for (int i = 0; i < curSize; i++) {
            // Each currency entry is an item stack, its credit value and the default-cashout flag,
            // in the same order that encode writes them.
            ItemStack is = buffer.m_130267_();
            double val = buffer.readDouble();
            boolean def = buffer.readBoolean();
            curList.add(new ConfiguredCurrency(is, val, def));
        }

        int ruleSize = buffer.readInt();
        // The EnumMap keeps at most one rule per GameType, so a repeated ordinal in the stream
        // overwrites the earlier entry.
        Map<GameType, GameRuleConfig> ruleMap = new EnumMap<>(GameType.class);
        for (int i = 0; i < ruleSize; i++) {
            int ord = buffer.readInt();
            boolean en = buffer.readBoolean();
            double min = buffer.readDouble();
            double max = buffer.readDouble();
            double edge = buffer.readDouble();
            // All five values are read before this range check, so an unknown ordinal still
            // consumes its bytes, and the later rules stay aligned. For example, with four
            // GameType constants, an entry with ordinal 6 is read and then dropped.
            if (ord >= 0 && ord < GameType.values().length) {
                ruleMap.put(GameType.values()[ord], new GameRuleConfig(en, min, max, edge));
            }
        }

        return new S2CSyncTerminalConfigPacket(p, curList, ruleMap);
    }

    public void encode(FriendlyByteBuf buffer) {
        // A null pos is written as BlockPos.f_121853_, so decode always finds a position first.
        buffer.m_130064_(this.pos != null ? this.pos : BlockPos.f_121853_);

        buffer.writeInt(this.currencies.size());
        for (ConfiguredCurrency c : this.currencies) {
            buffer.m_130055_(c.getItemStack());
            buffer.writeDouble(c.getCreditValue());
            buffer.writeBoolean(c.isDefaultCashout());
        }

        buffer.writeInt(this.rules.size());
        for (Map.Entry<GameType, GameRuleConfig> entry : this.rules.entrySet()) {
            // Game types travel as ordinals, so the client must share the server's GameType
            // constant order for each rule to land on the right game.
            buffer.writeInt(entry.getKey().ordinal());
            buffer.writeBoolean(entry.getValue().isEnabled());
            buffer.writeDouble(entry.getValue().getMinBet());
            buffer.writeDouble(entry.getValue().getMaxBet());
            buffer.writeDouble(entry.getValue().getHouseEdgePercent());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // enqueueWork runs the update on the main thread. The nested supplier only runs on the
        // client dist, so ClientPacketHandler is reached only there.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handleS2CSyncTerminalConfigPacket(this)));
        ctx.setPacketHandled(true);
    }
}
