/*
 * Client-to-server request to flip one title in the sender's favorites. handle runs on the server
 * work queue: it builds the key "modId:titlePath", toggles it in WorldTitleData and answers the
 * sender alone with a SyncFavoritesPacket holding the full updated set.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.network.ModNetworkHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ToggleFavoritePacket {
    private final String modId;
    private final String titlePath;
    
    public ToggleFavoritePacket(String modId, String titlePath) {
        this.modId = modId;
        this.titlePath = titlePath;
    }
    
    public static void encode(ToggleFavoritePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.titlePath);
    }
    
    public static ToggleFavoritePacket decode(FriendlyByteBuf buf) {
        return new ToggleFavoritePacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(ToggleFavoritePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means the packet did not come from a server player, so nothing is
            // changed.
            if (player == null) return;
            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            // e.g. modId "foo" and titlePath "bar" give the key "foo:bar", the same form
            // SyncFavoritesPacket carries back.
            String favoriteKey = msg.modId + ":" + msg.titlePath;
            worldData.toggleFavorite(player.m_20148_(), favoriteKey);
            // Sync back using worldData
            Set<String> updatedFavorites = new HashSet<>(worldData.getFavorites(player.m_20148_()));
            // Only the sender is updated, since the favorites belong to that player.
            ModNetworkHandler.sendToPlayer(new SyncFavoritesPacket(updatedFavorites), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
