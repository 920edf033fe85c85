// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = new NonNullList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<int[]> lastData = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    /** Where broadcastChanges sends changed slots and data (slot or data index, value); set by the host. */
    public BiConsumer<Integer, ItemStack> slotListener;
    public BiConsumer<int[], Integer> dataListener;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.f_38840_ = containerId; }
    public MenuType<?> m_6772_() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) { slot.f_38857_ = f_38839_.size(); f_38839_.add(slot); lastSlots.add(ItemStack.f_41583_); return slot; }
    /** addDataSlots */
    protected void m_38884_(ContainerData data) { dataSlots.add(data); lastData.add(new int[data.m_6499_()]); }
    /** getSlot */
    public Slot m_38853_(int i) { return f_38839_.get(i); }
    public abstract boolean m_6875_(Player player);
    /** quickMoveStack */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    /** removed: called when the menu closes; the stack on the cursor goes back to the player */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) { player.m_150109_().m_36054_(carried); if (!carried.m_41619_()) player.m_36176_(carried, false); }
        carried = ItemStack.f_41583_;
    }

    /** The stack on the mouse cursor (getCarried). */
    public ItemStack carried = ItemStack.f_41583_;
    /** clicked with ClickType.PICKUP, as the game does it: button 0 takes or places the whole stack, 1 half or one. */
    public void clickPickup(int index, int button, Player player) {
        Slot slot = f_38839_.get(index);
        ItemStack cur = slot.m_7993_();
        if (cur.m_41619_() || !carried.m_41619_() && ItemStack.m_150942_(cur, carried)) {
            if (carried.m_41619_() || !slot.m_5857_(carried)) return;
            int n = Math.min(Math.min(button == 0 ? carried.m_41613_() : 1, carried.m_41613_()), slot.m_5866_(carried) - cur.m_41613_());
            if (n <= 0) return;
            if (cur.m_41619_()) slot.m_5852_(carried.m_41620_(n));
            else { carried.m_41774_(n); slot.m_5852_(cur.m_255036_(cur.m_41613_() + n)); }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) { carried = slot.m_6201_(button == 0 ? cur.m_41613_() : (cur.m_41613_() + 1) / 2); slot.m_142406_(player, carried); }
            else if (slot.m_5857_(carried) && carried.m_41613_() <= slot.m_5866_(carried)) { ItemStack taken = slot.m_6201_(cur.m_41613_()); slot.m_5852_(carried); carried = taken; }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }
    /** slotsChanged */
    public void m_6199_(Container container) { m_38946_(); }

    /** broadcastChanges: hands every changed slot and data value to the client copy. */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            ItemStack last = lastSlots.get(i);
            if (!ItemStack.m_41728_(now, last)) {
                lastSlots.set(i, now.m_41777_());
                if (slotListener != null) slotListener.accept(i, now.m_41777_());
            }
        }
        for (int d = 0; d < dataSlots.size(); d++) {
            ContainerData data = dataSlots.get(d);
            int[] last = lastData.get(d);
            for (int i = 0; i < last.length && i < data.m_6499_(); i++) {
                int v = data.m_6413_(i);
                if (v != last[i]) { last[i] = v; if (dataListener != null) dataListener.accept(new int[]{d, i}, v); }
            }
        }
    }
    /** The client side of broadcastChanges. */
    public void setData(int dataIndex, int index, int value) { dataSlots.get(dataIndex).m_8050_(index, value); }
    /** setItem: the client copy takes a slot the server sent */
    public void m_182406_(int slot, ItemStack stack) { if (slot >= 0 && slot < f_38839_.size()) f_38839_.get(slot).m_5852_(stack); }

    /** moveItemStackTo: merges into like stacks, then fills empty slots through Slot.set. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack cur = slot.m_7993_();
                if (pass == 0 && !cur.m_41619_() && ItemStack.m_150942_(stack, cur)) {
                    int room = slot.m_5866_(cur) - cur.m_41613_();
                    if (room > 0) {
                        int n = Math.min(room, stack.m_41613_());
                        cur.m_41769_(n);
                        stack.m_41774_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && cur.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
