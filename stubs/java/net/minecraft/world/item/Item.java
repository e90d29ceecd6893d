// Stand-in for Minecraft's Item (not the game's code).
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    public Item(Properties properties) {}

    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    @Override
    public String toString() {
        // Prints "minecraft:book" where Minecraft prints just "book".
        Object key = ForgeRegistries.ITEMS.getKey(this);
        return key != null ? key.toString() : "unregistered_item";
    }

    public static class Properties {}
}
