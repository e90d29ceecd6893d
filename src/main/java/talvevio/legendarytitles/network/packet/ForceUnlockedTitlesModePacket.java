/*
 * Carries one boolean from the server and passes it to
 * ClientDataHandler.setForceShowOnlyUnlockedFromServer on the client's main thread.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.client.ClientDataHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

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
        // The value is applied inside enqueueWork, so client state changes on the main thread and
        // not on the network thread.
        ctx.get().enqueueWork(() -> ClientDataHandler.setForceShowOnlyUnlockedFromServer(packet.forceShowOnlyUnlocked));
        ctx.get().setPacketHandled(true);
    }
}
