// Stand-in for the legendarytabs mod's TabsMenu (a small working replacement, not that mod's code):
// keeps the registered tabs and the screens each is shown on. A screen's tab bar holds the enabled
// tabs added to its class, by order, 27 pixels apart along the top edge of its image.
package sfiomn.legendarytabs.api.tabs_menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class TabsMenu {
    private static final List<TabBase> TABS = new ArrayList<>();
    private static final List<Placement> PLACEMENTS = new ArrayList<>();

    private record Placement(TabBase tab, Class<? extends Screen> screen, Function<Screen, Integer> imageWidth,
                             Function<Screen, Integer> imageHeight, int order) {}

    /** A tab of a screen's bar, with its position. */
    public record ShownTab(TabBase tab, int x, int y) {}

    public static void register(TabBase tab) {
        TABS.add(tab);
        tab.initTabOnScreens();
    }

    public static void addTabToScreen(TabBase tab, Class<? extends Screen> screen, Function<Screen, Integer> imageWidth,
                                      Function<Screen, Integer> imageHeight, int order) {
        PLACEMENTS.add(new Placement(tab, screen, imageWidth, imageHeight, order));
    }

    /** The enabled tabs the given screen shows, left to right. */
    public static List<ShownTab> getTabs(Screen screen) {
        Minecraft mc = Minecraft.m_91087_();
        List<Placement> placements = new ArrayList<>();
        for (Placement p : PLACEMENTS) {
            if (p.screen().isInstance(screen) && mc.f_91074_ != null && p.tab().isEnabled(mc.f_91074_)) placements.add(p);
        }
        placements.sort(Comparator.comparingInt(Placement::order));
        List<ShownTab> shown = new ArrayList<>();
        for (int i = 0; i < placements.size(); i++) {
            Placement p = placements.get(i);
            int left = (screen.f_96543_ - p.imageWidth().apply(screen)) / 2;
            int top = (screen.f_96544_ - p.imageHeight().apply(screen)) / 2;
            shown.add(new ShownTab(p.tab(), left + i * 27, top - 22));
        }
        return shown;
    }
}
