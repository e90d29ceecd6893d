/*
 * Carries one player's set of equipped bonus ids to the client. encode writes the player id, a
 * count and each bonus; decode reads them back in that order into a new HashSet, and handle queues
 * a call that hands the id and set to ClientDataHandler.receiveEquippedBonuses.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncEquippedBonusesPacket {
    private final UUID playerId;
    /**
     * Must be non-null, since encode reads its size; UnequipBonusPacket passes a fresh HashSet
     * copy when it builds this packet.
     */
    private final Set<String> equippedBonuses;

    public SyncEquippedBonusesPacket(UUID playerId, Set<String> equippedBonuses) {
        this.playerId = playerId;
        this.equippedBonuses = equippedBonuses;
    }

    public static void encode(SyncEquippedBonusesPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        // The count tells decode how many bonus strings to read; an empty set writes just the id
        // and a zero.
        buf.writeInt(msg.equippedBonuses.size());
        for (String bonus : msg.equippedBonuses) {
            buf.m_130070_(bonus);
        }
    }

    public static SyncEquippedBonusesPacket decode(FriendlyByteBuf buf) {
        UUID playerId = buf.m_130259_();
        int size = buf.readInt();
        // A HashSet keeps the decoded bonuses free of duplicates, like the sender's set.
        Set<String> bonuses = new HashSet<>();
        for (int i = 0; i < size; i++) {
            bonuses.add(buf.m_130277_());
        }
        return new SyncEquippedBonusesPacket(playerId, bonuses);
    }

    public static void handle(SyncEquippedBonusesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientDataHandler.receiveEquippedBonuses(msg.playerId, msg.equippedBonuses);
        });
        ctx.get().setPacketHandled(true);
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public Set<String> getEquippedBonuses() {
        return equippedBonuses;
    }
}
