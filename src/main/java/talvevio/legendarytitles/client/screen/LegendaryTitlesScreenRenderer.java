/*
 * Draws one frame of the legendary titles screen for a LegendaryTitlesScreen, reading its
 * position, selected tab, buttons and config through getters and keeping no other state. render
 * paints the background, the equipped-title box on the equipped tab, the mod icon column and the
 * header. It then hands off to the active ScreenTab and to the screen's own widget pass. The two
 * action buttons have their labels blanked before that pass and redrawn smaller afterwards. The
 * list start positions and the equipped-box hit test are exposed as public methods.
 */
package talvevio.legendarytitles.client.screen;

import talvevio.legendarytitles.client.screen.screenTabs.EquippedTab;
import talvevio.legendarytitles.client.screen.screenTabs.ScreenTab;
import talvevio.legendarytitles.config.ConfigManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public class LegendaryTitlesScreenRenderer {
    private static final ResourceLocation BACKGROUND_TEXTURE =
            new ResourceLocation("legendarytitles", "textures/gui/legendary_tittle_background.png");
    private static final int BG_WIDTH = LegendaryTitlesLayout.SCREEN_WIDTH;
    private static final int BG_HEIGHT = LegendaryTitlesLayout.SCREEN_HEIGHT;
    private static final int COLOR_PANEL = 0xFF2F241A;
    private static final int COLOR_PANEL_ALT = 0xFF3A2C1F;
    private static final int COLOR_PANEL_HOVER = 0xFF4A3827;
    private static final int COLOR_PANEL_SELECTED = 0xFF5A4630;
    private static final int COLOR_BORDER_GOLD = 0xFFE0B84F;
    private static final int COLOR_BORDER_DARK = 0xFF8A6A2F;
    private static final int COLOR_TEXT_MAIN = 0xFFF3E7C2;
    private static final int COLOR_TEXT_DIM = 0xFFB8A57A;
    private static final int COLOR_ACCENT = 0xFFF0C94A;
    private static final int COLOR_EDIT_TEXT = 0xFF2A2118;

    private final LegendaryTitlesScreen screen;

    public LegendaryTitlesScreenRenderer(LegendaryTitlesScreen screen) {
        this.screen = screen;
    }

    /**
     * Mod icons start 18 px below the screen top, and each later icon is MOD_ICON_SPACING lower.
     */
    public int getModListStartY() {
        return screen.getScreenStartY() + 18;
    }

    public int getTitleListStartY() {
        return screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
    }

    /**
     * Hit test over the same rectangle renderEquippedTitleBox draws: 132 wide and BUTTON_HEIGHT
     * (14) tall, with edges inclusive, so a screen starting at (100, 50) accepts x from 118 to 250
     * and y from 59 to 73.
     */
    public boolean isMouseOverEquippedBox(double mouseX, double mouseY) {
        int x = screen.getScreenStartX() + LegendaryTitlesLayout.EQUIPPED_BOX_X_OFFSET;
        int y = screen.getScreenStartY() + LegendaryTitlesLayout.EQUIPPED_BOX_Y_OFFSET;
        int w = LegendaryTitlesLayout.EQUIPPED_BOX_WIDTH;
        int h = LegendaryTitlesLayout.BUTTON_HEIGHT;
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        screen.m_280273_(graphics);

        int startX = screen.getScreenStartX();
        int startY = screen.getScreenStartY();
        int screenWidth = screen.getScreenAreaWidth();
        int screenHeight = screen.getScreenAreaHeight();
        // Centres the fixed 176x166 texture on the screen area: with a 160 px wide area, bgX =
        // startX - 8. If the area is wider than the texture, the offset turns positive and the
        // texture sits inside the area.
        int bgX = startX - (BG_WIDTH - screenWidth) / 2;
        int bgY = startY - (BG_HEIGHT - screenHeight) / 2;
        graphics.m_280163_(BACKGROUND_TEXTURE, bgX, bgY, 0.0f, 0.0f, BG_WIDTH, BG_HEIGHT, BG_WIDTH, BG_HEIGHT);

        // Drawn only on the equipped tab, and before the tab content, so the tab's drawing lands
        // above it.
        if (LegendaryTitlesScreen.EQUIPPED_TAB.equals(screen.getSelectedMod())) {
            renderEquippedTitleBox(graphics, mouseX, mouseY);
        }

        // Blank the button labels so the vanilla render skips them; they are drawn scaled afterwards
        Component equipOriginalMessage = null;
        Component bonusOriginalMessage = null;
        // A null button is left untouched, and it is skipped again after superRender because its
        // saved message stays null.
        if (screen.getActivateTitleButton() != null) {
            equipOriginalMessage = screen.getActivateTitleButton().m_6035_();
            screen.getActivateTitleButton().m_93666_(Component.m_237119_());
        }
        if (screen.getActivateBonusButton() != null) {
            bonusOriginalMessage = screen.getActivateBonusButton().m_6035_();
            screen.getActivateBonusButton().m_93666_(Component.m_237119_());
        }

        renderModList(graphics, mouseX, mouseY);
        renderTitleHeader(graphics);

        // Tab content is drawn after the mod list and header but before superRender, so the
        // screen's widgets end up on top of it.
        ScreenTab activeTab = screen.getOrCreateModTab(screen.getSelectedMod());
        if (activeTab != null) {
            activeTab.render(graphics, mouseX, mouseY, partialTicks);
        }

        // Widgets render here with empty labels. The saved messages must be put back afterwards,
        // or the buttons would keep an empty message beyond this frame.
        screen.superRender(graphics, mouseX, mouseY, partialTicks);

        // Restore first, because renderButtonTextOverlay reads the label from the button itself
        // and returns early on empty text.
        if (screen.getActivateTitleButton() != null && equipOriginalMessage != null) {
            screen.getActivateTitleButton().m_93666_(equipOriginalMessage);
            renderButtonTextOverlay(graphics, screen.getActivateTitleButton());
        }
        if (screen.getActivateBonusButton() != null && bonusOriginalMessage != null) {
            screen.getActivateBonusButton().m_93666_(bonusOriginalMessage);
            renderButtonTextOverlay(graphics, screen.getActivateBonusButton());
        }
    }

    /**
     * Draws a 1 px gold frame by filling the full rectangle and then an inset panel-coloured one.
     * It writes the equipped title's display name, or a translated placeholder when nothing is
     * equipped, and shows the title tooltip on hover.
     */
    private void renderEquippedTitleBox(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = screen.getScreenStartX() + LegendaryTitlesLayout.EQUIPPED_BOX_X_OFFSET;
        int y = screen.getScreenStartY() + LegendaryTitlesLayout.EQUIPPED_BOX_Y_OFFSET;
        int w = LegendaryTitlesLayout.EQUIPPED_BOX_WIDTH;
        int h = LegendaryTitlesLayout.BUTTON_HEIGHT;

        graphics.m_280509_(x, y, x + w, y + h, COLOR_BORDER_GOLD);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, COLOR_PANEL);

        LegendaryTitlesScreen.TitleEntryView equipped = screen.getEquippedEntry();
        String text = Component.m_237115_("legendarytitles.box.equipped_title").getString();
        if (equipped != null) {
            text = screen.getEntryDisplayName(equipped.entry);
        }
        int ty = y + 3;
        graphics.m_280488_(screen.getGuiFont(), text, x + 4, ty, COLOR_TEXT_MAIN);

        // The tooltip needs an equipped entry and appears only if the equipped tab resolves to an
        // EquippedTab; any other tab type shows nothing.
        if (equipped != null && isMouseOverEquippedBox(mouseX, mouseY)) {
            ScreenTab activeTab = screen.getOrCreateModTab(LegendaryTitlesScreen.EQUIPPED_TAB);
            if (activeTab instanceof EquippedTab equippedTab) {
                equippedTab.renderEquippedTitleTooltip(graphics, mouseX, mouseY, equipped.modId, equipped.path, equipped.entry);
            }
        }
    }

    /**
     * Centres the selected tab's name above the title panel on a translucent black box. Nothing is
     * drawn when there is no selection or when a mod id has no config.
     */
    private void renderTitleHeader(GuiGraphics graphics) {
        if (screen.getSelectedMod() == null) {
            return;
        }

        String modName;
        if (LegendaryTitlesScreen.ALL_MODS_TAB.equals(screen.getSelectedMod())) {
            modName = Component.m_237115_("legendarytitles.header.all").getString();
        } else if (LegendaryTitlesScreen.EQUIPPED_TAB.equals(screen.getSelectedMod())) {
            modName = Component.m_237115_("legendarytitles.header.equipped_bonuses").getString();
        } else if (LegendaryTitlesScreen.ALL_BONUSES_TAB.equals(screen.getSelectedMod())) {
            modName = Component.m_237115_("legendarytitles.header.all_bonuses").getString();
        } else {
            ConfigManager.ModAchievementsConfig config = screen.getConfig(screen.getSelectedMod());
            if (config == null) {
                return;
            }
            modName = config.mod_name;
        }

        // Centre of the title panel: startX + 18 + 132/2 = startX + 84.
        int centerX = screen.getScreenStartX()
                + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET
                + LegendaryTitlesLayout.TITLE_PANEL_WIDTH / 2;
        int textY = screen.getScreenStartY() + LegendaryTitlesLayout.MOD_LABEL_Y_OFFSET;
        int textWidth = screen.getGuiFont().m_92895_(modName);
        int paddingX = 4;
        int paddingY = 2;
        // With a 50 px wide name, the box spans centerX - 29 to centerX + 29, and runs from 2 px
        // above the text to 1 px below the font line height.
        int boxLeft = centerX - textWidth / 2 - paddingX;
        int boxTop = textY - paddingY;
        int boxRight = centerX + textWidth / 2 + paddingX;
        int boxBottom = textY + screen.getGuiFont().f_92715_ + paddingY - 1;
        graphics.m_280509_(boxLeft, boxTop, boxRight, boxBottom, 0x70000000);
        graphics.m_280137_(screen.getGuiFont(), modName, centerX, textY, COLOR_ACCENT);
    }

    /**
     * Draws one 16x16 icon slot per visible mod id, starting at the scroll offset. Each slot gets
     * a 1 px accent frame when selected, or a dark gold frame otherwise, plus a name tooltip on
     * hover.
     */
    private void renderModList(GuiGraphics graphics, int mouseX, int mouseY) {
        int y = getModListStartY();
        List<String> modIds = screen.getModIds();

        // Window of at most VISIBLE_MODS ids: an offset of 2 with 7 ids draws indices 2 to 6, and
        // an offset at or past the list size draws nothing.
        for (int i = screen.getModScrollOffset(); i < Math.min(modIds.size(), screen.getModScrollOffset() + LegendaryTitlesLayout.VISIBLE_MODS); i++) {
            String modId = modIds.get(i);
            boolean isSelected = modId.equals(screen.getSelectedMod());

            int bgColor = isSelected ? COLOR_PANEL_SELECTED : COLOR_PANEL_ALT;
            // The hover test covers only the 16 px icon, while the tooltip test below also
            // includes the 1 px frame; a selected slot keeps its selected colour either way.
            if (mouseX >= screen.getScreenStartX() + LegendaryTitlesLayout.MOD_ICON_X_OFFSET
                    && mouseX <= screen.getScreenStartX() + LegendaryTitlesLayout.MOD_ICON_X_OFFSET + 16
                    && mouseY >= y
                    && mouseY <= y + 16) {
                bgColor = isSelected ? COLOR_PANEL_SELECTED : COLOR_PANEL_HOVER;
            }

            int left = screen.getScreenStartX() + LegendaryTitlesLayout.MOD_ICON_X_OFFSET;
            int top = y;
            int right = left + 16;
            int bottom = top + 16;
            graphics.m_280509_(left - 1, top - 1, right + 1, bottom + 1, isSelected ? COLOR_ACCENT : COLOR_BORDER_DARK);
            graphics.m_280509_(left, top, right, bottom, bgColor);

            graphics.m_280480_(screen.getModIcon(modId), left, top);

            String displayName;
            if (LegendaryTitlesScreen.EQUIPPED_TAB.equals(modId)) {
                displayName = Component.m_237115_("legendarytitles.tab.equipped").getString();
            } else if (LegendaryTitlesScreen.ALL_MODS_TAB.equals(modId)) {
                displayName = Component.m_237115_("legendarytitles.tab.all").getString();
            } else if (LegendaryTitlesScreen.ALL_BONUSES_TAB.equals(modId)) {
                displayName = Component.m_237115_("legendarytitles.tab.all_bonuses").getString();
            } else {
                // A mod id without config falls back to the raw id as its name.
                ConfigManager.ModAchievementsConfig config = screen.getConfig(modId);
                displayName = config != null ? config.mod_name : modId;
            }
            if (mouseX >= left - 1 && mouseX <= right + 1 && mouseY >= top - 1 && mouseY <= bottom + 1) {
                graphics.m_280557_(screen.getGuiFont(), Component.m_237113_(displayName), mouseX, mouseY);
            }

            y += LegendaryTitlesLayout.MOD_ICON_SPACING;
        }
    }

    /**
     * Builds a signed line such as +15% or -2 followed by the attribute name. A missing display
     * block or mode counts as FLAT, and any mode other than PERCENT (case-insensitive) is shown as
     * flat.
     */
    private String formatAttributeRewardLine(String attrId, ConfigManager.AttributeReward reward) {
        String attrName = getAttrName(attrId);
        String mode = reward.display != null && reward.display.mode != null
                ? reward.display.mode.toUpperCase(Locale.ROOT)
                : "FLAT";

        if ("PERCENT".equals(mode)) {
            // The amount is a fraction: 0.15 becomes 15 and prints as +15%, while -0.125 prints as
            // -12.5%.
            double percent = reward.amount * 100.0;
            return (percent >= 0 ? "+" : "-") + formatNumber(Math.abs(percent)) + "% " + attrName;
        }

        return (reward.amount >= 0 ? "+" : "-") + formatNumber(Math.abs(reward.amount)) + " " + attrName;
    }

    /**
     * Near-whole values print with no decimals (2.999999 prints 3), values below 1 get two
     * decimals (0.5 prints 0.50) and larger ones get one (12.5 prints 12.5). The caller passes
     * absolute values, so the sign is handled there.
     */
    private String formatNumber(double value) {
        if (Math.abs(value - Math.round(value)) < 0.00001) {
            return String.valueOf((int) Math.round(value));
        }
        if (value < 1.0) {
            return String.format(Locale.ROOT, "%.2f", value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Looks the id up in the Forge attribute registry and returns its translated name. Any
     * exception from parsing or lookup is swallowed, and an unregistered id also falls through to
     * a name built from the raw id: minecraft:generic.movement_speed gives movement speed, and an
     * id without a colon keeps its whole text.
     */
    private String getAttrName(String id) {
        try {
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            if (attr != null) {
                return Component.m_237115_(attr.m_22087_()).getString();
            }
        } catch (Exception ignored) {
        }
        // Fall back to a readable form of the raw id
        String[] parts = id.split(":");
        String name = parts.length > 1 ? parts[1] : parts[0];
        return name.replace("generic.", "").replace('_', ' ');
    }

    /**
     * Redraws the button's label at 0.7 scale, centred in the button, white or grey depending on
     * the button's f_93623_ flag. It is skipped when f_93624_ is false or the label is empty.
     */
    private void renderButtonTextOverlay(GuiGraphics graphics, Button button) {
        if (button == null || !button.f_93624_) {
            return;
        }

        String text = button.m_6035_().getString();
        if (text.isEmpty()) {
            return;
        }

        float scale = 0.7f;
        int color = button.f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        int textWidth = screen.getGuiFont().m_92895_(text);
        int textHeight = screen.getGuiFont().f_92715_;
        float scaledTextWidth = textWidth * scale;
        float scaledTextHeight = textHeight * scale;
        // Centring uses the scaled size: a 60 px button with 40 px text gives 28 px of scaled text
        // and an offset of 16 px.
        float centeredX = button.m_252754_() + (button.m_5711_() - scaledTextWidth) / 2.0f;
        float centeredY = button.m_252907_() + (button.m_93694_() - scaledTextHeight) / 2.0f;

        // Inside the pushed, scaled pose, coordinates are multiplied by the scale, so the centred
        // position is divided by 0.7 before drawing. The pop restores the pose for later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        graphics.m_280056_(screen.getGuiFont(), text, Math.round(centeredX / scale), Math.round(centeredY / scale), color, false);
        graphics.m_280168_().m_85849_();
    }
}
