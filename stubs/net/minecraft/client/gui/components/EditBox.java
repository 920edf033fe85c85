// Stand-in for Minecraft/Forge/GeckoLib (no jar can be had here): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A text field: keeps its text, filter, maximum length, focus and responder. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true, bordered = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }
    /** setValue */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    /** getValue */
    public String m_94155_() { return value; }
    /** setResponder */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    /** setMaxLength */
    public void m_94199_(int max) { maxLength = max; if (value.length() > max) m_94144_(value.substring(0, max)); }
    /** setBordered */
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    /** setEditable */
    public void m_94186_(boolean editable) { this.editable = editable; }
    /** setTextColor, setTextColorUneditable, moveCursorTo, setHighlightPos: no drawing here */
    public void m_94202_(int color) {}
    public void m_94205_(int color) {}
    public void m_94196_(int pos) {}
    public void m_94208_(int pos) {}

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = f_93624_ && m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside;
    }
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || !editable || !f_93624_ || c < ' ') return false;
        // Typing appends at the end and is dropped when the text is full; Minecraft's box inserts
        // at the cursor and skips characters chat does not allow.
        if (value.length() < maxLength) m_94144_(value + c);
        return true;
    }
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_() || !editable || !f_93624_) return false;
        // Only backspace (259) is handled here, removing the last character; Minecraft's box also
        // handles delete, arrow keys and shortcuts, working at the cursor.
        if (key == 259 && !value.isEmpty()) { m_94144_(value.substring(0, value.length() - 1)); return true; }
        return false;
    }
    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { g.m_280056_(null, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0, true); }
    @Override protected void m_168797_(NarrationElementOutput output) {}
}
