// Stand-in for the legendarytabs mod's TabBase (a small working replacement, not that mod's code):
// one tab of the tab bar drawn over the screens it was added to.
package sfiomn.legendarytabs.api.tabs_menu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public abstract class TabBase {
    public abstract void openTargetScreen(Player player);

    public abstract boolean isEnabled(Player player);

    /** Called once on register; adds the tab to its screens through TabsMenu.addTabToScreen. */
    public abstract void initTabOnScreens();

    public abstract void render(GuiGraphics gui, int x, int y, boolean hover);

    public abstract boolean isCurrentlyUsed(Screen currentScreen);

    public abstract Component getTooltip();
}
