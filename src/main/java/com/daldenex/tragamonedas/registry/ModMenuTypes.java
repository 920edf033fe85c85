/*
 * Registers three menu types under "minebet". Each is created through IForgeMenuType.create, so
 * the client builds its menu from a container id, the player inventory and a buffer sent by the
 * server.
 */
package com.daldenex.tragamonedas.registry;

import com.daldenex.tragamonedas.screen.CasinoTerminalConfigMenu;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;
import com.daldenex.tragamonedas.screen.SlotMachineMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "minebet");

    /**
     * SlotMachineMenu.clientConstructor reads a BlockPos first from that buffer, so the server
     * code that opens this menu must write the machine's position first. If no slot machine block
     * entity is found there, it builds a new one for that position.
     */
    public static final RegistryObject<MenuType<SlotMachineMenu>> SLOT_MACHINE_MENU =
            MENU_TYPES.register("slot_machine",
                    () -> IForgeMenuType.create(SlotMachineMenu::clientConstructor));

    public static final RegistryObject<MenuType<CasinoTerminalMenu>> CASINO_TERMINAL_MENU =
            MENU_TYPES.register("casino_terminal",
                    () -> IForgeMenuType.create(CasinoTerminalMenu::clientConstructor));

    public static final RegistryObject<MenuType<CasinoTerminalConfigMenu>> CASINO_TERMINAL_CONFIG_MENU =
            MENU_TYPES.register("casino_terminal_config",
                    () -> IForgeMenuType.create(CasinoTerminalConfigMenu::clientConstructor));
}
