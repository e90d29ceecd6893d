// Stand-in for Minecraft's server (not the game's code). It runs on a WorldSave, which outlives
// the server: saved data, player advancement progress and the loaded advancements stay there
// across a restart.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final WorldSave save;
    private final ServerLevel overworld;
    private final PlayerList playerList;

    public MinecraftServer(WorldSave save) {
        this.save = save;
        this.overworld = new ServerLevel(new DimensionDataStorage(save.savedData));
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return save.advancements; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    public PlayerAdvancements getPlayerAdvancements(UUID player) {
        return save.progress.computeIfAbsent(player, id -> new PlayerAdvancements());
    }

    /** Disconnects everyone and writes dirty saved data to the world save. */
    public void stop() {
        playerList.removeAll();
        overworld.m_8895_().m_78151_();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** The world folder of this stand-in, kept in memory. */
    public static class WorldSave {
        final Map<String, CompoundTag> savedData = new HashMap<>();
        final Map<UUID, PlayerAdvancements> progress = new HashMap<>();
        final ServerAdvancementManager advancements = new ServerAdvancementManager();
    }
}
