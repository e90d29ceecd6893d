// Stand-in for Minecraft's ChatFormatting (not the game's code): the colours and formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), WHITE(0xFFFFFF), GOLD(0xFFAA00), AQUA(0x55FFFF),
    YELLOW(0xFFFF55), GREEN(0x55FF55), RED(0xFF5555), BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    /** getColor: null for a format such as BOLD. */
    public Integer m_126665_() { return color; }
}
