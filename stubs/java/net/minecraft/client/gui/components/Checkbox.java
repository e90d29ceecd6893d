// Stand-in for Minecraft's Checkbox (not the game's code): a click toggles it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(x, y, width, height, message);
        this.selected = selected;
    }

    /** selected */
    public boolean m_93840_() { return selected; }

    @Override public void m_5716_(double mouseX, double mouseY) { selected = !selected; }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A "[x] " or "[ ] " prefix on the label stands in for Minecraft's box texture, so the
        // recorded text differs from what the game draws.
        graphics.m_280488_(font(), (selected ? "[x] " : "[ ] ") + m_6035_().getString(), m_252754_(), m_252907_() + (m_93694_() - 8) / 2, 0xE0E0E0);
    }
}
