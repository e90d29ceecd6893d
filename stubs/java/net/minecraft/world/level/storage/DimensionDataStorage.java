// Stand-in for Minecraft's DimensionDataStorage (not the game's code): one SavedData per name,
// loaded from the world's saved tags and written back to them on save.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> savedTags;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> savedTags) { this.savedTags = savedTags; }

    /** computeIfAbsent */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> savedTags.containsKey(n) ? load.apply(savedTags.get(n)) : create.get());
    }

    /** save: writes every dirty entry */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                savedTags.put(name, data.m_7176_(new CompoundTag()));
                data.m_77760_(false);
            }
        });
    }
}
