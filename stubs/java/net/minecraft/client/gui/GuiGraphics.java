// Stand-in for Minecraft's GuiGraphics (not the game's code): draws nothing and records the text,
// items and tooltips it is asked to draw, at their screen positions; a texture that is not on the
// class path is reported.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** What was drawn, one line each. */
    public final List<String> drawn = new ArrayList<>();

    /** pose */
    public PoseStack m_280168_() { return pose; }

    private String at(float x, float y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private int text(String text, int x, int y, int color) {
        drawn.add(String.format(Locale.ROOT, "text \"%s\" at %s color %06x", text, at(x, y), color & 0xFFFFFF));
        return x + 6 * text.length();
    }

    private void texture(ResourceLocation texture) {
        String path = "assets/" + texture.m_135827_() + "/" + texture.m_135815_();
        if (GuiGraphics.class.getClassLoader().getResource(path) == null) drawn.add("missing texture " + texture);
    }

    /** blit with texture size */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { texture(texture); }

    /** blit */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { texture(texture); }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) { drawn.add("item " + stack + " at " + at(x, y)); }

    /** drawString */
    public int m_280488_(Font font, String text, int x, int y, int color) { return text(text, x, y, color); }

    /** drawString with shadow flag */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return text(text, x, y, color); }

    /** drawString(Component) */
    public int m_280430_(Font font, Component text, int x, int y, int color) { return text(text.getString(), x, y, color); }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) { text(text, x - font.m_92895_(text) / 2, y, color); }

    /** drawCenteredString(Component) */
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.getString(), x, y, color); }

    /** renderTooltip */
    public void m_280557_(Font font, Component text, int x, int y) { m_280666_(font, List.of(text), x, y); }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        drawn.add("tooltip at " + at(x, y) + ": " + lines.stream().map(Component::getString).collect(Collectors.joining(" | ")));
    }
}
