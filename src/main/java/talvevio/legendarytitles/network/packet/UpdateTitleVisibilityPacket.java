/*
 * Client-to-server request to show or hide the sender's equipped title. handle acts only when
 * WorldTitleData holds title data for the sender. It then stores the new flag, refreshes the
 * tab-list name, looks up a display name from ConfigManager and broadcasts a
 * SyncEquippedTitlePacket with the new visibility to all clients.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.handler.LegendaryTitlesTabHandler;
import talvevio.legendarytitles.network.ModNetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UpdateTitleVisibilityPacket {
    /**
     * Forwarded as the visibleToOthers flag of the broadcast SyncEquippedTitlePacket.
     */
    private final boolean visible;
    
    public UpdateTitleVisibilityPacket(boolean visible) {
        this.visible = visible;
    }
    
    public static void encode(UpdateTitleVisibilityPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.visible);
    }
    
    public static UpdateTitleVisibilityPacket decode(FriendlyByteBuf buf) {
        return new UpdateTitleVisibilityPacket(buf.readBoolean());
    }
    
    public static void handle(UpdateTitleVisibilityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            // Without stored title data there is nothing to update, so the request is dropped and
            // nothing is broadcast.
            if (worldData.getPlayerTitleData(player.m_20148_()) != null) {
                worldData.setTitleVisibility(player.m_20148_(), msg.visible);
                LegendaryTitlesTabHandler.refreshPlayerTabName(player);
                // Read after setTitleVisibility, so the broadcast uses the stored mod and
                // achievement ids.
                WorldTitleData.TitleData data = worldData.getPlayerTitleData(player.m_20148_());
                // The display name is looked up from the config on each request rather than read
                // from the title data.
                String displayName = getDisplayName(data.modId, data.achievementId);
                // msg.visible is sent as requested rather than read back from WorldTitleData.
                ModNetworkHandler.sendToAll(new SyncEquippedTitlePacket(
                    player.m_20148_(), data.modId, data.achievementId, displayName, msg.visible
                ));
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    /**
     * Falls back to "Title" when the mod config, its achievements map or the entry is missing, and
     * to original_name when the entry has no display_name.
     */
    private static String getDisplayName(String modId, String path) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config != null && config.achievements != null) {
            ConfigManager.AchievementEntry entry = config.achievements.get(path);
            return entry == null ? "Title" : entry.display_name != null ? entry.display_name
                    : entry.original_name != null ? entry.original_name : "Title";
        }
        return "Title";
    }
}
