// Stand-in for Minecraft's AbstractWidget (not the game's code): bounds, message, active and
// visible flags, focus; a left click inside an active, visible widget runs onClick; a hovered
// widget shows its tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX, getY, getWidth, getHeight */
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }

    /** setX, setY, setWidth; setHeight is Forge's */
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public void m_93674_(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }

    /** setMessage, getMessage */
    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // Unlike Minecraft's, this hover test ignores the active flag, so an inactive but visible
        // widget still counts as hovered and shows its tooltip.
        return f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && m_5953_(mouseX, mouseY)) {
            // Minecraft plays the button click sound before onClick; this stub plays no sound.
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {}

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        m_87963_(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null && m_5953_(mouseX, mouseY)) graphics.m_280557_(font(), tooltip.message(), mouseX, mouseY);
    }

    /** renderWidget: the message, centred, grey when inactive */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft's renderWidget is abstract; this stub draws the message as text by default, so
        // subclasses that do not override it are recorded as their centred message.
        graphics.m_280653_(font(), message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    protected static Font font() { return Minecraft.m_91087_().f_91062_; }
}
