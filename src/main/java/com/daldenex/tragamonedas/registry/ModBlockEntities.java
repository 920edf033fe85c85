/*
 * Registers the block entity types for the slot machine and casino terminal under the "minebet"
 * namespace, each tied to its block from ModBlocks. Each type is built inside a supplier that runs
 * only when the deferred register fires, so the block lookups happen after blocks exist.
 */
package com.daldenex.tragamonedas.registry;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockEntity;
import com.daldenex.tragamonedas.block.SlotMachineBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "minebet");

    /**
     * ModBlocks.SLOT_MACHINE.get() works only once blocks are registered, so it must stay inside
     * this supplier; the type is built with that single block as its valid block.
     */
    public static final RegistryObject<BlockEntityType<SlotMachineBlockEntity>> SLOT_MACHINE_BE =
            BLOCK_ENTITIES.register("slot_machine_be",
                    () -> BlockEntityType.Builder.m_155273_(
                            SlotMachineBlockEntity::new,
                            ModBlocks.SLOT_MACHINE.get()
                    ).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CasinoTerminalBlockEntity>> CASINO_TERMINAL_BE =
            BLOCK_ENTITIES.register("casino_terminal_be",
                    () -> BlockEntityType.Builder.m_155273_(
                            CasinoTerminalBlockEntity::new,
                            ModBlocks.CASINO_TERMINAL.get()
                    ).m_58966_(null));
}
