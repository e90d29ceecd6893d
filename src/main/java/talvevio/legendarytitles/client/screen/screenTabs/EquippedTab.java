/*
 * Draws the equipped tab of the titles screen: a centered grid of up to ten bonus slots in two
 * rows of five, then a scrollable list that sums each attribute over all equipped bonuses.
 * Equipped bonus ids come from ClientDataHandler as "mod:path" strings. They are sorted
 * case-insensitively and resolved through the screen's per-mod config to attribute rewards. The
 * selected slot, the list scroll offset and the two action buttons live on the owning screen, so
 * clicks and wheel events here change state that the next render and updateButtons read. Slot
 * geometry is computed separately in renderBonusSlots and mouseClicked, so both must stay
 * identical.
 */
package talvevio.legendarytitles.client.screen.screenTabs;

import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.client.screen.LegendaryTitlesLayout;
import talvevio.legendarytitles.client.screen.LegendaryTitlesScreen;
import talvevio.legendarytitles.config.ConfigManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public class EquippedTab implements ScreenTab {
    /**
     * Colors are ARGB with a full alpha byte, so every fill is opaque.
     */
    private static final int COLOR_PANEL = 0xFF2F241A;
    private static final int COLOR_PANEL_ALT = 0xFF3A2C1F;
    private static final int COLOR_PANEL_HOVER = 0xFF4A3827;
    private static final int COLOR_BORDER_GOLD = 0xFFE0B84F;
    private static final int COLOR_BORDER_DARK = 0xFF8A6A2F;
    private static final int COLOR_TEXT_MAIN = 0xFFF3E7C2;
    private static final int COLOR_ACCENT = 0xFFF0C94A;

    /**
     * Owning screen; it holds the selection, scroll offset, buttons and config lookups that this
     * tab reads and writes.
     */
    private final LegendaryTitlesScreen screen;

    public EquippedTab(LegendaryTitlesScreen screen) {
        this.screen = screen;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBonusSlots(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 selects a slot; other buttons return false.
        if (button != 0) return false;

        List<LegendaryTitlesScreen.TitleEntryView> entries = screen.getVisibleEntriesForSelectedMod();

        // These constants repeat the layout in renderBonusSlots; if they differ, clicks land on
        // different squares than the ones drawn.
        final int slotSize = 18;
        final int gap = 2;
        final int slotsPerRow = 5;
        final int panelX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        final int panelY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
        // With five 18-pixel slots and four 2-pixel gaps the grid is 98 pixels wide, and gridX
        // centers it in the panel.
        int gridWidth = slotsPerRow * slotSize + (slotsPerRow - 1) * gap;
        int gridX = panelX + (LegendaryTitlesLayout.TITLE_PANEL_WIDTH - gridWidth) / 2;

        // Caps hit testing at the ten drawn slots even when the screen returns more entries.
        int visibleSlotCount = Math.min(10, entries.size());
        for (int i = 0; i < visibleSlotCount; i++) {
            LegendaryTitlesScreen.TitleEntryView entryView = entries.get(i);
            // Entries that are not bonus slots are drawn but cannot be selected.
            if (!entryView.isBonusSlot) continue;

            // Index maps row-major: i = 7 gives column 2 and row 1, so the slot sits at gridX +
            // 40, panelY + 20.
            int col = i % slotsPerRow;
            int slotRow = i / slotsPerRow;
            int slotX = gridX + col * (slotSize + gap);
            int slotY = panelY + slotRow * (slotSize + gap);

            // Both edges are inclusive, so each hit box spans 19 pixels per side and touches the
            // next slot's gap.
            if (mouseX >= slotX && mouseX <= slotX + slotSize && mouseY >= slotY && mouseY <= slotY + slotSize) {
                // The stored value is the position in the visible entry list; updateButtons later
                // checks it against the sorted equipped bonus list.
                screen.setSelectedBonusSlot(i);
                updateButtons();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // Totals are recomputed only to get the attribute count, which the screen turns into the
        // scroll limit.
        Map<String, Double> attrSum = getAttributeTotals();
        int maxScroll = screen.getBonusMaxScroll(attrSum.size());

        // Each wheel event moves one row. At either limit it returns false and leaves the offset
        // unchanged, so the offset stays within 0 to maxScroll.
        if (delta > 0 && screen.getBonusListScrollOffset() > 0) {
            screen.setBonusListScrollOffset(screen.getBonusListScrollOffset() - 1);
            return true;
        }
        if (delta < 0 && screen.getBonusListScrollOffset() < maxScroll) {
            screen.setBonusListScrollOffset(screen.getBonusListScrollOffset() + 1);
            return true;
        }

        return false;
    }

    @Override
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void updateButtons() {
        Button activateBonusButton = screen.getActivateBonusButton();
        Button activateTitleButton = screen.getActivateTitleButton();
        // Returns early while the screen has not created its buttons yet.
        if (activateBonusButton == null || activateTitleButton == null) return;

        String currentModId = ClientDataHandler.getEquippedTitleMod();
        String currentPath = ClientDataHandler.getEquippedTitlePath();
        // A title counts as equipped only when both mod id and path are non-null and non-empty.
        boolean hasTitle = currentModId != null && currentPath != null && !currentModId.isEmpty() && !currentPath.isEmpty();

        // The title button's flag follows hasTitle; its label is always the remove-title key.
        activateTitleButton.f_93623_ = hasTitle;
        activateTitleButton.m_93666_(Component.m_237115_("legendarytitles.button.remove_title"));

        int selectedSlot = screen.getSelectedBonusSlot();
        List<String> bonuses = getSortedEquippedBonuses();
        // The bonus button's flag is set true only when the selected index exists in the sorted
        // bonus list and that id holds a colon; every branch keeps the remove-perk label.
        if (selectedSlot >= 0 && selectedSlot < bonuses.size()) {
            String[] parts = bonuses.get(selectedSlot).split(":", 2);
            if (parts.length != 2) {
                activateBonusButton.f_93623_ = false;
                activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.remove_perk"));
                return;
            }
            activateBonusButton.f_93623_ = true;
            activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.remove_perk"));
        } else {
            activateBonusButton.f_93623_ = false;
            activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.remove_perk"));
        }
    }

    private void renderBonusSlots(GuiGraphics graphics, int mouseX, int mouseY) {
        int panelX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int panelY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;

        final int slotSize = 18;
        final int gap = 2;
        final int slotsPerRow = 5;
        final int rows = 2;

        int gridWidth = slotsPerRow * slotSize + (slotsPerRow - 1) * gap;
        int gridX = panelX + (LegendaryTitlesLayout.TITLE_PANEL_WIDTH - gridWidth) / 2;

        List<LegendaryTitlesScreen.TitleEntryView> slots = screen.getVisibleEntriesForSelectedMod();
        int visibleSlotCount = Math.min(10, slots.size());

        for (int i = 0; i < visibleSlotCount; i++) {
            LegendaryTitlesScreen.TitleEntryView slot = slots.get(i);
            int col = i % slotsPerRow;
            int row = i / slotsPerRow;
            int slotX = gridX + col * (slotSize + gap);
            int slotY = panelY + row * (slotSize + gap);

            boolean isSelected = screen.getSelectedBonusSlot() == i;
            // A slot counts as filled when it has both mod id and path. The icon and tooltip
            // further need a resolved entry.
            boolean hasBonus = slot.modId != null && slot.path != null;

            int outer = isSelected ? COLOR_BORDER_GOLD : COLOR_BORDER_DARK;
            int inner = hasBonus ? COLOR_PANEL : COLOR_PANEL_ALT;

            // The outer square takes the border color, and a square inset by one pixel is filled
            // over it, leaving a one-pixel frame.
            graphics.m_280509_(slotX, slotY, slotX + slotSize, slotY + slotSize, outer);
            graphics.m_280509_(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, inner);

            if (hasBonus && slot.entry != null) {
                graphics.m_280480_(screen.getAchievementIcon(slot.modId, slot.path), slotX + 1, slotY + 1);
            }

            if (hasBonus && slot.entry != null) {
                // The tooltip is drawn here, during the slot loop, for the hovered filled slot.
                if (mouseX >= slotX && mouseX <= slotX + slotSize && mouseY >= slotY && mouseY <= slotY + slotSize) {
                    renderBonusTooltip(graphics, mouseX, mouseY, slot.modId, slot.path, slot.entry);
                }
            }
        }

        // The list starts below both slot rows: 2 × 18 + 2 + 8 = 46 pixels under panelY.
        int attrsY = panelY + rows * slotSize + (rows - 1) * gap + 8;
        renderBonusAttributesList(graphics, mouseX, mouseY, panelX, attrsY);
    }

    private void renderBonusAttributesList(GuiGraphics graphics, int mouseX, int mouseY, int listX, int listY) {
        // Nothing is drawn, not even an empty box, when no bonuses are equipped.
        if (ClientDataHandler.getEquippedBonuses().isEmpty()) return;

        Map<String, Double> attrSum = getAttributeTotals();
        Map<String, String> attrNameMap = new LinkedHashMap<>();
        Map<String, String> attrModeMap = new LinkedHashMap<>();

        // Names and display modes are recorded for the first bonus in sorted order that carries
        // each attribute (putIfAbsent). When two bonuses give one attribute different modes, the
        // earlier one decides how the summed total is shown.
        for (String bonus : getSortedEquippedBonuses()) {
            String[] parts = bonus.split(":", 2);
            if (parts.length != 2) continue;
            ConfigManager.ModAchievementsConfig cfg = screen.getConfig(parts[0]);
            if (cfg == null || cfg.achievements == null) continue;
            ConfigManager.AchievementEntry entry = cfg.achievements.get(parts[1]);
            if (entry == null || entry.rewards == null || entry.rewards.attributes == null) continue;

            for (Map.Entry<String, ConfigManager.AttributeReward> attrEntry : entry.rewards.attributes.entrySet()) {
                String attrId = attrEntry.getKey();
                ConfigManager.AttributeReward reward = attrEntry.getValue();
                if (reward == null) continue;
                attrNameMap.putIfAbsent(attrId, getAttrName(attrId));
                // Mode is matched case-insensitively and defaults to FLAT when display or mode is
                // missing.
                String mode = reward.display != null && reward.display.mode != null
                        ? reward.display.mode.toUpperCase(Locale.ROOT)
                        : "FLAT";
                attrModeMap.putIfAbsent(attrId, mode);
            }
        }

        if (attrSum.isEmpty()) return;

        final int scrollbarWidth = LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_WIDTH;
        final int scrollbarGap = LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_GAP;
        final int boxWidth = LegendaryTitlesLayout.TITLE_PANEL_WIDTH - scrollbarWidth - scrollbarGap;
        final int boxHeight = LegendaryTitlesLayout.BONUS_ATTR_BOX_HEIGHT;
        final int gap = LegendaryTitlesLayout.BONUS_ATTR_GAP;
        final int maxVisible = LegendaryTitlesLayout.BONUS_ATTR_VISIBLE_ROWS;

        // This uses its own maxScroll for the scrollbar, while mouseScrolled clamps with
        // screen.getBonusMaxScroll; both take the attribute count.
        int scrollOffset = screen.getBonusListScrollOffset();
        int totalAttrs = attrSum.size();
        int maxScroll = Math.max(0, totalAttrs - maxVisible);

        int index = 0;
        int rendered = 0;
        // Iteration follows the insertion order of getAttributeTotals, so rows keep a stable order
        // between frames. Rows before scrollOffset are skipped, and at most maxVisible are drawn.
        for (Map.Entry<String, Double> entry : attrSum.entrySet()) {
            if (index++ < scrollOffset) continue;
            if (rendered >= maxVisible) break;

            String attrId = entry.getKey();
            double total = entry.getValue();
            String attrName = attrNameMap.get(attrId);
            String mode = attrModeMap.getOrDefault(attrId, "FLAT");
            // PERCENT totals are stored as fractions, so 0.15 is shown as "+15%".
            String valueText = "PERCENT".equals(mode) ? formatPercentValue(total * 100.0) : formatFlatValue(total);

            int y = listY + rendered * (boxHeight + gap);
            boolean hovered = mouseX >= listX && mouseX <= listX + boxWidth && mouseY >= y && mouseY <= y + boxHeight;
            int bg = hovered ? COLOR_PANEL_HOVER : COLOR_PANEL;

            graphics.m_280509_(listX, y, listX + boxWidth, y + boxHeight, bg);
            // Top and left edges get the dark gold border, and right and bottom a near-black edge,
            // giving a raised look.
            graphics.m_280509_(listX, y, listX + boxWidth, y + 1, COLOR_BORDER_DARK);
            graphics.m_280509_(listX, y, listX + 1, y + boxHeight, COLOR_BORDER_DARK);
            graphics.m_280509_(listX + boxWidth - 1, y, listX + boxWidth, y + boxHeight, 0xFF1A140E);
            graphics.m_280509_(listX, y + boxHeight - 1, listX + boxWidth, y + boxHeight, 0xFF1A140E);

            graphics.m_280488_(screen.getGuiFont(), attrName, listX + 4, y + 3, COLOR_TEXT_MAIN);
            // The value is right-aligned four pixels from the box's right edge by subtracting its
            // text width.
            graphics.m_280488_(screen.getGuiFont(), valueText,
                    listX + boxWidth - screen.getGuiFont().m_92895_(valueText) - 4, y + 3, COLOR_ACCENT);
            rendered++;
        }

        if (maxScroll > 0) {
            int scrollX = listX + boxWidth + scrollbarGap;
            int scrollY = listY;
            int scrollHeight = maxVisible * (boxHeight + gap) - gap;

            graphics.m_280509_(scrollX, scrollY, scrollX + scrollbarWidth, scrollY + scrollHeight, 0xFF1E1F22);

            // The thumb height is proportional to the visible share, with a minimum of 6. With a
            // track of 80, 4 visible rows and 10 attributes, the ratio is 0.4 and the thumb is 32.
            // That leaves 48 to move, and offset 3 of maxScroll 6 places it 24 below the top. The
            // division is safe because maxScroll > 0 here.
            float visibleRatio = (float) maxVisible / totalAttrs;
            int thumbHeight = Math.max(6, (int) (scrollHeight * visibleRatio));
            int maxThumbMove = scrollHeight - thumbHeight;
            int thumbY = scrollY + (int) ((float) scrollOffset / maxScroll * maxThumbMove);

            graphics.m_280509_(scrollX + 1, thumbY, scrollX + scrollbarWidth - 1, thumbY + thumbHeight, 0xFF7E8794);
        }
    }

    /**
     * Sums reward.amount per attribute id over all equipped bonuses, in sorted bonus order. Ids
     * without a colon, unknown mods, unknown achievements and null rewards are skipped.
     */
    private Map<String, Double> getAttributeTotals() {
        Map<String, Double> attrSum = new LinkedHashMap<>();
        for (String bonusId : getSortedEquippedBonuses()) {
            // The id is split at the first colon only, so "mod:a:b" yields mod "mod" and path
            // "a:b".
            String[] idParts = bonusId.split(":", 2);
            if (idParts.length != 2) continue;

            ConfigManager.ModAchievementsConfig modConfig = screen.getConfig(idParts[0]);
            if (modConfig == null || modConfig.achievements == null) continue;

            ConfigManager.AchievementEntry achievement = modConfig.achievements.get(idParts[1]);
            if (achievement == null || achievement.rewards == null || achievement.rewards.attributes == null) continue;

            achievement.rewards.attributes.forEach((attributeId, reward) -> {
                if (reward == null) return;
                attrSum.merge(attributeId, reward.amount, Double::sum);
            });
        }
        return attrSum;
    }

    private List<String> getSortedEquippedBonuses() {
        // Sorting a copy leaves the collection held by ClientDataHandler unchanged.
        List<String> bonuses = new ArrayList<>(ClientDataHandler.getEquippedBonuses());
        bonuses.sort(String::compareToIgnoreCase);
        return bonuses;
    }

    private void renderBonusTooltip(GuiGraphics graphics, int mouseX, int mouseY, String modId, String path, ConfigManager.AchievementEntry entry) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237115_("legendarytitles.tooltip.modifiers").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));

        // Lists one line per non-null attribute reward; an entry without rewards shows only the
        // header.
        if (entry.rewards != null && entry.rewards.attributes != null) {
            for (Map.Entry<String, ConfigManager.AttributeReward> attribute : entry.rewards.attributes.entrySet()) {
                ConfigManager.AttributeReward reward = attribute.getValue();
                if (reward == null) continue;
                tooltip.add(Component.m_237113_(formatAttributeRewardLine(attribute.getKey(), reward)).m_130940_(ChatFormatting.WHITE));
            }
        }

        graphics.m_280666_(screen.getGuiFont(), tooltip, mouseX, mouseY);
    }

    public void renderEquippedTitleTooltip(GuiGraphics graphics, int mouseX, int mouseY, String modId, String path, ConfigManager.AchievementEntry entry) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.m_237113_(screen.getEntryDisplayName(entry)).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_("legendarytitles.tooltip.obtained_by", screen.getEntryDisplayName(entry)).m_130940_(ChatFormatting.GRAY));
        ConfigManager.ModAchievementsConfig config = screen.getConfig(modId);
        // Falls back to the raw mod id when no config is loaded for that mod.
        String modName = config != null ? config.mod_name : modId;
        tooltip.add(Component.m_237113_("Mod: " + modName).m_130940_(ChatFormatting.GRAY));
        graphics.m_280666_(screen.getGuiFont(), tooltip, mouseX, mouseY);
    }

    /**
     * The sign is written separately and the magnitude comes from formatNumber, so -0.5 in PERCENT
     * mode gives "-50% " followed by the name.
     */
    private String formatAttributeRewardLine(String attrId, ConfigManager.AttributeReward reward) {
        String attrName = getAttrName(attrId);
        String mode = reward.display != null && reward.display.mode != null
                ? reward.display.mode.toUpperCase(Locale.ROOT)
                : "FLAT";

        if ("PERCENT".equals(mode)) {
            double percent = reward.amount * 100.0;
            return (percent >= 0 ? "+" : "-") + formatNumber(Math.abs(percent)) + "% " + attrName;
        }

        return (reward.amount >= 0 ? "+" : "-") + formatNumber(Math.abs(reward.amount)) + " " + attrName;
    }

    private String formatPercentValue(double percent) {
        return (percent >= 0 ? "+" : "-") + formatCompactNumber(Math.abs(percent)) + "%";
    }

    private String formatFlatValue(double value) {
        return (value >= 0 ? "+" : "-") + formatCompactNumber(Math.abs(value));
    }

    /**
     * Near-integers within 0.00001 print as whole numbers. Otherwise the value gets two decimals,
     * trailing zeros are trimmed, and a dangling dot is trimmed: 1.50 becomes "1.5", and 2.999
     * rounds to "3.00", then "3.", then "3".
     */
    private String formatCompactNumber(double value) {
        if (Math.abs(value - Math.round(value)) < 0.00001) {
            return String.valueOf((int) Math.round(value));
        }
        return String.format(Locale.ROOT, "%.2f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    /**
     * Unlike formatCompactNumber, this keeps fixed precision: two decimals below 1, so 0.25 gives
     * "0.25", and one decimal from 1 up, so 2.5 gives "2.5".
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

    private String getAttrName(String id) {
        try {
            // A registered attribute is shown by its translated name. An invalid id makes the
            // lookup throw, and the exception is swallowed so the fallback below applies.
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            if (attr != null) return Component.m_237115_(attr.m_22087_()).getString();
        } catch (Exception ignored) {
        }

        // The fallback takes the part after the first colon, or the whole id if there is none,
        // then drops "generic." and turns underscores into spaces: "somemod:generic.attack_speed"
        // becomes "attack speed".
        String[] parts = id.split(":");
        String name = parts.length > 1 ? parts[1] : parts[0];
        return name.replace("generic.", "").replace('_', ' ');
    }
}
