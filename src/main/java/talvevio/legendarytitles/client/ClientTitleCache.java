package talvevio.legendarytitles.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side cache of equipped titles for other players and the local player.
 */
public class ClientTitleCache {
    // Stores title data for each player (client-side rendering only).
    private static final Map<UUID, PlayerTitle> playerTitles = new HashMap<>();
    // Stores the local player's equipped title info
    private static PlayerTitle myTitle = new PlayerTitle("", "", "", true);
    
    /**
     * Immutable. Empty strings mark "no title", and isEmpty is true when either modId or path is
     * empty.
     */
    public static class PlayerTitle {
        public final String modId;
        public final String path;
        public final String displayName;
        public final boolean visibleToOthers;
        
        public PlayerTitle(String modId, String path, String displayName, boolean visibleToOthers) {
            this.modId = modId;
            this.path = path;
            this.displayName = displayName;
            this.visibleToOthers = visibleToOthers;
        }
        
        public boolean isEmpty() {
            return modId.isEmpty() || path.isEmpty();
        }
    }

    // Records the last known equipped title for a player.
    public static void setPlayerTitle(UUID playerId, String modId, String path, String displayName, boolean visibleToOthers) {
        // A null or empty modId or path removes the entry, so the map only ever holds complete
        // titles.
        if (modId == null || modId.isEmpty() || path == null || path.isEmpty()) {
            playerTitles.remove(playerId);
        } else {
            playerTitles.put(playerId, new PlayerTitle(modId, path, displayName, visibleToOthers));
        }
    }
    
    // Retrieves the cached title for a player or an empty value if none exists.
    public static PlayerTitle getPlayerTitle(UUID playerId) {
        // Unknown players get a new empty title with visibleToOthers false, unlike the local
        // default, which is true.
        return playerTitles.getOrDefault(playerId, new PlayerTitle("", "", "", false));
    }
    
    // Checks if a player wants their selected title broadcast to observers.
    public static boolean isShowingTitleToOthers(UUID playerId) {
        PlayerTitle title = playerTitles.get(playerId);
        return title != null && title.visibleToOthers;
    }
    
    // Set my title
    public static void setMyTitle(String modId, String path, String displayName) {
        // The local title is always marked visible to others.
        myTitle = new PlayerTitle(modId, path, displayName, true);
    }
    
    // Get my title
    public static PlayerTitle getMyTitle() {
        return myTitle;
    }

    // Clears the cached titles for all players and the local override.
    public static void clear() {
        playerTitles.clear();
        // Resets to the same empty value as the initial state.
        myTitle = new PlayerTitle("", "", "", true);
    }
}
