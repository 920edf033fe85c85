// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }
    /** onPress */
    public abstract void m_5691_();
    @Override public void m_5716_(double mouseX, double mouseY) { m_5691_(); }
    /**
     * Only the label is drawn; the game's button also draws its background first.
     */
    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { renderMessage(g); }
    @Override protected void m_168797_(NarrationElementOutput output) {}
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (f_93623_ && f_93624_ && (key == 257 || key == 32)) { m_5691_(); return true; }
        return false;
    }
}
