// Stand-in for Minecraft's Font (not the game's code): 6 pixels a character (formatting codes take
// none), 9 a line. It draws nothing; drawInBatch records the text it was given.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    /** lineHeight */
    public final int f_92715_ = 9;
    /** What drawInBatch was asked to draw, one line each. */
    public final List<String> drawn = new ArrayList<>();

    /** width(String) */
    public int m_92895_(String text) { return 6 * text.replaceAll("§.", "").length(); }

    /** width(FormattedText) */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    /** drawInBatch */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffer,
                         DisplayMode mode, int backgroundColor, int packedLight) {
        drawn.add(String.format(Locale.ROOT, "text \"%s\" at %.1f,%.1f color %06x", text.getString(), x, y, color & 0xFFFFFF));
        return (int) x + m_92852_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
