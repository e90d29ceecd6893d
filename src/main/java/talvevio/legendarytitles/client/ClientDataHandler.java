package talvevio.legendarytitles.client;

import talvevio.legendarytitles.config.ConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementList;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

/**
 * Static client-side mirror of server-sent configs and player state, cleared on login and logout.
 * Keys in the sets are "namespace:path".
 */
public class ClientDataHandler {
    // Configs received from server
    private static Map<String, ConfigManager.ModAchievementsConfig> serverConfigs = new HashMap<>();
    
    // Player data from server (for UI state only)
    private static Set<String> completedAdvancements = new HashSet<>();
    private static Set<String> claimedRewards = new HashSet<>();

    private static Set<String> favoriteTitles = new HashSet<>();
    
    // Equipped bonuses of the local player
    private static Set<String> equippedBonuses = new HashSet<>();

    private static boolean forceShowOnlyUnlockedFromServer = false;

    private ClientDataHandler() {}

    /**
     * Null or disabled configs are dropped, so an earlier config stored for the same modId stays
     * in place.
     */
    public static void receiveConfig(String modId, ConfigManager.ModAchievementsConfig config) {
        if (config != null && config.enabled) {
            serverConfigs.put(modId, config);
        }
    }

    /**
     * Each set is replaced by a copy, and null gives an empty set. The local player's title is
     * cleared unless both mod id and path are non-empty; other players' titles stay.
     */
    public static void receivePlayerData(Set<String> completed, Set<String> claimed, String modId, String path, Set<String> favorites, Set<String> bonuses) {
        completedAdvancements = completed != null ? new HashSet<>(completed) : new HashSet<>();
        claimedRewards = claimed != null ? new HashSet<>(claimed) : new HashSet<>();
        favoriteTitles = favorites != null ? new HashSet<>(favorites) : new HashSet<>();
        equippedBonuses = bonuses != null ? new HashSet<>(bonuses) : new HashSet<>();
        if (modId != null && !modId.isEmpty() && path != null && !path.isEmpty()) {
            // The display name comes from serverConfigs, so if the config has not arrived yet the
            // name falls back to "Title".
            String displayName = getDisplayName(modId, path);
            ClientTitleCache.setMyTitle(modId, path, displayName);
        } else {
            ClientTitleCache.setMyTitle("", "", "");
        }
    }

    /**
     * Ignored when there is no local player yet, and for packets about other players.
     */
    public static void receiveEquippedBonuses(UUID playerUUID, Set<String> bonuses) {
        if (playerUUID == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;

        // Only update local bonuses if it's for the local player
        if (playerUUID.equals(mc.f_91074_.m_20148_())) {
            equippedBonuses = bonuses != null ? new HashSet<>(bonuses) : new HashSet<>();
        }
    }

    /**
     * Returns a copy, so callers can iterate while incoming data replaces the set.
     */
    public static Set<String> getEquippedBonuses() {
        return new HashSet<>(equippedBonuses);
    }

    public static boolean isBonusEquipped(String modId, String path) {
        if (modId == null || path == null) return false;
        return equippedBonuses.contains(modId + ":" + path);
    }

    public static int getEquippedBonusCount() {
        return equippedBonuses.size();
    }

    public static void setFavorites(Set<String> favorites) {
        favoriteTitles = favorites != null ? new HashSet<>(favorites) : new HashSet<>();
    }

    public static Set<String> getFavorites() {
        return new HashSet<>(favoriteTitles);
    }

    public static boolean isFavorite(String modId, String path) {
        if (modId == null || path == null) return false;
        return favoriteTitles.contains(modId + ":" + path);
    }

    public static void setForceShowOnlyUnlockedFromServer(boolean forced) {
        forceShowOnlyUnlockedFromServer = forced;
    }

    public static boolean isForceShowOnlyUnlockedFromServer() {
        return forceShowOnlyUnlockedFromServer;
    }
    
    /**
     * Returns the live map, not a copy, so changes made by callers alter the cache.
     */
    public static Map<String, ConfigManager.ModAchievementsConfig> getConfigs() {
        return serverConfigs;
    }
    
    public static boolean isCompleted(String namespace, String path) {
        if (namespace == null || path == null) {
            return false;
        }
        return completedAdvancements.contains(namespace + ":" + path);
    }
    
    public static boolean isClaimed(String namespace, String path) {
        if (namespace == null || path == null) {
            return false;
        }
        return claimedRewards.contains(namespace + ":" + path);
    }
    
    /**
     * Updates only the local set; the next receivePlayerData replaces it wholesale with the
     * server's set.
     */
    public static void markClaimed(String namespace, String path) {
        if (namespace == null || path == null) {
            return;
        }
        claimedRewards.add(namespace + ":" + path);
    }


    /**
     * These return empty strings rather than null when no title is set, because the initial and
     * cleared titles use "".
     */
    public static String getEquippedTitleMod() {
        return ClientTitleCache.getMyTitle().modId;
    }

    public static String getEquippedTitlePath() {
        return ClientTitleCache.getMyTitle().path;
    }

    public static String getEquippedTitleDisplay() {
        return ClientTitleCache.getMyTitle().displayName;
    }

    /**
     * A blank mod id or path clears the title rather than storing a half-set one.
     */
    public static void setEquippedTitle(String modId, String path) {
        if (modId == null || modId.isBlank() || path == null || path.isBlank()) {
            ClientTitleCache.clear();
            return;
        }
        String displayName = getDisplayName(modId, path);
        ClientTitleCache.setMyTitle(modId, path, displayName);
    }

    
    /**
     * Check if a namespace should be shown based on filtering rules
     * Rules:
     * 1. "minecraft" is always shown
     * 2. If mod is loaded, show all its achievements
     * 3. If mod is not loaded, only show if player has unlocked at least one achievement from it,
     *    or if the loaded advancement tree contains advancements in it
     */
    public static boolean shouldShowNamespace(String namespace) {
        if (namespace == null || namespace.isBlank()) {
            return false;
        }
        
        // Always show minecraft
        if ("minecraft".equals(namespace)) {
            return true;
        }
        
        // Check if mod is loaded
        if (isModLoaded(namespace)) {
            return true;
        }
        
        // Mod not loaded - show if at least one achievement is unlocked
        if (hasCompletedAdvancementsInNamespace(namespace)) {
            return true;
        }

        // Otherwise show it if the client's loaded advancement tree has advancements in it
        return hasLoadedAdvancementsInNamespace(namespace);
    }
    
    /**
     * Check if a mod is loaded (namespace treated as mod id)
     */
    private static boolean isModLoaded(String namespace) {
        // The namespace is used as a mod id, so a namespace that differs from its mod's id counts
        // as not loaded.
        return ModList.get().getModContainerById(namespace).isPresent();
    }
    
    /**
     * Check if player has completed at least one advancement in this namespace
     */
    private static boolean hasCompletedAdvancementsInNamespace(String namespace) {
        // The trailing colon stops namespace "foo" from matching "foobar:x".
        String prefix = namespace + ":";
        for (String completed : completedAdvancements) {
            if (completed.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Client-side check used to decide whether to show a namespace that is configured
     * by the current server but doesn't correspond to a currently-loaded mod.
     *
     * <p>This checks whether the currently loaded advancement tree contains any
     * advancements in the provided namespace.</p>
     */
    private static boolean hasLoadedAdvancementsInNamespace(String namespace) {
        Minecraft mc = Minecraft.m_91087_();
        // With no m_91403_() there is no advancement tree, so the namespace is hidden.
        if (mc == null || mc.m_91403_() == null) {
            return false;
        }

        AdvancementList list = mc.m_91403_().m_105145_().m_104396_();
        if (list == null) {
            return false;
        }

        for (Advancement adv : list.m_139344_()) {
            // Skip broken/incomplete nodes
            if (adv == null || adv.m_138327_() == null) {
                continue;
            }
            if (namespace.equals(adv.m_138327_().m_135827_())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get display name for an achievement
     */
    private static String getDisplayName(String namespace, String path) {
        // Fallback order: display_name, then original_name, then the literal "Title" when the
        // config, the entry or both names are missing or empty.
        ConfigManager.ModAchievementsConfig config = serverConfigs.get(namespace);
        if (config == null || config.achievements == null) {
            return "Title";
        }
        
        ConfigManager.AchievementEntry entry = config.achievements.get(path);
        if (entry == null) {
            return "Title";
        }
        
        if (entry.display_name != null && !entry.display_name.isEmpty()) {
            return entry.display_name;
        }
        if (entry.original_name != null && !entry.original_name.isEmpty()) {
            return entry.original_name;
        }
        
        return "Title";
    }
    
    /**
     * Get config data for display, filtered by shouldShowNamespace.
     */
    public static Map<String, ConfigManager.ModAchievementsConfig> getVisibleConfigs() {
        // A fresh map is built on each call, but the config values are the same objects held in
        // serverConfigs.
        Map<String, ConfigManager.ModAchievementsConfig> visible = new HashMap<>();

        for (var entry : serverConfigs.entrySet()) {
            String namespace = entry.getKey();
            if (!shouldShowNamespace(namespace)) {
                continue;
            }

            visible.put(namespace, entry.getValue());
        }

        return visible;
    }
    
    /**
     * Clear all cached data
     */
    public static void clear() {
        // The title and progress caches are reset too, so nothing from the previous server
        // survives.
        serverConfigs.clear();
        completedAdvancements.clear();
        claimedRewards.clear();
        favoriteTitles.clear();
        equippedBonuses.clear();
        forceShowOnlyUnlockedFromServer = false;
        ClientTitleCache.clear();
        ClientAdvancementProgressCache.clear();
    }
}
