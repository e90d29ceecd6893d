/*
 * Lets a client switch whether its equipped title is shown, then broadcasts the result. On the
 * server's main thread, handle ignores senders with no stored title. It updates the visibility in
 * WorldTitleData, re-reads the stored title and sends every client a SyncEquippedTitlePacket with
 * that title's ids, its display name and the new flag.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.WorldTitleData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UpdateTitleVisibilityPacket {
    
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
            
            // A player with no equipped title has nothing to hide or show, so no data is written
            // and nothing is broadcast.
            if (worldData.getPlayerTitleData(player.m_20148_()) == null) return;
            
            worldData.setTitleVisibility(player.m_20148_(), msg.visible);
            
            // Read after the update, which supplies the ids for the broadcast; the flag sent is
            // msg.visible itself.
            WorldTitleData.TitleData data = worldData.getPlayerTitleData(player.m_20148_());
            String displayName = getDisplayName(data.modId, data.achievementId);
            
            ModNetworkHandler.sendToAll(
                new SyncEquippedTitlePacket(
                    player.m_20148_(),
                    data.modId,
                    data.achievementId,
                    displayName,
                    msg.visible
                )
            );
        });
        
        ctx.get().setPacketHandled(true);
    }
    
    /**
     * Uses the same lookup and the same "Title" fallback as the equip handler, so both broadcasts
     * name a title the same way.
     */
    private static String getDisplayName(String modId, String path) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return "Title";
        
        ConfigManager.AchievementEntry entry = config.achievements.get(path);
        return entry != null ? entry.display_name : "Title";
    }
}
