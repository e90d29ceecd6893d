// Stand-in for Minecraft's NBT Tag (not the game's code).
package net.minecraft.nbt;

public interface Tag {
    /** The tag's type id: 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** getAsString */
    String m_7916_();
}
