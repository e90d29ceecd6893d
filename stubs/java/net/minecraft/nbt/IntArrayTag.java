// Stand-in for Minecraft's IntArrayTag (not the game's code): holds UUIDs as four ints.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    final int[] values;

    public IntArrayTag(int[] values) { this.values = values.clone(); }

    @Override public byte getId() { return 11; }
    @Override public String m_7916_() { return Arrays.toString(values); }
}
