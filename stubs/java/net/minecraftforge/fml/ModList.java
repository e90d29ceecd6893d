// Stand-in for Forge's ModList (not Forge's code): the mods the loader found.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    void add(String modId) { mods.putIfAbsent(modId, new ModContainer()); }
}
