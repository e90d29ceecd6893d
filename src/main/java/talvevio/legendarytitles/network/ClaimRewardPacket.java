/*
 * Carries a client request to claim an achievement reward in one mod, or every reward in it, as
 * two strings. The request is decoded on arrival and handled on the server thread, and the
 * player's data is sent back only when something was claimed.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.events.AdvancementEventHandler;
import talvevio.legendarytitles.events.PlayerLoginHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ClaimRewardPacket {

    private final String modId;
    private final String achievementId;

    public ClaimRewardPacket(String modId, String achievementId) {
        this.modId = modId;
        this.achievementId = achievementId;
    }

    /**
     * The field order here must match decode; changing one side alone swaps the fields.
     */
    public static void encode(ClaimRewardPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
    }

    public static ClaimRewardPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first string read becomes modId.
        return new ClaimRewardPacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(ClaimRewardPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The claim runs on the main server thread, not the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // The sentinel achievement id selects claim-all mode.
            if ("__ALL__".equals(msg.achievementId)) {
                // Modo claim all
                int count = AdvancementEventHandler.claimAllRewards(player, msg.modId);
                // Player data is resent only when at least one reward was claimed.
                if (count > 0) {
                    PlayerLoginHandler.sendPlayerData(player);
                }
            } else {
                // Claim individual
                boolean success = AdvancementEventHandler.claimReward(player, msg.modId, msg.achievementId);
                if (success) {
                    PlayerLoginHandler.sendPlayerData(player);
                }
            }
        });
        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
