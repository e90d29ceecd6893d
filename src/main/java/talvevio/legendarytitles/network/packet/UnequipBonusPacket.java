/*
 * Client-to-server request to remove one equipped bonus, named by mod id and achievement id, from
 * the sender. On the server, handle removes it through WorldTitleData, reapplies the current
 * title's attributes through TitleAttributeApplier and broadcasts the sender's remaining bonuses
 * to every client as a SyncEquippedBonusesPacket. Nothing happens when there is no sender or
 * nothing was removed.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.util.HashSet;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UnequipBonusPacket {
    private final String modId;
    private final String achievementId;
    
    public UnequipBonusPacket(String modId, String achievementId) {
        this.modId = modId;
        this.achievementId = achievementId;
    }
    
    public static void encode(UnequipBonusPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
    }
    
    public static UnequipBonusPacket decode(FriendlyByteBuf buf) {
        return new UnequipBonusPacket(buf.m_130277_(), buf.m_130277_());
    }
    
    public static void handle(UnequipBonusPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            boolean removed = worldData.unequipBonus(player.m_20148_(), msg.modId, msg.achievementId);
            // Stops here when the bonus was not removed, so attributes are not reapplied and no
            // broadcast goes out.
            if (!removed) return;

            // Runs after the removal, so the reapplied attributes follow the reduced bonus set.
            TitleAttributeApplier.reapplyCurrentTitle(player);

            SyncEquippedBonusesPacket syncPacket = new SyncEquippedBonusesPacket(
                    player.m_20148_(),
                    new HashSet<>(worldData.getEquippedBonuses(player.m_20148_()))
            );
            // Sent to all clients, not only the sender, since the packet names the player whose
            // bonuses changed.
            ModNetworkHandler.sendToAll(syncPacket);
        });
        ctx.get().setPacketHandled(true);
    }
}
