// Stand-in for Minecraft's CompoundTag (not the game's code): named tags, typed getters that
// answer a default for a missing key or a tag of another type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** put */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    /** putBoolean, stored as a byte */
    public void m_128379_(String key, boolean value) { tags.put(key, new ByteTag(value)); }

    /** putUUID */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag t) || t.values.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        }
        int[] v = t.values;
        return new UUID(((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL), ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL));
    }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }

    /** getBoolean */
    public boolean m_128471_(String key) { return tags.get(key) instanceof ByteTag b && b.value; }

    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getList: the stored list when its elements are of the given type, else an empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    @Override public byte getId() { return 10; }
    @Override public String m_7916_() { return tags.toString(); }

    private static final class ByteTag implements Tag {
        private final boolean value;
        ByteTag(boolean value) { this.value = value; }
        @Override public byte getId() { return 1; }
        @Override public String m_7916_() { return value ? "1b" : "0b"; }
    }
}
