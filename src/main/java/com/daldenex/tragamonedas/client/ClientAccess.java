package com.daldenex.tragamonedas.client;

import com.daldenex.tragamonedas.block.SlotMachineBlockEntity;
import com.daldenex.tragamonedas.screen.SlotMachinePreviewScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Acceso a clases solo de cliente; sus métodos deben llamarse únicamente en el cliente.
 */
public class ClientAccess {

    public static void openPreviewScreen(Level level, BlockPos pos) {
        // Opens the preview only if the block entity at pos is a slot machine; otherwise nothing
        // happens.
        if (level.m_7702_(pos) instanceof SlotMachineBlockEntity be) {
            Minecraft.m_91087_().m_91152_(new SlotMachinePreviewScreen(be));
        }
    }
}
