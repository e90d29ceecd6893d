/*
 * Carries one flag from server to client. On the client, handle queues a call that passes the flag
 * to ClientDataHandler.setForceShowOnlyUnlockedFromServer on the main thread, and encode and
 * decode write and read only that boolean.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client packet for syncing "forced unlocked mode".
 */
public class ForceUnlockedTitlesModePacket {
    private final boolean forceShowOnlyUnlocked;

    public ForceUnlockedTitlesModePacket(boolean forceShowOnlyUnlocked) {
        this.forceShowOnlyUnlocked = forceShowOnlyUnlocked;
    }

    public static void encode(ForceUnlockedTitlesModePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.forceShowOnlyUnlocked);
    }

    public static ForceUnlockedTitlesModePacket decode(FriendlyByteBuf buf) {
        return new ForceUnlockedTitlesModePacket(buf.readBoolean());
    }

    public static void handle(ForceUnlockedTitlesModePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientDataHandler.setForceShowOnlyUnlockedFromServer(
            packet.forceShowOnlyUnlocked
        ));
        // Set before the queued work runs, so the packet counts as handled even while the update
        // is still pending.
        ctx.get().setPacketHandled(true);
    }
}
