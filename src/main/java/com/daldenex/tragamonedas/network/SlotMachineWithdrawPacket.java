/*
 * Asks the server to pay a slot machine's vault out to the sending player. Only the position
 * travels. The handler checks the sender, the open menu and the block entity on the server thread
 * before calling withdrawVault.
 */
package com.daldenex.tragamonedas.network;

import com.daldenex.tragamonedas.block.SlotMachineBlockEntity;
import com.daldenex.tragamonedas.screen.SlotMachineMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the admin takes every coin collected in the slot machine's vault.
 */
public record SlotMachineWithdrawPacket(BlockPos pos) {

    public SlotMachineWithdrawPacket(FriendlyByteBuf buf) {
        this(buf.m_130135_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos());
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // The request is dropped unless there is a sender, the player's open menu is a
            // SlotMachineMenu and the block entity at pos is a SlotMachineBlockEntity.
            if (sp != null && sp.f_36096_ instanceof SlotMachineMenu && sp.m_9236_().m_7702_(this.pos()) instanceof SlotMachineBlockEntity be) {
                be.withdrawVault(sp);
            }
        });
        // Marked handled right away; the withdrawal itself runs later on the server thread.
        ctx.setPacketHandled(true);
    }
}
