/*
 * Sends a slot machine's admin settings from the client to the server: cost per spin, win chance,
 * prize stacks with their weights, coin cost and spin duration in seconds. The buffer constructor
 * reads the fields in exactly the order encode writes them, each list with its own element reader.
 * handle applies the settings to the SlotMachineBlockEntity at pos when the sender has a
 * SlotMachineMenu open. Prizes and weights travel as two separate lists, and applyAdminConfig
 * receives both as sent.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.SlotMachineBlockEntity;
import com.daldenex.tragamonedas.screen.SlotMachineMenu;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public record SlotMachineConfigPacket(BlockPos pos, int costPerSpin, int winChance,
                                      List<ItemStack> prizes, List<Integer> weights, int coinCost,
                                      int spinDurationSeconds) {

    public SlotMachineConfigPacket(FriendlyByteBuf buf) {
        // The order is pos, costPerSpin, winChance, the prize list, the weight list, coinCost,
        // then spinDurationSeconds. Changing it on one side only would misread every later field.
        this(buf.m_130135_(), buf.m_130242_(), buf.m_130242_(),
             buf.m_236845_(FriendlyByteBuf::m_130267_),
             buf.m_236845_(FriendlyByteBuf::m_130242_),
             buf.m_130242_(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos() != null ? pos() : BlockPos.f_121853_);
        buf.m_130130_(costPerSpin());
        buf.m_130130_(winChance());
        buf.m_236828_(prizes(), FriendlyByteBuf::m_130055_);
        buf.m_236828_(weights(), FriendlyByteBuf::m_130130_);
        buf.m_130130_(coinCost());
        buf.m_130130_(spinDurationSeconds());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // A sender without a slot machine menu open is ignored.
            if (!(player.f_36096_ instanceof SlotMachineMenu)) return;
            Level level = player.m_9236_();
            var be = level.m_7702_(pos());
            // If no slot machine block entity stands at pos, the packet is dropped without effect.
            if (be instanceof SlotMachineBlockEntity machine) {
                machine.applyAdminConfig(costPerSpin(), winChance(), prizes(), weights(), coinCost(), spinDurationSeconds());
            }
        });
        ctx.setPacketHandled(true);
    }
}
