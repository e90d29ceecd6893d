package talvevio.legendarytitles.client.screen.screenTabs;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Contract for one tab of the titles screen. Both mouse handlers return true when the event was
 * consumed, so it is not handled elsewhere.
 */
public interface ScreenTab {
  /**
   * Renders the tab content
   */
  void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks);

  /**
   * Handles mouse clicks for this tab
   * Returns true if the click was handled
   */
  boolean mouseClicked(double mouseX, double mouseY, int button);

  /**
   * Handles mouse scrolling for this tab
   * Returns true if the scroll was handled
   */
  boolean mouseScrolled(double mouseX, double mouseY, double delta);

  /**
   * Renders tooltips for hovered items
   */
  void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY);

  /**
   * Updates button states and text for this tab
   */
  void updateButtons();
}
