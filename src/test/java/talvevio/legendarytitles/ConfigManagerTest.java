/*
 * Writes config JSON into the config directory once for the whole class, reloading after each
 * write, then checks what ConfigManager parsed, which files it skipped and what updateAchievement
 * saves back. Every file written is deleted afterwards, and each delete reloads again.
 */
package talvevio.legendarytitles;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.ConfigManager.AttributeReward;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static talvevio.legendarytitles.Game.*;

/** ConfigManager: the two reward forms, normalisation, files skipped, updateAchievement. */
class ConfigManagerTest {
    @BeforeAll
    static void files() throws Exception {
        // A game must exist first, because the mods load with the first game created.
        new Game();
        // Entry a covers a plain number, a padded operation and mode in object form, an unknown
        // operation and mode with no amount, and a string value; b has no enabled key and a
        // mixed-case operation.
        writeConfig("ltcfg.json", "{'mod_id':'ltcfg','mod_name':'LT','achievements':{"
                + "'a':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.armor':3,"
                + "'minecraft:generic.luck':{'amount':0.5,'operation':' multiply_total ','display':{'mode':' percent '}},"
                + "'minecraft:generic.attack_speed':{'operation':'bogus','display':{'mode':'weird'}},"
                + "'minecraft:generic.attack_damage':'text'}}},"
                + "'b':{'rewards':{'attributes':{'minecraft:generic.armor':{'amount':1,'operation':'Multiply_Base'}}}}}}");
        // The other five files each fail in a different way: disabled, no mod_id, a top-level
        // array, a non-numeric amount, and truncated JSON.
        writeConfig("ltoff.json", "{'mod_id':'ltoff','enabled':false,'achievements':{}}");
        writeConfig("ltnoid.json", "{'achievements':{}}");
        writeConfig("ltarray.json", "[1,2]");
        writeConfig("ltbroken.json", "{'mod_id':'ltbroken','achievements':{'x':{'rewards':{'attributes':{'a':{'amount':'lots'}}}}}}");
        writeConfig("ltsyntax.json", "{'mod_id':");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        deleteConfigs("ltcfg.json", "ltoff.json", "ltnoid.json", "ltarray.json", "ltbroken.json", "ltsyntax.json");
    }

    static void assertReward(AttributeReward r, double amount, String operation, String mode) {
        assertEquals(amount, r.amount);
        assertEquals(operation, r.operation);
        assertEquals(mode, r.display.mode);
    }

    @Test
    void numberShorthandObjectFormAndNormalisedOperationsAndModes() {
        Map<String, AttributeReward> a = ConfigManager.getConfig("ltcfg").achievements.get("a").rewards.attributes;
        assertReward(a.get("minecraft:generic.armor"), 3, "ADDITION", "AUTO");
        assertReward(a.get("minecraft:generic.luck"), 0.5, "MULTIPLY_TOTAL", "PERCENT");
        // bogus and weird fall back to ADDITION and AUTO, and the missing amount reads as 0.
        assertReward(a.get("minecraft:generic.attack_speed"), 0, "ADDITION", "AUTO");
        assertFalse(a.containsKey("minecraft:generic.attack_damage"), "neither a number nor an object");
        ConfigManager.AchievementEntry b = ConfigManager.getConfig("ltcfg").achievements.get("b");
        // With no enabled key, the entry loads as disabled.
        assertFalse(b.enabled);
        assertReward(b.rewards.attributes.get("minecraft:generic.armor"), 1, "MULTIPLY_BASE", "AUTO");
    }

    @Test
    void disabledAndBrokenFilesAreSkippedWhileTheOthersLoad() {
        // Only ltcfg joins the bundled minecraft config, and one bad file does not stop the others
        // from loading.
        assertEquals(java.util.Set.of("minecraft", "ltcfg"), ConfigManager.getAllConfigs().keySet());
        assertFalse(ConfigManager.hasConfig("ltoff"));
    }

    @Test
    void updateAchievementWritesTheFile() throws Exception {
        writeConfig("ltupd.json", "{'mod_id':'ltupd','achievements':{'a':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.armor':3}}}}}");
        try {
            Map<String, AttributeReward> attributes = new LinkedHashMap<>();
            // The padded, lower-case operation should be saved as MULTIPLY_BASE with the default
            // AUTO mode, and the blank key should be dropped, leaving one attribute.
            attributes.put("minecraft:generic.luck", new AttributeReward(2, " multiply_base "));
            attributes.put(" ", new AttributeReward(1, "ADDITION"));
            assertTrue(ConfigManager.updateAchievement("ltupd", "a", "Lucky", false, attributes));
            // An unknown achievement and an unknown mod both return false; these calls use the
            // overload without the enabled flag.
            assertFalse(ConfigManager.updateAchievement("ltupd", "nope", "X", attributes));
            assertFalse(ConfigManager.updateAchievement("nomod", "a", "X", attributes));
            // Parses the file on disk, not the in-memory config, so this checks what
            // updateAchievement actually wrote.
            JsonObject a = JsonParser.parseString(Files.readString(configFile("ltupd.json"))).getAsJsonObject()
                    .getAsJsonObject("achievements").getAsJsonObject("a");
            assertEquals("Lucky", a.get("display_name").getAsString());
            assertFalse(a.get("enabled").getAsBoolean());
            JsonObject attrs = a.getAsJsonObject("rewards").getAsJsonObject("attributes");
            assertEquals(1, attrs.size(), attrs.toString());
            JsonObject luck = attrs.getAsJsonObject("minecraft:generic.luck");
            assertEquals(2.0, luck.get("amount").getAsDouble());
            assertEquals("MULTIPLY_BASE", luck.get("operation").getAsString());
            assertEquals("AUTO", luck.getAsJsonObject("display").get("mode").getAsString());
        } finally {
            // Deleting also reloads, so no ltupd config is left for later tests.
            deleteConfigs("ltupd.json");
        }
    }
}
