/*
 * Registers one creative tab under "minebet". Its title comes from the translation key
 * itemGroup.minebet.main, its icon is a BlockBoy stack, and it holds the nine items from ModItems.
 */
package com.daldenex.tragamonedas.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "minebet");

    /**
     * The builder's lambdas run only when the tab needs its icon or contents, after registration,
     * so they can call get() on ModItems entries; calling get() while this class loads would
     * throw.
     */
    public static final RegistryObject<CreativeModeTab> SLOT_MACHINE_TAB =
            CREATIVE_TABS.register("slot_machine_tab",
                    () -> CreativeModeTab.builder()
                            .m_257941_(Component.m_237115_("itemGroup.minebet.main"))
                            .m_257737_(() -> ModItems.BLOCKBOY.get().m_7968_())
                            .m_257501_((params, output) -> {
                                // Items appear in the tab in the order they are added here, so a
                                // new entry in ModItems appears in the tab only if it is also
                                // added to this list.
                                output.m_246326_(ModItems.SLOT_MACHINE_ITEM.get());
                                output.m_246326_(ModItems.CASINO_TERMINAL_ITEM.get());
                                output.m_246326_(ModItems.MASTER_KEY.get());
                                output.m_246326_(ModItems.BLOCKBOY.get());
                                output.m_246326_(ModItems.BLOCKBOY_RED.get());
                                output.m_246326_(ModItems.BLOCKBOY_GREEN.get());
                                output.m_246326_(ModItems.BLOCKBOY_YELLOW.get());
                                output.m_246326_(ModItems.BLOCKBOY_BLUE.get());
                                output.m_246326_(ModItems.MASTER_BLOCKBOY.get());
                            })
                            .m_257652_()
            );
}
