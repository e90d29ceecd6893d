/*
 * Keeps the attribute modifiers that title bonuses grant to a server player in step with the
 * bonuses stored for that player. Each bonus key "modId:achievementId" is looked up in
 * ConfigManager, and each attribute reward of the entry becomes one modifier. That modifier has a
 * UUID derived from its name parts and a name that starts with a shared prefix.
 * reapplyCurrentTitle strips every prefixed modifier and then applies each equipped bonus again.
 * removeTitleAttributes drops a single bonus by recomputing the same UUIDs, so the two paths
 * depend on buildModifierUuid producing identical values.
 */
package talvevio.legendarytitles.system;

import talvevio.legendarytitles.LegendaryTitles;
import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.WorldTitleData;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public final class TitleAttributeApplier {

    /**
     * Marks modifiers created here. removeAllBonusAttributes matches modifier names against this
     * prefix, so any modifier named with it is removed, whoever added it.
     */
    private static final String MODIFIER_PREFIX = "legendarytitles:";

    private TitleAttributeApplier() {
    }

    public static void reapplyCurrentTitle(ServerPlayer player) {
        // Everything is stripped first so bonuses no longer equipped do not linger before the
        // equipped set is applied again. The strip clamps health to the base maximum, so the
        // health from before it is restored once the bonuses are back.
        float health = player.m_21223_();
        removeAllBonusAttributes(player);

        WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
        Set<String> bonuses = worldData.getEquippedBonuses(player.m_20148_());

        for (String bonus : bonuses) {
            // The limit of 2 splits only at the first colon: "mymod:boss_kill" gives
            // ["mymod","boss_kill"] and "a:b:c" gives ["a","b:c"]. A key with no colon yields one
            // part and is skipped.
            String[] parts = bonus.split(":", 2);
            if (parts.length != 2) {
                continue;
            }

            applyTitleAttributes(player, parts[0], parts[1]);
        }

        // Health is restored, then clamped again because newly applied bonuses may have replaced
        // higher ones.
        player.m_21153_(health);
        clampHealth(player);
    }

    /**
     * Disabled or missing entries return before any modifier is touched, so this method never
     * removes an existing modifier for them.
     */
    public static void applyTitleAttributes(ServerPlayer player, String modId, String achievementId) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) {
            return;
        }

        ConfigManager.AchievementEntry entry = config.achievements.get(achievementId);
        if (entry == null || !entry.enabled || entry.rewards == null || entry.rewards.attributes == null) {
            return;
        }

        for (Map.Entry<String, ConfigManager.AttributeReward> rewardEntry : entry.rewards.attributes.entrySet()) {
            String attributeId = rewardEntry.getKey();
            ConfigManager.AttributeReward reward = rewardEntry.getValue();

            if (attributeId == null || attributeId.isBlank() || reward == null) {
                continue;
            }

            // A null key from m_135820_ and an id absent from the Forge registry are logged and
            // skipped. A player with no instance of the attribute is skipped without logging.
            ResourceLocation attributeKey = ResourceLocation.m_135820_(attributeId);
            if (attributeKey == null) {
                LegendaryTitles.LOGGER.warn("Atributo inv\u00e1lido '{}' en el bonus {}:{}", attributeId, modId, achievementId);
                continue;
            }

            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeKey);
            if (attribute == null) {
                LegendaryTitles.LOGGER.warn("Atributo '{}' no encontrado para el bonus {}:{}", attributeId, modId, achievementId);
                continue;
            }

            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }

            UUID modifierUuid = buildModifierUuid(modId, achievementId, attributeId);
            // The modifier with this UUID is removed before adding, so applying the same bonus
            // twice replaces it instead of adding a second one. A zero amount therefore leaves
            // only the removal.
            removeModifier(instance, modifierUuid);

            if (reward.amount == 0.0) {
                continue;
            }

            // The name is the prefix followed by modId/achievementId/attributeId, e.g.
            // "legendarytitles:mymod/boss_kill/minecraft:generic.max_health", which is what
            // removeAllBonusAttributes recognises.
            AttributeModifier modifier = new AttributeModifier(
                    modifierUuid,
                    MODIFIER_PREFIX + modId + "/" + achievementId + "/" + attributeId,
                    reward.amount,
                    toOperation(reward.operation)
            );

            instance.m_22125_(modifier);
        }
    }

    /**
     * Matches by name prefix over every registered attribute rather than by config, so modifiers
     * from bonuses whose entries have since changed or vanished are still found.
     */
    public static void removeAllBonusAttributes(ServerPlayer player) {
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }

            // Each match is removed by its own UUID from m_22209_, not by a recomputed one.
            for (AttributeModifier modifier : instance.m_22122_()) {
                if (modifier.m_22214_().startsWith(MODIFIER_PREFIX)) {
                    removeModifier(instance, modifier.m_22209_());
                }
            }
        }

        clampHealth(player);
    }

    /**
     * Unlike applyTitleAttributes, this does not check enabled, so a disabled entry still has its
     * modifiers removed. Only attributes listed in the current config are reached.
     */
    public static void removeTitleAttributes(ServerPlayer player, String modId, String achievementId) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) {
            return;
        }

        ConfigManager.AchievementEntry entry = config.achievements.get(achievementId);
        if (entry == null || entry.rewards == null || entry.rewards.attributes == null) {
            return;
        }

        for (String attributeId : entry.rewards.attributes.keySet()) {
            if (attributeId == null || attributeId.isBlank()) {
                continue;
            }

            ResourceLocation attributeKey = ResourceLocation.m_135820_(attributeId);
            if (attributeKey == null) {
                continue;
            }

            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeKey);
            if (attribute == null) {
                continue;
            }

            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }

            UUID modifierUuid = buildModifierUuid(modId, achievementId, attributeId);
            removeModifier(instance, modifierUuid);
        }

        clampHealth(player);
    }

    /**
     * Clears every title bonus, not just the ones that are equipped.
     */
    public static void clearTitle(ServerPlayer player) {
        removeAllBonusAttributes(player);
    }

    private static void removeModifier(AttributeInstance instance, UUID modifierUuid) {
        // The same UUID is passed to both m_22127_ and m_22120_ on the instance.
        instance.m_22127_(modifierUuid);
        instance.m_22120_(modifierUuid);
    }

    /**
     * nameUUIDFromBytes gives a name-based UUID, so the same three ids always map to the same UUID
     * across restarts.
     */
    private static UUID buildModifierUuid(String modId, String achievementId, String attributeId) {
        String key = "legendarytitles|" + modId + "|" + achievementId + "|" + attributeId;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the two multiply names are matched after normalising. Every other result falls to
     * ADDITION.
     */
    private static AttributeModifier.Operation toOperation(String operation) {
        String normalized = ConfigManager.normalizeOperation(operation);

        return switch (normalized) {
            case "MULTIPLY_BASE" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "MULTIPLY_TOTAL" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> AttributeModifier.Operation.ADDITION;
        };
    }

    /**
     * Only ever lowers the value from m_21223_ to m_21233_; it never raises it.
     */
    private static void clampHealth(ServerPlayer player) {
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }
}
