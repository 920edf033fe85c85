/*
 * Client-side wiring that attaches renderers to the slot machine and casino terminal block entity
 * types and pairs three menu types with their screen classes. Both static methods act only on the
 * Forge event object handed to them.
 */
package com.daldenex.tragamonedas;

import com.daldenex.tragamonedas.block.CasinoTerminalRenderer;
import com.daldenex.tragamonedas.block.SlotMachineRenderer;
import com.daldenex.tragamonedas.registry.ModBlockEntities;
import com.daldenex.tragamonedas.registry.ModMenuTypes;
import com.daldenex.tragamonedas.screen.SlotMachineScreen;

import net.minecraftforge.client.event.EntityRenderersEvent;

public class TragamonedasClientSetup {

    /**
     * Each renderer is passed as a constructor reference, so the event builds renderer instances
     * from its own context instead of sharing one made here.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.SLOT_MACHINE_BE.get(), SlotMachineRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CASINO_TERMINAL_BE.get(), CasinoTerminalRenderer::new);
    }
    public static void registerScreens(net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent event) {
        // The three MenuScreens.m_96206_ calls are queued with enqueueWork so they run on the main
        // thread after the parallel client setup phase, not concurrently with it.
        event.enqueueWork(() -> {
            net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                    ModMenuTypes.SLOT_MACHINE_MENU.get(),
                    SlotMachineScreen::new
            );
            net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                    ModMenuTypes.CASINO_TERMINAL_MENU.get(),
                    com.daldenex.tragamonedas.client.gui.CasinoTerminalScreen::new
            );

            net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                    ModMenuTypes.CASINO_TERMINAL_CONFIG_MENU.get(),
                    com.daldenex.tragamonedas.client.gui.CasinoTerminalConfigScreen::new
            );
        });
    }
}
