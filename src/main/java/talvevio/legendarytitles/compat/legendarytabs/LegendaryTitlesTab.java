/*
 * Adds a tab to the vanilla InventoryScreen that opens a new LegendaryTitlesScreen, offered only
 * while the ENABLE_LEGENDARY_TAB client config value is true. Rendering draws a 26 by 22
 * background cut from a 64 by 64 sheet, using the hover or normal offset, then the titles icon
 * item stack over it. The tab counts as in use while a LegendaryTitlesScreen is open.
 */
package talvevio.legendarytitles.compat.legendarytabs;

import talvevio.legendarytitles.client.screen.LegendaryTitlesScreen;
import talvevio.legendarytitles.config.ClientConfig;
import talvevio.legendarytitles.registry.ModItems;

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
 * Tab shown on the inventory screen that opens the Legendary Titles screen.
 */
public class LegendaryTitlesTab extends TabBase {

    // Tab icon texture – 64×64 sheet: normal state at (0,0), hover state at (HOVER_U,HOVER_V)
    private static final ResourceLocation TAB_TEXTURE =
            new ResourceLocation("legendarytabs", "textures/gui/buttons.png");
    /**
     * The sheet size is passed alongside the offsets, so u and v are positions within this 64 by
     * 64 image.
     */
    private static final int TEXTURE_WIDTH  = 64;
    private static final int TEXTURE_HEIGHT = 64;
    private static final int NORMAL_U = 0;
    private static final int NORMAL_V = 0;
    /**
     * Hover u of 27 leaves a one-texel gap after the 26-wide normal region that starts at u 0.
     */
    private static final int HOVER_U  = 27;
    private static final int HOVER_V  = 0;

    @Override
    public void openTargetScreen(Player player) {
        Minecraft.m_91087_().m_91152_(new LegendaryTitlesScreen());
    }

    @Override
    public boolean isEnabled(Player player) {
        // The value is fetched on every call, so the tab follows the current config value.
        return ClientConfig.ENABLE_LEGENDARY_TAB.get();
    }

    @Override
    public void initTabOnScreens() {
        // The inventory size is fixed at 176 by 166 for every InventoryScreen, since the lambdas
        // ignore their argument, and 50 is passed as the last argument.
        TabsMenu.addTabToScreen(this, InventoryScreen.class, screen -> 176, screen -> 166, 50);
    }

    @Override
    public void render(GuiGraphics gui, int x, int y, boolean hover) {
        // Draw the button background (normal or hover variant)
        gui.m_280163_(TAB_TEXTURE, x, y,
                 hover ? HOVER_U : NORMAL_U,
                 hover ? HOVER_V : NORMAL_V,
                 26, 22, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        // Draw the titles icon item on top
        gui.m_280480_(ModItems.TITLES_ICON.get().m_7968_(), x + 5, y + 3);
    }

    @Override
    public boolean isCurrentlyUsed(Screen currentScreen) {
        // This checks the type only, so any LegendaryTitlesScreen counts however it was opened.
        return currentScreen instanceof LegendaryTitlesScreen;
    }

    @Override
    public Component getTooltip() {
        return Component.m_237115_("tooltip.legendarytitles.tab.titles");
    }
}
