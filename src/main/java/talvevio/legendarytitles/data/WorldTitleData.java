/*
 * Keeps one SavedData object, reached through get, that holds three things for each player UUID.
 * These are one chosen title with a visibility flag, a set of equipped bonus keys and a set of
 * favorite keys. Titles and bonuses use "modId:achievementId" strings. load rebuilds the three
 * maps from the lists m_7176_ writes under "titles", "favorites" and "equippedBonuses". The
 * setter, equip, unequip, toggle and clear methods call m_77762_ once they change something, but
 * the lookups that insert empty sets do not.
 */
package talvevio.legendarytitles.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class WorldTitleData extends SavedData {
    private static final String DATA_NAME = "legendarytitles_player_titles";

    private final Map<UUID, TitleData> playerTitles = new HashMap<>();
    private final Map<UUID, Set<String>> playerEquippedBonuses = new HashMap<>();
    private final Map<UUID, Set<String>> playerFavorites = new HashMap<>();

    /**
     * A title as a mod id and achievement id pair; toString joins them with a colon, and that
     * string is what m_7176_ saves and load splits again.
     */
    public static class TitleData {
        public final String modId;
        public final String achievementId;
        public boolean visibleToOthers;

        public TitleData(String modId, String achievementId, boolean visibleToOthers) {
            this.modId = modId;
            this.achievementId = achievementId;
            this.visibleToOthers = visibleToOthers;
        }

        @Override
        public String toString() {
            return modId + ":" + achievementId;
        }
    }

    public static WorldTitleData load(CompoundTag tag) {
        WorldTitleData data = new WorldTitleData();
        ListTag titleList = tag.m_128437_("titles", 10);
        for (int i = 0; i < titleList.size(); i++) {
            CompoundTag entry = titleList.m_128728_(i);
            UUID playerId = entry.m_128342_("player");
            String title = entry.m_128461_("title");
            boolean visible = entry.m_128471_("visible");

            // Splits at the first colon only: "mymod:a:b" gives mod id "mymod" and achievement id
            // "a:b", while a string with no colon is skipped and that player gets no title.
            String[] parts = title.split(":", 2);
            if (parts.length == 2) {
                TitleData titleData = new TitleData(parts[0], parts[1], visible);
                data.playerTitles.put(playerId, titleData);
            }
        }
        // Favorites and equipped bonuses share one layout, a player UUID plus a "values" list of
        // strings, so the two loops differ only in the map they fill.
        ListTag favoritesList = tag.m_128437_("favorites", 10);
        for (int i = 0; i < favoritesList.size(); i++) {
            CompoundTag entry = favoritesList.m_128728_(i);
            UUID playerId = entry.m_128342_("player");
            Set<String> favorites = new HashSet<>();
            ListTag values = entry.m_128437_("values", 8);
            for (int j = 0; j < values.size(); j++) {
                favorites.add(values.m_128778_(j));
            }
            data.playerFavorites.put(playerId, favorites);
        }
        ListTag bonusesList = tag.m_128437_("equippedBonuses", 10);
        for (int i = 0; i < bonusesList.size(); i++) {
            CompoundTag entry = bonusesList.m_128728_(i);
            UUID playerId = entry.m_128342_("player");
            Set<String> bonuses = new HashSet<>();
            ListTag values = entry.m_128437_("values", 8);
            for (int j = 0; j < values.size(); j++) {
                bonuses.add(values.m_128778_(j));
            }
            data.playerEquippedBonuses.put(playerId, bonuses);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag titleList = new ListTag();
        // Each title is saved as its joined string plus the flag, matching what load splits apart.
        playerTitles.forEach((uuid, titleData) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("player", uuid);
            entry.m_128359_("title", titleData.toString());
            entry.m_128379_("visible", titleData.visibleToOthers);
            titleList.add(entry);
        });
        tag.m_128365_("titles", titleList);
        ListTag favoritesList = new ListTag();
        // Empty sets are written too, so a player touched only by a lookup gets an entry with an
        // empty values list.
        playerFavorites.forEach((uuid, favorites) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("player", uuid);
            ListTag values = new ListTag();
            for (String favorite : favorites) {
                values.add(StringTag.m_129297_(favorite));
            }
            entry.m_128365_("values", values);
            favoritesList.add(entry);
        });
        tag.m_128365_("favorites", favoritesList);
        ListTag bonusesList = new ListTag();
        playerEquippedBonuses.forEach((uuid, bonuses) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("player", uuid);
            ListTag values = new ListTag();
            for (String bonus : bonuses) {
                values.add(StringTag.m_129297_(bonus));
            }
            entry.m_128365_("values", values);
            bonusesList.add(entry);
        });
        tag.m_128365_("equippedBonuses", bonusesList);
        return tag;
    }

    public TitleData getPlayerTitleData(UUID playerId) {
        return playerTitles.get(playerId);
    }

    public String getPlayerTitle(UUID playerId) {
        TitleData data = playerTitles.get(playerId);
        // Returns "" when no title is set, so callers never get null here.
        return data != null ? data.toString() : "";
    }

    public boolean isTitleVisible(UUID playerId) {
        TitleData data = playerTitles.get(playerId);
        return data != null && data.visibleToOthers;
    }

    public void setPlayerTitle(UUID playerId, String modId, String achievementId, boolean visibleToOthers) {
        // An empty mod id or achievement id clears the title instead of storing a half-empty pair.
        if (modId.isEmpty() || achievementId.isEmpty()) {
            playerTitles.remove(playerId);
        } else {
            playerTitles.put(playerId, new TitleData(modId, achievementId, visibleToOthers));
        }
        this.m_77762_();
    }

    public void setTitleVisibility(UUID playerId, boolean visible) {
        TitleData data = playerTitles.get(playerId);
        if (data != null) {
            // Visibility is changed by storing a fresh TitleData with the same ids; with no title
            // set nothing happens and m_77762_ is not called.
            playerTitles.put(playerId, new TitleData(data.modId, data.achievementId, visible));
            this.m_77762_();
        }
    }

    public void removePlayerTitle(UUID playerId) {
        playerTitles.remove(playerId);
        this.m_77762_();
    }

    public Set<String> getEquippedBonuses(UUID playerId) {
        // Creates and stores an empty set for an unknown player and returns the live set, so even
        // isBonusEquipped on a new player adds an entry.
        return playerEquippedBonuses.computeIfAbsent(playerId, k -> new HashSet<>());
    }

    public boolean isBonusEquipped(UUID playerId, String modId, String achievementId) {
        return getEquippedBonuses(playerId).contains(modId + ":" + achievementId);
    }

    public boolean equipBonus(UUID playerId, String modId, String achievementId) {
        Set<String> bonuses = getEquippedBonuses(playerId);
        String key = modId + ":" + achievementId;
        // Refuses a key already equipped, then caps the set at 10: with 10 keys equipped a new key
        // returns false, with 9 it is added and returns true.
        if (bonuses.contains(key)) {
            return false;
        }
        if (bonuses.size() >= 10) {
            return false;
        }
        bonuses.add(key);
        this.m_77762_();
        return true;
    }

    public boolean unequipBonus(UUID playerId, String modId, String achievementId) {
        Set<String> bonuses = getEquippedBonuses(playerId);
        String key = modId + ":" + achievementId;
        // Returns false without calling m_77762_ when the key was not equipped.
        if (!bonuses.contains(key)) {
            return false;
        }
        bonuses.remove(key);
        this.m_77762_();
        return true;
    }

    public void setEquippedBonuses(UUID playerId, Set<String> bonuses) {
        // Stores a copy, so later changes to the caller's set do not reach the saved data.
        playerEquippedBonuses.put(playerId, new HashSet<>(bonuses));
        this.m_77762_();
    }

    public void clearEquippedBonuses(UUID playerId) {
        playerEquippedBonuses.remove(playerId);
        this.m_77762_();
    }

    public Set<String> getFavorites(UUID playerId) {
        return playerFavorites.computeIfAbsent(playerId, k -> new HashSet<>());
    }

    public boolean isFavorite(UUID playerId, String favoriteKey) {
        return getFavorites(playerId).contains(favoriteKey);
    }

    public void setFavorites(UUID playerId, Set<String> favorites) {
        playerFavorites.put(playerId, new HashSet<>(favorites));
        this.m_77762_();
    }

    /**
     * Flips membership and returns the new state: a key already present is removed and false
     * returned, otherwise it is added and true returned; m_77762_ runs either way.
     */
    public boolean toggleFavorite(UUID playerId, String favoriteKey) {
        Set<String> favorites = getFavorites(playerId);
        boolean nowFavorite;
        if (favorites.contains(favoriteKey)) {
            favorites.remove(favoriteKey);
            nowFavorite = false;
        } else {
            favorites.add(favoriteKey);
            nowFavorite = true;
        }
        this.m_77762_();
        return nowFavorite;
    }

    public void clearFavorites(UUID playerId) {
        playerFavorites.remove(playerId);
        this.m_77762_();
    }

    public static WorldTitleData get(ServerLevel level) {
        DimensionDataStorage storage = level.m_8895_();
        return storage.m_164861_(WorldTitleData::load, WorldTitleData::new, DATA_NAME);
    }

    public static WorldTitleData get(MinecraftServer server) {
        // Delegates to the level overload, using the level that m_129783_ returns.
        return get(server.m_129783_());
    }
}
