// Stand-in for Minecraft's Items (not the game's code): the few vanilla items this stand-in registers.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /** BOOK */
    public static final Item f_42517_ = register("book");
    /** NETHER_STAR */
    public static final Item f_42686_ = register("nether_star");
    /** SHIELD */
    public static final Item f_42740_ = register("shield");

    static {
        for (String name : new String[]{"stone_pickaxe", "iron_pickaxe", "iron_ingot", "obsidian", "iron_sword", "wheat_seeds", "diamond"}) {
            register(name);
        }
    }

    public static void bootstrap() {}

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
