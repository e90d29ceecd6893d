/*
 * Bundles one player's full title state for the client: completed advancements, claimed rewards,
 * the equipped title's mod and path, favorite titles and equipped bonuses. encode writes four
 * counted string sets and two single strings in a fixed order. decode reads them back in exactly
 * that order into new HashSets, and handle queues one ClientDataHandler.receivePlayerData call
 * with all six values. Adding or reordering a field means changing the constructor, encode and
 * decode together.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerDataPacket {
    /**
     * All four sets must be non-null, since encode reads the size of each; an empty set encodes as
     * a lone zero count.
     */
    private final Set<String> completedAdvancements;
    private final Set<String> claimedRewards;
    /**
     * Written as a single string with no count; decode reads it by position right after the
     * claimed rewards.
     */
    private final String equippedTitleMod;
    private final String equippedTitlePath;
    private final Set<String> favoriteTitles;
    private final Set<String> equippedBonuses;

    public SyncPlayerDataPacket(Set<String> completed, Set<String> claimed, String equippedMod, String equippedPath, Set<String> favorites, Set<String> bonuses) {
        this.completedAdvancements = completed;
        this.claimedRewards = claimed;
        this.equippedTitleMod = equippedMod;
        this.equippedTitlePath = equippedPath;
        this.favoriteTitles = favorites;
        this.equippedBonuses = bonuses;
    }

    /**
     * The sequence is advancements, claimed rewards, title mod, title path, favorites, bonuses;
     * any mismatch with decode shifts every later read.
     */
    public static void encode(SyncPlayerDataPacket msg, FriendlyByteBuf buf) {
        // Advancements
        buf.writeInt(msg.completedAdvancements.size());
        msg.completedAdvancements.forEach(buf::m_130070_);
        // Claimed Rewards
        buf.writeInt(msg.claimedRewards.size());
        msg.claimedRewards.forEach(buf::m_130070_);
        // Title data
        buf.m_130070_(msg.equippedTitleMod);
        buf.m_130070_(msg.equippedTitlePath);
        // Favorites
        buf.writeInt(msg.favoriteTitles.size());
        msg.favoriteTitles.forEach(buf::m_130070_);
        // Bonuses
        buf.writeInt(msg.equippedBonuses.size());
        msg.equippedBonuses.forEach(buf::m_130070_);
    }

    /**
     * Each set is read after its count; e.g. two completed advancements and no claimed rewards
     * arrive as 2, two strings, 0, then the two title strings.
     */
    public static SyncPlayerDataPacket decode(FriendlyByteBuf buf) {
        // Advancements
        Set<String> completed = new HashSet<>();
        int completedSize = buf.readInt();
        for (int i = 0; i < completedSize; i++) completed.add(buf.m_130277_());
        // Claimed Rewards
        Set<String> claimed = new HashSet<>();
        int claimedSize = buf.readInt();
        for (int i = 0; i < claimedSize; i++) claimed.add(buf.m_130277_());
        // Title data
        String equippedMod = buf.m_130277_();
        String equippedPath = buf.m_130277_();
        // Favorites
        Set<String> favorites = new HashSet<>();
        int favoritesSize = buf.readInt();
        for (int i = 0; i < favoritesSize; i++) favorites.add(buf.m_130277_());
        // Bonuses
        Set<String> bonuses = new HashSet<>();
        int bonusesSize = buf.readInt();
        for (int i = 0; i < bonusesSize; i++) bonuses.add(buf.m_130277_());
        return new SyncPlayerDataPacket(completed, claimed, equippedMod, equippedPath, favorites, bonuses);
    }

    public static void handle(SyncPlayerDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // All six values go to the client in a single call rather than through separate packets.
        ctx.get().enqueueWork(() -> ClientDataHandler.receivePlayerData(
                msg.completedAdvancements,
                msg.claimedRewards,
                msg.equippedTitleMod,
                msg.equippedTitlePath,
                msg.favoriteTitles,
                msg.equippedBonuses));
        ctx.get().setPacketHandled(true);
    }

    public Set<String> getCompletedAdvancements() { return completedAdvancements; }
    public Set<String> getClaimedRewards() { return claimedRewards; }
    public String getEquippedTitleMod() { return equippedTitleMod; }
    public String getEquippedTitlePath() { return equippedTitlePath; }
    public Set<String> getFavoriteTitles() { return favoriteTitles; }
    public Set<String> getEquippedBonuses() { return equippedBonuses; }
}
