/*
 * Sets up one Forge SimpleChannel named legendarytitles:main and registers each of the mod's
 * packet types on it, each with its encoder, decoder, handler and allowed direction. register()
 * has to run on both sides before any packet is sent, because the numeric ids it hands out are how
 * the two ends tell the messages apart. The three send helpers wrap the channel for
 * client-to-server traffic, for one player, and for every connected player. Packet handlers such
 * as EditTitleConfigPacket and EquipBonusPacket call sendToAll after they change server state.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.network.packet.EditTitleConfigPacket;
import talvevio.legendarytitles.network.packet.EquipBonusPacket;
import talvevio.legendarytitles.network.packet.EquipTitlePacket;
import talvevio.legendarytitles.network.packet.ForceUnlockedTitlesModePacket;
import talvevio.legendarytitles.network.packet.RequestPlayerDataPacket;
import talvevio.legendarytitles.network.packet.SyncAdvancementProgressPacket;
import talvevio.legendarytitles.network.packet.SyncConfigPacket;
import talvevio.legendarytitles.network.packet.SyncEquippedBonusesPacket;
import talvevio.legendarytitles.network.packet.SyncEquippedTitlePacket;
import talvevio.legendarytitles.network.packet.SyncFavoritesPacket;
import talvevio.legendarytitles.network.packet.SyncPlayerDataPacket;
import talvevio.legendarytitles.network.packet.ToggleFavoritePacket;
import talvevio.legendarytitles.network.packet.UnequipBonusPacket;
import talvevio.legendarytitles.network.packet.UnequipTitlePacket;
import talvevio.legendarytitles.network.packet.UpdateTitleVisibilityPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel and packet registration for the mod.
 * 
 * Sends and receives:
 * - Client → Server: Equip title, favorite toggle, equip bonus, config edits, reward claims
 * - Server → Client: Player data sync, config sync, advancement progress, display settings
 * 
 * Protocol version is checked on both sides to ensure compatibility.
 */
public class ModNetworkHandler {
    /**
     * Both acceptance predicates below compare against this exact string, so a peer reporting any
     * other value fails the version check for this channel. Change it whenever the wire format of
     * a registered packet changes.
     */
    private static final String PROTOCOL_VERSION = "3";
    
    /**
     * The first lambda supplies the local version. The second lambda tests, on the client, the
     * version the server reports; the third tests, on the server, the version a client reports.
     * Only an exact string match passes.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("legendarytitles", "main"),
        () -> PROTOCOL_VERSION,
        version -> PROTOCOL_VERSION.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Next discriminator to hand out. It is never reset, so a second call to register() would give
     * every packet new ids that no longer match the other side.
     */
    private static int id = 0;

    /**
     * Registration order fixes the ids: on the first call EquipTitlePacket gets 0 and
     * ClaimRewardPacket, the sixteenth registration, gets 15. Both sides run this same sequence,
     * so the ids agree. A new packet appended at the end leaves every existing id unchanged.
     */
    public static void register() {
        // The Optional direction ties each message to one way. The PLAY_TO_SERVER entries are
        // requests a client sends, and the PLAY_TO_CLIENT entries are updates the server pushes.
        INSTANCE.registerMessage(id++, EquipTitlePacket.class,
            EquipTitlePacket::encode, EquipTitlePacket::decode, EquipTitlePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, RequestPlayerDataPacket.class,
            RequestPlayerDataPacket::encode, RequestPlayerDataPacket::decode, RequestPlayerDataPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, EditTitleConfigPacket.class,
            EditTitleConfigPacket::encode, EditTitleConfigPacket::decode, EditTitleConfigPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // SyncConfigPacket is what EditTitleConfigPacket broadcasts after a successful edit.
        INSTANCE.registerMessage(id++, SyncConfigPacket.class,
            SyncConfigPacket::encode, SyncConfigPacket::decode, SyncConfigPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, UpdateTitleVisibilityPacket.class,
            UpdateTitleVisibilityPacket::encode, UpdateTitleVisibilityPacket::decode, UpdateTitleVisibilityPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, SyncPlayerDataPacket.class,
            SyncPlayerDataPacket::encode, SyncPlayerDataPacket::decode, SyncPlayerDataPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // SyncEquippedTitlePacket is broadcast by EquipTitlePacket and carries the resolved
        // display name.
        INSTANCE.registerMessage(id++, SyncEquippedTitlePacket.class,
            SyncEquippedTitlePacket::encode, SyncEquippedTitlePacket::decode, SyncEquippedTitlePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, SyncAdvancementProgressPacket.class,
            SyncAdvancementProgressPacket::encode, SyncAdvancementProgressPacket::decode, SyncAdvancementProgressPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, ForceUnlockedTitlesModePacket.class,
            ForceUnlockedTitlesModePacket::encode, ForceUnlockedTitlesModePacket::decode, ForceUnlockedTitlesModePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, ToggleFavoritePacket.class,
            ToggleFavoritePacket::encode, ToggleFavoritePacket::decode, ToggleFavoritePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, SyncFavoritesPacket.class,
            SyncFavoritesPacket::encode, SyncFavoritesPacket::decode, SyncFavoritesPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, EquipBonusPacket.class,
            EquipBonusPacket::encode, EquipBonusPacket::decode, EquipBonusPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, UnequipBonusPacket.class,
            UnequipBonusPacket::encode, UnequipBonusPacket::decode, UnequipBonusPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // SyncEquippedBonusesPacket carries the full bonus set that EquipBonusPacket sends to
        // everyone after a change.
        INSTANCE.registerMessage(id++, SyncEquippedBonusesPacket.class,
            SyncEquippedBonusesPacket::encode, SyncEquippedBonusesPacket::decode, SyncEquippedBonusesPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, UnequipTitlePacket.class,
            UnequipTitlePacket::encode, UnequipTitlePacket::decode, UnequipTitlePacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, ClaimRewardPacket.class,
            ClaimRewardPacket::encode, ClaimRewardPacket::decode, ClaimRewardPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    // Client → Server
    public static void sendToServer(Object msg) {
        // Only meaningful on the client, which has a single connection to the server.
        INSTANCE.sendToServer(msg);
    }

    // Server → Client (player)
    public static void sendToPlayer(Object msg, ServerPlayer player) {
        // The distributor evaluates the supplier to find the target, and only that player's
        // connection receives msg.
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    // Server → All clients
    public static void sendToAll(Object msg) {
        // Every connected player receives msg, including the player whose action caused it.
        INSTANCE.send(PacketDistributor.ALL.noArg(), msg);
    }
}
