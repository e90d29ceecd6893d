/*
 * Checks the bytes SyncConfigPacket puts on the wire. Encoding writes an entry count, the map key,
 * an int length and that many bytes of gzipped JSON. Decoding must reject a length that cannot fit
 * the bytes that follow.
 */
package talvevio.legendarytitles;

import io.netty.buffer.Unpooled;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.network.packet.SyncConfigPacket;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** SyncConfigPacket's bytes on the wire: gzipped JSON, and a length checked before it is trusted. */
class PacketLayoutTest {
    /**
     * Runs writer on a fresh unpooled buffer and copies out only its readable bytes, which are
     * exactly what was written.
     */
    static byte[] bytes(Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        writer.accept(buf);
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    @Test
    void syncConfigCarriesGzippedJsonAndChecksTheLength() throws Exception {
        ConfigManager.ModAchievementsConfig config = new ConfigManager.ModAchievementsConfig();
        config.mod_name = "Mod Name";
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes(b -> SyncConfigPacket.encode(
                new SyncConfigPacket(Map.of("m", config)), b))));
        // The expected order is count 1, key "m", then the length and the gzip bytes; zero
        // readable bytes afterwards proves nothing trails them.
        assertEquals(1, buf.readInt());
        assertEquals("m", buf.m_130277_());
        byte[] gz = new byte[buf.readInt()];
        buf.readBytes(gz);
        assertEquals(0, buf.readableBytes());
        String json = new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"mod_name\":\"Mod Name\""), json);
        // Three bytes follow each length, so -1, 4 (one past them) and Integer.MAX_VALUE are all
        // impossible; decode must throw IndexOutOfBoundsException rather than allocate an array of
        // that size.
        for (int length : new int[]{-1, 4, Integer.MAX_VALUE}) {
            byte[] wire = bytes(b -> b.writeInt(1).m_130070_("m").writeInt(length).writeBytes(new byte[3]));
            Throwable thrown = null;
            try {
                SyncConfigPacket.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(wire)));
            } catch (Throwable t) {
                thrown = t; // an OutOfMemoryError here means the length was trusted before the check
            }
            assertInstanceOf(IndexOutOfBoundsException.class, thrown, "length " + length);
        }
    }
}
