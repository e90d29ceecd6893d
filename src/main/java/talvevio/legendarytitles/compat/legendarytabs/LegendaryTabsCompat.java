package talvevio.legendarytitles.compat.legendarytabs;

import sfiomn.legendarytabs.api.tabs_menu.TabsMenu;

/**
 * Registers this mod's tabs with the LegendaryTabs API.
 */
public class LegendaryTabsCompat {

    /**
     * Registers two tabs: one for the inventory, one for the titles screen.
     */
    public static void register() {
        TabsMenu.register(new LegendaryTitlesTab());

        TabsMenu.register(new LegendaryInventoryReturnTab());
    }
}
