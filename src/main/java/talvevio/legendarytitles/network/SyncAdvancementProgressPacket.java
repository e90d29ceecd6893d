/*
 * Sends per-advancement progress counts from server to client as id, completed count and total
 * count. On the client, handle passes both maps to ClientAdvancementProgressCache on the main
 * thread.
 */
package talvevio.legendarytitles.network;

import talvevio.legendarytitles.client.ClientAdvancementProgressCache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to sync advancement progress.
 */
public class SyncAdvancementProgressPacket {

    private final Map<String, Integer> completed;
    private final Map<String, Integer> total;

    public SyncAdvancementProgressPacket(Map<String, Integer> completed, Map<String, Integer> total) {
        this.completed = completed;
        this.total = total;
    }

    public static void encode(SyncAdvancementProgressPacket msg, FriendlyByteBuf buf) {
        // The count comes from completed alone, so ids that appear only in total are not sent.
        buf.writeInt(msg.completed.size());
        for (Map.Entry<String, Integer> entry : msg.completed.entrySet()) {
            String id = entry.getKey();
            int done = entry.getValue();
            // An id with no total is sent with 0; for example, completed {a:3} with an empty total
            // writes a, 3, 0.
            int tot = msg.total.getOrDefault(id, 0);
            buf.m_130070_(id);
            buf.writeInt(done);
            buf.writeInt(tot);
        }
    }

    public static SyncAdvancementProgressPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, Integer> completed = new HashMap<>();
        Map<String, Integer> total = new HashMap<>();
        // Both maps are rebuilt from the same entries, so after decode total has exactly
        // completed's key set.
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            int done = buf.readInt();
            int tot = buf.readInt();
            completed.put(id, done);
            total.put(id, tot);
        }
        return new SyncAdvancementProgressPacket(completed, total);
    }

    public static void handle(SyncAdvancementProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // If there is no local player yet, the progress is dropped rather than cached.
            if (Minecraft.m_91087_().f_91074_ != null) {
                ClientAdvancementProgressCache.setProgress(msg.completed, msg.total);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
