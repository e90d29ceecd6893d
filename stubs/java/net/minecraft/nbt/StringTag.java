// Stand-in for Minecraft's StringTag (not the game's code).
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte getId() { return 8; }
    @Override public String m_7916_() { return value; }
}
