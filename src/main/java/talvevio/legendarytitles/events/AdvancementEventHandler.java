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
     * Filters out advancements with no display data, or whose display flags are off, so only
     * player-visible advancements can trigger a resync.
     */
    private static boolean shouldIgnore(Advancement adv) {
        if (adv.m_138320_() == null) return true;
        if (!adv.m_138320_().m_14995_()) return true;
        return !adv.m_138320_().m_14996_();
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Handlers run on both logical sides; this keeps the work on the server, where
        // capabilities and world data live.
        if (player.m_9236_().m_5776_()) return;

        Advancement advancement = event.getAdvancement();
        if (shouldIgnore(advancement)) return;

        ResourceLocation id = advancement.m_138327_();
        String modId = id.m_135827_();
        String path = id.m_135815_();

        // Only advancements listed in a loaded config under their own namespace and path resync
        // the client; all others are dropped early.
        if (!ConfigManager.hasConfig(modId)) return;

        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return;
        if (!config.achievements.containsKey(path)) return;

        // A full resync rather than a delta, so the client's completed set and progress counts
        // stay consistent.
        PlayerLoginHandler.sendPlayerData(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Caps on the old player may already be invalidated on clone; reviving them lets the
        // claimed rewards be read and copied.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS)
                .ifPresent(rawOld -> {
                    ClaimedRewardsCapability.IClaimedRewards oldCap = (ClaimedRewardsCapability.IClaimedRewards) rawOld;
                    event.getEntity().getCapability(ClaimedRewardsCapability.CLAIMED_REWARDS)
                            .ifPresent(rawNew -> {
                                ClaimedRewardsCapability.IClaimedRewards newCap =
                                        (ClaimedRewardsCapability.IClaimedRewards) rawNew;
                                newCap.setAllClaimed(oldCap.getAllClaimed());
                            });
                });
        // Invalidated again after copying so the old entity's caps do not stay live.
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        // Attributes are reapplied before resync so the client sees the title state of the
        // respawned entity.
        TitleAttributeApplier.reapplyCurrentTitle(player);
        PlayerLoginHandler.sendPlayerData(player);
    }
}
