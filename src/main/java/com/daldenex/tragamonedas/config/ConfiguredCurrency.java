/*
 * Holds one currency entry: an item stack, the credits one item of it is worth, and a flag marking
 * the default cashout currency. The constructor and setItemStack both normalise the stack. save
 * and load round-trip all three fields through a CompoundTag, and load goes back through the
 * constructor, so a loaded stack is normalised the same way.
 */
package com.daldenex.tragamonedas.config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ConfiguredCurrency {
    private ItemStack itemStack;
    private double creditValue;
    private boolean isDefaultCashout;

    public ConfiguredCurrency(ItemStack itemStack, double creditValue, boolean isDefaultCashout) {
        // A null stack, or one for which m_41619_ is true, is replaced by ItemStack.f_41583_; any
        // other stack is copied through m_41777_. m_41764_(1) is then applied to whichever is
        // kept, and setItemStack follows the same rule.
        this.itemStack = itemStack == null || itemStack.m_41619_() ? ItemStack.f_41583_ : itemStack.m_41777_();
        this.itemStack.m_41764_(1);
        this.creditValue = creditValue;
        this.isDefaultCashout = isDefaultCashout;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack == null || itemStack.m_41619_() ? ItemStack.f_41583_ : itemStack.m_41777_();
        this.itemStack.m_41764_(1);
    }

    public double getCreditValue() {
        return creditValue;
    }

    public void setCreditValue(double creditValue) {
        this.creditValue = creditValue;
    }

    public boolean isDefaultCashout() {
        return isDefaultCashout;
    }

    public void setDefaultCashout(boolean defaultCashout) {
        isDefaultCashout = defaultCashout;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // When the stack is skipped, the "Item" key is absent, and load then falls back to
        // ItemStack.f_41583_.
        if (!itemStack.m_41619_()) {
            CompoundTag itemTag = new CompoundTag();
            itemStack.m_41739_(itemTag);
            tag.m_128365_("Item", itemTag);
        }
        tag.m_128347_("CreditValue", creditValue);
        tag.m_128379_("DefaultCashout", isDefaultCashout);
        return tag;
    }

    public static ConfiguredCurrency load(CompoundTag tag) {
        ItemStack stack = ItemStack.f_41583_;
        if (tag.m_128441_("Item")) {
            stack = ItemStack.m_41712_(tag.m_128469_("Item"));
        }
        // The credit value is not range-checked here, in the constructor or in setCreditValue, so
        // a zero or negative value passes through unchanged.
        double val = tag.m_128459_("CreditValue");
        boolean def = tag.m_128471_("DefaultCashout");
        return new ConfiguredCurrency(stack, val, def);
    }
}
