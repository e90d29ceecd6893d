// Stand-in for Minecraft's ServerLevel (not the game's code).
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    /**
     * The storage is passed in here, whereas the game's ServerLevel takes it from its chunk
     * source.
     */
    public ServerLevel(DimensionDataStorage dataStorage) { this.dataStorage = dataStorage; }

    @Override public boolean m_5776_() { return false; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
}
