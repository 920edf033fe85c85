/*
 * Registers all nine items under "minebet": block items for the slot machine and casino terminal,
 * the master key, five BlockBoy variants and the master BlockBoy. Each item is built in a supplier
 * at registration time. The two block items fetch their blocks from ModBlocks, so ModBlocks.BLOCKS
 * has to be registered as well.
 */
package com.daldenex.tragamonedas.registry;

import com.daldenex.tragamonedas.block.CasinoTerminalBlockItem;
import com.daldenex.tragamonedas.block.SlotMachineBlockItem;
import com.daldenex.tragamonedas.item.BlockBoyItem;
import com.daldenex.tragamonedas.item.LlaveMaestraItem;
import com.daldenex.tragamonedas.item.MasterBlockBoyItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "minebet");

    /**
     * ModBlocks.SLOT_MACHINE.get() runs only inside the supplier, by which point the block
     * registry has been filled; calling it any earlier would throw.
     */
    public static final RegistryObject<SlotMachineBlockItem> SLOT_MACHINE_ITEM =
            ITEMS.register("slot_machine",
                    () -> new SlotMachineBlockItem(ModBlocks.SLOT_MACHINE.get(), new Item.Properties()));

    /**
     * Unlike the two block items, this item passes a property call with the argument 1, the same
     * one the BlockBoy items use.
     */
    public static final RegistryObject<LlaveMaestraItem> MASTER_KEY =
            ITEMS.register("master_key",
                    () -> new LlaveMaestraItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<CasinoTerminalBlockItem> CASINO_TERMINAL_ITEM =
            ITEMS.register("casino_terminal",
                    () -> new CasinoTerminalBlockItem(ModBlocks.CASINO_TERMINAL.get(), new Item.Properties()));

    /**
     * The five BlockBoy entries share the BlockBoyItem class and identical properties and differ
     * only in their registry id.
     */
    public static final RegistryObject<BlockBoyItem> BLOCKBOY =
            ITEMS.register("blockboy",
                    () -> new BlockBoyItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockBoyItem> BLOCKBOY_RED =
            ITEMS.register("blockboy_red",
                    () -> new BlockBoyItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockBoyItem> BLOCKBOY_GREEN =
            ITEMS.register("blockboy_green",
                    () -> new BlockBoyItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockBoyItem> BLOCKBOY_YELLOW =
            ITEMS.register("blockboy_yellow",
                    () -> new BlockBoyItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<BlockBoyItem> BLOCKBOY_BLUE =
            ITEMS.register("blockboy_blue",
                    () -> new BlockBoyItem(new Item.Properties().m_41487_(1)));

    /**
     * Uses the same properties as the plain BlockBoy items plus Rarity.EPIC, but is built as a
     * MasterBlockBoyItem.
     */
    public static final RegistryObject<MasterBlockBoyItem> MASTER_BLOCKBOY =
            ITEMS.register("master_blockboy",
                    () -> new MasterBlockBoyItem(new Item.Properties().m_41487_(1)
                            .m_41497_(Rarity.EPIC)));
}
