/*
 * Creates the config directory, then, for each bundled name, resolves a target path and copies the
 * classpath resource there unless a file already exists. Errors are logged and never thrown, so a
 * missing resource or a failed write skips only that one file while the rest are still tried.
 */
package talvevio.legendarytitles.config;

import talvevio.legendarytitles.LegendaryTitles;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Copies the achievement configs bundled with the mod into ConfigManager.CONFIG_DIR. A file that
 * is already there is never overwritten, so edits made by players or operators survive.
 */
public class ConfigGenerator {

    /**
     * The leading slash makes the resource lookup absolute on the classpath instead of relative to
     * this class's package.
     */
    private static final String DEFAULTS_PATH = "/defaultconfigs/legendarytitles/";

    private static final String[] DEFAULT_CONFIGS = {"minecraft.json"};

    public static void extractDefaultConfigsEarly() {
        try {
            Files.createDirectories(ConfigManager.CONFIG_DIR);
        } catch (IOException e) {
            LegendaryTitles.LOGGER.error("Could not create config directory {}", ConfigManager.CONFIG_DIR, e);
            // Without the directory no copy could succeed, so the whole loop is skipped.
            return;
        }

        for (String name : DEFAULT_CONFIGS) {
            Path target = ConfigManager.CONFIG_DIR.resolve(name);
            if (Files.exists(target)) {
                continue;
            }
            try (InputStream in = ConfigGenerator.class.getResourceAsStream(DEFAULTS_PATH + name)) {
                if (in == null) {
                    LegendaryTitles.LOGGER.warn("Bundled default config {} is missing", name);
                    continue;
                }
                // Files.copy is given no options, so it fails if the target appeared after the
                // exists check, and the catch logs that instead of overwriting.
                Files.copy(in, target);
            } catch (IOException e) {
                LegendaryTitles.LOGGER.error("Could not write default config {}", target, e);
            }
        }
    }
}
