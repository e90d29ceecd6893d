/*
 * Adds a tab to the LegendaryTitlesScreen that switches the client to a new InventoryScreen for
 * the given player. It is always enabled, and it counts as in use whenever the current screen is
 * any InventoryScreen. Its placement uses the fixed LegendaryTitlesLayout size for every titles
 * screen.
 */
package talvevio.legendarytitles.compat.legendarytabs;

import talvevio.legendarytitles.client.screen.LegendaryTitlesLayout;
import talvevio.legendarytitles.client.screen.LegendaryTitlesScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import sfiomn.legendarytabs.api.tabs_menu.TabBase;
import sfiomn.legendarytabs.api.tabs_menu.TabsMenu;

/**
 * Tab shown on the Legendary Titles screen that returns the player to the vanilla inventory.
 */
public class LegendaryInventoryReturnTab extends TabBase {

    // LegendaryTabs' tab button spritesheet.
    private final ResourceLocation TAB_ICONS = new ResourceLocation("legendarytabs", "textures/gui/tab_menu_buttons.png");

    /**
     * Source offset of the normal icon in the sheet; render adds 54 to the x offset for the hover
     * variant.
     */
    private final int TAB_ICON_TEX_X = 0;
    private final int TAB_ICON_TEX_Y = 0;

    public void openTargetScreen(Player player) {
        // Each click builds a fresh InventoryScreen for the passed player rather than reusing an
        // earlier one.
        Minecraft.m_91087_().m_91152_(new InventoryScreen(player));
    }

    public boolean isEnabled(Player player) {
        // There is no config check here, unlike the titles tab, so this tab is always offered.
        return true;
    }

    public void initTabOnScreens() {
        // Both size lambdas ignore the screen and return layout constants, so placement depends
        // only on LegendaryTitlesLayout, and 10 is passed as the last argument.
        TabsMenu.addTabToScreen(this, LegendaryTitlesScreen.class,
                screen -> LegendaryTitlesLayout.SCREEN_WIDTH, screen -> LegendaryTitlesLayout.SCREEN_HEIGHT, 10);
    }

    public void render(GuiGraphics gui, int x, int y, boolean hover) {
        // The hovered variant sits 54 px to the right in the spritesheet.
        int texOffsetX = 0;
        if (hover) {
            texOffsetX = 54;
        }
        // Example: when hovered, the source is u = 0 + 54 = 54 and v = 0, for a 26 by 22 region
        // drawn at (x, y).
        gui.m_280218_(TAB_ICONS, x, y, TAB_ICON_TEX_X + texOffsetX, TAB_ICON_TEX_Y, 26, 22);
    }

    public boolean isCurrentlyUsed(Screen currentScreen) {
        // This checks the screen type only, so an InventoryScreen opened by any route counts.
        return currentScreen instanceof InventoryScreen;
    }

    public Component getTooltip() {
        return Component.m_237115_("tooltip.legendarytitles.tab.player_inventory");
    }
}
