// Stand-in for Minecraft's EditBox (not the game's code): text with a cursor, a filter and a
// maximum length (32 unless set). Keys and typed characters reach it only while it is visible,
// focused and editable.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
    }

    /** setValue: ignored when the filter refuses it */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** insertText: at the cursor, within the maximum length, when the filter accepts the result */
    public void m_94164_(String text) {
        String inserted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        String result = value.substring(0, cursor) + inserted + value.substring(cursor);
        if (!filter.test(result)) return;
        value = result;
        cursor += inserted.length();
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value.substring(0, maxLength));
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {}

    /** setEditable */
    public void m_94186_(boolean editable) { this.editable = editable; }

    /** getCursorPosition, setCursorPosition */
    public int m_94207_() { return cursor; }
    public void m_94196_(int position) { cursor = Math.max(0, Math.min(position, value.length())); }

    private boolean canConsumeInput() { return f_93624_ && m_93696_() && editable; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    String result = value.substring(0, cursor - 1) + value.substring(cursor);
                    if (filter.test(result)) { value = result; cursor--; }
                }
            }
            case 263 -> m_94196_(cursor - 1); // left
            case 262 -> m_94196_(cursor + 1); // right
            case 268 -> m_94196_(0); // home
            case 269 -> m_94196_(value.length()); // end
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) return false;
        m_94164_(String.valueOf(codePoint));
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_94196_((int) Math.round((mouseX - m_252754_() - 4) / 6));
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280488_(font(), value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, editable ? 0xE0E0E0 : 0x707070);
    }
}
