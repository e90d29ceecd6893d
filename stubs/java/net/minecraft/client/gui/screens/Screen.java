// Stand-in for Minecraft's Screen (not the game's code): keeps its children and renderables and
// passes input on as the game does. A click goes to the first child that takes it, which gets the
// focus; keys and typed characters go to the focused child; Escape closes the screen.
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
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width, height */
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    /** The title is not shown anywhere in this stand-in. */
    protected Screen(Component title) {}

    /** init(Minecraft, width, height): clears the widgets and builds them again */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {}

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener widget) {
        if (widget instanceof Renderable r) renderables.remove(r);
        children.remove(widget);
        if (focused == widget) m_7522_(null);
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {}

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** setFocused(child) */
    public void m_7522_(GuiEventListener child) {
        if (focused != null) focused.m_93692_(false);
        if (child != null) child.m_93692_(true);
        focused = child;
    }

    @Override public void m_93692_(boolean focused) {}
    @Override public boolean m_93696_() { return true; }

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
        for (GuiEventListener child : new ArrayList<>(children)) {
            // Every hovered child is tried in turn until one takes the release, unlike Minecraft,
            // which offers it only to the first child under the mouse.
            if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY)) return child.m_6050_(mouseX, mouseY, delta);
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Unlike Minecraft, a key the focused child refuses is dropped here: Tab and the arrow
        // keys do not move the focus between children.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) { return focused != null && focused.m_5534_(codePoint, modifiers); }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return true; }

    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** hasShiftDown */
    public static boolean m_96638_() { return Minecraft.m_91087_().isShiftDown(); }
}
