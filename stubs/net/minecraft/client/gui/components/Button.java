// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    /** DEFAULT_NARRATION */
    protected static final CreateNarration f_252438_ = Supplier::get;
    protected final OnPress f_93717_;

    /**
     * The narration argument is dropped; the game's Button keeps it to build its narration text.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }
    @Override public void m_5691_() { f_93717_.m_93750_(this); }
    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public interface OnPress { void m_93750_(Button button); }
    public interface CreateNarration { Component createNarrationMessage(Supplier<Component> message); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        /** pos */
        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }
        /** size */
        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; }
        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) { return m_252794_(x, y).m_253046_(width, height); }
        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress, f_252438_);
        }
    }
}
