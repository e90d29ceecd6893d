/*
 * Handles a player's request to wear the title of one achievement. On the server thread, handle
 * requires that the advancement exists and that the sender has completed it. It then stores the
 * choice and its visibility flag in WorldTitleData, refreshes the player's tab-list name, and
 * tells the player which title was equipped. Last, it broadcasts a SyncEquippedTitlePacket to
 * every client. getDisplayName resolves the text used in both the chat message and the broadcast
 * from the mod's config.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.ConfigManager.AchievementEntry;
import talvevio.legendarytitles.config.ConfigManager.ModAchievementsConfig;
import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.handler.LegendaryTitlesTabHandler;
import talvevio.legendarytitles.network.ModNetworkHandler;

import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Player equips a title.
 * Client → Server
 * Server validates, updates WorldTitleData, broadcasts.
 */
public class EquipTitlePacket {

    private final String modId;
    private final String achievementId;
    /**
     * Whether others should see the title. It is stored with the title and sent unchanged in the
     * broadcast.
     */
    private final boolean visibleToOthers;

    public EquipTitlePacket(String modId, String achievementId, boolean visibleToOthers) {
        this.modId = modId;
        this.achievementId = achievementId;
        this.visibleToOthers = visibleToOthers;
    }

    public static void encode(EquipTitlePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
        buf.writeBoolean(msg.visibleToOthers);
    }

    public static EquipTitlePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the read order matches encode: modId,
        // achievementId, then the flag.
        return new EquipTitlePacket(buf.m_130277_(), buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(EquipTitlePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Check if achievement is completed
            Advancement advancement = player.f_8924_.m_129889_().m_136041_(
                new ResourceLocation(msg.modId, msg.achievementId));
            if (advancement == null) return;

            boolean isCompleted = player.m_8960_().m_135996_(advancement).m_8193_();
            // Only completion is checked here. The title needs no config entry, and without one
            // the name shown is "Title".
            if (!isCompleted) return;

            // Save equipped title
            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            // Stored under the player's UUID together with the visibility flag; the tab-list
            // refresh runs right after, on the same thread.
            worldData.setPlayerTitle(player.m_20148_(), msg.modId, msg.achievementId, msg.visibleToOthers);
            LegendaryTitlesTabHandler.refreshPlayerTabName(player);

            // Resolved once and reused, so the chat message and the broadcast carry the same name.
            String displayName = getDisplayName(msg.modId, msg.achievementId);
            player.m_213846_(Component.m_237110_(
                "legendarytitles.title.equipped", displayName));

            // Broadcast to all
            ModNetworkHandler.sendToAll(new SyncEquippedTitlePacket(
                player.m_20148_(), msg.modId, msg.achievementId, displayName, msg.visibleToOthers));
        });
        // Marked handled at once; validation and saving happen later in the queued work.
        ctx.get().setPacketHandled(true);
    }

    /**
     * This falls back to "Title" when the mod or entry is unknown. An entry without display_name
     * gives its original_name, and "Title" when that is missing too.
     */
    private static String getDisplayName(String modId, String path) {
        // For an entry with display_name "Miner", the result is "Miner". For an entry with only
        // original_name "Mining", it is "Mining".
        ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config != null && config.achievements != null) {
            AchievementEntry entry = config.achievements.get(path);
            return entry == null ? "Title" : entry.display_name != null ? entry.display_name
                    : entry.original_name != null ? entry.original_name : "Title";
        }
        return "Title";
    }
}
