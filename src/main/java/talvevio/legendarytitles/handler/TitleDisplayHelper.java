/*
 * Builds the gold "[Name] " prefix that the chat and tab handlers show before a player's name.
 * getEquippedTitle reads the stored title from WorldTitleData, and resolveDisplayName takes its
 * text from the mod's achievement config. A missing or invalid title, or any exception, yields
 * null, so both builders then return the plain name alone.
 */
package talvevio.legendarytitles.handler;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.WorldTitleData;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public class TitleDisplayHelper {
    private static final int COLOR_TITLE_GOLD = 0xFFAA00;

    /**
     * A snapshot of a player's title: its ids, its resolved text and whether others may see it.
     */
    public record EquippedTitleData(
            String modId,
            String achievementId,
            String displayName,
            boolean visibleToOthers
    ) {
    }

    public static EquippedTitleData getEquippedTitle(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return null;
        // Any Throwable becomes null, so a failure while reading title data leaves chat and tab
        // showing the plain name.
        try {
            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            if (worldData == null) return null;

            WorldTitleData.TitleData titleData = worldData.getPlayerTitleData(player.m_20148_());
            if (titleData == null) return null;

            // Null or blank ids count as no title.
            if (titleData.modId == null || titleData.modId.isBlank()) return null;
            if (titleData.achievementId == null || titleData.achievementId.isBlank()) return null;

            String displayName = resolveDisplayName(titleData.modId, titleData.achievementId);

            return new EquippedTitleData(
                    titleData.modId,
                    titleData.achievementId,
                    displayName,
                    titleData.visibleToOthers
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Component buildTabDisplayName(ServerPlayer player) {
        // An empty root keeps the prefix parts and the name in the order they are appended.
        MutableComponent result = Component.m_237113_("");

        EquippedTitleData equipped = getEquippedTitle(player);
        // When visibleToOthers is false, no prefix is added, so every viewer sees only the name.
        if (equipped != null && equipped.visibleToOthers()) {
            result.m_7220_(buildGoldText("["));
            result.m_7220_(buildGoldText(equipped.displayName()));
            result.m_7220_(buildGoldText("] "));
        }

        result.m_7220_(player.m_5446_().m_6881_());

        return result;
    }

    public static Component buildChatPrefix(ServerPlayer player) {
        MutableComponent result = Component.m_237113_("");
        EquippedTitleData equipped = getEquippedTitle(player);
        if (equipped != null && equipped.visibleToOthers()) {
            result.m_7220_(buildGoldText("["));
            result.m_7220_(buildGoldText(equipped.displayName()));
            result.m_7220_(buildGoldText("] "));
        }
        result.m_7220_(player.m_5446_().m_6881_());
        // The trailing ": " lets the chat handler append the message directly, e.g. "[Dragon
        // Slayer] Alex: hello".
        result.m_7220_(Component.m_237113_(": "));
        return result;
    }

    private static MutableComponent buildGoldText(String text) {
        return Component.m_237113_(text).m_130938_(style -> style.m_178520_(COLOR_TITLE_GOLD));
    }

    /**
     * Blank strings are skipped as well as null: display_name "  " with original_name "Hero" gives
     * "Hero".
     */
    private static String resolveDisplayName(String modId, String achievementId) {
        var config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return "Title";

        var entry = config.achievements.get(achievementId);
        if (entry == null) return "Title";

        if (entry.display_name != null && !entry.display_name.isBlank()) {
            return entry.display_name;
        }
        if (entry.original_name != null && !entry.original_name.isBlank()) {
            return entry.original_name;
        }
        return "Title";
    }
}
