/*
 * Sends a player's whole set of favorite title keys to the client, where handle queues a call
 * passing it to ClientDataHandler.setFavorites. encode writes a count then each key, and decode
 * reads them back into a HashSet.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncFavoritesPacket {
    /**
     * Keys take the form "modId:titlePath", as built by ToggleFavoritePacket.
     */
    private final Set<String> favorites;
    
    public SyncFavoritesPacket(Set<String> favorites) {
        this.favorites = favorites;
    }
    
    public static void encode(SyncFavoritesPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.favorites.size());
        for (String favorite : msg.favorites) {
            buf.m_130070_(favorite);
        }
    }
    
    public static SyncFavoritesPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Set<String> favorites = new HashSet<>();
        for (int i = 0; i < size; i++) {
            favorites.add(buf.m_130277_());
        }
        return new SyncFavoritesPacket(favorites);
    }
    
    public static void handle(SyncFavoritesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The complete set is sent each time, not just the one key that changed.
        ctx.get().enqueueWork(() -> ClientDataHandler.setFavorites(msg.favorites));
        ctx.get().setPacketHandled(true);
    }
    
    public Set<String> getFavorites() {
        return favorites;
    }
}
