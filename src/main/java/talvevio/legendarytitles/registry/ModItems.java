package talvevio.legendarytitles.registry;

import talvevio.legendarytitles.LegendaryTitles;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's items. TITLES_ICON is only the icon drawn beside titles and on the LegendaryTabs tab.
 */
public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, LegendaryTitles.MODID);

    public static final RegistryObject<Item> TITLES_ICON =
            ITEMS.register("titles_icon", () -> new Item(new Item.Properties()));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
