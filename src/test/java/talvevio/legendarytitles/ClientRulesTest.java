/*
 * Calls ClientDataHandler and ClientAdvancementProgressCache directly, plus one full run through
 * the titles screen whose printed render output is checked by the position of texts. Config values
 * and the progress cache are static and outlive a test, so both are reset after each one.
 */
package talvevio.legendarytitles;

import talvevio.legendarytitles.client.ClientAdvancementProgressCache;
import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static talvevio.legendarytitles.Game.*;
import static talvevio.legendarytitles.JobsTest.*;

/** Client rules: which namespaces show, progress text, the screen's sort order and button states. */
class ClientRulesTest {
    @AfterEach
    void reset() {
        resetConfigValues();
        ClientAdvancementProgressCache.clear();
    }

    @Test
    void shouldShowNamespace() {
        new Game("advancement treemod:root", "join Alice");
        // Seeds the client with one completed advancement in donemod; the other sets and strings
        // are empty.
        ClientDataHandler.receivePlayerData(Set.of("donemod:x"), Set.of(), "", "", Set.of(), Set.of());
        assertFalse(ClientDataHandler.shouldShowNamespace(null));
        assertFalse(ClientDataHandler.shouldShowNamespace(" "));
        assertTrue(ClientDataHandler.shouldShowNamespace("minecraft"));
        assertTrue(ClientDataHandler.shouldShowNamespace("legendarytabs"), "a loaded mod");
        assertTrue(ClientDataHandler.shouldShowNamespace("donemod"), "one of its advancements is done");
        // A prefix of a shown namespace does not count, because the match is on the whole
        // namespace.
        assertFalse(ClientDataHandler.shouldShowNamespace("done"));
        assertTrue(ClientDataHandler.shouldShowNamespace("treemod"), "in the client's advancement tree");
        assertFalse(ClientDataHandler.shouldShowNamespace("nomod"));
    }

    @Test
    void progressText() {
        // a is 2 of 5, c is 1 of 1 and d has a count with no total, so c and d give empty text.
        ClientAdvancementProgressCache.setProgress(Map.of("a", 2, "c", 1, "d", 3), Map.of("a", 5, "c", 1));
        assertEquals("", ClientAdvancementProgressCache.getProgressText("c"), "a single criterion");
        assertEquals("", ClientAdvancementProgressCache.getProgressText("d"), "no total");
        ClientAdvancementProgressCache.setProgress(Map.of("b", 1), Map.of("b", 3));
        assertEquals("", ClientAdvancementProgressCache.getProgressText("a"), "replaced, not merged");
    }

    /**
     * Returns where text starts in out and fails when it is absent, so the order checks never
     * compare -1.
     */
    static int at(String out, String text) {
        int i = out.indexOf(text);
        assertTrue(i >= 0, text + " missing in " + out);
        return i;
    }

    @Test
    void screenSortOrderAndButtonStates() {
        // Alice completes mine_stone and kill_a_mob, wears kill_a_mob as her title and favourites
        // enter_the_nether, which she has not completed; the rendered list must then show the five
        // names in the order asserted below.
        Game g = new Game("advancement " + MINE, "advancement minecraft:adventure/kill_a_mob", "advancement minecraft:story/enter_the_nether",
                "advancement minecraft:husbandry/plant_seed", "join Alice", "award Alice " + MINE, "award Alice minecraft:adventure/kill_a_mob");
        world().setPlayerTitle(player("Alice").m_20148_(), "minecraft", "adventure/kill_a_mob", true);
        world().toggleFavorite(player("Alice").m_20148_(), "minecraft:story/enter_the_nether");
        String out = g.run("key I", MC, "render");
        int hunter = at(out, "Monster Hunter"), nether = at(out, "Nether Walker"), stone = at(out, "Stone Breaker"),
                farmer = at(out, "Farmer"), iron = at(out, "Ironworker");
        assertTrue(hunter < nether && nether < stone && stone < farmer && farmer < iron, out);
        // row(r) clicks y 89 + 20r: row 0 at 89 is the worn title, so its button reads Equipped
        // and is inactive; row 2 at 129 can be equipped, and row 1 at 109 cannot.
        assertTrue(g.run(row(0), "screen").contains("\"Equipped\" at 207,183 size 60x14 inactive"));
        assertTrue(g.run(row(2), "screen").contains("\"Equip Title\" at 207,183 size 60x14\n"));
        assertTrue(g.run(row(1), "screen").contains("\"Equip Title\" at 207,183 size 60x14 inactive"));
        world().equipBonus(player("Alice").m_20148_(), "minecraft", "adventure/kill_a_mob");
        out = g.run("key Escape", "key I", PERKS, "render", "click 150 90", "screen", "click 170 90", "screen");
        // Only completed achievements get perk icons, so nothing from enter_the_nether is drawn.
        assertTrue(at(out, "iron_sword at 141") < at(out, "stone_pickaxe at 161") && !out.contains("obsidian"), "completed perks only: " + out);
        assertTrue(at(out, "\"Remove Perk\" at 143,183 size 60x14\n") < at(out, "\"Equip Perk\" at 143,183 size 60x14\n"), out);
    }
}
