/*
 * Sends per-key advancement progress counts from server to client, where handle stores them in
 * ClientAdvancementProgressCache. encode writes each key with its completed and total counts side
 * by side. decode rebuilds two maps with identical key sets.
 */
package talvevio.legendarytitles.network.packet;

import talvevio.legendarytitles.client.ClientAdvancementProgressCache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncAdvancementProgressPacket {
    private final Map<String, Integer> completed;
    private final Map<String, Integer> total;

    /**
     * Keeps the given maps as they are, without copying, and encode reads both of them.
     */
    public SyncAdvancementProgressPacket(Map<String, Integer> completed, Map<String, Integer> total) {
        this.completed = completed;
        this.total = total;
    }

    public static void encode(SyncAdvancementProgressPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.completed.size());
        for (var entry : msg.completed.entrySet()) {
            String key = entry.getKey();
            int done = entry.getValue();
            // Keys come from completed only. A key found only in total is not sent, and a key
            // missing from total is sent with total 0. So completed {a=3} and total {} arrive as
            // a=3 of 0.
            int total = msg.total.getOrDefault(key, 0);
            buf.m_130070_(key);
            buf.writeInt(done);
            buf.writeInt(total);
        }
    }

    public static SyncAdvancementProgressPacket decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, Integer> completed = new HashMap<>();
        Map<String, Integer> total = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = buf.m_130277_();
            int done = buf.readInt();
            int tot = buf.readInt();
            completed.put(key, done);
            total.put(key, tot);
        }
        return new SyncAdvancementProgressPacket(completed, total);
    }

    public static void handle(SyncAdvancementProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            var mc = Minecraft.m_91087_();
            // If mc.f_91074_ is null, the counts are discarded rather than held for later.
            if (mc.f_91074_ == null) return;
            ClientAdvancementProgressCache.setProgress(msg.completed, msg.total);
        });
        ctx.get().setPacketHandled(true);
    }
}
