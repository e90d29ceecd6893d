package talvevio.legendarytitles;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.network.packet.EditTitleConfigPacket;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static talvevio.legendarytitles.Game.*;

/** WorldTitleData, TitleAttributeApplier and the edit packet's refusals. */
class ServerRulesTest {
    final UUID u = UUID.randomUUID();

    @Test
    void worldDataAllowsTenBonuses() {
        WorldTitleData data = new WorldTitleData();
        for (int i = 0; i < 10; i++) assertTrue(data.equipBonus(u, "m", "b" + i));
        assertFalse(data.equipBonus(u, "m", "b10"));
        assertFalse(data.equipBonus(u, "m", "b1"), "already equipped");
        assertTrue(data.unequipBonus(u, "m", "b1"));
        assertFalse(data.unequipBonus(u, "m", "b1"));
        assertTrue(data.equipBonus(u, "m", "b10"));
        assertEquals(10, data.getEquippedBonuses(u).size());
    }

    @Test
    void worldDataTogglesFavourites() {
        WorldTitleData data = new WorldTitleData();
        assertTrue(data.toggleFavorite(u, "m:a"));
        assertTrue(data.isFavorite(u, "m:a"));
        assertFalse(data.toggleFavorite(u, "m:a"));
        assertFalse(data.isFavorite(u, "m:a"));
    }

    @Test
    void worldDataSavesAndLoads() {
        WorldTitleData data = new WorldTitleData();
        UUID v = UUID.randomUUID();
        data.setPlayerTitle(u, "m", "a:b", false);
        data.setPlayerTitle(v, "m", "c", true);
        data.setFavorites(u, Set.of("m:a", "m:c"));
        data.setEquippedBonuses(v, Set.of("m:a"));
        WorldTitleData loaded = WorldTitleData.load(data.m_7176_(new CompoundTag()));
        assertEquals("m:a:b", loaded.getPlayerTitle(u));
        assertEquals("a:b", loaded.getPlayerTitleData(u).achievementId);
        assertFalse(loaded.isTitleVisible(u));
        assertTrue(loaded.isTitleVisible(v));
        assertEquals(Set.of("m:a", "m:c"), loaded.getFavorites(u));
        assertEquals(Set.of("m:a"), loaded.getEquippedBonuses(v));
        assertEquals(Set.of(), loaded.getEquippedBonuses(u));
    }

    @Test
    void applierComputesEachOperationRemovesOnlyItsOwnModifiersAndClampsHealth() throws Exception {
        new Game("join Alice");
        writeConfig("ltapply.json", "{'mod_id':'ltapply','achievements':{"
                + "'add':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.max_health':10}}},"
                + "'base':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.max_health':{'amount':0.5,'operation':'MULTIPLY_BASE'}}}},"
                + "'total':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.max_health':{'amount':0.5,'operation':'MULTIPLY_TOTAL'}}}},"
                + "'off':{'enabled':false,'rewards':{'attributes':{'minecraft:generic.armor':5}}}}}");
        try {
            ServerPlayer alice = player("Alice");
            AttributeInstance health = alice.m_21051_(Attributes.MAX_HEALTH);
            health.m_22125_(new AttributeModifier(UUID.randomUUID(), "othermod:boost", 4, AttributeModifier.Operation.ADDITION));
            assertEquals(34.0, reapply(alice, "ltapply:add"));
            assertEquals(51.0, reapply(alice, "ltapply:add", "ltapply:base"));
            assertEquals(76.5, reapply(alice, "ltapply:add", "ltapply:base", "ltapply:total", "ltapply:off"));
            assertEquals(0.0, alice.m_21051_(Attributes.ARMOR).m_22135_(), "disabled bonus");
            assertEquals(34.0, reapply(alice, "ltapply:add"), "reapplying does not stack");
            alice.m_21153_(34);
            assertEquals(24.0, reapply(alice));
            assertEquals(24.0f, alice.m_21223_(), "health clamped to the new maximum");
            assertEquals(1, health.m_22122_().size(), "the other mod's modifier stays");
        } finally {
            deleteConfigs("ltapply.json");
        }
    }

    static double reapply(ServerPlayer player, String... bonuses) {
        world().setEquippedBonuses(player.m_20148_(), Set.of(bonuses));
        TitleAttributeApplier.reapplyCurrentTitle(player);
        return player.m_21051_(Attributes.MAX_HEALTH).m_22135_();
    }

    @Test
    void editIsRefusedForNonOperatorsAndBlankTitles() throws Exception {
        byte[] before = Files.readAllBytes(configFile("minecraft.json"));
        Game g = new Game("join Alice");
        ModNetworkHandler.sendToServer(new EditTitleConfigPacket("minecraft", "story/mine_stone", "Hacked", true, null));
        g.run("leave Alice", "join Root op");
        ModNetworkHandler.sendToServer(new EditTitleConfigPacket("minecraft", "story/mine_stone", "  ", true, null));
        assertEquals("Stone Breaker", ConfigManager.getConfig("minecraft").achievements.get("story/mine_stone").display_name);
        assertArrayEquals(before, Files.readAllBytes(configFile("minecraft.json")));
    }
}
