// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);
    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    /**
     * A null item forces the count to 0, so the stack reads as empty whatever count is passed.
     */
    public ItemStack(Item item, int count) { this.item = item; this.count = item == null ? 0 : count; }
    public ItemStack(net.minecraftforge.registries.RegistryObject<? extends Item> item) { this(item.get()); }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }
    /** grow / shrink */
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41764_(count - n); }
    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }
    /** copy */
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count); }
    /** copyWithCount */
    public ItemStack m_255036_(int n) { return m_41619_() ? f_41583_ : new ItemStack(item, n); }
    /** split */
    public ItemStack m_41620_(int n) { int k = Math.min(n, m_41613_()); ItemStack s = m_255036_(k); m_41774_(k); return s; }
    /** getHoverName */
    public Component m_41786_() { return m_41720_().m_41466_(); }
    /** matches: same item and count (no tags here) */
    public static boolean m_41728_(ItemStack a, ItemStack b) { return m_150942_(a, b) && a.m_41613_() == b.m_41613_(); }
    /** isSameItemSameTags (no tags here) */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    /** save */
    public CompoundTag m_41739_(CompoundTag tag) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        tag.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int here, while Minecraft writes it as a byte. No item tag is
        // saved, since these stacks carry none.
        tag.m_128405_("Count", m_41613_());
        return tag;
    }
    /** of */
    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
        // Count is read back as an int, to match the save above.
        return item == null ? f_41583_ : new ItemStack(item, tag.m_128451_("Count"));
    }
    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
