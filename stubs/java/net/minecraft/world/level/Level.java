// Stand-in for Minecraft's Level (not the game's code).
package net.minecraft.world.level;

public abstract class Level {
    /** isClientSide */
    public abstract boolean m_5776_();
}
