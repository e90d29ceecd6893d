/*
 * Sends a player's completed advancement ids, claimed reward ids and equipped title mod and path
 * from server to client. encode writes each set as a count followed by that many strings with
 * m_130070_, then the two title strings. decode reads them back in the same order into new
 * HashSets, and handle passes all four values to ClientDataHandler.receivePlayerData on the client
 * main thread.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to sync player's advancement data.
 */
public class SyncPlayerDataPacket {
    
    private final Set<String> completedAdvancements;
    private final Set<String> claimedRewards;
    private final String equippedTitleMod;
    private final String equippedTitlePath;
    
    public SyncPlayerDataPacket(Set<String> completedAdvancements, 
                                Set<String> claimedRewards,
                                String equippedTitleMod,
                                String equippedTitlePath) {
        this.completedAdvancements = completedAdvancements;
        this.claimedRewards = claimedRewards;
        this.equippedTitleMod = equippedTitleMod;
        this.equippedTitlePath = equippedTitlePath;
    }
    
    public static void encode(SyncPlayerDataPacket msg, FriendlyByteBuf buf) {
        // Completed advancements
        buf.writeInt(msg.completedAdvancements.size());
        // Set iteration order is not fixed, but decode collects the ids into a set, so order on
        // the wire does not matter.
        msg.completedAdvancements.forEach(buf::m_130070_);
        
        // Claimed rewards
        buf.writeInt(msg.claimedRewards.size());
        msg.claimedRewards.forEach(buf::m_130070_);
        
        // Equipped title
        buf.m_130070_(msg.equippedTitleMod);
        buf.m_130070_(msg.equippedTitlePath);
    }
    
    public static SyncPlayerDataPacket decode(FriendlyByteBuf buf) {
        // Completed advancements
        Set<String> completed = new HashSet<>();
        int completedSize = buf.readInt();
        for (int i = 0; i < completedSize; i++) {
            // Each count tells the loop how many strings to read; a count that differs from the
            // strings actually written would shift every later read.
            completed.add(buf.m_130277_());
        }
        
        // Claimed rewards
        Set<String> claimed = new HashSet<>();
        int claimedSize = buf.readInt();
        for (int i = 0; i < claimedSize; i++) {
            claimed.add(buf.m_130277_());
        }
        
        // Equipped title
        String equippedMod = buf.m_130277_();
        String equippedPath = buf.m_130277_();
        
        return new SyncPlayerDataPacket(completed, claimed, equippedMod, equippedPath);
    }
    
    public static void handle(SyncPlayerDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Hands all four values to ClientDataHandler on the client main thread. This packet
            // carries no favourites or bonuses, so the ones the client holds are passed back.
            ClientDataHandler.receivePlayerData(
                msg.completedAdvancements,
                msg.claimedRewards,
                msg.equippedTitleMod,
                msg.equippedTitlePath,
                ClientDataHandler.getFavorites(),
                ClientDataHandler.getEquippedBonuses()
            );
        });
        ctx.get().setPacketHandled(true);
    }

    // Getters for external access
    public Set<String> getCompletedAdvancements() { return completedAdvancements; }
    /**
     * These getters return the sets held by the packet itself, so a caller that changes them also
     * changes the packet's data.
     */
    public Set<String> getClaimedRewards() { return claimedRewards; }
    public String getEquippedTitleMod() { return equippedTitleMod; }
    public String getEquippedTitlePath() { return equippedTitlePath; }
}
