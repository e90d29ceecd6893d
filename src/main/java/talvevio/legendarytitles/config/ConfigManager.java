/*
 * Loads per-mod achievement title settings from JSON files under config/talvevio/legendarytitles
 * into one static map keyed by each file's mod_id, and lets callers read, edit and write them
 * back. Public getters start a lazy one-time directory scan, while loadConfigFromServer puts
 * configs into the same map directly. Configs pass through sanitizeConfig before they are stored
 * or saved, which fills in missing reward maps and display settings and reduces operation and
 * display mode strings to fixed uppercase values. Rewards are read by a custom Gson deserializer
 * that accepts either a bare number or an object for each attribute.
 */
package talvevio.legendarytitles.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import talvevio.legendarytitles.LegendaryTitles;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ConfigManager {

    public static final Path CONFIG_DIR = Paths.get("config", "talvevio", "legendarytitles");

    /**
     * Only reading goes through RewardsDeserializer, since it is registered as a JsonDeserializer.
     * Writing uses Gson's default reflective output, so saved files hold the object form of every
     * attribute, pretty-printed.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(Rewards.class, new RewardsDeserializer())
            .create();

    /**
     * Holds only enabled configs, keyed by the JSON mod_id rather than the file name. If two files
     * share a mod_id, the one listed later by Files.list replaces the earlier one.
     */
    private static final Map<String, ModAchievementsConfig> CONFIGS =
            new HashMap<>();

    /**
     * Every public getter calls loadConfigs first, so this flag keeps the directory scan to once
     * until reloadConfigs clears it.
     */
    private static boolean loaded = false;

    public static void loadConfigs() {

        if (loaded) {
            return;
        }

        // Clearing first means a reload drops configs whose file was deleted or disabled. It also
        // drops any entries added through loadConfigFromServer.
        CONFIGS.clear();

        try {

            // Creates the directory on first run. It does not fail if the directory already
            // exists.
            Files.createDirectories(CONFIG_DIR);

            if (Files.exists(CONFIG_DIR)) {

                try (Stream<Path> paths = Files.list(CONFIG_DIR)) {

                    // The ".json" suffix match is case-sensitive, and subdirectories are not
                    // searched.
                    paths
                            .filter(path -> path.toString().endsWith(".json"))
                            .forEach(ConfigManager::loadSingleConfig);
                }
            }

            // The flag is set only after the listing succeeds. If it throws, loaded stays false
            // and the next getter retries the scan.
            loaded = true;

        } catch (Exception e) {

            LegendaryTitles.LOGGER.error(
                    "Error al cargar configs de LegendaryTitles",
                    e
            );
        }
    }

    /**
     * Parses the file to a JsonObject first so mod_id can be checked, then maps that same tree
     * with GSON. A root that is not an object throws on getAsJsonObject and lands in the generic
     * catch. A failing file is logged and skipped without stopping the other files.
     */
    private static void loadSingleConfig(Path path) {

        try (Reader reader = Files.newBufferedReader(path)) {

            JsonObject json = JsonParser
                    .parseReader(reader)
                    .getAsJsonObject();

            if (!json.has("mod_id")) {

                LegendaryTitles.LOGGER.warn(
                        "La configuración no tiene mod_id: {}",
                        path
                );

                return;
            }

            // The key comes from this field and not from the file name. saveConfig later writes to
            // modId + ".json", so a file named otherwise gets a second copy under the mod_id name
            // on save.
            String modId = json.get("mod_id").getAsString();

            ModAchievementsConfig config =
                    GSON.fromJson(
                            json,
                            ModAchievementsConfig.class
                    );

            // Disabled configs are never stored, so getConfig and hasConfig treat them exactly
            // like a missing file.
            if (config == null || !config.enabled) {
                return;
            }

            sanitizeConfig(config);

            CONFIGS.put(modId, config);

        } catch (JsonSyntaxException e) {

            LegendaryTitles.LOGGER.error(
                    "Error al parsear config: {}",
                    path,
                    e
            );

        } catch (Exception e) {

            LegendaryTitles.LOGGER.error(
                    "Error al cargar config: {}",
                    path,
                    e
            );
        }
    }

    /**
     * Always forces a full rescan, whether or not the configs are already loaded.
     */
    public static void reloadConfigs() {

        loaded = false;

        loadConfigs();
    }

    public static ModAchievementsConfig getConfig(String modId) {

        loadConfigs();

        // Returns the stored object itself. Edits to it change the in-memory config but reach disk
        // only through saveConfig.
        return CONFIGS.get(modId);
    }

    public static boolean hasConfig(String modId) {

        loadConfigs();

        return CONFIGS.containsKey(modId);
    }

    public static Map<String, ModAchievementsConfig>
    getAllConfigs() {

        loadConfigs();

        // The view blocks changes to the map itself, but it still reflects later reloads, and the
        // config objects inside it stay mutable.
        return Collections.unmodifiableMap(CONFIGS);
    }

    /**
     * Does not call loadConfigs or set loaded. If the scan has not run yet, the next getter clears
     * CONFIGS and these entries are lost. A disabled or null config is ignored and leaves any
     * existing entry for modId in place.
     */
    public static void loadConfigFromServer(
            String modId,
            ModAchievementsConfig config
    ) {

        if (
                modId == null
                        || modId.isBlank()
                        || config == null
                        || !config.enabled
        ) {
            return;
        }

        sanitizeConfig(config);

        CONFIGS.put(modId, config);
    }

    public static Map<String, String>
    getAllConfigsAsJson() {

        loadConfigs();

        Map<String, String> result =
                new HashMap<>();

        // Each value is the pretty-printed JSON of an already sanitized config, so operation and
        // mode strings appear in their fixed forms.
        CONFIGS.forEach(
                (modId, config) ->
                        result.put(
                                modId,
                                GSON.toJson(config)
                        )
        );

        return result;
    }

    /**
     * Walks mod, then achievement, then icon string, then registry item. Each missing step returns
     * ItemStack.f_41583_. Only the last two steps also log a warning naming the icon and the
     * modId:path title.
     */
    public static ItemStack getAchievementIcon(
            String modId,
            String path
    ) {

        if (
                modId == null
                        || modId.isBlank()
                        || path == null
                        || path.isBlank()
        ) {
            return ItemStack.f_41583_;
        }

        loadConfigs();

        ModAchievementsConfig config =
                CONFIGS.get(modId);

        if (
                config == null
                        || config.achievements == null
        ) {
            return ItemStack.f_41583_;
        }

        AchievementEntry entry =
                config.achievements.get(path);

        if (entry == null) {
            return ItemStack.f_41583_;
        }

        if (
                entry.icon == null
                        || entry.icon.isBlank()
        ) {
            return ItemStack.f_41583_;
        }

        // The icon text is passed to ResourceLocation.m_135820_ as written. A null result is
        // treated as an invalid icon.
        ResourceLocation itemId =
                ResourceLocation.m_135820_(
                        entry.icon
                );

        if (itemId == null) {

            LegendaryTitles.LOGGER.warn(
                    "Icono inválido '{}' para el título '{}:{}'",
                    entry.icon,
                    modId,
                    path
            );

            return ItemStack.f_41583_;
        }

        Item item =
                ForgeRegistries.ITEMS.getValue(itemId);

        if (item == null) {

            LegendaryTitles.LOGGER.warn(
                    "No se encontró el item '{}' para el título '{}:{}'",
                    entry.icon,
                    modId,
                    path
            );

            return ItemStack.f_41583_;
        }

        return new ItemStack(item);
    }

    /**
     * Convenience overload that always marks the achievement as enabled.
     */
    public static boolean updateAchievement(
            String modId,
            String path,
            String displayName,
            Map<String, AttributeReward> attributes
    ) {
        return updateAchievement(
                modId,
                path,
                displayName,
                true,
                attributes
        );
    }

    /**
     * Returns false when the mod or achievement is missing, and otherwise returns whether the file
     * write succeeded. The in-memory changes made below stay in place even if the write then
     * fails.
     */
    public static boolean updateAchievement(
            String modId,
            String path,
            String displayName,
            boolean enabled,
            Map<String, AttributeReward> attributes
    ) {

        loadConfigs();

        if (
                modId == null
                        || modId.isBlank()
                        || path == null
                        || path.isBlank()
        ) {
            return false;
        }

        ModAchievementsConfig config =
                CONFIGS.get(modId);

        if (
                config == null
                        || config.achievements == null
        ) {
            return false;
        }

        AchievementEntry entry =
                config.achievements.get(path);

        if (entry == null) {
            return false;
        }

        // displayName is stored as given, including null.
        entry.display_name = displayName;
        entry.enabled = enabled;

        if (entry.rewards == null) {
            entry.rewards = new Rewards();
        }

        // Replaces the whole attribute map rather than merging, so attributes missing from the
        // argument are removed. Because the entries are deep copies, later edits to the caller's
        // map do not reach the config.
        entry.rewards.attributes =
                copyAttributes(attributes);

        sanitizeConfig(config);

        return saveConfig(modId, config);
    }

    /**
     * Writes the current in-memory config for modId, sanitized first. Returns false for a blank
     * id, an unknown mod or a failed write.
     */
    public static boolean saveConfig(String modId) {

        loadConfigs();

        if (
                modId == null
                        || modId.isBlank()
        ) {
            return false;
        }

        ModAchievementsConfig config =
                CONFIGS.get(modId);

        if (config == null) {
            return false;
        }

        sanitizeConfig(config);

        return saveConfig(modId, config);
    }

    private static boolean saveConfig(
            String modId,
            ModAchievementsConfig config
    ) {

        try {

            Files.createDirectories(CONFIG_DIR);

            // modId goes into the file name unchanged, one file per mod.
            Path path =
                    CONFIG_DIR.resolve(
                            modId + ".json"
                    );

            // newBufferedWriter with default options creates the file or truncates an existing
            // one, so the whole file is replaced by the current config.
            try (Writer writer =
                         Files.newBufferedWriter(path)) {

                GSON.toJson(
                        config,
                        writer
                );
            }

            return true;

        } catch (Exception e) {

            LegendaryTitles.LOGGER.error(
                    "Error al guardar config: {}",
                    modId,
                    e
            );

            return false;
        }
    }

    /**
     * Builds a deep copy that keeps the input order and skips null or blank keys and null values.
     * Example: {"speed": amount 0.1, operation " multiply_base ", display null} becomes amount
     * 0.1, "MULTIPLY_BASE", mode "AUTO".
     */
    private static LinkedHashMap<String, AttributeReward>
    copyAttributes(
            Map<String, AttributeReward> attributes
    ) {

        LinkedHashMap<String, AttributeReward> result =
                new LinkedHashMap<>();

        if (attributes == null) {
            return result;
        }

        for (Map.Entry<String, AttributeReward> entry
                : attributes.entrySet()) {

            String attributeId = entry.getKey();

            AttributeReward source =
                    entry.getValue();

            if (
                    attributeId == null
                            || attributeId.isBlank()
                            || source == null
            ) {
                continue;
            }

            AttributeReward copy =
                    new AttributeReward();

            copy.amount = source.amount;

            copy.operation =
                    normalizeOperation(
                            source.operation
                    );

            copy.display =
                    new DisplaySettings();

            if (source.display != null) {

                copy.display.mode =
                        normalizeDisplayMode(
                                source.display.mode
                        );

            } else {

                copy.display.mode = "AUTO";
            }

            result.put(
                    attributeId,
                    copy
            );
        }

        return result;
    }

    /**
     * Mutates the config in place. Null achievement entries and null attribute rewards are skipped
     * and left in their maps. For every other entry, rewards and attributes end up non-null, and
     * each reward gets a normalized operation and a display with a valid mode.
     */
    private static void sanitizeConfig(
            ModAchievementsConfig config
    ) {

        if (config.achievements == null) {

            config.achievements =
                    new LinkedHashMap<>();

            // An empty map has nothing further to normalize.
            return;
        }

        for (AchievementEntry entry
                : config.achievements.values()) {

            if (entry == null) {
                continue;
            }

            if (entry.rewards == null) {
                entry.rewards =
                        new Rewards();
            }

            if (
                    entry.rewards.attributes
                            == null
            ) {

                entry.rewards.attributes =
                        new LinkedHashMap<>();
            }

            for (AttributeReward reward
                    : entry.rewards.attributes
                    .values()) {

                if (reward == null) {
                    continue;
                }

                reward.operation =
                        normalizeOperation(
                                reward.operation
                        );

                if (reward.display == null) {
                    reward.display =
                            new DisplaySettings();
                }

                reward.display.mode =
                        normalizeDisplayMode(
                                reward.display.mode
                        );
            }
        }
    }

    /**
     * Trims the input and uppercases it with Locale.ROOT, so the result does not depend on the
     * system locale. Null, blank or unknown input maps to "ADDITION". Example: " multiply_total "
     * gives "MULTIPLY_TOTAL", while "MULTIPLY" gives "ADDITION".
     */
    public static String normalizeOperation(
            String operation
    ) {

        if (
                operation == null
                        || operation.isBlank()
        ) {
            return "ADDITION";
        }

        String normalized =
                operation
                        .trim()
                        .toUpperCase(Locale.ROOT);

        return switch (normalized) {

            case "ADDITION" ->
                    "ADDITION";

            case "MULTIPLY_BASE" ->
                    "MULTIPLY_BASE";

            case "MULTIPLY_TOTAL" ->
                    "MULTIPLY_TOTAL";

            default ->
                    "ADDITION";
        };
    }

    /**
     * Same scheme as normalizeOperation, with four accepted modes. Unknown input falls back to
     * "AUTO"; for example "percent" gives "PERCENT" and "hp" gives "AUTO".
     */
    public static String normalizeDisplayMode(
            String mode
    ) {

        if (mode == null || mode.isBlank()) {
            return "AUTO";
        }

        String normalized =
                mode
                        .trim()
                        .toUpperCase(Locale.ROOT);

        return switch (normalized) {

            case "AUTO" ->
                    "AUTO";

            case "FLAT" ->
                    "FLAT";

            case "PERCENT" ->
                    "PERCENT";

            case "HEARTS" ->
                    "HEARTS";

            default ->
                    "AUTO";
        };
    }

    /**
     * Field names match the JSON keys read by Gson. Gson builds the object through its no-argument
     * constructor, so a file without an "enabled" key counts as enabled.
     */
    public static class ModAchievementsConfig {

        public boolean enabled = true;

        public String mod_name;
        public String mod_id;

        public Map<String, AchievementEntry>
                achievements =
                new LinkedHashMap<>();
    }

    /**
     * enabled has no initializer, so an entry whose JSON lacks "enabled" reads as false.
     */
    public static class AchievementEntry {

        public String display_name;
        public String original_name;

        public boolean enabled;

        public String icon;

        public Rewards rewards =
                new Rewards();
    }

    public static class Rewards {

        public Map<
                String,
                AttributeReward
                > attributes =
                new LinkedHashMap<>();
    }

    /**
     * The two-argument constructor normalizes the operation right away. The no-argument one keeps
     * the field defaults.
     */
    public static class AttributeReward {

        public double amount = 0.0;

        public String operation =
                "ADDITION";

        public DisplaySettings display =
                new DisplaySettings();

        public AttributeReward() {
        }

        public AttributeReward(
                double amount,
                String operation
        ) {

            this.amount = amount;

            this.operation =
                    normalizeOperation(
                            operation
                    );

            this.display =
                    new DisplaySettings();
        }
    }

    public static class DisplaySettings {

        public String mode = "AUTO";
    }

    /**
     * Each attribute may be a bare number, such as "speed": 0.1 giving amount 0.1 with ADDITION,
     * or an object with optional amount, operation and display.mode. Any other value, such as a
     * string, array or null, is skipped. A missing or non-object "attributes" yields an empty
     * Rewards.
     */
    private static class RewardsDeserializer
            implements JsonDeserializer<Rewards> {

        @Override
        public Rewards deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context
        ) throws JsonParseException {

            Rewards rewards =
                    new Rewards();

            if (
                    json == null
                            || json.isJsonNull()
            ) {
                return rewards;
            }

            JsonObject obj =
                    json.getAsJsonObject();

            if (
                    !obj.has("attributes")
                            || !obj.get("attributes")
                            .isJsonObject()
            ) {
                return rewards;
            }

            JsonObject attrs =
                    obj.getAsJsonObject(
                            "attributes"
                    );

            for (Map.Entry<
                    String,
                    JsonElement
                    > entry : attrs.entrySet()) {

                String attributeId =
                        entry.getKey();

                JsonElement value =
                        entry.getValue();

                AttributeReward reward;

                if (
                        value.isJsonPrimitive()
                                && value
                                .getAsJsonPrimitive()
                                .isNumber()
                ) {

                    reward =
                            new AttributeReward(
                                    value.getAsDouble(),
                                    "ADDITION"
                            );

                } else if (
                        value.isJsonObject()
                ) {

                    JsonObject attrObj =
                            value.getAsJsonObject();

                    // A missing amount becomes 0.0 and a missing operation becomes "ADDITION". The
                    // constructor below then normalizes the operation text.
                    double amount =
                            attrObj.has("amount")
                                    ? attrObj
                                    .get("amount")
                                    .getAsDouble()
                                    : 0.0;

                    String operation =
                            attrObj.has(
                                    "operation"
                            )
                                    ? attrObj
                                    .get(
                                            "operation"
                                    )
                                    .getAsString()
                                    : "ADDITION";

                    reward =
                            new AttributeReward(
                                    amount,
                                    operation
                            );

                    if (
                            attrObj.has("display")
                                    && attrObj
                                    .get("display")
                                    .isJsonObject()
                    ) {

                        JsonObject displayObj =
                                attrObj.getAsJsonObject(
                                        "display"
                                );

                        reward.display =
                                new DisplaySettings();

                        if (
                                displayObj.has(
                                        "mode"
                                )
                        ) {

                            // The mode is kept as written here. sanitizeConfig normalizes it
                            // before the config is stored.
                            reward.display.mode =
                                    displayObj
                                            .get(
                                                    "mode"
                                            )
                                            .getAsString();
                        }
                    }

                } else {
                    continue;
                }

                rewards.attributes.put(
                        attributeId,
                        reward
                );
            }

            return rewards;
        }
    }
}
