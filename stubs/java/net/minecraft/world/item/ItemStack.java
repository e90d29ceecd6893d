// Stand-in for Minecraft's ItemStack (not the game's code): an item and a count.
package net.minecraft.world.item;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    private final Item item;
    private final int count;

    public ItemStack(Item item) { this(item, 1); }

    private ItemStack(Item item, int count) { this.item = item; this.count = item == null ? 0 : count; }

    /** isEmpty */
    public boolean m_41619_() { return item == null || count <= 0; }

    /** copy */
    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count); }

    @Override public String toString() { return m_41619_() ? "empty" : String.valueOf(item); }
}
