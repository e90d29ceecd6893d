// Stand-in for Minecraft's ListTag (not the game's code): a list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType = 0;

    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    @Override
    public void add(int index, Tag tag) {
        if (elementType != 0 && tag.getId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType);
        }
        elementType = tag.getId();
        items.add(index, tag);
    }

    byte getElementType() { return elementType; }

    /** getCompound: an empty compound for a missing or other-typed element. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString: "" for a missing or other-typed element. */
    public String m_128778_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.m_7916_() : "";
    }

    @Override public byte getId() { return 9; }
    @Override public String m_7916_() { return items.toString(); }
}
