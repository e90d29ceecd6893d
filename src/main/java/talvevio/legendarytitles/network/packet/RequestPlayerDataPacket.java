/*
 * A request with no payload: encode writes nothing and decode builds a fresh instance. Handling
 * queues work that passes the sending server player to PlayerLoginHandler.sendPlayerData, which
 * replies with that player's data.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.events.PlayerLoginHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries no fields; the titles screen sends it when it opens so the server resends the sender's
 * data.
 */
public class RequestPlayerDataPacket {

    public static void encode(RequestPlayerDataPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestPlayerDataPacket decode(FriendlyByteBuf buf) {
        return new RequestPlayerDataPacket();
    }

    public static void handle(RequestPlayerDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender lookup and the reply run on the main thread, not the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender leaves no one to reply to, so the request is dropped.
            if (player == null) return;
            PlayerLoginHandler.sendPlayerData(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
