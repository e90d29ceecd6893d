/*
 * Shows every completed achievement that grants attribute rewards as a scrollable grid of icon
 * slots, seven per row with five rows visible. Each render, click and scroll rebuilds the sorted
 * slot list, and the drawing and hit-testing code repeat the same layout arithmetic, so the two
 * must change together. A click stores the slot's key as the screen's selected path, which the
 * grid uses for the red rim and updateButtons uses for the perk button's label and flag.
 */
package talvevio.legendarytitles.client.screen.screenTabs;

import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.client.screen.LegendaryTitlesLayout;
import talvevio.legendarytitles.client.screen.LegendaryTitlesScreen;
import talvevio.legendarytitles.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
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

public class AllBonusesTab implements ScreenTab {

    private static final int COLOR_PANEL = 0xFF2F241A;
    private static final int COLOR_PANEL_ALT = 0xFF3A2C1F;

    private static final int COLOR_PANEL_HOVER = 0xFF4A3827;

    private static final int COLOR_BORDER_GOLD = 0xFFE0B84F;
    private static final int COLOR_BORDER_DARK = 0xFF8A6A2F;
    private static final int COLOR_BORDER_RED = 0xFFFF4444;

    private static final int COLOR_TEXT_MAIN = 0xFFF3E7C2;

    private static final int COLOR_ACCENT = 0xFFF0C94A;
    private static final int COLOR_PANEL_EQUIPPED = 0xFF2D4A2D;

    private static final int SLOT_SIZE = 18;
    private static final int SLOT_GAP = 2;
    private static final int SLOTS_PER_ROW = 7;
    private static final int VISIBLE_ROWS = 5;
    /**
     * 35 slots; scrollOffset counts slots, not rows, and its limit is the slot count minus this
     * value.
     */
    private static final int TOTAL_VISIBLE_SLOTS = SLOTS_PER_ROW * VISIBLE_ROWS;
    private static final int SCROLLBAR_X_OFFSET = 10;

    private final LegendaryTitlesScreen screen;
    /**
     * Index of the first visible slot in the sorted list; only mouseScrolled changes it, keeping
     * it between 0 and that moment's maxScroll.
     */
    private int scrollOffset = 0;

    public AllBonusesTab(LegendaryTitlesScreen screen) {
        this.screen = screen;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBonusGrid(graphics, mouseX, mouseY);
        renderScrollbar(graphics);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        List<BonusSlotView> allSlots = getAllBonusSlots();
        int startIdx = scrollOffset;
        int endIdx = Math.min(allSlots.size(), scrollOffset + TOTAL_VISIBLE_SLOTS);

        int panelX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int panelY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
        // Grid width is 7 × 20 − 2 = 138 pixels, as the last slot has no trailing gap; the grid is
        // centred in the title panel.
        int gridWidth = SLOTS_PER_ROW * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP;
        int gridX = panelX + (LegendaryTitlesLayout.TITLE_PANEL_WIDTH - gridWidth) / 2;

        for (int i = startIdx; i < endIdx; i++) {
            BonusSlotView slot = allSlots.get(i);
            int slotIndex = i - startIdx;
            int col = slotIndex % SLOTS_PER_ROW;
            // Visible slot 9, for example, falls in column 2, row 1, at gridX + 40 and panelY +
            // 20.
            int row = slotIndex / SLOTS_PER_ROW;
            int slotX = gridX + col * (SLOT_SIZE + SLOT_GAP);
            int slotY = panelY + row * (SLOT_SIZE + SLOT_GAP);

            // The test includes both edges, the same as the hover test in renderBonusGrid.
            if (mouseX >= slotX && mouseX <= slotX + SLOT_SIZE && mouseY >= slotY && mouseY <= slotY + SLOT_SIZE) {
                screen.setSelectedTitlePath(
                        LegendaryTitlesScreen.buildEntryKeyStatic(slot.modId, slot.path)
                );
                // Buttons are refreshed at once so the perk button follows the new selection.
                updateButtons();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        List<BonusSlotView> allSlots = getAllBonusSlots();
        // With 50 slots maxScroll is 15; scrolling down goes 0, 7, 14, then clamps to 15, so the
        // grid then starts at slot 15.
        int maxScroll = Math.max(0, allSlots.size() - TOTAL_VISIBLE_SLOTS);
        int scrollAmount = SLOTS_PER_ROW;

        // True is returned only when the offset moves, so a scroll past either end is reported as
        // unhandled.
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset = Math.max(0, scrollOffset - scrollAmount);
            return true;
        } else if (delta < 0 && scrollOffset < maxScroll) {
            scrollOffset = Math.min(maxScroll, scrollOffset + scrollAmount);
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

        if (activateTitleButton != null) {
            // The title button's f_93624_ flag is cleared on this tab before any early return.
            activateTitleButton.f_93624_ = false;
        }
        if (activateBonusButton == null) return;

        String selectedPath = screen.getSelectedTitlePath();
        if (selectedPath == null) {
            activateBonusButton.f_93623_ = false;
            activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_perk"));
            return;
        }

        // The split stops at the first double bar, so "modid||a||b" gives the namespace and "a||b"
        // as the path; a key without the separator leaves the button with its flag cleared.
        String[] parts = selectedPath.split("\\|\\|", 2);
        if (parts.length != 2) {
            activateBonusButton.f_93623_ = false;
            activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_perk"));
            return;
        }

        String modId = parts[0];
        String path = parts[1];

        boolean unlocked = ClientDataHandler.isCompleted(modId, path);
        boolean bonusEquipped = screen.isBonusEquipped(modId, path);
        // The flag follows whether the achievement is completed, and the label switches to
        // remove_perk once the bonus is equipped.
        activateBonusButton.f_93623_ = unlocked;
        activateBonusButton.m_93666_(Component.m_237115_(
                bonusEquipped ? "legendarytitles.button.remove_perk" : "legendarytitles.button.activate_perk"
        ));
    }

    private List<BonusSlotView> getAllBonusSlots() {
        List<BonusSlotView> slots = new ArrayList<>();

        // Client configs are put after ConfigManager's, so the client entry wins for a shared
        // namespace; only the key set is used below, after namespaces that shouldShowNamespace
        // rejects are removed.
        Map<String, ConfigManager.ModAchievementsConfig> configs = new HashMap<>();
        configs.putAll(ConfigManager.getAllConfigs());
        configs.putAll(ClientDataHandler.getConfigs());
        configs.entrySet().removeIf(e -> !ClientDataHandler.shouldShowNamespace(e.getKey()));

        for (String modId : configs.keySet()) {
            // The config is read through the screen, not from the merged map; a namespace without
            // one or without achievements adds no slots.
            ConfigManager.ModAchievementsConfig config = screen.getConfig(modId);
            if (config == null || config.achievements == null) continue;

            for (Map.Entry<String, ConfigManager.AchievementEntry> entry : config.achievements.entrySet()) {
                String path = entry.getKey();
                ConfigManager.AchievementEntry achievement = entry.getValue();
                if (!ClientDataHandler.isCompleted(modId, path) || !hasAttributes(achievement)) continue;
                slots.add(new BonusSlotView(modId, path, achievement));
            }
        }

        // Sorted case-insensitively by mod name, or the namespace when the screen has no config,
        // then by entry display name; List.sort is stable, so ties keep their order.
        slots.sort((a, b) -> {
            ConfigManager.ModAchievementsConfig configA = screen.getConfig(a.modId);
            ConfigManager.ModAchievementsConfig configB = screen.getConfig(b.modId);
            String modNameA = configA != null ? configA.mod_name : a.modId;
            String modNameB = configB != null ? configB.mod_name : b.modId;

            int modCompare = modNameA.compareToIgnoreCase(modNameB);
            if (modCompare != 0) return modCompare;

            return screen.getEntryDisplayName(a.entry).compareToIgnoreCase(screen.getEntryDisplayName(b.entry));
        });
        return slots;
    }

    private boolean hasAttributes(ConfigManager.AchievementEntry entry) {
        return entry != null
                && entry.rewards != null
                && entry.rewards.attributes != null
                && !entry.rewards.attributes.isEmpty();
    }

    private void renderBonusGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        List<BonusSlotView> allSlots = getAllBonusSlots();
        int startIdx = scrollOffset;
        int endIdx = Math.min(allSlots.size(), scrollOffset + TOTAL_VISIBLE_SLOTS);

        int panelX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int panelY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
        int gridWidth = SLOTS_PER_ROW * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP;
        int gridX = panelX + (LegendaryTitlesLayout.TITLE_PANEL_WIDTH - gridWidth) / 2;

        String selectedPath = screen.getSelectedTitlePath();

        for (int i = startIdx; i < endIdx; i++) {
            BonusSlotView slot = allSlots.get(i);
            int slotIndex = i - startIdx;
            int col = slotIndex % SLOTS_PER_ROW;
            int row = slotIndex / SLOTS_PER_ROW;
            int slotX = gridX + col * (SLOT_SIZE + SLOT_GAP);
            int slotY = panelY + row * (SLOT_SIZE + SLOT_GAP);

            boolean isSelected = selectedPath != null
                    && selectedPath.equals(LegendaryTitlesScreen.buildEntryKeyStatic(slot.modId, slot.path));

            boolean equipped = screen.isBonusEquipped(slot.modId, slot.path);

            // A selected slot gets the red rim and an equipped bonus the green fill; both can show
            // at once.
            int outer = isSelected ? COLOR_BORDER_RED : COLOR_BORDER_DARK;
            int inner = equipped ? COLOR_PANEL_EQUIPPED : COLOR_PANEL;

            // The first rectangle covers the whole 18-pixel slot in the rim colour, the second is
            // inset by one pixel per side, leaving a one-pixel rim.
            graphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, outer);
            graphics.m_280509_(slotX + 1, slotY + 1, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, inner);

            int iconX = slotX + 1;
            int iconY = slotY + 1;
            graphics.m_280480_(screen.getAchievementIcon(slot.modId, slot.path), iconX, iconY);

            // Tooltips are drawn here on hover, which is why renderTooltip is empty.
            if (mouseX >= slotX && mouseX <= slotX + SLOT_SIZE && mouseY >= slotY && mouseY <= slotY + SLOT_SIZE) {
                renderBonusTooltip(graphics, mouseX, mouseY, slot.modId, slot.path, slot.entry);
            }
        }
    }

    private void renderScrollbar(GuiGraphics graphics) {
        List<BonusSlotView> allSlots = getAllBonusSlots();
        int maxScroll = Math.max(0, allSlots.size() - TOTAL_VISIBLE_SLOTS);
        // No bar is drawn while all slots fit in the 35 visible ones.
        if (maxScroll <= 0) return;

        int panelX = screen.getScreenStartX() + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int panelY = screen.getScreenStartY() + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;
        // Track height is 5 × 20 − 2 = 98 pixels, matching the grid, and the track sits 10 pixels
        // right of the title panel.
        int gridHeight = VISIBLE_ROWS * (SLOT_SIZE + SLOT_GAP) - SLOT_GAP;

        int scrollbarWidth = 4;
        int scrollX = panelX + LegendaryTitlesLayout.TITLE_PANEL_WIDTH + SCROLLBAR_X_OFFSET;
        int scrollY = panelY;
        int scrollHeight = gridHeight;

        graphics.m_280509_(scrollX, scrollY, scrollX + scrollbarWidth, scrollY + scrollHeight, 0xFF1E1F22);

        float visibleRatio = (float) TOTAL_VISIBLE_SLOTS / allSlots.size();
        // With 50 slots the ratio is 0.7, giving a 68-pixel thumb (98 × 0.7 = 68.6, truncated); it
        // never goes below 6 pixels.
        int thumbHeight = Math.max(6, (int) (scrollHeight * visibleRatio));

        int maxThumbMove = scrollHeight - thumbHeight;
        // The thumb moves over the remaining 30 pixels in step with the offset: offset 7 of 15
        // gives 7 / 15 × 30 = 14 pixels down.
        int thumbY = scrollY + (maxScroll == 0 ? 0 : (int) ((float) scrollOffset / maxScroll * maxThumbMove));

        int thumbColor = 0xFF7E8794;
        graphics.m_280509_(scrollX + 1, thumbY, scrollX + scrollbarWidth - 1, thumbY + thumbHeight, thumbColor);
    }

    private void renderBonusTooltip(GuiGraphics graphics, int mouseX, int mouseY, String modId, String path, ConfigManager.AchievementEntry entry) {
        List<Component> tooltip = new ArrayList<>();
        // Order: bold yellow heading, one aqua line per non-null attribute reward, a blank line,
        // then a gray line naming the source entry.
        tooltip.add(Component.m_237115_("legendarytitles.tooltip.modifiers")
                .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));

        if (entry.rewards != null && entry.rewards.attributes != null) {
            for (Map.Entry<String, ConfigManager.AttributeReward> attribute : entry.rewards.attributes.entrySet()) {
                ConfigManager.AttributeReward reward = attribute.getValue();
                if (reward == null) continue;

                String line = formatAttributeRewardLine(attribute.getKey(), reward);
                tooltip.add(Component.m_237113_(line).m_130940_(ChatFormatting.AQUA));
            }
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_(
                "legendarytitles.tooltip.obtained_by",
                screen.getEntryDisplayName(entry)
        ).m_130940_(ChatFormatting.GRAY));

        graphics.m_280666_(screen.getGuiFont(), tooltip, mouseX, mouseY);
    }

    private String formatAttributeRewardLine(String attrId, ConfigManager.AttributeReward reward) {
        String attrName = getAttrName(attrId);
        String mode = reward.display != null && reward.display.mode != null
                ? reward.display.mode.toUpperCase(Locale.ROOT)
                : "FLAT";

        // PERCENT amounts are fractions: 0.15 × 100 gives 15.000000000000002, which formatNumber
        // prints as 15, so the line reads +15% and the name.
        if ("PERCENT".equals(mode)) {
            double percent = reward.amount * 100.0;
            return (percent >= 0 ? "+" : "-") + formatNumber(Math.abs(percent)) + "% " + attrName;
        }

        // The sign is written apart from the magnitude, so a FLAT −0.5 gives "-0.50" and the name.
        return (reward.amount >= 0 ? "+" : "-") + formatNumber(Math.abs(reward.amount)) + " " + attrName;
    }

    private String formatNumber(double value) {
        // Within 0.00001 of a whole number prints as an integer; otherwise below 1 keeps two
        // decimals and from 1 up one: 3.0 gives 3, 0.25 gives 0.25, 12.5 gives 12.5.
        if (Math.abs(value - Math.round(value)) < 1e-5) {
            return String.valueOf((int) Math.round(value));
        }
        if (value < 1.0) return String.format(Locale.ROOT, "%.2f", value);
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private String getAttrName(String id) {
        try {
            // A registry hit takes the name from the attribute; a lookup or id parse that throws
            // is caught and falls through to the text fallback.
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            if (attr != null) {
                return Component.m_237115_(attr.m_22087_()).getString();
            }
        } catch (Exception ignored) {}

        // The fallback keeps the part after the first colon, drops "generic." and turns
        // underscores into spaces: minecraft:generic.max_health becomes "max health".
        String[] parts = id.split(":");
        String name = parts.length > 1 ? parts[1] : parts[0];
        return name.replace("generic.", "").replace('_', ' ');
    }

    /**
     * Ties a grid slot to its namespace, achievement path and entry; a new set is built on each
     * getAllBonusSlots call.
     */
    private static class BonusSlotView {
        public final String modId;
        public final String path;
        public final ConfigManager.AchievementEntry entry;

        public BonusSlotView(String modId, String path, ConfigManager.AchievementEntry entry) {
            this.modId = modId;
            this.path = path;
            this.entry = entry;
        }
    }
}
