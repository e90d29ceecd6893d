/*
 * Runs each feature end to end through Game: a test types commands into the example game, then
 * checks the printed output together with the server's WorldTitleData and the static client
 * caches. Server state is often seeded directly through world(), and packets are sent with
 * ModNetworkHandler.sendToServer to reach handler branches the screen never offers. Screen input
 * uses fixed pixel positions defined at the top. Config values changed by buttons or config
 * commands outlive a game, so they are reset after every test.
 */
package talvevio.legendarytitles;

import talvevio.legendarytitles.api.LegendaryTitlesSources;
import talvevio.legendarytitles.client.ClientAdvancementProgressCache;
import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.client.ClientTitleCache;
import talvevio.legendarytitles.config.ClientConfig;
import talvevio.legendarytitles.config.ConfigGenerator;
import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.ClaimedRewardsCapability;
import talvevio.legendarytitles.network.ClaimRewardPacket;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.network.packet.EquipBonusPacket;
import talvevio.legendarytitles.network.packet.EquipTitlePacket;
import talvevio.legendarytitles.network.packet.UnequipBonusPacket;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static talvevio.legendarytitles.Game.*;

/** One test a job (DESIGN.md), each run the way the game runs it. */
class JobsTest {
    /**
     * The four tab buttons on the left sit 19 pixels apart from y 63, so a fifth tab, used for
     * ltnn below, is at y 139; tooltip renders at x 110 hover the same column.
     */
    static final String EQUIPPED = "click 114 63", PERKS = "click 114 82", ALL = "click 114 101", MC = "click 114 120";
    /**
     * Prints Alice's max_health attribute; the output also carries her current health, for example
     * (health 22.0/22.0).
     */
    static final String HEALTH = "attribute Alice minecraft:generic.max_health";

    /**
     * Row 0 is at y 89 and each further row is 20 lower, so row(2) clicks y 129.
     */
    static String row(int r) { return "click 200 " + (89 + 20 * r); }

    /**
     * The player's UUID, the key passed to every WorldTitleData call here.
     */
    static UUID id(String name) { return player(name).m_20148_(); }

    @AfterEach
    void reset() { resetConfigValues(); }

    @Test
    void job01_modStartRegistersItemsConfigsSpecsListenersCapabilityAndChannel() throws Exception {
        // An empty game is enough to start the mod, which registers the item and extracts the
        // default configs.
        Game g = new Game();
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("legendarytitles", "titles_icon")));
        Path file = configFile("minecraft.json");
        // The extracted file must match the bundled resource byte for byte.
        byte[] bundled = Game.class.getResourceAsStream("/defaultconfigs/legendarytitles/minecraft.json").readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(file));
        Files.writeString(file, "{}");
        ConfigGenerator.extractDefaultConfigsEarly();
        assertEquals("{}", Files.readString(file), "an existing config is never overwritten");
        // Restores the bundled content and reloads, so later tests see the real minecraft config.
        Files.write(file, bundled);
        ConfigManager.reloadConfigs();
        // Config commands print the file and key they set, and joining must push SyncConfigPacket
        // to the client.
        String out = g.run("config screen.forceShowOnlyUnlockedTitles false", "config display.showOwnTitle true", "join Alice");
        assertTrue(out.contains("legendarytitles_server.toml screen.forceShowOnlyUnlockedTitles = false"), out);
        assertTrue(out.contains("legendarytitles-client.toml display.showOwnTitle = true"), out);
        assertTrue(out.contains("client of Alice <- SyncConfigPacket"), out);
        assertTrue(player("Alice").getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS).isPresent());
    }

    @Test
    void job02_loginSendsConfigsFlagCompletionFavouritesBonusesAndProgress() {
        // upgrade_tools has five criteria, a to e, and Alice earns two, so it stays incomplete and
        // its progress reads 2/5.
        Game g = new Game("advancement " + MINE, "advancement minecraft:story/upgrade_tools a b c d e", "join Alice",
                "award Alice " + MINE, "award Alice minecraft:story/upgrade_tools a", "award Alice minecraft:story/upgrade_tools b",
                "config screen.forceShowOnlyUnlockedTitles true");
        world().toggleFavorite(id("Alice"), MINE);
        world().equipBonus(id("Alice"), "minecraft", "story/mine_stone");
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        // Favourite, perk and title were set directly on the server; leaving and joining again
        // forces a fresh login sync that must carry all of them.
        g.run("leave Alice", "join Alice");
        assertTrue(ClientDataHandler.getConfigs().containsKey("minecraft"));
        assertTrue(ClientDataHandler.isForceShowOnlyUnlockedFromServer());
        assertTrue(ClientDataHandler.isCompleted("minecraft", "story/mine_stone"));
        assertFalse(ClientDataHandler.isCompleted("minecraft", "story/upgrade_tools"));
        assertTrue(ClientDataHandler.isFavorite("minecraft", "story/mine_stone"));
        assertTrue(ClientDataHandler.isBonusEquipped("minecraft", "story/mine_stone"));
        assertEquals("2/5", ClientAdvancementProgressCache.getProgressText("minecraft:story/upgrade_tools"));
        assertEquals("Stone Breaker", ClientDataHandler.getEquippedTitleDisplay());
    }

    @Test
    void job02_loginRebroadcastsOrClearsStoredTitleAndSendsOnlineTitlesToNewcomer() {
        Game g = new Game(ALICE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        // restart begins a new session; Bob joins before Alice, so her stored title must reach him
        // when she logs in.
        String out = g.run("restart", "join Bob", "join Alice", "nametag Alice");
        assertTrue(out.contains("client of Bob <- SyncEquippedTitlePacket"), out);
        assertTrue(out.contains("\"Stone Breaker\""), out);
        // Reconnecting Bob checks the other direction: a player who joins later receives the
        // titles of players already online.
        out = g.run("leave Bob", "join Bob", "nametag Alice");
        assertTrue(out.contains("\"Stone Breaker\""), "titles of players online reach a newcomer: " + out);
        // Revoking the advancement makes the stored title invalid, so Alice's next login clears it
        // on the server, in the tab list and on Bob's client.
        out = g.run("revoke Alice " + MINE, "leave Alice", "join Alice", "tablist");
        assertEquals("", world().getPlayerTitle(id("Alice")));
        assertFalse(out.contains("[Stone Breaker] Alice"), out);
        assertFalse(g.run("nametag Alice").contains("Stone Breaker"), "Bob's client still draws the cleared title");
    }

    @Test
    void job03_earningAConfiguredAdvancementResyncsThatPlayer() {
        // root has no config entry and smelt_iron is created without a toast; only mine_stone has
        // both, so only its award resyncs Alice.
        Game g = new Game("advancement " + MINE, "advancement minecraft:story/root", "advancement minecraft:story/smelt_iron -notoast",
                "join Alice");
        assertFalse(g.run("award Alice minecraft:story/root").contains("SyncPlayerDataPacket"), "not configured");
        assertFalse(g.run("award Alice minecraft:story/smelt_iron").contains("SyncPlayerDataPacket"), "no toast");
        assertTrue(g.run("award Alice " + MINE).contains("client of Alice <- SyncPlayerDataPacket"));
        assertTrue(ClientDataHandler.isCompleted("minecraft", "story/mine_stone"));
    }

    @Test
    void job04_equipATitleFromTheScreen() {
        Game g = new Game("advancement " + MINE, "advancement minecraft:husbandry/plant_seed", "join Alice", "join Bob",
                "award Alice " + MINE, "key I", MC);
        assertTrue(g.run(row(1), "screen").contains("\"Equip Title\" at 207,183 size 60x14 inactive"), "Farmer is locked");
        // plant_seed is not awarded, so a direct equip request is refused by the server too and
        // nothing is stored.
        ModNetworkHandler.sendToServer(new EquipTitlePacket("minecraft", "husbandry/plant_seed", true));
        assertEquals("", world().getPlayerTitle(id("Alice")));
        // Row 0 is mine_stone; Bob's client is not simulated, so the broadcast to him only shows
        // up as printed output.
        String out = g.run(row(0), "press Equip Title");
        assertTrue(out.contains("[Alice sees] Title equipped: Stone Breaker"), out);
        assertTrue(out.contains("to Bob's client (not simulated): SyncEquippedTitlePacket"), out);
        assertEquals("minecraft:story/mine_stone", world().getPlayerTitle(id("Alice")));
        assertEquals("Stone Breaker", ClientTitleCache.getMyTitle().displayName);
    }

    @Test
    void job04_aTitleWithoutDisplayNameIsAnnouncedByItsOriginalName() throws Exception {
        // The advancement exists before any ltnn config; writing the config afterwards reloads it
        // into the running game.
        Game g = new Game("advancement ltnn:a", "join Alice", "award Alice ltnn:a");
        try {
            writeConfig("ltnn.json", "{'mod_id':'ltnn','achievements':{'a':{'original_name':'Orig','enabled':true}}}");
            // ltnn's tab is the fifth, at y 139; with no display_name, both the announcement and
            // the nametag fall back to original_name.
            String out = g.run("key I", "click 114 139", "press Equip Title", "key Escape", "nametag Alice");
            assertTrue(out.contains("[Alice sees] Title equipped: Orig") && !out.contains("error"), out);
            assertTrue(out.contains("\"Orig\" at"), out);
        } finally {
            deleteConfigs("ltnn.json");
        }
    }

    @Test
    void job05_unequipTheTitleFromTheEquippedTab() {
        Game g = new Game(ALICE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        String out = g.run("key I", EQUIPPED, "press Remove Title", "tablist");
        assertTrue(out.contains("[Alice sees] Title removed"), out);
        // After removal the tab list shows the bare name.
        assertTrue(out.contains("\n  Alice\n"), out);
        assertEquals("", world().getPlayerTitle(id("Alice")));
        assertTrue(ClientTitleCache.getMyTitle().isEmpty());
    }

    @Test
    void job06_showOrHideMyTitleToOthers() {
        Game g = new Game(ALICE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        // Vi+ flips visibility to false, so neither chat nor the tab list carries the title; Vi-
        // turns both back on.
        String out = g.run("key I", "press Vi+", "chat Alice hi", "tablist");
        assertFalse(world().isTitleVisible(id("Alice")));
        assertTrue(out.contains("Alice: hi") && !out.contains("[Stone Breaker]"), out);
        out = g.run("press Vi-", "tablist");
        assertTrue(world().isTitleVisible(id("Alice")));
        assertTrue(out.contains("[Stone Breaker] Alice"), out);
    }

    @Test
    void job07_favouriteStar() {
        Game g = new Game(ALICE);
        String out = g.run("key I", MC, "click 150 90", "render");
        // On the MC tab, x 150 y 90 is the first row's star: it draws filled at 147,84 once set,
        // and hollow after the second click.
        assertTrue(out.contains("ToggleFavoritePacket") && out.contains("\"★\" at 147,84"), out);
        assertTrue(world().isFavorite(id("Alice"), MINE));
        assertTrue(g.run("click 150 90", "render").contains("\"☆\" at 147,84"));
        assertFalse(world().isFavorite(id("Alice"), MINE));
    }

    @Test
    void job08_equipAndUnequipABonus() {
        Game g = new Game("advancement " + MINE, "advancement minecraft:adventure/kill_a_mob", "join Alice",
                "award Alice " + MINE, "key I", PERKS);
        // kill_a_mob exists but is not awarded, so the direct equip request leaves nothing
        // equipped.
        ModNetworkHandler.sendToServer(new EquipBonusPacket("minecraft", "adventure/kill_a_mob"));
        assertEquals(Set.of(), world().getEquippedBonuses(id("Alice")), "locked");
        // mine_stone's perk adds 2 max health, so 20 becomes 22.
        String out = g.run("click 150 90", "press Equip Perk", HEALTH);
        assertTrue(out.contains("SyncEquippedBonusesPacket") && out.contains("max_health of Alice: 22.0"), out);
        // Health is filled to the new maximum so the next step can check that removing an
        // unrelated perk keeps it at 22 of 22.
        player("Alice").m_21153_(22);
        world().equipBonus(id("Alice"), "other", "b");
        ModNetworkHandler.sendToServer(new UnequipBonusPacket("other", "b"));
        assertTrue(g.run(HEALTH).contains("(health 22.0/22.0)"), "unequipping another perk keeps full health");
        out = g.run(EQUIPPED, "click 165 85", "press Remove Perk", HEALTH);
        assertTrue(out.contains("max_health of Alice: 20.0"), out);
        assertEquals(Set.of(), world().getEquippedBonuses(id("Alice")));
        // Ten other perks fill the limit, so equipping mine_stone is refused with a message and
        // max health stays at 20.
        for (int i = 0; i < 10; i++) world().equipBonus(id("Alice"), "other", "b" + i);
        out = g.run(PERKS, "click 150 90", "press Equip Perk", HEALTH);
        assertTrue(out.contains("[Alice sees] You can equip at most 10 perks"), out);
        assertTrue(out.contains("max_health of Alice: 20.0"), out);
        assertFalse(world().isBonusEquipped(id("Alice"), "minecraft", "story/mine_stone"));
    }

    @Test
    void job08_aBonusWithoutAttributesIsRefused() {
        new Game("advancement minecraft:story/smelt_iron", "join Alice", "award Alice minecraft:story/smelt_iron");
        // smelt_iron is completed, so the refusal comes only from its empty attribute rewards.
        ModNetworkHandler.sendToServer(new EquipBonusPacket("minecraft", "story/smelt_iron"));
        assertEquals(Set.of(), world().getEquippedBonuses(id("Alice")), "Ironworker has no attribute rewards");
    }

    @Test
    void job09_operatorEditsATitleSavedToDiskAndResynced() throws Exception {
        Path file = configFile("minecraft.json");
        // Saving through the editor rewrites minecraft.json, so its bytes are kept and restored in
        // finally, followed by a reload.
        byte[] before = Files.readAllBytes(file);
        try {
            // op gives Alice operator rights for the editor, and Bob acts as another connected
            // client.
            Game g = new Game("advancement minecraft:husbandry/plant_seed", "join Alice op", "join Bob", "key I", MC);
            String out = g.run("click 183 90", "click 150 57", "key Home", "click 200 70", "key End", "type Boss", "press +", "press E",
                    "click 200 130", "click 150 150", "click 120 165", "key End", "key Backspace", "key Backspace", "key Backspace",
                    "type 3", "press Add", "press Flat", "render");
            // The file below ends up with armor 3.0, MULTIPLY_BASE and PERCENT mode, so the
            // preview shows 3 as +300%.
            assertTrue(out.contains("Preview: +300%"), out);
            // Done closes the attribute edit and Save writes the file, resyncs every client and
            // returns to the titles screen.
            out = g.run("press Done", "press Save");
            assertTrue(out.contains("to Bob's client (not simulated): SyncConfigPacket"), out);
            assertTrue(out.contains("screen: LegendaryTitlesScreen"), out);
            String json = Files.readString(file).replaceAll("\\s", "");
            assertTrue(json.contains("\"husbandry/plant_seed\":{\"display_name\":\"§6FarmerBoss\""), json);
            assertTrue(json.contains("\"minecraft:generic.armor\":{\"amount\":3.0,\"operation\":\"MULTIPLY_BASE\",\"display\":{\"mode\":\"PERCENT\"}}"), json);
            assertEquals("§6FarmerBoss", ClientDataHandler.getConfigs().get("minecraft").achievements.get("husbandry/plant_seed").display_name);
        } finally {
            Files.write(file, before);
            ConfigManager.reloadConfigs();
        }
    }

    @Test
    void job10_openingTheScreenAsksForFreshData() {
        Game g = new Game(ALICE);
        world().toggleFavorite(id("Alice"), MINE);
        String out = g.run("key I", MC, "render");
        // Opening the screen sends RequestPlayerDataPacket, and the reply carries the favourite
        // that was set on the server after login.
        assertTrue(out.contains("server <- Alice: RequestPlayerDataPacket") && out.contains("\"★\" at 147,84"), out);
    }

    @Test
    void job10_theRefreshKeepsOtherPlayersTitles() {
        Game g = new Game(ALICE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        // As in threePlayers, the first player to join after restart is this machine's client,
        // here Bob, who has no title; opening and closing his screen must not wipe Alice's title
        // from his cache.
        g.run("restart", "join Bob", "join Alice", "key I", "key Escape");
        assertTrue(g.run("nametag Alice").contains("\"Stone Breaker\""), "Bob, without a title, opened his screen");
    }

    @Test
    void job11_chatLinesArePrefixedWithTheGoldTitle() {
        Game g = new Game(ALICE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        String out = g.run("chat Alice hello");
        assertTrue(out.contains("[Alice sees] [Stone Breaker] Alice: hello") && !out.contains("<Alice>"), out);
        // The first message Alice received: its second sibling must be the title text, coloured
        // 0xFFAA00.
        Component line = player("Alice").getReceivedMessages().get(0);
        assertEquals("Stone Breaker", line.m_7360_().get(1).getString());
        assertEquals(0xFFAA00, line.m_7360_().get(1).m_7383_().m_131135_());
        assertTrue(g.run("config display.showTitlesInChat false", "chat Alice bye").contains("[Alice sees] <Alice> bye"));
    }

    @Test
    void job12_tabListNamesArePrefixedTheSameWay() {
        Game g = new Game(ALICE);
        // No row is clicked, so the first listed title is the one equipped.
        assertTrue(g.run("key I", MC, "press Equip Title", "tablist").contains("\n  [Stone Breaker] Alice\n"));
        assertEquals(0xFFAA00, player("Alice").getTabListDisplayName().m_7360_().get(1).m_7383_().m_131135_());
        // After respawn the tab list entry must reflect the turned-off setting.
        assertTrue(g.run("config display.showTitlesInTab false", "respawn Alice", "tablist").contains("\n  Alice\n"));
    }

    /** Bob is this machine's client and wears a hidden title; Alice (visible) and Carol (hidden) are others. */
    static Game threePlayers() {
        // Titles are stored on the server first; the restart and fresh logins, Bob first, then
        // sync them as a new session.
        Game g = new Game("advancement " + MINE, "join Alice", "join Bob", "join Carol", "award Alice " + MINE, "award Bob " + MINE,
                "award Carol " + MINE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        world().setPlayerTitle(id("Bob"), "minecraft", "story/mine_stone", false);
        world().setPlayerTitle(id("Carol"), "minecraft", "story/mine_stone", false);
        g.run("restart", "join Bob", "join Alice", "join Carol");
        return g;
    }

    @Test
    void job13_titlesAboveHeads() {
        Game g = threePlayers();
        assertTrue(g.run("nametag Bob").contains("\"Stone Breaker\""), "own title, even hidden");
        String out = g.run("nametag Alice");
        assertTrue(out.contains("\"Stone Breaker\"") && out.contains("icon quad: 4 vertices"), out);
        assertFalse(g.run("nametag Carol").contains("Stone Breaker"), "hidden from others");
        // Alice at z 60 is out of nametag range and at z 40 is inside it; the cutoff lies between
        // the two.
        assertFalse(g.run("pos Alice 0 64 60", "nametag Alice").contains("Stone Breaker"), "too far");
        assertTrue(g.run("pos Alice 0 64 40", "nametag Alice").contains("Stone Breaker"));
    }

    @Test
    void job14_respawnReappliesBonusesResyncsAndKeepsClaims() {
        Game g = new Game(ALICE);
        world().equipBonus(id("Alice"), "minecraft", "story/mine_stone");
        // A reward claim is made before respawning, so the test can check it survives in both the
        // server capability and the client cache.
        ModNetworkHandler.sendToServer(new ClaimRewardPacket("minecraft", "story/mine_stone"));
        String out = g.run("respawn Alice", HEALTH);
        // Respawn must reapply the +2 perk, giving 22, and resync the player.
        assertTrue(out.contains("client of Alice <- SyncPlayerDataPacket") && out.contains("max_health of Alice: 22.0"), out);
        assertTrue(((ClaimedRewardsCapability.IClaimedRewards) player("Alice").getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS)
                .orElse(null)).isClaimed("minecraft", "story/mine_stone"));
        assertTrue(ClientDataHandler.isClaimed("minecraft", "story/mine_stone"));
    }

    @Test
    void job15_worldDataSurvivesARestart() {
        Game g = new Game(ALICE);
        String out = g.run("key I", PERKS, "click 150 90", "press Equip Perk", "restart", "join Alice", HEALTH);
        assertTrue(out.contains("max_health of Alice: 22.0"), "a session that only equips a perk: " + out);
        // The second session favourites mine_stone, equips it as a title and hides it with Vi+;
        // after restart the title, visibility, favourite and perk must all persist.
        out = g.run("key I", MC, "click 150 90", "press Equip Title", "press Vi+", "restart", "join Alice", "tablist");
        assertTrue(out.contains("\n  Alice\n"), out);
        assertEquals("minecraft:story/mine_stone", world().getPlayerTitle(id("Alice")));
        assertFalse(world().isTitleVisible(id("Alice")));
        assertEquals(Set.of(MINE), world().getFavorites(id("Alice")));
        assertEquals(Set.of(MINE), world().getEquippedBonuses(id("Alice")));
    }

    @Test
    void job16_serverForcesTheUnlockedFilterAndDisablesItsButton() {
        Game g = new Game("advancement " + MINE, "config screen.forceShowOnlyUnlockedTitles true", "join Alice", "award Alice " + MINE);
        // With the filter forced by the server, the Un- button is inactive, the list shows 1/1
        // without Farmer, and the client's own setting stays false.
        String out = g.run("key I", "screen", ALL, "press Un-", "render");
        assertTrue(out.contains("\"Un-\" at 302,88 size 14x14 inactive"), out);
        assertTrue(out.contains("\"1/1\"") && !out.contains("Farmer"), out);
        assertFalse(ClientConfig.SHOW_ONLY_UNLOCKED_TITLES.get());
    }

    @Test
    void job17_screenTabsFilterSortScrollAndTooltips() {
        Game g = new Game(ALICE);
        // The default view is Equipped Perks, and x 110 y 115 hovers the tab whose tooltip names
        // the Minecraft config.
        String out = g.run("key I", "render 110 115");
        assertTrue(out.contains("\"Equipped Perks\"") && out.contains("tooltip at 110,115: Minecraft"), out);
        assertTrue(g.run(PERKS, "render").contains("\"All Perks\""));
        assertTrue(g.run(ALL, "render").contains("\"All Titles\""));
        // The Minecraft tab counts 1 of 6 completed and has more rows than fit, so Toolsmith only
        // appears after scrolling down one step.
        out = g.run(MC, "render 200 89");
        assertTrue(out.contains("\"Minecraft\"") && out.contains("\"1/6\"") && !out.contains("Toolsmith"), out);
        // The tooltip joins its lines with |: without Shift the perk line asks for Shift, and with
        // Shift it lists the +2 Max Health reward.
        assertTrue(out.contains("tooltip at 200,89: Mod: Minecraft | Achievement: Stone Age |  | Title: | Stone Breaker |  | Perk: | Hold Shift"), out);
        assertTrue(g.run("shift on", "render 200 89", "shift off").contains("Perk: |  +2 Max Health"));
        out = g.run("scroll 200 100 -1", "render");
        assertTrue(out.contains("Toolsmith") && !out.contains("Stone Breaker"), out);
        // Un- switches the local unlocked filter on and stores it in ClientConfig.
        out = g.run("press Un-", "render");
        assertTrue(out.contains("\"1/1\"") && out.contains("Stone Breaker") && !out.contains("Farmer"), out);
        assertTrue(ClientConfig.SHOW_ONLY_UNLOCKED_TITLES.get());
    }

    @Test
    void job18_clientTogglesForOwnAndOthersTitles() {
        Game g = threePlayers();
        // Me+ and Pl+ hide this client's own title and other players' titles, and their labels
        // switch to Me- and Pl-.
        String out = g.run("key I", "press Me+", "press Pl+", "screen", "key Escape", "nametag Bob", "nametag Alice");
        assertTrue(out.contains("\"Me-\"") && out.contains("\"Pl-\""), out);
        assertFalse(out.contains("Stone Breaker"), out);
        // Turning showOwnTitle back on through config brings Bob's own title back while others'
        // titles stay off.
        assertTrue(g.run("config display.showOwnTitle true", "nametag Bob").contains("Stone Breaker"));
        assertFalse(g.run("nametag Alice").contains("Stone Breaker"), "others' titles still off");
    }

    @Test
    void job19_logoutAndLoginClearTheClientCaches() {
        Game g = new Game(ALICE);
        world().setPlayerTitle(id("Alice"), "minecraft", "story/mine_stone", true);
        g.run("key I", "leave Alice");
        assertTrue(ClientDataHandler.getConfigs().isEmpty());
        assertFalse(ClientDataHandler.isCompleted("minecraft", "story/mine_stone"));
        assertTrue(ClientTitleCache.getMyTitle().isEmpty());
        // A config injected after logout must be gone after the next login, which replaces the
        // client's configs instead of merging them.
        ClientDataHandler.receiveConfig("stale", new ConfigManager.ModAchievementsConfig());
        g.run("join Alice");
        assertFalse(ClientDataHandler.getConfigs().containsKey("stale"));
        assertTrue(ClientDataHandler.getConfigs().containsKey("minecraft"));
    }

    @Test
    void job20_legendaryTabsBetweenInventoryAndTitles() {
        Game g = new Game("join Alice");
        // Tab 0 in the inventory opens the titles screen, which requests fresh data; there, tab 0
        // reads Inventory and leads back.
        String out = g.run("key E", "screen", "tab 0", "screen");
        assertTrue(out.contains("screen: InventoryScreen") && out.contains("tab 0 \"Legendary Titles\""), out);
        assertTrue(out.contains("RequestPlayerDataPacket") && out.contains("tab 0 \"Inventory\""), out);
        assertTrue(g.run("tab 0").contains("screen: InventoryScreen"));
        assertFalse(g.run("config display.enableLegendaryTab false", "screen").contains("Legendary Titles"));
    }

    @Test
    void job21_apiReportsModifierIdsOfEquippedPerks() {
        Game g = new Game(ALICE);
        world().equipBonus(id("Alice"), "minecraft", "story/mine_stone");
        // Reapplying adds the perk modifier on the server, and opening the screen syncs the
        // client; the ids the API reports for the client player must equal the server player's max
        // health modifier ids, all labelled Perks, while the server player itself reports none.
        TitleAttributeApplier.reapplyCurrentTitle(player("Alice"));
        g.run("key I");
        Set<UUID> applied = player("Alice").m_21051_(Attributes.MAX_HEALTH).m_22122_().stream().map(AttributeModifier::m_22209_)
                .collect(Collectors.toSet());
        Map<UUID, String> sources = new HashMap<>();
        LegendaryTitlesSources.extractPerkSources(Minecraft.m_91087_().f_91074_, sources);
        assertEquals(applied, sources.keySet());
        assertEquals(Set.of("Perks"), Set.copyOf(sources.values()));
        Map<UUID, String> onServer = new HashMap<>();
        LegendaryTitlesSources.extractPerkSources(player("Alice"), onServer);
        assertTrue(onServer.isEmpty());
    }

    @Test
    void job22_configFilesLoadSkippingDisabledAndBrokenOnes() throws Exception {
        Game g = new Game("advancement ltgood:a", "advancement ltoff:a", "join Alice", "award Alice ltgood:a", "award Alice ltoff:a");
        try {
            // ltgood pairs an entry whose icon is not a valid id with a working one; ltoff is
            // disabled, and ltbroken is truncated JSON.
            writeConfig("ltgood.json", "{'mod_id':'ltgood','mod_name':'LT Good','achievements':{'bad':{'enabled':true,'icon':'Not An Id'},'a':{'display_name':'Goody','enabled':true,"
                    + "'icon':'minecraft:book','rewards':{'attributes':{'minecraft:generic.armor':3}}}}}");
            writeConfig("ltoff.json", "{'mod_id':'ltoff','mod_name':'LT Off','enabled':false,"
                    + "'achievements':{'a':{'display_name':'Offy','enabled':true}}}");
            writeConfig("ltbroken.json", "{'mod_id':'ltbroken',");
            // Tabs are hovered at y 115, 134 and 153: Minecraft, LT Good, and no third tab,
            // because ltoff and ltbroken never load.
            String out = g.run("key I", "render 110 115", "render 110 134", "render 110 153", PERKS, "shift on", "render 145 85", "shift off");
            assertTrue(out.contains("tooltip at 110,115: Minecraft") && out.contains("tooltip at 110,134: LT Good"), out);
            assertFalse(out.contains("tooltip at 110,153"), out);
            // The completed ltgood perk's 3 armor appears in the shifted tooltip on the perks tab.
            assertTrue(out.contains("+3 Armor"), out);
        } finally {
            deleteConfigs("ltgood.json", "ltoff.json", "ltbroken.json");
        }
    }
}
