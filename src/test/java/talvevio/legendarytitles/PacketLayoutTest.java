package talvevio.legendarytitles;

import io.netty.buffer.Unpooled;

import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.network.packet.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Each packet's bytes on the wire: encode writes them, decode reads them all back. */
class PacketLayoutTest {
    static final UUID ID = new UUID(1, 2);

    static byte[] bytes(Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        writer.accept(buf);
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    static <P> void layout(P packet, BiConsumer<P, FriendlyByteBuf> encode, Function<FriendlyByteBuf, P> decode,
                           Consumer<FriendlyByteBuf> wire) {
        byte[] expected = bytes(wire);
        assertArrayEquals(expected, bytes(b -> encode.accept(packet, b)));
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(expected));
        P back = decode.apply(in);
        assertEquals(0, in.readableBytes());
        assertArrayEquals(expected, bytes(b -> encode.accept(back, b)));
    }

    @Test
    void clientToServerLayouts() {
        layout(new EquipTitlePacket("m", "p", true), EquipTitlePacket::encode, EquipTitlePacket::decode,
                b -> b.m_130070_("m").m_130070_("p").writeBoolean(true));
        layout(new EquipBonusPacket("m", "p"), EquipBonusPacket::encode, EquipBonusPacket::decode, b -> b.m_130070_("m").m_130070_("p"));
        layout(new UnequipBonusPacket("m", "p"), UnequipBonusPacket::encode, UnequipBonusPacket::decode, b -> b.m_130070_("m").m_130070_("p"));
        layout(new ToggleFavoritePacket("m", "p"), ToggleFavoritePacket::encode, ToggleFavoritePacket::decode,
                b -> b.m_130070_("m").m_130070_("p"));
        layout(new UpdateTitleVisibilityPacket(false), UpdateTitleVisibilityPacket::encode, UpdateTitleVisibilityPacket::decode,
                b -> b.writeBoolean(false));
        layout(new UnequipTitlePacket(), UnequipTitlePacket::encode, UnequipTitlePacket::decode, b -> { });
        layout(new RequestPlayerDataPacket(), RequestPlayerDataPacket::encode, RequestPlayerDataPacket::decode, b -> { });
    }

    @Test
    void editPacketNormalisesAndDropsBlankAttributes() {
        Map<String, ConfigManager.AttributeReward> attributes = new LinkedHashMap<>();
        ConfigManager.AttributeReward reward = new ConfigManager.AttributeReward();
        reward.amount = 1.5;
        reward.operation = " multiply_total ";
        reward.display = null;
        attributes.put("a", reward);
        attributes.put(" ", new ConfigManager.AttributeReward(2, "ADDITION"));
        attributes.put("b", null);
        layout(new EditTitleConfigPacket("m", "p", null, false, attributes), EditTitleConfigPacket::encode, EditTitleConfigPacket::decode,
                b -> b.m_130070_("m").m_130070_("p").m_130070_("").writeBoolean(false).writeInt(1)
                        .m_130070_("a").writeDouble(1.5).m_130070_("MULTIPLY_TOTAL").m_130070_("AUTO"));
    }

    @Test
    void serverToClientLayouts() {
        layout(new ForceUnlockedTitlesModePacket(true), ForceUnlockedTitlesModePacket::encode, ForceUnlockedTitlesModePacket::decode,
                b -> b.writeBoolean(true));
        layout(new SyncEquippedTitlePacket(ID, "m", "p", "Name", true), SyncEquippedTitlePacket::encode, SyncEquippedTitlePacket::decode,
                b -> b.m_130077_(ID).m_130070_("m").m_130070_("p").m_130070_("Name").writeBoolean(true));
        layout(new SyncEquippedBonusesPacket(ID, Set.of("m:a")), SyncEquippedBonusesPacket::encode, SyncEquippedBonusesPacket::decode,
                b -> b.m_130077_(ID).writeInt(1).m_130070_("m:a"));
        layout(new SyncFavoritesPacket(Set.of("m:a")), SyncFavoritesPacket::encode, SyncFavoritesPacket::decode,
                b -> b.writeInt(1).m_130070_("m:a"));
        layout(new SyncPlayerDataPacket(Set.of("c"), Set.of(), "m", "p", Set.of("f"), Set.of("b")), SyncPlayerDataPacket::encode,
                SyncPlayerDataPacket::decode, b -> b.writeInt(1).m_130070_("c").writeInt(0).m_130070_("m").m_130070_("p")
                        .writeInt(1).m_130070_("f").writeInt(1).m_130070_("b"));
        layout(new SyncAdvancementProgressPacket(Map.of("m:a", 2), Map.of("m:a", 5)), SyncAdvancementProgressPacket::encode,
                SyncAdvancementProgressPacket::decode, b -> b.writeInt(1).m_130070_("m:a").writeInt(2).writeInt(5));
    }

    @Test
    void syncConfigCarriesGzippedJsonAndChecksTheLength() throws Exception {
        ConfigManager.ModAchievementsConfig config = new ConfigManager.ModAchievementsConfig();
        config.mod_name = "Mod Name";
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes(b -> SyncConfigPacket.encode(
                new SyncConfigPacket(Map.of("m", config)), b))));
        assertEquals(1, buf.readInt());
        assertEquals("m", buf.m_130277_());
        byte[] gz = new byte[buf.readInt()];
        buf.readBytes(gz);
        assertEquals(0, buf.readableBytes());
        String json = new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"mod_name\":\"Mod Name\""), json);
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
