/*
 * Reports, on the client, which attribute modifiers come from equipped Legendary Titles bonuses.
 * Each equipped "modId:path" entry is resolved through ConfigManager to an enabled achievement.
 * Each of its non-zero attribute rewards is turned into a deterministic UUID and labelled "Perks"
 * in the caller's map. The map is only ever added to.
 */
package talvevio.legendarytitles.api;

import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.config.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public final class LegendaryTitlesSources {

    private LegendaryTitlesSources() {
        // utility class
    }

    /**
     * Collects the active Legendary Titles attribute modifiers for the given player
     * (client side only) and reports their UUIDs with a source label.
     *
     * @param player     logical player
     * @param sourceSink consumer receiving modifier UUIDs and labels
     */
    public static void extractPerkSources(Player player, Map<UUID, String> sourceSink) {
        // When m_5776_ is false the method returns at once and the sink is left unchanged, so the
        // @OnlyIn(CLIENT) helper is not called.
        if (!player.m_9236_().m_5776_()) {
            return;
        }

        extractPerkSourcesClient(sourceSink);
    }

    @OnlyIn(Dist.CLIENT)
    private static void extractPerkSourcesClient(Map<UUID, String> sourceSink) {
        // A copy, so the loop reads a snapshot of the equipped set.
        Set<String> equipped = ClientDataHandler.getEquippedBonuses();
        for (String entry : equipped) {
            // With a limit of 2, "minecraft:story/mine_stone" gives ["minecraft",
            // "story/mine_stone"], and any later colons stay in the path; an entry with no colon
            // gives one element and is skipped.
            String[] split = entry.split(":", 2);
            if (split.length != 2) {
                continue;
            }
            String modId = split[0];
            String path = split[1];

            ConfigManager.ModAchievementsConfig modConfig = ConfigManager.getConfig(modId);
            if (modConfig == null || modConfig.achievements == null) {
                continue;
            }
            ConfigManager.AchievementEntry achievement = modConfig.achievements.get(path);
            if (achievement == null || !achievement.enabled || achievement.rewards == null
                    || achievement.rewards.attributes == null) {
                continue;
            }

            for (var e : achievement.rewards.attributes.entrySet()) {
                String attrId = e.getKey();
                ConfigManager.AttributeReward reward = e.getValue();
                // A reward with zero amount gets no UUID, since it would add nothing.
                if (attrId == null || attrId.isBlank() || reward == null || reward.amount == 0.0D) {
                    continue;
                }

                ResourceLocation attrKey = ResourceLocation.m_135820_(attrId);
                if (attrKey == null) {
                    continue;
                }

                // UUID strategy: stable UUID derived from our addon identity + achievement + attribute id.
                UUID modifierId = buildModifierUuid(modId, path, attrId);
                // putIfAbsent keeps a label that is already stored for the same UUID.
                sourceSink.putIfAbsent(modifierId, "Perks");
            }
        }
    }

    /**
     * nameUUIDFromBytes is deterministic, so the key
     * "legendarytitles|minecraft|story/mine_stone|minecraft:generic.max_health" always gives the
     * same UUID. The "|" separators keep colons inside the attribute id from running into the
     * other parts.
     */
    private static UUID buildModifierUuid(String modId, String path, String attributeId) {
        String key = "legendarytitles|" + modId + "|" + path + "|" + attributeId;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }


}
