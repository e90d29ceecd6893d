/*
 * Holds per-key completed and total criterion counts that setProgress replaces together, so
 * getProgressText can build "done/total" strings; clear empties both maps.
 */
package talvevio.legendarytitles.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache for advancement progress on the client side
 */
public class ClientAdvancementProgressCache {

    private static final Map<String, Integer> completedCriteria = new HashMap<>();
    private static final Map<String, Integer> totalCriteria = new HashMap<>();

    /**
     * Clearing before copying means any key missing from the new maps loses its old counts.
     */
    public static void setProgress(Map<String, Integer> completed, Map<String, Integer> total) {
        completedCriteria.clear();
        totalCriteria.clear();
        completedCriteria.putAll(completed);
        totalCriteria.putAll(total);
    }

    public static String getProgressText(String key) {
        Integer completed = completedCriteria.get(key);
        Integer total = totalCriteria.get(key);

        if (completed == null || total == null) return "";
        // Keys with at most one criterion show nothing; for example, 2 completed of 3 gives "2/3".
        if (total <= 1) return "";

        return completed + "/" + total;
    }

    public static void clear() {
        completedCriteria.clear();
        totalCriteria.clear();
    }
}
