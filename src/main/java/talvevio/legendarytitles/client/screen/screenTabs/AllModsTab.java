/*
 * Shows one tab of the titles screen as a scrollable list of achievement titles. Each row has a
 * favorite star, an icon, an optional edit button and a shortened name, and the list ends with an
 * unlocked/total counter and a hover tooltip describing the mod, title and attribute perks. The
 * tab keeps no list state of its own: the entries, scroll offset, selection, favorites and
 * equipped title are read from and written back to the owning screen on every call. Click handling
 * recomputes the row geometry that rendering uses, so hitboxes line up with what was drawn, and a
 * selection click then refreshes the screen's activation buttons.
 */
package talvevio.legendarytitles.client.screen.screenTabs;

import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.client.screen.LegendaryTitlesLayout;
import talvevio.legendarytitles.client.screen.LegendaryTitlesScreen;
import talvevio.legendarytitles.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public class AllModsTab implements ScreenTab {
    /**
     * ARGB colors whose leading FF byte makes each one fully opaque; border and panel colors are
     * picked per row, with equipped state checked before selection.
     */
    private static final int COLOR_PANEL = 0xFF2F241A;
    private static final int COLOR_PANEL_SELECTED = 0xFF5A4630;
    private static final int COLOR_PANEL_EQUIPPED = 0xFF2D4A2D;
    private static final int COLOR_BORDER_GOLD = 0xFFE0B84F;
    private static final int COLOR_BORDER_DARK = 0xFF8A6A2F;
    private static final int COLOR_TEXT_MAIN = 0xFFF3E7C2;
    private static final int COLOR_TEXT_DIM = 0xFFB8A57A;
    private static final int COLOR_ACCENT = 0xFFF0C94A;

    /**
     * Owning screen; every read of entries, scroll position, selection and buttons goes through
     * it.
     */
    private final LegendaryTitlesScreen screen;

    public AllModsTab(LegendaryTitlesScreen screen) {
        this.screen = screen;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderTitleList(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Fetched fresh on each click from the same screen call that renderTitleList draws from.
        List<LegendaryTitlesScreen.TitleEntryView> entries = screen.getVisibleEntriesForSelectedMod();
        int listX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int listY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
        int listW = LegendaryTitlesLayout.TITLE_PANEL_WIDTH;
        int startIdx = screen.getTitleScrollOffset();
        // Only rows inside the visible window are tested; with 12 entries, offset 4 and a window
        // of 5, indices 4 to 8 are checked.
        int endIdx = Math.min(entries.size(), startIdx + LegendaryTitlesLayout.VISIBLE_TITLES);
        for (int i = startIdx; i < endIdx; i++) {
            int row = i - startIdx;
            // Rows are stacked at a fixed 20-pixel stride, the same stride used when drawing, so
            // the row at window position 2 starts 40 pixels below listY.
            int y = listY + (row * 20);
            LegendaryTitlesScreen.TitleEntryView entryView = entries.get(i);
            String modId = entryView.modId;
            String path = entryView.path;

            // The star is tested before the edit box and the whole row because both sit inside the
            // row rectangle; testing the row first would turn every star or edit click into a
            // plain selection.
            int starX = listX + LegendaryTitlesLayout.TITLE_STAR_X_OFFSET;
            int starY = y + LegendaryTitlesLayout.TITLE_STAR_Y_OFFSET;
            if (mouseX >= starX && mouseX <= starX + LegendaryTitlesLayout.TITLE_STAR_HITBOX_W && mouseY >= starY && mouseY <= starY + LegendaryTitlesLayout.TITLE_STAR_HITBOX_H) {
                screen.toggleFavorite(modId, path);
                return true;
            }

            // Same condition as in renderTitleList, so the edit hitbox exists only where the edit
            // button was drawn, and never in the all-mods view.
            if (canEdit() && !LegendaryTitlesScreen.ALL_MODS_TAB.equals(screen.getSelectedMod())) {
                int textX = listX + LegendaryTitlesLayout.TITLE_TEXT_BASE_X;
                int editX = textX;
                int editY = y + LegendaryTitlesLayout.TITLE_EDIT_Y_OFFSET;
                if (mouseX >= editX && mouseX <= editX + LegendaryTitlesLayout.TITLE_EDIT_SIZE && mouseY >= editY && mouseY <= editY + LegendaryTitlesLayout.TITLE_EDIT_SIZE) {
                    screen.openEditOverlay(modId, path);
                    return true;
                }
            }

            // Bounds are inclusive on every side, and rows earlier in the loop win where two
            // rectangles touch.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y && mouseY <= y + LegendaryTitlesLayout.TITLE_ENTRY_HEIGHT) {
                // The selection is stored as the combined key built from mod id and path, and the
                // buttons are refreshed at once so the activate button reflects the new row.
                screen.setSelectedTitlePath(LegendaryTitlesScreen.buildEntryKeyStatic(modId, path));
                updateButtons();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        List<LegendaryTitlesScreen.TitleEntryView> entries = screen.getVisibleEntriesForSelectedMod();
        // Largest offset that still fills the window, clamped to 0 so a list shorter than the
        // window cannot scroll; with 12 entries and a window of 5 it is 7.
        int max = Math.max(0, entries.size() - LegendaryTitlesLayout.VISIBLE_TITLES);
        // Positive delta moves up one row and negative moves down one; each is ignored at its end
        // of the range, keeping the offset within 0..max, and returning false reports the wheel
        // event as unhandled.
        if (delta > 0 && screen.getTitleScrollOffset() > 0) {
            screen.setTitleScrollOffset(screen.getTitleScrollOffset() - 1);
            return true;
        }
        if (delta < 0 && screen.getTitleScrollOffset() < max) {
            screen.setTitleScrollOffset(screen.getTitleScrollOffset() + 1);
            return true;
        }
        return false;
    }

    /**
     * No separate tooltip pass is needed; the row tooltip is drawn from inside renderTitleList
     * while the hovered row is known.
     */
    @Override
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void updateButtons() {
        Button activateBonusButton = screen.getActivateBonusButton();
        Button activateTitleButton = screen.getActivateTitleButton();
        // If either button does not exist yet, nothing is changed.
        if (activateBonusButton == null || activateTitleButton == null) {
            return;
        }
        // This flag on the bonus button is cleared on every call, whatever is selected.
        activateBonusButton.f_93624_ = false;

        String selectedPath = screen.getSelectedTitlePath();
        // With no selection, or a stored key that resolves to no entry, the title button is
        // disabled and shows its default label.
        if (selectedPath == null) {
            activateTitleButton.f_93623_ = false;
            activateTitleButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_title"));
            return;
        }

        LegendaryTitlesScreen.TitleEntryView selectedEntry = screen.getSelectedEntryView();
        if (selectedEntry == null) {
            activateTitleButton.f_93623_ = false;
            activateTitleButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_title"));
            return;
        }
        boolean unlocked = ClientDataHandler.isCompleted(selectedEntry.modId, selectedEntry.path);
        boolean titleEquipped = screen.isEquipped(selectedEntry.modId, selectedEntry.path);
        // Enabled only for a completed title that is not already worn; an equipped title keeps the
        // button disabled and relabels it with the equipped status.
        activateTitleButton.f_93623_ = unlocked && !titleEquipped;
        activateTitleButton.m_93666_(Component.m_237115_(titleEquipped ? "legendarytitles.status.equipped" : "legendarytitles.button.activate_title"));
    }

    /**
     * False when there is no client or no local player; otherwise both player checks must pass,
     * the first called with argument 2.
     */
    private boolean canEdit() {
        LocalPlayer player = screen.getMinecraft() != null ? screen.getMinecraft().f_91074_ : null;
        return player != null && player.m_20310_(2) && player.m_7500_();
    }

    private void renderTitleList(GuiGraphics graphics, int mouseX, int mouseY) {
        int listX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int listY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
        int entryW = LegendaryTitlesLayout.TITLE_PANEL_WIDTH;

        List<LegendaryTitlesScreen.TitleEntryView> entries = screen.getVisibleEntriesForSelectedMod();
        // With nothing to show, a placeholder message replaces the list and the counter is not
        // drawn.
        if (entries.isEmpty()) {
            graphics.m_280430_(screen.getGuiFont(), Component.m_237115_("legendarytitles.empty.no_titles"), listX, listY + 10, COLOR_TEXT_DIM);
            return;
        }
        int startIdx = screen.getTitleScrollOffset();
        int endIdx = Math.min(entries.size(), startIdx + LegendaryTitlesLayout.VISIBLE_TITLES);
        // Counts completed entries across the whole list, not just the visible window, so with 3
        // of 12 unlocked the counter reads 3/12 at any scroll position.
        long unlocked = entries.stream().filter(e -> ClientDataHandler.isCompleted(e.modId, e.path)).count();
        String counter = unlocked + "/" + entries.size();

        for (int i = startIdx; i < endIdx; i++) {
            int row = i - startIdx;
            int y = listY + (row * 20);
            LegendaryTitlesScreen.TitleEntryView entryView = entries.get(i);
            String modId = entryView.modId;
            String path = entryView.path;
            ConfigManager.AchievementEntry entry = entryView.entry;

            boolean completed = ClientDataHandler.isCompleted(modId, path);
            boolean equipped = screen.isEquipped(modId, path);
            boolean selected = screen.isSelectedEntry(modId, path);
            boolean favorite = screen.isFavorite(modId, path);
            boolean hasPerks = hasAttributeRewards(entry);

            // Equipped wins over selected: an equipped row that is also selected still gets the
            // gold border and green panel.
            int outer = equipped ? COLOR_BORDER_GOLD : (selected ? COLOR_ACCENT : COLOR_BORDER_DARK);
            int inner = equipped ? COLOR_PANEL_EQUIPPED : (selected ? COLOR_PANEL_SELECTED : COLOR_PANEL);
            // The outer rectangle is filled in the border color, then an inner one inset by one
            // pixel on each side, leaving a one-pixel frame.
            graphics.m_280509_(listX, y, listX + entryW, y + LegendaryTitlesLayout.TITLE_ENTRY_HEIGHT, outer);
            graphics.m_280509_(listX + 1, y + 1, listX + entryW - 1, y + LegendaryTitlesLayout.TITLE_ENTRY_HEIGHT - 1, inner);

            int starX = listX + LegendaryTitlesLayout.TITLE_STAR_X_OFFSET;
            int starY = y + LegendaryTitlesLayout.TITLE_STAR_Y_OFFSET;
            String starKey = favorite ? "legendarytitles.ui.star_on" : "legendarytitles.ui.star_off";
            graphics.m_280430_(screen.getGuiFont(), Component.m_237115_(starKey), starX, starY, favorite ? COLOR_ACCENT : COLOR_TEXT_DIM);

            // The icon sits 16 pixels into the row and one pixel below its top.
            graphics.m_280480_(screen.getAchievementIcon(modId, path), listX + 16, y + 1);

            int textX = listX + LegendaryTitlesLayout.TITLE_TEXT_BASE_X;
            int textY = y + 6;
            if (canEdit() && !LegendaryTitlesScreen.ALL_MODS_TAB.equals(screen.getSelectedMod())) {
                int editX = textX;
                int editY = y + LegendaryTitlesLayout.TITLE_EDIT_Y_OFFSET;
                boolean hoverEdit = mouseX >= editX && mouseX <= editX + LegendaryTitlesLayout.TITLE_EDIT_SIZE && mouseY >= editY && mouseY <= editY + LegendaryTitlesLayout.TITLE_EDIT_SIZE;
                graphics.m_280509_(editX, editY, editX + LegendaryTitlesLayout.TITLE_EDIT_SIZE, editY + LegendaryTitlesLayout.TITLE_EDIT_SIZE, hoverEdit ? 0xFFF2D67A : COLOR_ACCENT);
                graphics.m_280653_(screen.getGuiFont(), Component.m_237115_("legendarytitles.button.edit"), editX + 5, editY + 1, 0xFF2A2118);
                // When the edit button is drawn, the name shifts right 14 pixels to clear it,
                // which also shrinks the width left for the name.
                textX += 14;
            }

            int stateX = listX + entryW - 4;
            String title = screen.getEntryDisplayName(entry);
            String originalTitle = title;
            // Space from the text start to 4 pixels before the right edge, minus a 2-pixel gap,
            // and never less than 20 pixels even when the edit button crowds it.
            int maxTitleWidth = Math.max(20, stateX - textX - 2);
            // Trim the title until it fits, then mark it as shortened
            while (screen.getGuiFont().m_92895_(title) > maxTitleWidth && title.length() > 2) {
                title = title.substring(0, title.length() - 1);
            }
            // If trimming removed anything, the last two remaining characters become "..", so the
            // result keeps its trimmed length; a name cut to 10 characters ends as 8 characters
            // plus "..". Names of two characters or fewer are left as they are.
            if (!title.equals(originalTitle) && title.length() > 2) {
                title = title.substring(0, Math.max(0, title.length() - 2)) + "..";
            }
            // Titles that are neither completed nor equipped are drawn in a muted brown instead of
            // the main text color.
            int nameColor = (completed || equipped) ? COLOR_TEXT_MAIN : 0xFF7A6A58;
            graphics.m_280168_().m_85836_();
            // The pose is scaled to 0.85, so the text position is divided by 0.85 to land at the
            // intended unscaled point; a textX of 170 is drawn at 200 in scaled space. The calls
            // around it save and restore the pose so later drawing is unscaled.
            graphics.m_280168_().m_85841_(0.85f, 0.85f, 1.0f);
            graphics.m_280488_(screen.getGuiFont(), title, Math.round(textX / 0.85f), Math.round(textY / 0.85f), nameColor);
            graphics.m_280168_().m_85849_();

            // The hover test reaches one pixel further down than the click test, and the tooltip
            // for the hovered row is drawn from inside the row loop.
            if (mouseX >= listX && mouseX <= listX + entryW && mouseY >= y && mouseY <= y + LegendaryTitlesLayout.TITLE_ENTRY_HEIGHT + 1) {
                renderTitleTooltip(graphics, mouseX, mouseY, modId, path, entry, completed, equipped, hasPerks);
            }
        }

        int counterCenterX = listX + (entryW / 2);
        // The counter sits a fixed 100 pixels below the list top plus the layout offset, whatever
        // the number of visible rows, and is centered on the panel's midline.
        int counterY = listY + 100 + LegendaryTitlesLayout.COUNTER_Y_OFFSET;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(LegendaryTitlesLayout.COUNTER_TEXT_SCALE, LegendaryTitlesLayout.COUNTER_TEXT_SCALE, 1.0f);
        // As with titles, coordinates are divided by the scale factor so the centered text lands
        // at counterCenterX once scaled.
        graphics.m_280137_(screen.getGuiFont(), counter, Math.round(counterCenterX / LegendaryTitlesLayout.COUNTER_TEXT_SCALE), Math.round(counterY / LegendaryTitlesLayout.COUNTER_TEXT_SCALE), COLOR_TEXT_DIM);
        graphics.m_280168_().m_85849_();
    }

    private void renderTitleTooltip(GuiGraphics graphics, int mouseX, int mouseY,
                                    String modId, String path, ConfigManager.AchievementEntry entry,
                                    boolean completed, boolean equipped, boolean hasPerks) {
        List<Component> tooltip = new ArrayList<>();
        ChatFormatting labelColor = ChatFormatting.DARK_GRAY;
        // Completed titles use bright colors for values, title and perks; locked ones use gray for
        // all three.
        ChatFormatting valueColor = completed ? ChatFormatting.WHITE : ChatFormatting.GRAY;
        ChatFormatting titleColor = completed ? ChatFormatting.GOLD : ChatFormatting.GRAY;
        ChatFormatting perkColor = completed ? ChatFormatting.AQUA : ChatFormatting.GRAY;
        ChatFormatting hintColor = ChatFormatting.DARK_GRAY;

        ConfigManager.ModAchievementsConfig config = screen.getConfig(modId);
        // Falls back to the raw mod id when there is no config or its name is blank; the
        // achievement name likewise falls back to the displayed title name.
        String modName = config != null && config.mod_name != null && !config.mod_name.isBlank() ? config.mod_name : modId;
        String titleName = screen.getEntryDisplayName(entry);
        String achievementName = entry != null && entry.original_name != null && !entry.original_name.isBlank()
                ? entry.original_name : titleName;

        tooltip.add(Component.m_237115_("legendarytitles.tooltip.mod_label").m_130940_(labelColor)
                .m_7220_(Component.m_237113_(modName).m_130940_(valueColor)));
        tooltip.add(Component.m_237115_("legendarytitles.tooltip.achievement_label").m_130940_(labelColor)
                .m_7220_(Component.m_237113_(achievementName).m_130940_(valueColor)));
        // Empty components act as blank spacer lines between tooltip sections.
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("legendarytitles.tooltip.title").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(titleName).m_130940_(titleColor));

        if (hasPerks) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237115_("legendarytitles.tooltip.perk").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
            // Perk lines are listed only while shift is held and the client's checked field is
            // non-null; otherwise a single hint line stands in for them.
            boolean holdingShift = Minecraft.m_91087_().f_91080_ != null && Screen.m_96638_();
            if (holdingShift && entry.rewards != null && entry.rewards.attributes != null) {
                for (Map.Entry<String, ConfigManager.AttributeReward> attribute : entry.rewards.attributes.entrySet()) {
                    ConfigManager.AttributeReward reward = attribute.getValue();
                    // Null rewards are skipped, so a map holding only null values shows the perk
                    // heading with no lines under it.
                    if (reward == null) {
                        continue;
                    }
                    String rewardText = formatAttributeRewardLine(attribute.getKey(), reward);
                    tooltip.add(Component.m_237110_("legendarytitles.tooltip.perk_line", rewardText).m_130940_(perkColor));
                }
            } else if (!holdingShift) {
                tooltip.add(Component.m_237115_("legendarytitles.tooltip.shift_for_more").m_130940_(hintColor));
            }
        }

        // Equipped takes precedence over locked, and a completed but unequipped title gets no
        // status text, only the spacer above.
        tooltip.add(Component.m_237119_());
        if (equipped) {
            tooltip.add(Component.m_237115_("legendarytitles.tooltip.equipped").m_130940_(ChatFormatting.GREEN));
        } else if (!completed) {
            tooltip.add(Component.m_237115_("legendarytitles.tooltip.locked").m_130940_(ChatFormatting.RED));
        }
        graphics.m_280666_(screen.getGuiFont(), tooltip, mouseX, mouseY);
    }

    private boolean hasAttributeRewards(ConfigManager.AchievementEntry entry) {
        // True only for a non-empty attribute map; a null entry, null rewards or null map all
        // count as no perks.
        return entry != null && entry.rewards != null && entry.rewards.attributes != null && !entry.rewards.attributes.isEmpty();
    }

    private String formatAttributeRewardLine(String attrId, ConfigManager.AttributeReward reward) {
        String attrName = getAttrName(attrId);
        // Missing display settings default to FLAT, and the mode is upper-cased with the root
        // locale so "percent" matches as well.
        String mode = reward.display != null && reward.display.mode != null ? reward.display.mode.toUpperCase(Locale.ROOT) : "FLAT";
        if ("PERCENT".equals(mode)) {
            // Percent amounts are stored as fractions: 0.1 becomes "+10% " followed by the name,
            // and -0.05 becomes "-5% ". The sign is written separately from the absolute value,
            // and zero counts as positive, giving "+0".
            double percent = reward.amount * 100.0;
            return (percent >= 0 ? "+" : "-") + formatNumber(Math.abs(percent)) + "% " + attrName;
        }
        return (reward.amount >= 0 ? "+" : "-") + formatNumber(Math.abs(reward.amount)) + " " + attrName;
    }

    private String formatNumber(double value) {
        // Values within 0.00001 of a whole number print without decimals, so 2.0000001 gives "2";
        // other values below 1 get two decimals, so 0.25 gives "0.25", and the rest get one, so
        // 1.5 gives "1.5".
        if (Math.abs(value - Math.round(value)) < 0.00001d) {
            return String.valueOf((int) Math.round(value));
        }
        if (value < 1.0d) {
            return String.format(Locale.ROOT, "%.2f", value);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private String getAttrName(String id) {
        try {
            // Looks the id up in the attribute registry and returns its translated name; an id
            // that fails to parse throws, and the exception is caught so the text fallback below
            // runs.
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            if (attr != null) {
                return Component.m_237115_(attr.m_22087_()).getString();
            }
        } catch (Exception ignored) {
        }
        // The fallback takes the second colon-separated part, or the whole id without a colon,
        // then drops "generic." and turns underscores into spaces, so
        // "minecraft:generic.max_health" becomes "max health".
        String[] parts = id.split(":");
        String name = parts.length > 1 ? parts[1] : parts[0];
        return name.replace("generic.", "").replace('_', ' ');
    }
}
