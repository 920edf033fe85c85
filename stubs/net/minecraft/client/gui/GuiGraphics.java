// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Drawing is a no-op; each text and item drawn in this frame is recorded with its position. */
public class GuiGraphics {
    public record Drawn(int x, int y, String text) {}
    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public List<Drawn> drawn() { return drawn; }
    private int text(String s, int x, int y) {
        if (s != null && !s.isBlank()) drawn.add(new Drawn(pose.screenX(x), pose.screenY(y), s.replaceAll("\u00a7.", "")));
        // The returned end position adds 6 per character, formatting codes included, whatever font
        // is passed; the game measures the text with the font.
        return x + (s == null ? 0 : s.length() * 6);
    }
    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** drawString */
    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) { return text(s, x, y); }
    /**
     * Colour and shadow are ignored here; in the game they decide how the text looks.
     */
    public int m_280614_(Font font, Component s, int x, int y, int color, boolean shadow) { return text(s.getString(), x, y); }
    public int m_280614_(Font font, String s, int x, int y, int color, boolean shadow) { return text(s, x, y); }
    /** drawCenteredString */
    public void m_280137_(Font font, String s, int x, int y, int color) { text(s, x - (s == null ? 0 : s.length() * 3), y); }
    /** renderItem, renderFakeItem */
    public void m_280480_(ItemStack stack, int x, int y) { if (!stack.m_41619_()) text("[" + stack + "]", x, y); }
    public void m_280203_(ItemStack stack, int x, int y) { m_280480_(stack, x, y); }
    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) { for (int i = 0; i < lines.size(); i++) text(lines.get(i).getString(), x, y + 10 * i); }
    /** fill, fillGradient, renderOutline, scissor, blit: nothing is drawn */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int c1, int c2) {}
    public void m_280637_(int x, int y, int w, int h, int color) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
    public void m_280218_(ResourceLocation tex, int x, int y, int u, int v, int w, int h) {}
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int tw, int th) {}
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {}
    public void m_280195_(ResourceLocation tex, int x, int y, int w, int h, int l, int t, int r, int b, int tw, int th, int u, int v) {}
}
