/*
 * Forge event listeners that keep each player's title rewards in step with their advancements.
 * When a player earns an advancement listed in a mod's achievement config, the player's full data
 * set is resent through PlayerLoginHandler.sendPlayerData. A reward is claimed only when the
 * config entry is enabled, the player has completed the advancement and the
 * ClaimedRewardsCapability does not already hold it. On clone the claimed set is copied to the new
 * player object, and on respawn the current title is reapplied and the data resent.
 */
package talvevio.legendarytitles.events;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.ClaimedRewardsCapability;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles")
public class AdvancementEventHandler {

    /**
     * Returns true when m_138320_() is null or when either of its two boolean checks fails, so
     * only advancements that pass both can trigger a resync.
     */
    private static boolean shouldIgnore(Advancement adv) {
        if (adv.m_138320_() == null) return true;
        if (!adv.m_138320_().m_14995_()) return true;
        return !adv.m_138320_().m_14996_();
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        Advancement advancement = event.getAdvancement();
        if (shouldIgnore(advancement)) return;

        // The namespace picks the config and the path picks the entry in it:
        // "examplemod:first_step" looks up config "examplemod" and entry "first_step".
        ResourceLocation id = advancement.m_138327_();
        String modId = id.m_135827_();
        String path = id.m_135815_();

        if (!ConfigManager.hasConfig(modId)) return;

        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return;
        if (!config.achievements.containsKey(path)) return;

        // Earning an advancement claims nothing; it only resends data, and the reward stays
        // unclaimed until claimReward is called.
        PlayerLoginHandler.sendPlayerData(player);
    }

    /**
     * Claims the reward of one enabled, configured advancement the player has completed; false
     * when it is not claimable or was already claimed.
     */
    public static boolean claimReward(ServerPlayer player, String modId, String achievementId) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return false;
        ConfigManager.AchievementEntry entry = config.achievements.get(achievementId);
        if (entry == null || !entry.enabled) return false;
        // The advancement is looked up under modId:achievementId, so a config entry with no
        // matching advancement returns false.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(modId, achievementId));
        if (advancement == null || !player.m_8960_().m_135996_(advancement).m_8193_()) return false;
        ClaimedRewardsCapability.IClaimedRewards cap =
                player.getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS).orElse(null);
        // Checking isClaimed before claim makes a repeat call return false, so callers can count
        // only new claims.
        if (cap == null || cap.isClaimed(modId, achievementId)) return false;
        cap.claim(modId, achievementId);
        return true;
    }

    /** Claims every claimable reward of the mod and returns how many were claimed. */
    public static int claimAllRewards(ServerPlayer player, String modId) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return 0;
        int count = 0;
        // Entries that are disabled, not completed or already claimed add nothing: with three
        // entries, one claimed earlier and one incomplete, the result is 1.
        for (String achievementId : config.achievements.keySet()) {
            if (claimReward(player, modId, achievementId)) count++;
        }
        return count;
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Forge invalidates the old player's capabilities, so they are revived for the copy;
        // without this the old capability is empty and the claims are lost. invalidateCaps
        // afterwards puts them back in that state.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS)
                .ifPresent(oldCap -> event.getEntity().getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS)
                        .ifPresent(newCap -> newCap.setAllClaimed(oldCap.getAllClaimed())));
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        // Attributes are reapplied before the data packets are sent to the new player object.
        TitleAttributeApplier.reapplyCurrentTitle(player);
        PlayerLoginHandler.sendPlayerData(player);
    }
}
