/*
 * Carries a mod id, an achievement id and a visibility flag from a client to the server, where
 * handle equips that title for the sender on the server's main thread. The handler builds a
 * ResourceLocation from the two ids and looks up the advancement. It stops quietly if there is no
 * sender or no such advancement, or if the isCompleted check is false. Otherwise it clears the
 * current title, stores the new one in WorldTitleData, applies its attributes, messages the player
 * and broadcasts a SyncEquippedTitlePacket to every client.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.data.WorldTitleData;
import talvevio.legendarytitles.system.TitleAttributeApplier;

import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class EquipTitlePacket {
    
    private final String modId;
    private final String achievementId;
    private final boolean visibleToOthers;
    
    public EquipTitlePacket(String modId, String achievementId, boolean visibleToOthers) {
        this.modId = modId;
        this.achievementId = achievementId;
        this.visibleToOthers = visibleToOthers;
    }
    
    public static void encode(EquipTitlePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.modId);
        buf.m_130070_(msg.achievementId);
        buf.writeBoolean(msg.visibleToOthers);
    }
    
    public static EquipTitlePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow encode's order: modId, then
        // achievementId, then the flag.
        return new EquipTitlePacket(buf.m_130277_(), buf.m_130277_(), buf.readBoolean());
    }
    
    public static void handle(EquipTitlePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means no server player sent the packet, so nothing changes.
            if (player == null) return;
            
            Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(msg.modId, msg.achievementId));
            
            if (advancement == null) return;
            
            boolean isCompleted = player.m_8960_()
                .m_135996_(advancement)
                .m_8193_();
            
            // Only a completed advancement can be equipped; a client asking for one it has not
            // earned gets no change and no message.
            if (!isCompleted) return;
            
            // Called before the new title is stored and applied, so it acts on the previous
            // title's state and not on the new one's.
            TitleAttributeApplier.clearTitle(player);
            
            WorldTitleData worldData = WorldTitleData.get(player.f_8924_);
            
            worldData.setPlayerTitle(
                player.m_20148_(),
                msg.modId,
                msg.achievementId,
                msg.visibleToOthers
            );
            
            TitleAttributeApplier.applyTitleAttributes(player, msg.modId, msg.achievementId);
            
            String displayName = getDisplayName(msg.modId, msg.achievementId);
            
            player.m_213846_(
                Component.m_237110_("legendarytitles.title.equipped", displayName)
            );
            
            // The broadcast also reaches the sender, so their own client cache is updated from the
            // same packet.
            ModNetworkHandler.sendToAll(
                new SyncEquippedTitlePacket(
                    player.m_20148_(),
                    msg.modId,
                    msg.achievementId,
                    displayName,
                    msg.visibleToOthers
                )
            );
        });
        
        // Marked handled at once; the queued work runs later on the main thread.
        ctx.get().setPacketHandled(true);
    }
    
    /**
     * Falls back to "Title" when the mod has no config, its achievements map is null, or the path
     * has no entry; for example, an unknown path returns "Title".
     */
    private static String getDisplayName(String modId, String path) {
        ConfigManager.ModAchievementsConfig config = ConfigManager.getConfig(modId);
        if (config == null || config.achievements == null) return "Title";
        
        ConfigManager.AchievementEntry entry = config.achievements.get(path);
        return entry != null ? entry.display_name : "Title";
    }
}
