// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }
    public Minecraft getMinecraft() { return f_96541_; }
    /** init(Minecraft, width, height): widgets are cleared and m_7856_ adds them anew */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }
    protected void m_7856_() {}
    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) { renderables.add(widget); children.add(widget); return widget; }
    /** addWidget */
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) { children.add(widget); return widget; }
    /** removeWidget */
    protected void m_169411_(GuiEventListener widget) { children.remove(widget); renderables.remove(widget); if (focused == widget) focused = null; }
    public List<Renderable> renderables() { return renderables; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }
    /** renderBackground */
    public void m_280273_(GuiGraphics g) {}
    /** tick */
    public void m_86600_() {}
    /** removed */
    public void m_7861_() {}
    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }
    /** isPauseScreen */
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    public GuiEventListener m_7222_() { return focused; }
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        // Every hovered child is tried in turn until one takes the release; Minecraft asks only
        // the first child under the cursor.
        for (GuiEventListener child : new ArrayList<>(children)) if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button)) return true;
        return false;
    }
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        return false;
    }
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Escape is the only key the screen handles itself; Minecraft's screen also moves focus
        // with Tab and the arrow keys.
        if (key == 256 && m_6913_()) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }
    @Override
    public boolean m_5534_(char c, int modifiers) { return focused != null && focused.m_5534_(c, modifiers); }
}
