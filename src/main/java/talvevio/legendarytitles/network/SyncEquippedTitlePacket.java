package talvevio.legendarytitles.network;

import talvevio.legendarytitles.client.ClientTitleCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet to sync a player's equipped title.
 * Sent when the server broadcasts a title for any player (including own echo).
 */
public class SyncEquippedTitlePacket {
    
    private final UUID playerId;
    private final String modId;
    private final String achievementId;
    /**
     * The display name arrives already resolved. The client stores it as received and does no
     * lookup of its own.
     */
    private final String displayName;
    private final boolean visibleToOthers;
    
    public SyncEquippedTitlePacket(UUID playerId, String modId, String achievementId, 
                                   String displayName, boolean visibleToOthers) {
        this.playerId = playerId;
        this.modId = modId;
        this.achievementId = achievementId;
        this.displayName = displayName;
        this.visibleToOthers = visibleToOthers;
    }
    
    public static void encode(SyncEquippedTitlePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
        buf.m_130070_(msg.displayName);
        buf.writeBoolean(msg.visibleToOthers);
    }
    
    /**
     * Reads back in encode order: player id, mod id, achievement id, display name, visibility.
     */
    public static SyncEquippedTitlePacket decode(FriendlyByteBuf buf) {
        return new SyncEquippedTitlePacket(
            buf.m_130259_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.readBoolean()
        );
    }
    
    public static void handle(SyncEquippedTitlePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Each broadcast overwrites the cached entry for that player, so the latest packet wins.
        ctx.get().enqueueWork(() -> {
            // Update client cache for the player
            ClientTitleCache.setPlayerTitle(
                msg.playerId,
                msg.modId,
                msg.achievementId,
                msg.displayName,
                msg.visibleToOthers
            );
            
            // If this is our own title, update personal cache too; before the local player
            // exists only the per-player entry above is kept.
            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer != null && msg.playerId.equals(localPlayer.m_20148_())) {
                // The personal cache gets no visibility flag. Visibility is kept only in the
                // per-player entry above.
                ClientTitleCache.setMyTitle(
                    msg.modId,
                    msg.achievementId,
                    msg.displayName
                );
            }
        });
        
        ctx.get().setPacketHandled(true);
    }
}
