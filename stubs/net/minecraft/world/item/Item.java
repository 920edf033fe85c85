// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final Rarity rarity;
    private Object renderProperties;
    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        initializeClient(ext -> this.renderProperties = ext);
    }
    /** Forge: the client's render extensions for this item, asked for once as the item is made. */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {}
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }
    public int m_41459_() { return maxStackSize; }
    /** use: right-click in the air */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    /** getDescription: the English name, made from the id ("golden_apple" is "Golden Apple") */
    public Component m_41466_() {
        StringBuilder name = new StringBuilder();
        for (String word : toString().replaceFirst(".*:", "").split("_")) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return Component.m_237113_(name.toString());
    }
    @Override public String toString() {
        Object id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        /** stacksTo */
        public Properties m_41487_(int size) { this.maxStackSize = size; return this; }
        /** rarity */
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
    }
}
