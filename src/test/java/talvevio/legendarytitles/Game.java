package talvevio.legendarytitles;

import example.GameExample;
import talvevio.legendarytitles.config.ClientConfig;
import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.LegendaryTitlesServerConfig;
import talvevio.legendarytitles.data.WorldTitleData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import static java.nio.charset.StandardCharsets.UTF_8;

/** The example game, fed typed commands; {@link #run} returns what they printed. */
final class Game {
    static final String MINE = "minecraft:story/mine_stone";
    /** Alice, this machine's client, has earned story/mine_stone ("Stone Breaker", +2 max health). */
    static final String[] ALICE = {"advancement " + MINE, "join Alice", "award Alice " + MINE};

    static {
        // A previous run's config edits must not leak in: the mods load once, with the first game.
        try (Stream<Path> files = Files.exists(Path.of("config")) ? Files.walk(Path.of("config")) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final GameExample example;

    Game(String... lines) {
        try {
            example = new GameExample(new PrintStream(out, true, UTF_8), true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        run(lines);
    }

    String run(String... lines) {
        out.reset();
        for (String line : lines) example.run(line);
        return out.toString(UTF_8);
    }

    static ServerPlayer player(String name) {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().getPlayerByName(name);
    }

    static WorldTitleData world() {
        return WorldTitleData.get(ServerLifecycleHooks.getCurrentServer());
    }

    /** Config values persist across tests: back to their defaults. */
    static void resetConfigValues() {
        ClientConfig.SHOW_OWN_TITLE.set(true);
        ClientConfig.SHOW_OTHER_TITLES.set(true);
        ClientConfig.SHOW_MY_TITLE_TO_OTHERS.set(true);
        ClientConfig.SHOW_ONLY_UNLOCKED_TITLES.set(false);
        ClientConfig.SHOW_TITLES_IN_CHAT.set(true);
        ClientConfig.SHOW_TITLES_IN_TAB.set(true);
        ClientConfig.ENABLE_LEGENDARY_TAB.set(true);
        LegendaryTitlesServerConfig.FORCE_SHOW_ONLY_UNLOCKED_TITLES.set(false);
    }

    static Path configFile(String name) {
        return ConfigManager.CONFIG_DIR.resolve(name);
    }

    /** Writes a config file (single quotes stand for double ones) and reloads the configs. */
    static void writeConfig(String name, String json) throws IOException {
        Files.writeString(configFile(name), json.replace('\'', '"'));
        ConfigManager.reloadConfigs();
    }

    static void deleteConfigs(String... names) throws IOException {
        for (String name : names) Files.deleteIfExists(configFile(name));
        ConfigManager.reloadConfigs();
    }
}
