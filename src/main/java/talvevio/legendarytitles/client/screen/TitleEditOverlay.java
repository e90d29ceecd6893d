/*
 * Provides an editing overlay for a title's name and up to ten attribute rewards, drawn inside a
 * parent screen that registers and unregisters its widgets. The constructor copies the existing
 * rewards into mutable rows and builds the widgets. rebuildWidgets tears down and recreates every
 * widget whenever the row list, the scroll offset or the editor state changes, while
 * updatePositions only moves the existing widgets on each frame. The parent forwards mouse,
 * scroll, key and character events here. While a row's attribute editor is open, those events
 * reach only that modal and its dropdown; otherwise they reach the title box, the color swatches
 * and the row buttons. Saving turns the rows into AttributeReward objects for onSave, and Escape,
 * clicks outside the panel and the Cancel button call onCancel.
 */
package talvevio.legendarytitles.client.screen;

import talvevio.legendarytitles.config.ConfigManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Draws its own widgets explicitly in render, so it only appears and responds while the parent
 * keeps forwarding render and input calls to it.
 */
public class TitleEditOverlay {

    /**
     * Hard cap on rows: the constructor stops copying after the tenth existing entry and the +
     * button ignores clicks at the cap, so configured attributes past the tenth never reach the
     * saved result.
     */
    private static final int MAX_ROWS = 10;
    /**
     * Rows shown at once; the scroll offset ranges from 0 to rows.size() - 6, so 9 rows allow
     * offsets 0 to 3, and offset 3 shows rows 3 through 8.
     */
    private static final int MAX_VISIBLE_ROWS = 6;
    /**
     * Dropdown rows are 12 px apart and the box is count * 12 + 6 px tall, so a full page of 8
     * entries is 102 px.
     */
    private static final int SUGGESTION_ROW_HEIGHT = 12;
    private static final int SUGGESTION_MAX_VISIBLE = 8;

    private final LegendaryTitlesScreen parent;
    private final Font font;
    private final Consumer<EditResult> onSave;
    private final Runnable onCancel;

    /**
     * The title is already trimmed with '&' turned into the section sign. The map keeps row order,
     * and a later row with the same attribute id overwrites the earlier value but keeps the first
     * entry's position.
     */
    public static class EditResult {
        public String title;
        public LinkedHashMap<String, ConfigManager.AttributeReward> attributes = new LinkedHashMap<>();
    }

    /**
     * Pairs a registry id string with the "namespace | translated name" label that is used both
     * for sorting and for the dropdown text.
     */
    private static class AttributeOption {
        String id;
        String label;

        AttributeOption(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * A swatch square in screen coordinates. isMouseOver is inclusive on both edges, so a 10 px
     * slot reacts over 11 pixel positions in each direction.
     */
    private static class ColorSlot {
        int x;
        int y;
        int size;
        int color;
        String insertText;

        ColorSlot(int x, int y, int size, int color, String insertText) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.color = color;
            this.insertText = insertText;
        }

        boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
        }
    }

    /**
     * Source of truth for the attribute list; widgets are rebuilt from it after every structural
     * change.
     */
    private final List<EditableAttributeRow> rows = new ArrayList<>();
    private final List<AttributeOption> allAttributeOptions = new ArrayList<>();
    private final List<ColorSlot> colorSlots = new ArrayList<>();
    /**
     * Parallel to rowRemoveButtons and indexed by visible slot, not by row index: entry 0 belongs
     * to the row at rowScrollOffset.
     */
    private final List<Button> rowEditButtons = new ArrayList<>();
    private final List<Button> rowRemoveButtons = new ArrayList<>();

    private EditBox titleEditBox;
    private Button saveButton;
    private Button cancelButton;
    private Button addButton;

    private boolean editorOpen = false;
    /**
     * -1 while no row is being edited; getEditingRow turns any out-of-range value into null.
     */
    private int editingRowIndex = -1;
    private int rowScrollOffset = 0;
    /**
     * Index into allAttributeOptions of the first dropdown entry; reset to 0 whenever the editor
     * opens or closes.
     */
    private int suggestionScrollOffset = 0;
    private boolean attributeDropdownOpen = false;
    /**
     * Set only for rows added with +, so that cancelling can discard such a row if it is still
     * empty.
     */
    private boolean creatingNewRow = false;

    private EditBox modalAttributeBox;
    private EditBox modalAmountBox;
    private Button modalOperationButton;
    private Button modalDisplayButton;
    private Button modalDoneButton;
    private Button modalCancelButton;

    /**
     * Keeps every value as text exactly as entered; amounts are parsed only when formatting or
     * saving, and the defaults are those of an unconfigured reward.
     */
    public static class EditableAttributeRow {
        public String attributeId = "";
        public String amount = "0";
        public String operation = "ADDITION";
        public String displayMode = "FLAT";
    }

    public TitleEditOverlay(
            LegendaryTitlesScreen parent,
            String title,
            LinkedHashMap<String, ConfigManager.AttributeReward> existingAttributes,
            Consumer<EditResult> onSave,
            Runnable onCancel
    ) {
        this.parent = parent;
        this.font = parent.getMinecraft().f_91062_;
        this.onSave = onSave;
        this.onCancel = onCancel;

        buildAllAttributeOptions();

        // A null or empty map leaves no rows, and renderRows then shows the "No attributes yet"
        // placeholder.
        if (existingAttributes != null && !existingAttributes.isEmpty()) {
            for (var entry : existingAttributes.entrySet()) {
                EditableAttributeRow row = new EditableAttributeRow();
                row.attributeId = entry.getKey();

                ConfigManager.AttributeReward reward = entry.getValue();
                // A null reward keeps the row defaults of "0", ADDITION and FLAT.
                if (reward != null) {
                    // String.valueOf(double) gives text such as "2.0", which the row summary later
                    // shows as "2" through sanitizeAmount.
                    row.amount = String.valueOf(reward.amount);
                    row.operation = reward.operation != null ? reward.operation : "ADDITION";
                    row.displayMode = (reward.display != null && reward.display.mode != null)
                            ? reward.display.mode
                            : "FLAT";
                }

                rows.add(row);
                // Stops right after the tenth row is added.
                if (rows.size() >= MAX_ROWS) break;
            }
        }

        clampRowScroll();
        // A null title becomes empty text in the title box.
        rebuildWidgets(title == null ? "" : title);
    }

    /**
     * Removes every widget and recreates it from the current state. The title is passed in because
     * removeWidgets nulls titleEditBox; callers pass getTitleValue(), which is evaluated before
     * the removal runs.
     */
    public void rebuildWidgets(String title) {
        removeWidgets();

        int mainX = getMainX();
        int mainY = getMainY();

        // Sits 12 px in from each side of the panel and just below the "Name" label drawn 24 px
        // down.
        titleEditBox = new EditBox(font, mainX + 12, mainY + 34, getMainWidth() - 24, 16, Component.m_237113_("Title"));
        titleEditBox.m_94144_(title);
        titleEditBox.m_94199_(60);
        titleEditBox.m_94182_(true);
        titleEditBox.m_94186_(true);
        titleEditBox.m_93692_(false);
        parent.addOverlayWidget(titleEditBox);

        rebuildColorSlots();

        // The row list starts 80 px below the panel top, with one row every 20 px.
        int listY = mainY + 80;
        int start = rowScrollOffset;
        // With 9 rows and offset 3, end is min(9, 9) = 9, so buttons are built for rows 3 through
        // 8.
        int end = Math.min(rows.size(), rowScrollOffset + MAX_VISIBLE_ROWS);

        for (int i = start; i < end; i++) {
            int visibleIndex = i - rowScrollOffset;
            int rowY = listY + visibleIndex * 20;
            // The row index is captured at build time. It stays valid because every change to rows
            // or to the scroll offset triggers a rebuild that recaptures fresh indexes.
            final int absoluteIndex = i;

            Button editButton = Button.m_253074_(
                            Component.m_237115_("legendarytitles.button.edit"),
                            btn -> openEditorForRow(absoluteIndex, false)
                    )
                    .m_252987_(mainX + getMainWidth() - 44, rowY, 16, 16)
                    .m_253136_();
            parent.addOverlayWidget(editButton);
            rowEditButtons.add(editButton);

            Button removeButton = Button.m_253074_(
                            Component.m_237113_("X"),
                            btn -> {
                                // Guards against an index that no longer exists in rows.
                                if (absoluteIndex >= 0 && absoluteIndex < rows.size()) {
                                    rows.remove(absoluteIndex);
                                    // Removal shifts the later rows up, so the scroll is clamped
                                    // and the buttons are rebuilt with renumbered indexes.
                                    clampRowScroll();
                                    rebuildWidgets(getTitleValue());
                                }
                            }
                    )
                    .m_252987_(mainX + getMainWidth() - 24, rowY, 16, 16)
                    .m_253136_();
            parent.addOverlayWidget(removeButton);
            rowRemoveButtons.add(removeButton);
        }

        // Counts visible row slots, at least 1 and at most 6, at 20 px each plus an 8 px gap. With
        // 0 rows this gives listY + 28; with 9 rows at offset 3 it gives min(6, 6) = 6 slots, so
        // listY + 128.
        int footerY = listY + Math.max(1, Math.min(MAX_VISIBLE_ROWS, Math.max(rows.size(), 1) - rowScrollOffset)) * 20 + 8;

        addButton = Button.m_253074_(
                        Component.m_237113_("+"),
                        btn -> {
                            // The + button does nothing once the ten-row cap is reached.
                            if (rows.size() >= MAX_ROWS) return;
                            EditableAttributeRow row = new EditableAttributeRow();
                            rows.add(row);
                            // Scrolls so the new row is on screen: 7 rows after the add give
                            // offset 1.
                            clampRowScrollToBottomIfNeeded();
                            // Opens the modal with the new-row flag set; openEditorForRow triggers
                            // another rebuild that adds the modal widgets.
                            openEditorForRow(rows.size() - 1, true);
                        }
                )
                .m_252987_(mainX + 12, footerY, 20, 16)
                .m_253136_();
        parent.addOverlayWidget(addButton);

        saveButton = Button.m_253074_(
                        Component.m_237113_("Save"),
                        btn -> save()
                )
                .m_252987_(mainX + getMainWidth() - 116, footerY, 50, 16)
                .m_253136_();
        parent.addOverlayWidget(saveButton);

        cancelButton = Button.m_253074_(
                        Component.m_237113_("Cancel"),
                        btn -> cancel()
                )
                .m_252987_(mainX + getMainWidth() - 62, footerY, 50, 16)
                .m_253136_();
        parent.addOverlayWidget(cancelButton);

        // Modal widgets are recreated from the row's stored values, so they appear in the same
        // rebuild that hides the main panel.
        if (editorOpen) {
            createEditorWidgets();
        }

        // Syncs the main-panel widgets with the editor state after they are recreated.
        updateMainVisibility();
    }

    // Clickable swatches that insert '&' color codes into the title box
    private void rebuildColorSlots() {
        // Slots use absolute coordinates, so they are recomputed from the current panel position
        // every time.
        colorSlots.clear();

        int mainX = getMainX();
        int mainY = getMainY();
        int y = mainY + 56;
        int x = mainX + 12;
        int size = 10;
        int gap = 2;

        // Each slot sits 12 px right of the previous one (a 10 px square plus a 2 px gap), so the
        // twelve slots span 142 px, starting 12 px in from the panel edge and 56 px below its top.
        colorSlots.add(new ColorSlot(x + (size + gap) * 0, y, size, 0xFF0000AA, "&1"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 1, y, size, 0xFF5555FF, "&9"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 2, y, size, 0xFF00AA00, "&2"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 3, y, size, 0xFF55FF55, "&a"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 4, y, size, 0xFF00AAAA, "&3"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 5, y, size, 0xFF55FFFF, "&b"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 6, y, size, 0xFFAA0000, "&4"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 7, y, size, 0xFFFF5555, "&c"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 8, y, size, 0xFFFFAA00, "&6"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 9, y, size, 0xFFFFFF55, "&e"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 10, y, size, 0xFFAA00AA, "&5"));
        colorSlots.add(new ColorSlot(x + (size + gap) * 11, y, size, 0xFFFF55FF, "&d"));
    }

    private void insertInTitleBox(String text) {
        // The title box is null only between removeWidgets and the next rebuild.
        if (titleEditBox == null) return;
        titleEditBox.m_93692_(true);
        titleEditBox.m_94164_(text);
    }

    /**
     * Called on every frame from render. It moves the existing widgets to follow the parent's
     * screen area instead of recreating them, which keeps the text and widget state that a rebuild
     * would reset.
     */
    public void updatePositions() {
        int mainX = getMainX();
        int mainY = getMainY();

        if (titleEditBox != null) {
            titleEditBox.m_252865_(mainX + 12);
            titleEditBox.m_253211_(mainY + 34);
            titleEditBox.m_93674_(getMainWidth() - 24);
        }

        // Swatches are plain records, so they are simply rebuilt at the new position.
        rebuildColorSlots();

        int listY = mainY + 80;
        // The button lists hold only visible rows, so list index i is visible slot i at listY + i
        // * 20, which matches the layout in rebuildWidgets.
        for (int i = 0; i < rowEditButtons.size(); i++) {
            int rowY = listY + i * 20;
            rowEditButtons.get(i).m_252865_(mainX + getMainWidth() - 44);
            rowEditButtons.get(i).m_253211_(rowY);
            rowRemoveButtons.get(i).m_252865_(mainX + getMainWidth() - 24);
            rowRemoveButtons.get(i).m_253211_(rowY);
        }

        // Must stay identical to the footer formula in rebuildWidgets, or the footer buttons would
        // jump between a rebuild and the next frame.
        int footerY = listY + Math.max(1, Math.min(MAX_VISIBLE_ROWS, Math.max(rows.size(), 1) - rowScrollOffset)) * 20 + 8;
        if (addButton != null) {
            addButton.m_252865_(mainX + 12);
            addButton.m_253211_(footerY);
        }
        if (saveButton != null) {
            saveButton.m_252865_(mainX + getMainWidth() - 116);
            saveButton.m_253211_(footerY);
        }
        if (cancelButton != null) {
            cancelButton.m_252865_(mainX + getMainWidth() - 62);
            cancelButton.m_253211_(footerY);
        }

        if (editorOpen) {
            updateEditorPositions();
        }

        updateMainVisibility();
    }

    /**
     * Unregisters every widget, including the modal widgets, and nulls the references so later
     * null checks skip them. Clearing colorSlots stops swatch clicks until the next rebuild.
     */
    public void removeWidgets() {
        if (titleEditBox != null) parent.removeOverlayWidget(titleEditBox);
        if (saveButton != null) parent.removeOverlayWidget(saveButton);
        if (cancelButton != null) parent.removeOverlayWidget(cancelButton);
        if (addButton != null) parent.removeOverlayWidget(addButton);

        for (Button b : rowEditButtons) parent.removeOverlayWidget(b);
        for (Button b : rowRemoveButtons) parent.removeOverlayWidget(b);
        rowEditButtons.clear();
        rowRemoveButtons.clear();
        colorSlots.clear();

        removeEditorWidgets();

        titleEditBox = null;
        saveButton = null;
        cancelButton = null;
        addButton = null;
    }

    private void createEditorWidgets() {
        EditableAttributeRow row = getEditingRow();
        // With no valid editing row, no modal widgets are created, and renderEditorModal draws
        // nothing either.
        if (row == null) return;

        int x = getEditorX();
        int y = getEditorY();

        modalAttributeBox = new EditBox(font, x + 12, y + 34, getEditorWidth() - 24, 16, Component.m_237113_("attribute"));
        // Shows a translated name or a placeholder, never the raw id. The box never receives typed
        // characters; it changes only when a dropdown entry is picked in mouseClicked.
        modalAttributeBox.m_94144_(getAttributeModalText(row.attributeId));
        modalAttributeBox.m_94186_(false);
        modalAttributeBox.m_93692_(false);
        parent.addOverlayWidget(modalAttributeBox);

        modalAmountBox = new EditBox(font, x + 12, y + 68, 70, 16, Component.m_237113_("amount"));
        modalAmountBox.m_94144_(normalizeAmountText(row.amount));
        modalAmountBox.m_94199_(16);
        // The predicate accepts an optional minus sign, digits, and an optional dot followed by
        // digits. Partial inputs such as "", "-", "." and "-." pass and later become 0 in
        // sanitizeAmount, while text such as "+2" or "1e3" is rejected.
        modalAmountBox.m_94153_(text -> text != null && text.matches("-?\\d*(\\.\\d*)?"));
        modalAmountBox.m_94182_(true);
        modalAmountBox.m_94186_(true);
        modalAmountBox.m_93692_(false);
        parent.addOverlayWidget(modalAmountBox);

        modalOperationButton = Button.m_253074_(
                        Component.m_237113_(shortOperationLabel(row.operation)),
                        btn -> {
                            // Writes straight into the row rather than into a copy, cycling the
                            // operation through nextOperation, and relabels the button at once.
                            row.operation = nextOperation(row.operation);
                            btn.m_93666_(Component.m_237113_(shortOperationLabel(row.operation)));
                        }
                )
                .m_252987_(x + 90, y + 68, 78, 16)
                .m_253136_();
        parent.addOverlayWidget(modalOperationButton);

        modalDisplayButton = Button.m_253074_(
                        Component.m_237113_(shortDisplayLabel(row.displayMode)),
                        btn -> {
                            // Toggles the row's display mode in place between FLAT and PERCENT.
                            row.displayMode = nextDisplayMode(row.displayMode);
                            btn.m_93666_(Component.m_237113_(shortDisplayLabel(row.displayMode)));
                        }
                )
                .m_252987_(x + 174, y + 68, 70, 16)
                .m_253136_();
        parent.addOverlayWidget(modalDisplayButton);

        modalDoneButton = Button.m_253074_(
                        Component.m_237113_("Done"),
                        btn -> applyEditorAndClose()
                )
                .m_252987_(x + getEditorWidth() - 108, y + 10, 44, 16)
                .m_253136_();
        parent.addOverlayWidget(modalDoneButton);

        modalCancelButton = Button.m_253074_(
                        Component.m_237113_("Cancel"),
                        btn -> closeEditor(false)
                )
                .m_252987_(x + getEditorWidth() - 60, y + 10, 48, 16)
                .m_253136_();
        parent.addOverlayWidget(modalCancelButton);

        // Hides the amount, operation and view controls if the dropdown is already open.
        updateEditorSubWidgetVisibility();
    }

    /**
     * Uses the same offsets as createEditorWidgets, so both must change together.
     */
    private void updateEditorPositions() {
        int x = getEditorX();
        int y = getEditorY();

        if (modalAttributeBox != null) {
            modalAttributeBox.m_252865_(x + 12);
            modalAttributeBox.m_253211_(y + 34);
            modalAttributeBox.m_93674_(getEditorWidth() - 24);
        }

        if (modalAmountBox != null) {
            modalAmountBox.m_252865_(x + 12);
            modalAmountBox.m_253211_(y + 68);
        }

        if (modalOperationButton != null) {
            modalOperationButton.m_252865_(x + 90);
            modalOperationButton.m_253211_(y + 68);
        }

        if (modalDisplayButton != null) {
            modalDisplayButton.m_252865_(x + 174);
            modalDisplayButton.m_253211_(y + 68);
        }

        if (modalDoneButton != null) {
            modalDoneButton.m_252865_(x + getEditorWidth() - 108);
            modalDoneButton.m_253211_(y + 10);
        }

        if (modalCancelButton != null) {
            modalCancelButton.m_252865_(x + getEditorWidth() - 60);
            modalCancelButton.m_253211_(y + 10);
        }

        updateEditorSubWidgetVisibility();
    }

    /**
     * Safe to call with no modal open, because every reference is null-checked before removal and
     * then cleared.
     */
    private void removeEditorWidgets() {
        if (modalAttributeBox != null) parent.removeOverlayWidget(modalAttributeBox);
        if (modalAmountBox != null) parent.removeOverlayWidget(modalAmountBox);
        if (modalOperationButton != null) parent.removeOverlayWidget(modalOperationButton);
        if (modalDisplayButton != null) parent.removeOverlayWidget(modalDisplayButton);
        if (modalDoneButton != null) parent.removeOverlayWidget(modalDoneButton);
        if (modalCancelButton != null) parent.removeOverlayWidget(modalCancelButton);

        modalAttributeBox = null;
        modalAmountBox = null;
        modalOperationButton = null;
        modalDisplayButton = null;
        modalDoneButton = null;
        modalCancelButton = null;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks, int startX, int startY, int screenWidth, int screenHeight) {
        // Layout comes from the parent's screen-area getters through updatePositions, so the panel
        // follows any resize without a rebuild.
        updatePositions();

        if (editorOpen) {
            // Dims the whole parent screen with translucent black and draws only the modal; the
            // main panel is not drawn at all while the editor is open.
            graphics.m_280509_(0, 0, parent.f_96543_, parent.f_96544_, 0x88000000);
            renderEditorModal(graphics, mouseX, mouseY, partialTicks);
            return;
        }

        int mainX = getMainX();
        int mainY = getMainY();
        int mainW = getMainWidth();
        int mainH = getMainHeight();

        // A gold rectangle 2 px larger on every side sits under the panel fill and shows as its
        // border.
        graphics.m_280509_(mainX - 2, mainY - 2, mainX + mainW + 2, mainY + mainH + 2, 0xFFD4AF37);
        graphics.m_280509_(mainX, mainY, mainX + mainW, mainY + mainH, 0xFF161628);

        String title = "Edit Title";
        // Centers the heading: x = mainX + (mainW - text width) / 2.
        graphics.m_280488_(font, title, mainX + (mainW - font.m_92895_(title)) / 2, mainY + 8, 0xFFD4AF37);
        graphics.m_280488_(font, "Name", mainX + 12, mainY + 24, 0xFFFFFFFF);
        graphics.m_280488_(font, "Attributes", mainX + 12, mainY + 69, 0xFFAAAAAA);

        if (titleEditBox != null) {
            titleEditBox.m_88315_(graphics, mouseX, mouseY, partialTicks);
        }

        renderColorSlots(graphics, mouseX, mouseY);
        renderRows(graphics, mouseX, mouseY, partialTicks);

        if (addButton != null) addButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (saveButton != null) saveButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (cancelButton != null) cancelButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Draws three nested rectangles per slot: a 1 px frame that turns bright on hover, a dark
     * square, and the color fill inset by 1 px, which leaves an 8 x 8 area for a 10 px slot.
     */
    private void renderColorSlots(GuiGraphics graphics, int mouseX, int mouseY) {
        for (ColorSlot slot : colorSlots) {
            boolean hovered = slot.isMouseOver(mouseX, mouseY);

            graphics.m_280509_(
                    slot.x - 1,
                    slot.y - 1,
                    slot.x + slot.size + 1,
                    slot.y + slot.size + 1,
                    hovered ? 0xFFFFD36B : 0xFF4A4030
            );

            graphics.m_280509_(
                    slot.x,
                    slot.y,
                    slot.x + slot.size,
                    slot.y + slot.size,
                    0xFF101010
            );

            graphics.m_280509_(
                    slot.x + 1,
                    slot.y + 1,
                    slot.x + slot.size - 1,
                    slot.y + slot.size - 1,
                    slot.color
            );
        }
    }

    private void renderRows(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int listX = getMainX() + 12;
        int listY = getMainY() + 80;
        // Leaves 72 px on the right for the edit and remove buttons.
        int rowAreaWidth = getMainWidth() - 72;

        if (rows.isEmpty()) {
            graphics.m_280488_(font, "No attributes yet", listX, listY + 4, 0xFF777777);
            return;
        }

        int start = rowScrollOffset;
        int end = Math.min(rows.size(), rowScrollOffset + MAX_VISIBLE_ROWS);

        for (int i = start; i < end; i++) {
            int visibleIndex = i - rowScrollOffset;
            int rowY = listY + visibleIndex * 20;
            EditableAttributeRow row = rows.get(i);

            graphics.m_280509_(listX - 2, rowY - 1, listX + rowAreaWidth, rowY + 17, 0x22000000);

            // With a 320 px panel, rowAreaWidth is 248, so the name gets 110 px and the summary
            // starts 118 px into the row with up to 126 px.
            String attribute = trimToWidth(getAttributeDisplayText(row.attributeId), rowAreaWidth - 138);
            String value = formatRowSummary(row);

            graphics.m_280488_(font, attribute, listX + 2, rowY + 4, 0xFFFFFFFF);
            graphics.m_280488_(font, trimToWidth(value, 126), listX + rowAreaWidth - 130, rowY + 4, 0xFFB8B8B8);

            // Skips the buttons if the lists are shorter than the visible rows, for example before
            // a rebuild has caught up.
            if (visibleIndex < rowEditButtons.size()) {
                rowEditButtons.get(visibleIndex).m_88315_(graphics, mouseX, mouseY, partialTicks);
                rowRemoveButtons.get(visibleIndex).m_88315_(graphics, mouseX, mouseY, partialTicks);
            }
        }

        if (rows.size() > MAX_VISIBLE_ROWS) {
            // Shows the visible range in the panel header; 9 rows at offset 3 read "4-9/9".
            String scrollText = (rowScrollOffset + 1) + "-" + Math.min(rows.size(), rowScrollOffset + MAX_VISIBLE_ROWS) + "/" + rows.size();
            graphics.m_280488_(
                    font,
                    scrollText,
                    getMainX() + getMainWidth() - font.m_92895_(scrollText) - 10,
                    getMainY() + 8,
                    0xFFAAAAAA
            );
        }
    }

    private void renderEditorModal(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        EditableAttributeRow row = getEditingRow();
        if (row == null) return;

        int x = getEditorX();
        int y = getEditorY();
        int w = getEditorWidth();
        int h = getEditorHeight();

        graphics.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xFFD4AF37);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF101018);

        graphics.m_280488_(font, "Edit attribute", x + 12, y + 12, 0xFFD4AF37);
        graphics.m_280488_(font, "Attribute", x + 12, y + 24, 0xFFAAAAAA);

        if (modalAttributeBox != null) modalAttributeBox.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (modalDoneButton != null) modalDoneButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (modalCancelButton != null) modalCancelButton.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // The open dropdown covers the value/operation/view controls
        if (attributeDropdownOpen) {
            renderAttributeSuggestions(graphics, mouseX, mouseY);
            return;
        }

        graphics.m_280488_(font, "Value", x + 12, y + 58, 0xFFAAAAAA);
        graphics.m_280488_(font, "Operation", x + 90, y + 58, 0xFFAAAAAA);
        graphics.m_280488_(font, "View", x + 174, y + 58, 0xFFAAAAAA);

        if (modalAmountBox != null) modalAmountBox.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (modalOperationButton != null) modalOperationButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
        if (modalDisplayButton != null) modalDisplayButton.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // Previews the live text in the amount box, so the result of an unapplied edit is shown
        // before Done is pressed.
        String preview = "Preview: " + getLivePreviewText();
        graphics.m_280488_(font, preview, x + 12, y + 88, 0xFFB8D890);
    }

    /**
     * While the editor is open, the checks run in this order: Done and Cancel, then the operation
     * and view buttons (only with the dropdown closed), then the attribute box toggle, then amount
     * box focus, then a dropdown pick, then an outside click. Every path returns true, so no click
     * reaches the parent.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (editorOpen) {
            if (modalDoneButton != null && modalDoneButton.m_6375_(mouseX, mouseY, button)) return true;
            if (modalCancelButton != null && modalCancelButton.m_6375_(mouseX, mouseY, button)) return true;

            if (!attributeDropdownOpen) {
                if (modalOperationButton != null && modalOperationButton.m_6375_(mouseX, mouseY, button)) return true;
                if (modalDisplayButton != null && modalDisplayButton.m_6375_(mouseX, mouseY, button)) return true;
            }

            // The attribute box is hit-tested by hand, with inclusive bounds, instead of through
            // its own click handling, so that a click toggles the dropdown rather than editing
            // text.
            if (modalAttributeBox != null && mouseX >= modalAttributeBox.m_252754_() && mouseX <= modalAttributeBox.m_252754_() + modalAttributeBox.m_5711_()
                    && mouseY >= modalAttributeBox.m_252907_() && mouseY <= modalAttributeBox.m_252907_() + modalAttributeBox.m_93694_()) {
                attributeDropdownOpen = !attributeDropdownOpen;
                // Takes the state away from the amount box so that keys stop reaching a box the
                // dropdown is about to hide.
                if (modalAmountBox != null) modalAmountBox.m_93692_(false);
                updateEditorSubWidgetVisibility();
                return true;
            }

            if (!attributeDropdownOpen && modalAmountBox != null) {
                if (modalAmountBox.m_6375_(mouseX, mouseY, button)) {
                    modalAmountBox.m_93692_(true);
                    updateEditorSubWidgetVisibility();
                    return true;
                }

                // A click anywhere else in the modal takes the amount box out of the state that
                // lets it receive keys.
                modalAmountBox.m_93692_(false);
            }

            if (attributeDropdownOpen) {
                // Uses the same window and geometry as renderAttributeSuggestions. Entry i has its
                // text at y + 3 + 12 * i, so entry 2 accepts clicks from y + 26 to y + 37.
                List<AttributeOption> suggestions = getVisibleAttributeOptions();
                int x = getSuggestionX();
                int y = getSuggestionY();
                int w = getSuggestionWidth();
                int visible = Math.min(SUGGESTION_MAX_VISIBLE, suggestions.size());
                for (int i = 0; i < visible; i++) {
                    int sy = y + 3 + i * SUGGESTION_ROW_HEIGHT;
                    if (mouseX >= x && mouseX <= x + w && mouseY >= sy - 1 && mouseY <= sy + SUGGESTION_ROW_HEIGHT - 2) {
                        EditableAttributeRow row = getEditingRow();
                        if (row != null) {
                            // Stores the chosen registry id on the row right away and refreshes
                            // the box text to its translated name.
                            row.attributeId = suggestions.get(i).id;
                            if (modalAttributeBox != null) {
                                modalAttributeBox.m_94144_(getAttributeModalText(row.attributeId));
                            }
                        }
                        attributeDropdownOpen = false;
                        updateEditorSubWidgetVisibility();
                        return true;
                    }
                }
            }

            // A click outside the modal closes it without applying the amount text; clicks on
            // empty space inside the modal are simply consumed.
            if (!isInsideEditor(mouseX, mouseY)) {
                closeEditor(false);
                return true;
            }

            return true;
        }

        // Swatches are checked before the title box so that clicking one inserts its code rather
        // than moving the cursor.
        for (ColorSlot slot : colorSlots) {
            if (slot.isMouseOver(mouseX, mouseY)) {
                insertInTitleBox(slot.insertText);
                return true;
            }
        }

        if (titleEditBox != null) {
            if (titleEditBox.m_6375_(mouseX, mouseY, button)) {
                titleEditBox.m_93692_(true);
                return true;
            }

            // A click elsewhere inside the panel takes the title box out of its input state; a
            // click outside the panel leaves it alone and falls through to the cancel below.
            if (isInsideMain(mouseX, mouseY)) {
                titleEditBox.m_93692_(false);
            }
        }

        if (saveButton != null && saveButton.m_6375_(mouseX, mouseY, button)) return true;
        if (cancelButton != null && cancelButton.m_6375_(mouseX, mouseY, button)) return true;
        if (addButton != null && addButton.m_6375_(mouseX, mouseY, button)) return true;

        for (Button b : rowEditButtons) {
            if (b.m_6375_(mouseX, mouseY, button)) return true;
        }
        for (Button b : rowRemoveButtons) {
            if (b.m_6375_(mouseX, mouseY, button)) return true;
        }

        // Clicking outside the panel abandons the whole edit through onCancel.
        if (!isInsideMain(mouseX, mouseY)) {
            cancel();
            return true;
        }

        return true;
    }

    /**
     * A positive delta scrolls up. Scroll input while the editor is open is always consumed but
     * moves only the dropdown.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (editorOpen) {
            if (attributeDropdownOpen) {
                // The limit uses the full option list, so 20 options allow offsets 0 to 12, and
                // the last page shows entries 12 through 19.
                int maxSuggestionScroll = Math.max(0, allAttributeOptions.size() - SUGGESTION_MAX_VISIBLE);
                if (delta > 0 && suggestionScrollOffset > 0) {
                    suggestionScrollOffset--;
                    return true;
                }
                if (delta < 0 && suggestionScrollOffset < maxSuggestionScroll) {
                    suggestionScrollOffset++;
                    return true;
                }
                return true;
            }
            return true;
        }

        // With 6 rows or fewer there is nothing to scroll; otherwise each step rebuilds, because
        // the row buttons capture absolute row indexes.
        int maxScroll = Math.max(0, rows.size() - MAX_VISIBLE_ROWS);
        if (maxScroll <= 0) return true;

        if (delta > 0 && rowScrollOffset > 0) {
            rowScrollOffset--;
            rebuildWidgets(getTitleValue());
            return true;
        }

        if (delta < 0 && rowScrollOffset < maxScroll) {
            rowScrollOffset++;
            rebuildWidgets(getTitleValue());
            return true;
        }

        return true;
    }

    /**
     * Escape and Enter act on the modal when it is open and on the whole overlay otherwise. Other
     * keys reach the amount box or the title box only when that box passes the check below, and
     * are consumed in every other case.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape
        if (keyCode == 256) {
            if (editorOpen) {
                closeEditor(false);
            } else {
                cancel();
            }
            return true;
        }

        // 257 = Enter
        if (keyCode == 257) {
            if (editorOpen) {
                applyEditorAndClose();
            } else {
                save();
            }
            return true;
        }

        if (editorOpen) {
            // While the dropdown is open, keys never reach the hidden amount box.
            if (!attributeDropdownOpen && modalAmountBox != null && modalAmountBox.m_93696_()) {
                return modalAmountBox.m_7933_(keyCode, scanCode, modifiers);
            }
            return true;
        }

        if (titleEditBox != null && titleEditBox.m_93696_()) {
            return titleEditBox.m_7933_(keyCode, scanCode, modifiers);
        }

        return true;
    }

    /**
     * Mirrors keyPressed for typed characters; the attribute box is never offered characters.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (editorOpen) {
            if (!attributeDropdownOpen && modalAmountBox != null && modalAmountBox.m_93696_()) {
                return modalAmountBox.m_5534_(codePoint, modifiers);
            }
            return true;
        }

        if (titleEditBox != null && titleEditBox.m_93696_()) {
            return titleEditBox.m_5534_(codePoint, modifiers);
        }
        return true;
    }

    private void openEditorForRow(int rowIndex, boolean isNewRow) {
        // Invalid indexes are ignored, so a stale button cannot open the editor on a missing row.
        if (rowIndex < 0 || rowIndex >= rows.size()) return;

        editorOpen = true;
        editingRowIndex = rowIndex;
        creatingNewRow = isNewRow;
        suggestionScrollOffset = 0;
        attributeDropdownOpen = false;

        if (titleEditBox != null) {
            titleEditBox.m_93692_(false);
        }

        // The rebuild creates the modal widgets, and updateMainVisibility then hides and disables
        // the main panel.
        rebuildWidgets(getTitleValue());
    }

    private void applyEditorAndClose() {
        EditableAttributeRow row = getEditingRow();
        if (row == null) {
            closeEditor(false);
            return;
        }

        if (modalAmountBox != null) {
            // Stores the sanitized text, so "  1.50 " becomes "1.5" and "-" becomes "0".
            row.amount = sanitizeAmount(modalAmountBox.m_94155_());
        }

        closeEditor(true);
    }

    /**
     * keepChanges controls only whether the amount text is copied. The attribute, operation and
     * display choices were already written into the row when they were made.
     */
    private void closeEditor(boolean keepChanges) {
        EditableAttributeRow row = getEditingRow();

        if (keepChanges && row != null && modalAmountBox != null) {
            row.amount = sanitizeAmount(modalAmountBox.m_94155_());
        }

        // A freshly added row that was left untouched is discarded on cancel
        if (!keepChanges && creatingNewRow && editingRowIndex >= 0 && editingRowIndex < rows.size()) {
            EditableAttributeRow current = rows.get(editingRowIndex);
            boolean emptyAttribute = current.attributeId == null || current.attributeId.isBlank();
            // Amounts are compared as text, so only a blank value or exactly "0" after trimming
            // counts as empty; a row with an attribute picked is kept either way.
            boolean emptyAmount = current.amount == null || current.amount.isBlank() || "0".equals(normalizeAmountText(current.amount));
            if (emptyAttribute && emptyAmount) {
                rows.remove(editingRowIndex);
            }
        }

        // Clears the editor state before the rebuild so that only the main panel is rebuilt.
        editorOpen = false;
        editingRowIndex = -1;
        attributeDropdownOpen = false;
        suggestionScrollOffset = 0;
        creatingNewRow = false;
        // Re-clamps the scroll in case the removal above shortened the list.
        clampRowScroll();
        rebuildWidgets(getTitleValue());
    }

    private EditableAttributeRow getEditingRow() {
        if (editingRowIndex < 0 || editingRowIndex >= rows.size()) return null;
        return rows.get(editingRowIndex);
    }

    private void save() {
        if (titleEditBox == null) {
            cancel();
            return;
        }

        // Trims the title and turns every '&' into the section sign, so codes inserted from the
        // swatches become formatting codes.
        String newTitle = titleEditBox.m_94155_().trim().replace('&', '\u00a7');
        // An empty or whitespace-only title cancels the edit instead of saving.
        if (newTitle.isEmpty()) {
            cancel();
            return;
        }

        EditResult result = new EditResult();
        result.title = newTitle;

        for (EditableAttributeRow row : rows) {
            // Rows with no attribute picked are left out of the result.
            if (row.attributeId == null || row.attributeId.isBlank()) continue;

            try {
                // parseAmount goes through sanitizeAmount, so unparseable text yields 0 here; the
                // catch handles any failure that remains from Double.parseDouble.
                double amount = parseAmount(row.amount);

                ConfigManager.AttributeReward reward = new ConfigManager.AttributeReward();
                reward.amount = amount;
                reward.operation = ConfigManager.normalizeOperation(row.operation);
                reward.display = new ConfigManager.DisplaySettings();
                // Any mode other than PERCENT, in any letter case, is saved as FLAT.
                reward.display.mode = "PERCENT".equalsIgnoreCase(row.displayMode) ? "PERCENT" : "FLAT";

                result.attributes.put(row.attributeId, reward);
            } catch (NumberFormatException ignored) {
            }
        }

        // Hands the result to the caller; the overlay does not remove or close itself here.
        onSave.accept(result);
    }

    private void cancel() {
        onCancel.run();
    }

    /**
     * Passes showMain to the same two flags on every main-panel button, so all of them are hidden
     * and disabled exactly while the editor is open. The title box also gets the same false call
     * that mouseClicked uses when a click lands elsewhere.
     */
    private void updateMainVisibility() {
        boolean showMain = !editorOpen;

        if (addButton != null) {
            addButton.f_93624_ = showMain;
            addButton.f_93623_ = showMain;
        }
        if (saveButton != null) {
            saveButton.f_93624_ = showMain;
            saveButton.f_93623_ = showMain;
        }
        if (cancelButton != null) {
            cancelButton.f_93624_ = showMain;
            cancelButton.f_93623_ = showMain;
        }

        for (Button b : rowEditButtons) {
            b.f_93624_ = showMain;
            b.f_93623_ = showMain;
        }

        for (Button b : rowRemoveButtons) {
            b.f_93624_ = showMain;
            b.f_93623_ = showMain;
        }

        if (titleEditBox != null) {
            titleEditBox.f_93624_ = showMain;
            titleEditBox.m_94186_(showMain);
            if (!showMain) {
                titleEditBox.m_93692_(false);
            }
        }
    }

    /**
     * The dropdown starts 52 px below the modal top and covers the labels and controls at 58 to 84
     * px, so those controls are shown only while the editor is open and the dropdown is closed.
     */
    private void updateEditorSubWidgetVisibility() {
        boolean showDetails = editorOpen && !attributeDropdownOpen;

        if (modalAmountBox != null) {
            modalAmountBox.f_93624_ = showDetails;
            modalAmountBox.m_94186_(showDetails);
            if (!showDetails) modalAmountBox.m_93692_(false);
        }

        if (modalOperationButton != null) {
            modalOperationButton.f_93624_ = showDetails;
            modalOperationButton.f_93623_ = showDetails;
        }

        if (modalDisplayButton != null) {
            modalDisplayButton.f_93624_ = showDetails;
            modalDisplayButton.f_93623_ = showDetails;
        }
    }

    /**
     * Built once per overlay from the Forge attribute registry. Labels look like "namespace |
     * name" and are sorted case-insensitively, which groups entries by namespace.
     */
    private void buildAllAttributeOptions() {
        allAttributeOptions.clear();

        for (ResourceLocation key : ForgeRegistries.ATTRIBUTES.getKeys()) {
            String id = key.toString();
            String translated = getAttrName(id);
            allAttributeOptions.add(new AttributeOption(id, key.m_135827_() + " | " + translated));
        }

        allAttributeOptions.sort(Comparator.comparing(a -> a.label.toLowerCase(Locale.ROOT)));
    }

    /**
     * Returns a copy of a window of up to 8 entries: offset 12 of 20 gives entries 12 through 19.
     * The scroll limit in mouseScrolled keeps start within the list, and with fewer than 8 options
     * the offset stays 0.
     */
    private List<AttributeOption> getVisibleAttributeOptions() {
        int start = Math.max(0, suggestionScrollOffset);
        int end = Math.min(allAttributeOptions.size(), start + SUGGESTION_MAX_VISIBLE);
        return new ArrayList<>(allAttributeOptions.subList(start, end));
    }

    private void renderAttributeSuggestions(GuiGraphics graphics, int mouseX, int mouseY) {
        List<AttributeOption> suggestions = getVisibleAttributeOptions();
        // Draws nothing if there are no options to list.
        if (suggestions.isEmpty()) return;

        int x = getSuggestionX();
        int y = getSuggestionY();
        int w = getSuggestionWidth();
        int h = suggestions.size() * SUGGESTION_ROW_HEIGHT + 6;

        graphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFFD4AF37);
        graphics.m_280509_(x, y, x + w, y + h, 0xFF05050B);

        int drawY = y + 3;
        for (int i = 0; i < suggestions.size(); i++) {
            int rowTop = drawY - 1;
            int rowBottom = rowTop + SUGGESTION_ROW_HEIGHT;

            // The hover band spans from 1 px above an entry's text to 11 px below it.
            boolean hovered = mouseX >= x + 1 && mouseX <= x + w - 1 && mouseY >= rowTop && mouseY <= rowBottom;
            if (hovered) {
                graphics.m_280509_(x + 1, rowTop, x + w - 1, rowBottom, 0xFF1B1B2B);
            }

            String text = trimToWidth(suggestions.get(i).label, w - 8);
            graphics.m_280488_(font, text, x + 4, drawY, hovered ? 0xFFFFE08A : 0xFFE6E6E6);
            drawY += SUGGESTION_ROW_HEIGHT;
        }

        if (allAttributeOptions.size() > SUGGESTION_MAX_VISIBLE) {
            // Shows the visible range at the bottom right of the dropdown, for example "13-20/20"
            // at offset 12.
            String scrollInfo = (suggestionScrollOffset + 1) + "-" + Math.min(allAttributeOptions.size(), suggestionScrollOffset + suggestions.size()) + "/" + allAttributeOptions.size();
            graphics.m_280488_(font, scrollInfo, x + w - font.m_92895_(scrollInfo) - 4, y + h - 11, 0xFF9A9A9A);
        }
    }

    /**
     * Translates the key returned by the registered attribute; any lookup failure is swallowed so
     * that the fallback below applies.
     */
    private String getAttrName(String id) {
        try {
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            if (attr != null) {
                return Component.m_237115_(attr.m_22087_()).getString();
            }
        } catch (Exception ignored) {}

        // Fallback: derive a readable name from the registry path
        String[] parts = id.split(":");
        // An id without a colon uses its whole text, and "minecraft:generic.max_health" would fall
        // back to "max health".
        String name = parts.length > 1 ? parts[1] : parts[0];
        return name.replace("generic.", "").replace('_', ' ');
    }

    private String getAttributeDisplayText(String id) {
        // Rows with a blank id show a placeholder in the list, and the modal uses a different one.
        if (id == null || id.isBlank()) return "No attribute";
        return getAttrName(id);
    }

    private String getAttributeModalText(String id) {
        if (id == null || id.isBlank()) return "Select attribute...";
        return getAttrName(id);
    }

    /**
     * Returns empty text while the title box is absent, so a rebuild at that moment starts with an
     * empty title.
     */
    private String getTitleValue() {
        return titleEditBox != null ? titleEditBox.m_94155_() : "";
    }

    /**
     * Joins the formatted amount, the operation label and the view label; "0.25" in PERCENT mode
     * starts with "25%".
     */
    private String formatRowSummary(EditableAttributeRow row) {
        return formatDisplayAmount(row.amount, row.displayMode) + " | " + shortOperationLabel(row.operation) + " | " + shortDisplayLabel(row.displayMode);
    }

    private String getLivePreviewText() {
        EditableAttributeRow row = getEditingRow();
        if (row == null) return "0";
        String value = modalAmountBox != null ? modalAmountBox.m_94155_() : row.amount;
        return formatDisplayAmount(value, row.displayMode);
    }

    /**
     * Percent mode multiplies the amount by 100, so "0.125" shows as "12.5%". Any failure falls
     * back to "0" or "0%".
     */
    private String formatDisplayAmount(String amountText, String displayMode) {
        String sanitized = sanitizeAmount(amountText);
        boolean percent = "PERCENT".equalsIgnoreCase(displayMode);

        try {
            BigDecimal value = new BigDecimal(sanitized);
            if (percent) {
                BigDecimal percentValue = value.multiply(BigDecimal.valueOf(100));
                return formatCleanNumber(percentValue) + "%";
            }
            return formatCleanNumber(value);
        } catch (Exception ignored) {
            return percent ? "0%" : "0";
        }
    }

    /**
     * stripTrailingZeros turns 100 into 1E+2 with scale -2; the scale is reset to 0 so that the
     * plain string stays "100".
     */
    private String formatCleanNumber(BigDecimal value) {
        BigDecimal clean = value.stripTrailingZeros();
        if (clean.scale() < 0) {
            clean = clean.setScale(0, RoundingMode.HALF_UP);
        }
        return clean.toPlainString();
    }

    private String sanitizeAmount(String text) {
        String normalized = normalizeAmountText(text);
        // Partial inputs that the amount filter allows map to "0" before parsing is attempted.
        if (normalized.isEmpty() || "-".equals(normalized) || ".".equals(normalized) || "-.".equals(normalized)) {
            return "0";
        }

        try {
            // Drops trailing zeros, so "1.500" becomes "1.5" and "-0" becomes "0".
            return new BigDecimal(normalized).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException ignored) {
            return "0";
        }
    }

    private String normalizeAmountText(String text) {
        return text == null ? "" : text.trim();
    }

    private double parseAmount(String text) {
        return Double.parseDouble(sanitizeAmount(text));
    }

    /**
     * Removes characters from the end until the text plus "..." fits or only 3 characters remain,
     * so very narrow limits can still return text wider than maxWidth.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (text == null) return "";
        if (font.m_92895_(text) <= maxWidth) return text;

        String value = text;
        while (value.length() > 3 && font.m_92895_(value + "...") > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "...";
    }

    /**
     * Goes from ADDITION to MULTIPLY_BASE to MULTIPLY_TOTAL; any value that normalizes to neither
     * of the first two cases goes back to ADDITION.
     */
    private String nextOperation(String current) {
        return switch (ConfigManager.normalizeOperation(current)) {
            case "ADDITION" -> "MULTIPLY_BASE";
            case "MULTIPLY_BASE" -> "MULTIPLY_TOTAL";
            default -> "ADDITION";
        };
    }

    private String nextDisplayMode(String current) {
        // null or any value other than PERCENT, after trimming and upper-casing, switches to
        // PERCENT.
        String normalized = current == null ? "FLAT" : current.trim().toUpperCase(Locale.ROOT);
        return normalized.equals("PERCENT") ? "FLAT" : "PERCENT";
    }

    private String shortOperationLabel(String op) {
        return switch (ConfigManager.normalizeOperation(op)) {
            case "MULTIPLY_BASE" -> "Multi";
            case "MULTIPLY_TOTAL" -> "Total";
            default -> "Add";
        };
    }

    private String shortDisplayLabel(String mode) {
        String normalized = mode == null ? "FLAT" : mode.trim().toUpperCase(Locale.ROOT);
        return normalized.equals("PERCENT") ? "%" : "Flat";
    }

    /**
     * Keeps the offset between 0 and rows.size() - 6, for example after a removal shrinks the
     * list.
     */
    private void clampRowScroll() {
        int maxScroll = Math.max(0, rows.size() - MAX_VISIBLE_ROWS);
        if (rowScrollOffset > maxScroll) rowScrollOffset = maxScroll;
        if (rowScrollOffset < 0) rowScrollOffset = 0;
    }

    /**
     * Jumps to the last page so a newly added row is visible: 8 rows give offset 2, and 6 or fewer
     * give 0.
     */
    private void clampRowScrollToBottomIfNeeded() {
        int maxScroll = Math.max(0, rows.size() - MAX_VISIBLE_ROWS);
        if (rows.size() > MAX_VISIBLE_ROWS) {
            rowScrollOffset = maxScroll;
        } else {
            rowScrollOffset = 0;
        }
    }

    /**
     * The parent area minus 20, kept between 280 and 320. An area of 250 still gives 280, wider
     * than the area itself, and an area of 400 gives 320.
     */
    private int getMainWidth() {
        int area = Math.max(280, parent.getScreenAreaWidth() - 20);
        return Math.min(320, area);
    }

    /**
     * 144 px of fixed content plus 20 px for each visible slot from 1 to 6, so the panel is 164 px
     * tall with no rows and 264 px with six or more.
     */
    private int getMainHeight() {
        int visibleRows = Math.max(1, Math.min(MAX_VISIBLE_ROWS, Math.max(rows.size(), 1)));
        return 144 + visibleRows * 20;
    }

    private int getMainX() {
        // Centers the panel horizontally in the parent's area; it sits 26 px below the area's top.
        return parent.getScreenStartX() + (parent.getScreenAreaWidth() - getMainWidth()) / 2;
    }

    private int getMainY() {
        return parent.getScreenStartY() + 26;
    }

    private int getEditorWidth() {
        return 260;
    }

    private int getEditorHeight() {
        return 112;
    }

    private int getEditorX() {
        // Centers the modal horizontally in the parent's area; its fixed 260 x 112 size does not
        // depend on the panel width.
        return parent.getScreenStartX() + (parent.getScreenAreaWidth() - getEditorWidth()) / 2;
    }

    private int getEditorY() {
        return parent.getScreenStartY() + 54;
    }

    private int getSuggestionX() {
        return getEditorX() + 12;
    }

    /**
     * Places the dropdown 2 px below the attribute box, which spans 34 to 50 px below the modal
     * top.
     */
    private int getSuggestionY() {
        return getEditorY() + 52;
    }

    private int getSuggestionWidth() {
        return getEditorWidth() - 24;
    }

    /**
     * Bounds are inclusive and use the current height, which changes with the number of visible
     * rows.
     */
    private boolean isInsideMain(double mouseX, double mouseY) {
        int x = getMainX();
        int y = getMainY();
        return mouseX >= x && mouseX <= x + getMainWidth() && mouseY >= y && mouseY <= y + getMainHeight();
    }

    private boolean isInsideEditor(double mouseX, double mouseY) {
        int x = getEditorX();
        int y = getEditorY();
        return mouseX >= x && mouseX <= x + getEditorWidth() && mouseY >= y && mouseY <= y + getEditorHeight();
    }
}
