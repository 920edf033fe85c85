// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla items the mod names, each a distinct item under its minecraft: id. */
public class Items {
    public static final Item f_151041_ = register("lightning_rod");
    public static final Item f_151050_ = register("raw_iron");
    public static final Item f_151051_ = register("raw_copper");
    public static final Item f_151052_ = register("copper_ingot");
    public static final Item f_151053_ = register("raw_gold");
    public static final Item f_41852_ = register("air");
    public static final Item f_41913_ = register("obsidian");
    public static final Item f_41958_ = register("granite");
    public static final Item f_41980_ = register("ice");
    public static final Item f_41995_ = register("stone");
    public static final Item f_41996_ = register("tnt");
    public static final Item f_42383_ = register("iron_axe");
    public static final Item f_42388_ = register("iron_sword");
    public static final Item f_42404_ = register("wheat_seeds");
    public static final Item f_42410_ = register("apple");
    public static final Item f_42413_ = register("coal");
    public static final Item f_42415_ = register("diamond");
    public static final Item f_42416_ = register("iron_ingot");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42418_ = register("netherite_ingot");
    public static final Item f_42419_ = register("netherite_scrap");
    public static final Item f_42436_ = register("golden_apple");
    public static final Item f_42437_ = register("enchanted_golden_apple");
    public static final Item f_42451_ = register("redstone");
    public static final Item f_42500_ = register("bone");
    public static final Item f_42502_ = register("cake");
    public static final Item f_42516_ = register("paper");
    public static final Item f_42534_ = register("lapis_lazuli");
    public static final Item f_42543_ = register("brewing_stand");
    public static final Item f_42544_ = register("cauldron");
    public static final Item f_42545_ = register("ender_eye");
    public static final Item f_42572_ = register("cookie");
    public static final Item f_42575_ = register("melon_slice");
    public static final Item f_42582_ = register("cooked_chicken");
    public static final Item f_42589_ = register("book");
    public static final Item f_42616_ = register("emerald");
    public static final Item f_42677_ = register("golden_carrot");
    public static final Item f_42679_ = register("wither_skeleton_skull");
    public static final Item f_42683_ = register("dragon_head");
    public static final Item f_42686_ = register("nether_star");
    public static final Item f_42747_ = register("totem_of_undying");
    public static final Item f_42780_ = register("sweet_berries");
    public static final Item f_42784_ = register("honeycomb");
    public static final Item f_42791_ = register("netherite_block");

    private static Item register(String name) {
        // Every vanilla item here is a plain Item with default properties, so each stacks to 64
        // with COMMON rarity. In Minecraft, iron_sword, iron_axe, totem_of_undying and cake stack
        // to 1, enchanted_golden_apple is EPIC, and block items such as stone, tnt or obsidian are
        // BlockItems.
        Item item = new Item(new Item.Properties());
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
