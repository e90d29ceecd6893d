/*
 * Carries per-mod achievement configs from one side to the other as gzip-compressed JSON. The
 * constructors turn each config into JSON with Gson and compress it straight away, so the packet
 * holds only a map from mod id to compressed bytes. encode writes a count, then the id, byte
 * length and bytes for each entry, and decode rebuilds the map in that same order. On receipt,
 * handle queues work that decompresses and parses each entry, then passes the config to both
 * ConfigManager and ClientDataHandler.
 */
package talvevio.legendarytitles.network.packet;

import com.google.gson.Gson;

import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.config.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncConfigPacket {
    /**
     * Shared by construction and handling, so one Gson instance turns configs into JSON and back.
     */
    private static final Gson GSON = new Gson();
    
    /**
     * Filled once, by a constructor or by decode, and only read afterwards; keys are mod ids and
     * values are the gzip bytes of each config's JSON.
     */
    private final Map<String, byte[]> compressedConfigs = new HashMap<>();
    
    /**
     * Entries with a null or blank mod id or a null config are skipped, and a null map yields an
     * empty packet that encodes as a count of zero.
     */
    public SyncConfigPacket(Map<String, ConfigManager.ModAchievementsConfig> configs) {
        if (configs != null) {
            configs.forEach((modId, config) -> {
                if (modId != null && !modId.isBlank() && config != null) {
                    String json = GSON.toJson(config);
                    byte[] compressed = compressString(json);
                    compressedConfigs.put(modId, compressed);
                }
            });
        }
    }
    
    /**
     * Single-config variant with the same skip rules; an invalid id or a null config leaves the
     * map empty.
     */
    public SyncConfigPacket(String modId, ConfigManager.ModAchievementsConfig config) {
        if (modId != null && !modId.isBlank() && config != null) {
            String json = GSON.toJson(config);
            byte[] compressed = compressString(json);
            compressedConfigs.put(modId, compressed);
        }
    }
    
    /**
     * Used only by decode, which fills the map itself.
     */
    private SyncConfigPacket() {
    }
    
    public static void encode(SyncConfigPacket msg, FriendlyByteBuf buf) {
        // The count comes first so decode knows how many id, length and bytes triples follow.
        buf.writeInt(msg.compressedConfigs.size());
        msg.compressedConfigs.forEach((modId, bytes) -> {
            buf.m_130070_(modId);
            // The explicit length is needed because the compressed bytes carry no terminator the
            // reader could stop at.
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        });
    }
    
    public static SyncConfigPacket decode(FriendlyByteBuf buf) {
        SyncConfigPacket packet = new SyncConfigPacket();
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            String modId = buf.m_130277_();
            int length = buf.readInt();
            // A negative length, or one larger than what remains in the buffer, aborts decoding
            // before any array is allocated; e.g. a length of 5000 with 300 readable bytes throws.
            if (length < 0 || length > buf.readableBytes()) {
                throw new IndexOutOfBoundsException("Invalid config payload length: " + length);
            }
            byte[] bytes = new byte[length];
            buf.readBytes(bytes);
            packet.compressedConfigs.put(modId, bytes);
        }
        return packet;
    }
    
    public static void handle(SyncConfigPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Each entry is handled on its own inside the queued task, so an entry that fails to
        // decompress or parse is printed and skipped while the others still load.
        ctx.enqueueWork(() -> msg.compressedConfigs.forEach((modId, compressed) -> {
            try {
                String json = decompressString(compressed);
                ConfigManager.ModAchievementsConfig config = GSON.fromJson(json, ConfigManager.ModAchievementsConfig.class);
                // The same parsed config object goes to both receivers.
                ConfigManager.loadConfigFromServer(modId, config);
                ClientDataHandler.receiveConfig(modId, config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        // Marked handled right away; decompression and parsing run later in the queued work.
        ctx.setPacketHandled(true);
    }
    
    private static byte[] compressString(String str) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
            // finish writes the gzip trailer before the bytes are taken; without it toByteArray
            // would return an incomplete stream that decompression rejects.
            gzip.finish();
            return baos.toByteArray();
        } catch (IOException e) {
            // Checked IO failures are rethrown unchecked, so a failed compression surfaces from
            // the constructor.
            throw new RuntimeException(e);
        }
    }
    
    private static String decompressString(byte[] compressed) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
             GZIPInputStream gzip = new GZIPInputStream(bais);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1024-byte chunks until the stream signals its end, so output of any size is
            // collected.
            while ((len = gzip.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Decoded as UTF-8 to match the encoding used in compressString.
            return baos.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
