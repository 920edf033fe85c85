// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private boolean creative, sneaking;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
        MinecraftForge.EVENT_BUS.post(new AttachCapabilitiesEvent<>(Entity.class, this));
    }
    public Inventory m_150109_() { return inventory; }
    /**
     * The off hand always gives the empty stack here, unlike the game, where it reads the off-hand
     * slot.
     */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : ItemStack.f_41583_; }
    /**
     * This is always false, since nothing sets creative; the game reads it from the player's game
     * mode.
     */
    public boolean m_7500_() { return creative; }
    public boolean m_6144_() { return sneaking; }
    public void setShiftKeyDown(boolean sneaking) { this.sneaking = sneaking; }
    /** addItem: false when nothing fitted */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    /** drop: the item lands in the world beside the player */
    public Object m_36176_(ItemStack stack, boolean thrown) {
        // In the game, drop spawns an item entity and returns it; this stub sends only a message
        // and returns null.
        if (!stack.m_41619_()) m_5661_(Component.m_237113_("[dropped " + stack + "]"), false);
        return null;
    }
    /** sendSystemMessage */
    public void m_213846_(Component message) { m_5661_(message, false); }
    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {}
    /** closeContainer */
    public void m_6915_() { f_36096_ = f_36095_; }
}
