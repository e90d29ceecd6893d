/*
 * Client-to-server request, with no payload, to clear the sender's equipped title. handle stores
 * empty mod and achievement ids with visibility false in WorldTitleData, refreshes the sender's
 * tab-list name and sends the sender a translated message. It then broadcasts a
 * SyncEquippedTitlePacket with empty strings to every client.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.handler.LegendaryTitlesTabHandler;
import talvevio.legendarytitles.network.ModNetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UnequipTitlePacket {
    
    /**
     * Nothing is written because the packet has no fields, so decode only creates a new instance.
     */
    public static void encode(UnequipTitlePacket msg, FriendlyByteBuf buf) {
    }
    
    public static UnequipTitlePacket decode(FriendlyByteBuf buf) {
        return new UnequipTitlePacket();
    }
    
    public static void handle(UnequipTitlePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            // Empty strings stand for no title, here and in the broadcast below.
            worldData.setPlayerTitle(player.m_20148_(), "", "", false);
            // Ordered after setPlayerTitle, so the tab name is refreshed once the title is already
            // cleared.
            LegendaryTitlesTabHandler.refreshPlayerTabName(player);
            player.m_213846_(Component.m_237115_("legendarytitles.title.unequipped"));
            ModNetworkHandler.sendToAll(new SyncEquippedTitlePacket(player.m_20148_(), "", "", "", false));
        });
        ctx.get().setPacketHandled(true);
    }
}
