/*
 * Broadcasts one player's equipped title to clients: mod id, achievement id, display name and a
 * visibility flag. encode and decode handle the five fields in one fixed order. handle queues work
 * that stores the title in ClientTitleCache under the player's id and, when that player is the
 * local one, also as the local player's own title. An unequip is sent as this packet with empty
 * strings and false.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.client.ClientTitleCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncEquippedTitlePacket {
    private final UUID playerId;
    private final String modId;
    private final String achievementId;
    private final String displayName;
    /**
     * Passed to ClientTitleCache.setPlayerTitle only; the personal slot set through setMyTitle
     * does not receive it.
     */
    private final boolean visibleToOthers;
    
    public SyncEquippedTitlePacket(UUID playerId, String modId, String achievementId, String displayName, boolean visibleToOthers) {
        this.playerId = playerId;
        this.modId = modId;
        this.achievementId = achievementId;
        this.displayName = displayName;
        this.visibleToOthers = visibleToOthers;
    }
    
    /**
     * This order must match the constructor-argument order in decode, since the fields are read by
     * position.
     */
    public static void encode(SyncEquippedTitlePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
        buf.m_130070_(msg.displayName);
        buf.writeBoolean(msg.visibleToOthers);
    }
    
    public static SyncEquippedTitlePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in the same order encode
        // wrote the fields.
        return new SyncEquippedTitlePacket(
            buf.m_130259_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.m_130277_(),
            buf.readBoolean()
        );
    }
    
    public static void handle(SyncEquippedTitlePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientTitleCache.setPlayerTitle(msg.playerId, msg.modId, msg.achievementId, msg.displayName, msg.visibleToOthers);
            
            // Compares against the local player's UUID so that only the receiving player's own
            // title also updates the personal slot; before the local player exists only the
            // per-player entry above is kept.
            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer != null && msg.playerId.equals(localPlayer.m_20148_())) {
                ClientTitleCache.setMyTitle(msg.modId, msg.achievementId, msg.displayName);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
