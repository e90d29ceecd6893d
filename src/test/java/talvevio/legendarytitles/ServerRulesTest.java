/*
 * Exercises server-side rules through the Game harness. TitleAttributeApplier turns the attribute
 * rewards of a player's equipped bonuses into modifiers, and EditTitleConfigPacket refuses edits.
 * The first test writes a temporary config and deletes it in finally, even when an assertion
 * fails. reapply sets the equipped bonuses in the world data, reapplies them and reads the
 * resulting max health.
 */
package talvevio.legendarytitles;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.network.packet.EditTitleConfigPacket;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static talvevio.legendarytitles.Game.*;

/** TitleAttributeApplier and the edit packet's refusals. */
class ServerRulesTest {
    @Test
    void applierComputesEachOperationRemovesOnlyItsOwnModifiersAndClampsHealth() throws Exception {
        new Game("join Alice");
        // There are four bonuses: a bare number for add, explicit operations for base and total,
        // and a disabled one whose armor reward must never apply.
        writeConfig("ltapply.json", "{'mod_id':'ltapply','achievements':{"
                + "'add':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.max_health':10}}},"
                + "'base':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.max_health':{'amount':0.5,'operation':'MULTIPLY_BASE'}}}},"
                + "'total':{'enabled':true,'rewards':{'attributes':{'minecraft:generic.max_health':{'amount':0.5,'operation':'MULTIPLY_TOTAL'}}}},"
                + "'off':{'enabled':false,'rewards':{'attributes':{'minecraft:generic.armor':5}}}}}");
        try {
            ServerPlayer alice = player("Alice");
            AttributeInstance health = alice.m_21051_(Attributes.MAX_HEALTH);
            // A foreign modifier checks that reapplying removes only the mod's own modifiers and
            // that this one is counted in each sum.
            health.m_22125_(new AttributeModifier(UUID.randomUUID(), "othermod:boost", 4, AttributeModifier.Operation.ADDITION));
            // Max health starts at 20. With the foreign +4, add gives 20+4+10=34; base adds 0.5 of
            // that sum, 34+17=51; total then multiplies by 1.5, giving 76.5.
            assertEquals(34.0, reapply(alice, "ltapply:add"));
            assertEquals(51.0, reapply(alice, "ltapply:add", "ltapply:base"));
            assertEquals(76.5, reapply(alice, "ltapply:add", "ltapply:base", "ltapply:total", "ltapply:off"));
            assertEquals(0.0, alice.m_21051_(Attributes.ARMOR).m_22135_(), "disabled bonus");
            assertEquals(34.0, reapply(alice, "ltapply:add"), "reapplying does not stack");
            alice.m_21153_(34);
            // With no bonuses equipped only the foreign +4 remains (24), so the current health of
            // 34 set just above must be lowered to it.
            assertEquals(24.0, reapply(alice));
            assertEquals(24.0f, alice.m_21223_(), "health clamped to the new maximum");
            assertEquals(1, health.m_22122_().size(), "the other mod's modifier stays");
        } finally {
            deleteConfigs("ltapply.json");
        }
    }

    /**
     * Sets the player's equipped bonus ids in the world data, reapplies them, and returns max
     * health after every modifier.
     */
    static double reapply(ServerPlayer player, String... bonuses) {
        world().setEquippedBonuses(player.m_20148_(), Set.of(bonuses));
        TitleAttributeApplier.reapplyCurrentTitle(player);
        return player.m_21051_(Attributes.MAX_HEALTH).m_22135_();
    }

    @Test
    void editIsRefusedUnlessOperatorAndCreativeAndForBlankTitles() throws Exception {
        // Root joins first, so Root is this machine's client: an operator in creative.
        new Game("join Root op");
        byte[] before = Files.readAllBytes(configFile("minecraft.json"));
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Each hand-built sender lacks one requirement: the first is creative at permission level
        // 0, the second has level 4 in survival.
        for (ServerPlayer sender : new ServerPlayer[]{new ServerPlayer(server, UUID.randomUUID(), "Creative", 0, true),
                new ServerPlayer(server, UUID.randomUUID(), "Survival", 4, false)}) {
            EditTitleConfigPacket.handle(new EditTitleConfigPacket("minecraft", "story/mine_stone", "Hacked", true, null),
                    () -> new NetworkEvent.Context(sender));
        }
        // Sent by the local client Root, who qualifies, so only the blank title name can cause
        // this refusal.
        ModNetworkHandler.sendToServer(new EditTitleConfigPacket("minecraft", "story/mine_stone", "  ", true, null));
        // All three attempts must leave both the loaded title and the config file's bytes
        // unchanged.
        assertEquals("Stone Breaker", ConfigManager.getConfig("minecraft").achievements.get("story/mine_stone").display_name);
        assertArrayEquals(before, Files.readAllBytes(configFile("minecraft.json")));
    }
}
