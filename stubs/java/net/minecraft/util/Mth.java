// Stand-in for Minecraft's Mth (not the game's code): the two clamps the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
