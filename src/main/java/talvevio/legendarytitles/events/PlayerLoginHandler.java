/*
 * Sends a joining player everything the client needs, then settles that player's stored title. A
 * title stays equipped and is broadcast only while its advancement still resolves and passes
 * m_8193_ for the player; otherwise it is removed and the clearing is broadcast. The newcomer then
 * receives the titles of the other online players. sendPlayerData is the shared resync, also
 * called from AdvancementEventHandler: it reloads configs, sends them, sends the force-unlocked
 * flag, then sends completion, claims, equipped title, favorites, bonuses and criteria progress,
 * all keyed as "modId:path".
 */
package talvevio.legendarytitles.events;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.LegendaryTitlesServerConfig;
import talvevio.legendarytitles.data.ClaimedRewardsCapability;
import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.handler.LegendaryTitlesTabHandler;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.network.packet.ForceUnlockedTitlesModePacket;
import talvevio.legendarytitles.network.packet.SyncAdvancementProgressPacket;
import talvevio.legendarytitles.network.packet.SyncConfigPacket;
import talvevio.legendarytitles.network.packet.SyncEquippedTitlePacket;
import talvevio.legendarytitles.network.packet.SyncPlayerDataPacket;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles")
public class PlayerLoginHandler {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        // Runs before any title packet, so the client already holds the configs when titles
        // arrive.
        sendPlayerData(player);

        WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
        WorldTitleData.TitleData titleData = worldData.getPlayerTitleData(player.m_20148_());

        TitleAttributeApplier.reapplyCurrentTitle(player);

        if (titleData != null) {
            Advancement advancement = player.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation(titleData.modId, titleData.achievementId));

            // The stored title is checked against the player's current progress; a title whose
            // advancement no longer resolves is treated the same as an incomplete one.
            if (advancement != null && player.m_8960_().m_135996_(advancement).m_8193_()) {
                String displayName = getDisplayName(titleData.modId, titleData.achievementId);
                // sendToAll reaches every client, the joining player included, with the resolved
                // display name and the visibility flag.
                ModNetworkHandler.sendToAll(new SyncEquippedTitlePacket(
                        player.m_20148_(),
                        titleData.modId,
                        titleData.achievementId,
                        displayName,
                        titleData.visibleToOthers));
            } else {
                worldData.removePlayerTitle(player.m_20148_());
                LegendaryTitlesTabHandler.refreshPlayerTabName(player);
                // Other clients may still hold the old title, so the clearing is broadcast too.
                ModNetworkHandler.sendToAll(new SyncEquippedTitlePacket(player.m_20148_(), "", "", "", false));
            }
        }

        // Runs after the player's own title is settled, and only sends packets to the newcomer.
        sendOtherPlayersTitlesToPlayer(player);
    }

    public static void sendPlayerData(ServerPlayer player) {
        // Configs are reloaded on every call, so edits to the config files reach clients at their
        // next sync.
        ConfigManager.loadConfigs();
        Map<String, ConfigManager.ModAchievementsConfig> configs =
                ConfigManager.getAllConfigs();

        ModNetworkHandler.sendToPlayer(new SyncConfigPacket(configs), player);
        ModNetworkHandler.sendToPlayer(
                new ForceUnlockedTitlesModePacket(
                        LegendaryTitlesServerConfig.FORCE_SHOW_ONLY_UNLOCKED_TITLES.get()), player);

        Set<String> completed = new HashSet<>();
        Map<String, Integer> completedCriteria = new HashMap<>();
        Map<String, Integer> totalCriteria = new HashMap<>();

        // Only enabled entries whose advancement resolves are reported; each one goes either to
        // the completed set or to the criteria maps, never to both.
        configs.forEach((modId, config) -> {
            if (config.achievements == null) return;
            config.achievements.forEach((path, entry) -> {
                if (!entry.enabled) return;
                Advancement advancement = player.f_8924_.m_129889_()
                        .m_136041_(new ResourceLocation(modId, path));
                if (advancement == null) return;
                AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
                String fullId = modId + ":" + path;
                if (progress.m_8193_()) {
                    completed.add(fullId);
                } else {
                    int done = 0;
                    // The two criteria collections are counted by iterating them; done plus
                    // remaining gives the total.
                    for (String ignored : progress.m_8220_()) done++;
                    int remaining = 0;
                    for (String ignored : progress.m_8219_()) remaining++;
                    int total = done + remaining;
                    // Only multi-criterion advancements get progress entries: 2 of 5 done stores 2
                    // and 5, while a one-criterion advancement at 0 of 1 gets none.
                    if (total > 1) {
                        completedCriteria.put(fullId, done);
                        totalCriteria.put(fullId, total);
                    }
                }
            });
        });

        // The capability's map of modId to path set is flattened into "modId:path" strings;
        // without the capability the set stays empty.
        Set<String> claimed = new HashSet<>();
        ClaimedRewardsCapability.IClaimedRewards cap =
                player.getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS).orElse(null);
        if (cap != null) {
            cap.getAllClaimed().forEach((modId, set) ->
                    set.forEach(path -> claimed.add(modId + ":" + path)));
        }

        WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
        String equipped = worldData.getPlayerTitle(player.m_20148_());
        String equippedMod = "";
        String equippedPath = "";
        if (!equipped.isEmpty()) {
            // A limit of 2 keeps later colons in the path: "a:b:c" gives mod "a" and path "b:c". A
            // value with no colon leaves both fields empty.
            String[] parts = equipped.split(":", 2);
            if (parts.length == 2) {
                equippedMod = parts[0];
                equippedPath = parts[1];
            }
        }

        // Both collections are copied into new sets before they go into the packet.
        Set<String> favorites = new HashSet<>(worldData.getFavorites(player.m_20148_()));
        Set<String> equippedBonuses = new HashSet<>(worldData.getEquippedBonuses(player.m_20148_()));

        // Player data is sent before criteria progress; both follow the config packets sent above.
        ModNetworkHandler.sendToPlayer(
                new SyncPlayerDataPacket(completed, claimed, equippedMod, equippedPath, favorites, equippedBonuses), player);
        ModNetworkHandler.sendToPlayer(
                new SyncAdvancementProgressPacket(completedCriteria, totalCriteria), player);
    }

    private static void sendOtherPlayersTitlesToPlayer(ServerPlayer newPlayer) {
        WorldTitleData worldData = WorldTitleData.get(newPlayer.f_8924_);
        for (ServerPlayer otherPlayer : newPlayer.f_8924_.m_6846_().m_11314_()) {
            // The newcomer is skipped because its own title was already broadcast in
            // onPlayerLogin.
            if (otherPlayer.m_20148_().equals(newPlayer.m_20148_())) continue;

            WorldTitleData.TitleData titleData = worldData.getPlayerTitleData(otherPlayer.m_20148_());

            if (titleData == null) continue;
            Advancement advancement = newPlayer.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation(titleData.modId, titleData.achievementId));

            // Completion is checked on the other player's progress. Titles that fail the check are
            // not sent, and nothing is removed here.
            if (advancement != null && otherPlayer.m_8960_().m_135996_(advancement).m_8193_()) {
                String displayName = getDisplayName(titleData.modId, titleData.achievementId);
                ModNetworkHandler.sendToPlayer(new SyncEquippedTitlePacket(
                        otherPlayer.m_20148_(),
                        titleData.modId,
                        titleData.achievementId,
                        displayName,
                        titleData.visibleToOthers), newPlayer);
            }
        }
    }

    private static String getDisplayName(String modId, String path) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        // Falls back to "Title" when the config or entry is absent; an entry without display_name
        // gives its original_name.
        if (config == null || config.achievements == null) return "Title";
        ConfigManager.AchievementEntry entry = config.achievements.get(path);
        // Only null is tested here, so an empty display_name is returned as it is.
        return entry == null ? "Title" : entry.display_name != null ? entry.display_name
                : entry.original_name != null ? entry.original_name : "Title";
    }
}
