// Stand-in for Minecraft's text Style (not the game's code): colour and bold only.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, null);

    private final Integer color;
    private final Boolean bold;

    private Style(Integer color, Boolean bold) { this.color = color; this.bold = bold; }

    /** withColor */
    public Style m_178520_(int rgb) { return new Style(rgb, bold); }

    /** withBold */
    public Style m_131136_(Boolean bold) { return new Style(color, bold); }

    /** applyFormat */
    public Style m_131157_(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? m_131136_(true) : new Style(format.m_126665_(), bold);
    }

    /** getColor, as plain RGB; null when unset */
    public Integer m_131135_() { return color; }
}
