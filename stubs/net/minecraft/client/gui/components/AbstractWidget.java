// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int f_93618_, f_93619_;
    private int x, y;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean f_93622_;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) { this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_264152_(int x, int y) { this.x = x; this.y = y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }
    public void m_93674_(int width) { this.f_93618_ = width; }
    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }
    /**
     * The tooltip is only stored and never shown on hover, unlike the game.
     */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip tooltip() { return tooltip; }
    /** isHoveredOrFocused */
    public boolean m_198029_() { return f_93622_ || focused; }
    @Override public boolean m_93696_() { return focused; }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_5953_(double mx, double my) { return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(g, mouseX, mouseY, partialTick);
    }
    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);
    /** defaultButtonNarrationText */
    protected void m_168802_(NarrationElementOutput output) {}
    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {}
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played before m_5716_, unlike the game, which plays one on each
        // accepted click.
        if (f_93623_ && f_93624_ && button == 0 && m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }
    protected void renderMessage(GuiGraphics g) {
        if (message != null) g.m_280137_(Minecraft.m_91087_().f_91062_, message.getString(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2, 0xFFFFFF);
    }
}
