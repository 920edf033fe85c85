/*
 * Registers the slot machine and casino terminal blocks under "minebet", each created lazily by a
 * supplier with the same property chain.
 */
package com.daldenex.tragamonedas.registry;

import com.daldenex.tragamonedas.block.CasinoTerminalBlock;
import com.daldenex.tragamonedas.block.SlotMachineBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "minebet");

    /**
     * Both blocks write out this property chain separately, so a change here must be copied to
     * CASINO_TERMINAL to keep them alike. The ids "slot_machine" and "casino_terminal" are reused
     * by ModItems and ModMenuTypes, but those are separate registries, so the ids don't clash.
     */
    public static final RegistryObject<Block> SLOT_MACHINE =
            BLOCKS.register("slot_machine",
                    () -> new SlotMachineBlock(BlockBehaviour.Properties.m_284310_()
                            .m_60978_(3.0f)
                            .m_60999_()
                            .m_60955_()
                    ));

    public static final RegistryObject<Block> CASINO_TERMINAL =
            BLOCKS.register("casino_terminal",
                    () -> new CasinoTerminalBlock(BlockBehaviour.Properties.m_284310_()
                            .m_60978_(3.0f)
                            .m_60999_()
                            .m_60955_()
                    ));
}
