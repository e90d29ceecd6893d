/*
 * Handles a player's request to turn on the attribute bonus of one achievement. On the server
 * thread, handle checks that the advancement exists and is completed by the sender. It also checks
 * that the mod's config has an enabled entry with at least one attribute reward. It then adds the
 * key modId:achievementId to the player's equipped bonuses in WorldTitleData, reapplies attributes
 * through TitleAttributeApplier, and broadcasts a copy of the whole set to all clients.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.ConfigManager.AchievementEntry;
import talvevio.legendarytitles.config.ConfigManager.ModAchievementsConfig;
import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Player equips a bonus (attribute).
 * Client → Server
 */
public class EquipBonusPacket {

    /**
     * modId and achievementId form the advancement's id and, joined with a colon, the key stored
     * in the equipped-bonus set.
     */
    private final String modId;
    private final String achievementId;

    public EquipBonusPacket(String modId, String achievementId) {
        this.modId = modId;
        this.achievementId = achievementId;
    }

    public static void encode(EquipBonusPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
    }

    public static EquipBonusPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first string read is modId and the second
        // is achievementId, matching encode.
        return new EquipBonusPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(EquipBonusPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Check if achievement is completed
            Advancement advancement = player.f_8924_.m_129889_().m_136041_(
                new ResourceLocation(msg.modId, msg.achievementId));
            if (advancement == null) return;

            // Only an advancement this sender has completed can grant a bonus.
            boolean isCompleted = player.m_8960_().m_135996_(advancement).m_8193_();
            if (!isCompleted) return;

            // Check if it has attributes
            ModAchievementsConfig config = ConfigManager.getConfig(msg.modId);
            if (config == null || config.achievements == null) return;

            AchievementEntry entry = config.achievements.get(msg.achievementId);
            if (entry == null || !entry.enabled) return;
            // An entry without attribute rewards has nothing to equip, so the request is refused
            // without a message.
            if (entry.rewards == null || entry.rewards.attributes == null || entry.rewards.attributes.isEmpty()) return;

            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            Set<String> bonuses = worldData.getEquippedBonuses(player.m_20148_());

            // For modId "m" and achievementId "a", the key is "m:a". Any code that checks this set
            // has to build the key the same way.
            String bonusKey = msg.modId + ":" + msg.achievementId;

            // Equipping a bonus already in the set does nothing: no save, no reapply and no
            // broadcast.
            if (bonuses.contains(bonusKey)) {
                return;
            } else {
                // Enforce limit of 10
                if (bonuses.size() >= 10) {
                    player.m_213846_(Component.m_237115_("legendarytitles.bonus.limit_reached"));
                    return;
                }
                bonuses.add(bonusKey);
            }

            // Reached only when a key was added, so m_77762_, the attribute reapply and the
            // broadcast all happen once per new bonus.
            worldData.m_77762_();
            // Reapply attributes now that the bonus is equipped
            TitleAttributeApplier.reapplyCurrentTitle(player);

            // Broadcast to all
            ModNetworkHandler.sendToAll(new SyncEquippedBonusesPacket(
                player.m_20148_(), new HashSet<>(bonuses)));
        });
        // Marked handled at once; the queued work above runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}
