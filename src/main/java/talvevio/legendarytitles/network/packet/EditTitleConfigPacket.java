/*
 * Carries an operator's edit of one achievement's title settings (title text, enabled flag and
 * attribute rewards) from client to server. The constructor builds a filtered copy of the rewards,
 * and encode and decode write and read the fields in one fixed order. handle runs on the server
 * thread: it checks the sender's rights and the ids, then passes the data to
 * ConfigManager.updateAchievement. Only when that returns true does it send the mod's refreshed
 * config to every client as a SyncConfigPacket.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.ConfigManager.AttributeReward;
import talvevio.legendarytitles.config.ConfigManager.DisplaySettings;
import talvevio.legendarytitles.config.ConfigManager.ModAchievementsConfig;
import talvevio.legendarytitles.network.ModNetworkHandler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import static talvevio.legendarytitles.config.ConfigManager.normalizeDisplayMode;
import static talvevio.legendarytitles.config.ConfigManager.normalizeOperation;

/**
 * Admin edits a title config (name, enabled, attributes).
 * Client → Server
 * Server updates config and broadcasts to all clients.
 */
public class EditTitleConfigPacket {

    /**
     * modId and path together name the edited entry. Neither is defaulted here, so blank values
     * travel as they are and handle rejects them.
     */
    private final String modId;
    private final String path;
    private final String title;
    private final boolean enabled;
    /**
     * Insertion-ordered and keyed by attribute id, so encode writes entries in the order the
     * caller supplied them.
     */
    private final LinkedHashMap<String, AttributeReward> attributes;

    public EditTitleConfigPacket(String modId, String path, String title, boolean enabled, Map<String, AttributeReward> attributes) {
        this.modId = modId;
        this.path = path;
        // A null title becomes an empty string, which handle later rejects as blank.
        this.title = title == null ? "" : title;
        this.enabled = enabled;
        this.attributes = new LinkedHashMap<>();
        if (attributes != null) {
            for (Map.Entry<String, AttributeReward> entry : attributes.entrySet()) {
                // Entries with a null or blank key, or a null reward, are dropped. For {"" → r1,
                // "x" → r2}, only "x" is kept.
                if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) continue;
                AttributeReward source = entry.getValue();
                // A fresh AttributeReward is built instead of keeping the caller's object. Only
                // amount, operation and display mode are carried over, and later changes to the
                // source rewards do not reach this packet.
                AttributeReward copy = new AttributeReward();
                copy.amount = source.amount;
                copy.operation = normalizeOperation(source.operation);
                copy.display = new DisplaySettings();
                // A reward without display settings gets mode AUTO; otherwise its mode goes
                // through normalizeDisplayMode.
                copy.display.mode = source.display != null ? normalizeDisplayMode(source.display.mode) : "AUTO";
                this.attributes.put(entry.getKey(), copy);
            }
        }
    }

    public static void encode(EditTitleConfigPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.modId);
        buf.m_130070_(packet.path);
        buf.m_130070_(packet.title);
        buf.writeBoolean(packet.enabled);
        // The entry count goes first, so decode knows how many groups of key, amount, operation
        // and mode follow.
        buf.writeInt(packet.attributes.size());
        for (Map.Entry<String, AttributeReward> entry : packet.attributes.entrySet()) {
            AttributeReward reward = entry.getValue();
            buf.m_130070_(entry.getKey());
            buf.writeDouble(reward.amount);
            // Operation and mode pass through the normalizers again on write, and a null display
            // again becomes AUTO.
            buf.m_130070_(normalizeOperation(reward.operation));
            String mode = reward.display != null ? normalizeDisplayMode(reward.display.mode) : "AUTO";
            buf.m_130070_(mode);
        }
    }

    public static EditTitleConfigPacket decode(FriendlyByteBuf buf) {
        String modId = buf.m_130277_();
        String path = buf.m_130277_();
        String title = buf.m_130277_();
        boolean enabled = buf.readBoolean();
        // Each loop pass consumes exactly the four values encode wrote per entry, in the same
        // order.
        int size = buf.readInt();
        LinkedHashMap<String, AttributeReward> attributes = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String attributeId = buf.m_130277_();
            double amount = buf.readDouble();
            String operation = buf.m_130277_();
            String mode = buf.m_130277_();
            AttributeReward reward = new AttributeReward();
            reward.amount = amount;
            reward.operation = normalizeOperation(operation);
            reward.display = new DisplaySettings();
            reward.display.mode = normalizeDisplayMode(mode);
            attributes.put(attributeId, reward);
        }
        // Going through the constructor applies the same filtering and copying as on the sending
        // side, so a blank attribute id is dropped here too.
        return new EditTitleConfigPacket(modId, path, title, enabled, attributes);
    }

    public static void handle(EditTitleConfigPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The checks and the config update are queued for the server thread. The packet is marked
        // handled immediately below, before this work runs.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // A null sender means no player is attached to the packet, so nothing is changed.
            if (player == null) {
                return;
            }
            // Both conditions are required: permission level 2 and creative mode.
            if (!player.m_20310_(2) || !player.m_7500_()) {
                return; // Operators in creative mode only
            }
            // A blank modId, path or title aborts before ConfigManager is touched.
            if (packet.modId == null || packet.modId.isBlank()) {
                return;
            }
            if (packet.path == null || packet.path.isBlank()) {
                return;
            }
            if (packet.title == null || packet.title.isBlank()) {
                return;
            }

            // updateAchievement returns whether the edit was applied. When it returns false,
            // handle stops here and no SyncConfigPacket is sent.
            boolean updated = ConfigManager.updateAchievement(
                packet.modId,
                packet.path,
                packet.title,
                packet.enabled,
                packet.attributes
            );

            if (!updated) {
                return;
            }

            // Broadcast updated config to all clients
            ModAchievementsConfig config = ConfigManager.getConfig(packet.modId);
            // The config is fetched after the update, so the broadcast is built from its current
            // state. If no config exists, the broadcast is skipped.
            if (config == null) {
                return;
            }

            // Every client receives the config, not just the editor's.
            ModNetworkHandler.sendToAll(new SyncConfigPacket(packet.modId, config));
        });
        ctx.setPacketHandled(true);
    }

    public String getModId() { return modId; }
    public String getPath() { return path; }
    public String getTitle() { return title; }
    public boolean isEnabled() { return enabled; }
    /**
     * Returns a new map, so callers cannot add or remove the packet's entries, but the
     * AttributeReward objects inside are the packet's own.
     */
    public LinkedHashMap<String, AttributeReward> getAttributes() { return new LinkedHashMap<>(attributes); }
}
