/*
 * Builds a client screen for editing a title's text, a visibility checkbox, a row of colour
 * swatches and a list of attribute rows shown five at a time. All widgets are thrown away and
 * recreated by rebuildLayout whenever scroll, row count or editor state changes, so the lasting
 * state lives in TitleEditOverlay and in this screen's scroll and editor fields. Clicking a row's
 * edit button opens a modal over a dimmed panel, where the user picks an attribute from a
 * scrollable registry list, types an amount and cycles operation and display mode. While the modal
 * is open, mouse, scroll, key and char events go to it first. Save copies the title and checkbox
 * into the overlay and hands overlay.buildResult() to onSave, while cancel just runs onCancel.
 */
package talvevio.legendarytitles.client.screen.editscreen;

import talvevio.legendarytitles.config.ConfigManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

public class TitleEditScreen extends Screen {

    private static final ResourceLocation BACKGROUND_TEXTURE =
            new ResourceLocation("legendarytitles", "textures/gui/legendary_tittle_background.png");

    /**
     * Size of the background texture and of the main panel; recalculatePosition centres this box,
     * and the panel width 132 used below is 176 minus 18 + 18 + 8.
     */
    private static final int SCREEN_WIDTH = 176;
    private static final int SCREEN_HEIGHT = 166;
    /**
     * Modal size, used both for drawing and for isInsideEditor's hit test, so changing it moves
     * the click-to-close boundary too.
     */
    private static final int EDITOR_WIDTH = 260;
    private static final int EDITOR_HEIGHT = 112;
    /**
     * Each suggestion row is 12 pixels high, and at most 8 rows show at once, so a full list box
     * is 8 * 12 + 6 = 102 pixels tall.
     */
    private static final int SUGGESTION_ROW_HEIGHT = 12;
    private static final int SUGGESTION_MAX_VISIBLE = 8;

    /**
     * Shared editable state; rows are read back from it by index every frame and after every edit,
     * never cached here.
     */
    private final TitleEditOverlay overlay;
    private final Consumer<TitleEditOverlay.EditResult> onSave;
    private final Runnable onCancel;

    private int startX;
    private int startY;

    private EditBox titleEditBox;
    private Checkbox visibleCheckbox;
    private Button addButton;
    private Button saveButton;
    private Button cancelButton;

    /**
     * Hold only the buttons for the five rows currently visible; they are refilled on each rebuild
     * so updateMainVisibility can toggle them.
     */
    private final List<Button> rowEditButtons = new ArrayList<>();
    private final List<Button> rowRemoveButtons = new ArrayList<>();
    private final List<ColorSlot> colorSlots = new ArrayList<>();

    /**
     * Index of the first row shown; kept in 0..max(0, rows - 5) by the clamp helpers.
     */
    private int rowScrollOffset = 0;

    private boolean editorOpen = false;
    /**
     * -1 means no row is being edited; getEditingRow returns null for this or for any index that
     * no longer exists.
     */
    private int editingRowIndex = -1;
    private boolean creatingNewRow = false;

    private EditBox modalAttributeBox;
    private EditBox modalAmountBox;
    private Button modalOperationButton;
    private Button modalDisplayButton;
    private Button modalDoneButton;
    private Button modalCancelButton;
    /**
     * While true, the modal shows the attribute list in place of the amount, operation and display
     * controls.
     */
    private boolean attributeDropdownOpen = false;
    private int suggestionScrollOffset = 0;
    /**
     * Built once in the constructor from the attribute registry and sorted; the dropdown shows an
     * 8-entry window of it starting at suggestionScrollOffset.
     */
    private final List<AttributeOption> allAttributeOptions = new ArrayList<>();

    private static class AttributeOption {
        String id;
        String label;
        AttributeOption(String id, String label) { this.id = id; this.label = label; }
    }

    /**
     * A clickable swatch; isMouseOver uses inclusive edges, so a size of 9 accepts 10 pixels in
     * each direction.
     */
    private static class ColorSlot {
        int x, y, size, color;
        String insertText;
        ColorSlot(int x, int y, int size, int color, String insertText) { this.x = x; this.y = y; this.size = size; this.color = color; this.insertText = insertText; }
        boolean isMouseOver(double mx, double my) { return mx >= x && mx <= x + size && my >= y && my <= y + size; }
    }

    /**
     * The option list is filled here, before any layout, so the dropdown can be shown as soon as
     * the editor opens.
     */
    public TitleEditScreen(TitleEditOverlay overlay, Consumer<TitleEditOverlay.EditResult> onSave, Runnable onCancel) {
        super(Component.m_237115_("screen.legendarytitles.title"));
        this.overlay = overlay;
        this.onSave = onSave;
        this.onCancel = onCancel;
        buildAllAttributeOptions();
    }

    /**
     * Position must be recomputed before rebuildLayout, because every widget coordinate is derived
     * from startX and startY.
     */
    @Override protected void m_7856_() { super.m_7856_(); recalculatePosition(); rebuildLayout(); }

    /**
     * Centres the panel in f_96543_ by f_96544_, then clamps it to a 5-pixel margin. Example: a
     * width of 320 gives (320 - 176) / 2 = 72, which lies within 5..139 and stays. A width of 180
     * gives 2, but the upper bound 180 - 176 - 5 = -1 is smaller, and the outer max lifts the
     * result to 5.
     */
    private void recalculatePosition() {
        this.startX = (this.f_96543_ - SCREEN_WIDTH) / 2;
        this.startY = (this.f_96544_ - SCREEN_HEIGHT) / 2;
        this.startX = Math.max(5, Math.min(this.startX, this.f_96543_ - SCREEN_WIDTH - 5));
        this.startY = Math.max(5, Math.min(this.startY, this.f_96544_ - SCREEN_HEIGHT - 5));
    }

    private void rebuildLayout() {
        // What the user typed and ticked is kept in the overlay before the widgets are recreated.
        if (titleEditBox != null) overlay.setTitle(titleEditBox.m_94155_());
        if (visibleCheckbox != null) overlay.setEnabled(visibleCheckbox.m_93840_());
        // Removes every current widget, the modal ones included, so the code below can add a fresh
        // set without duplicates.
        clearLayout();
        int panelX = startX + 18;
        int panelY = startY + 43;
        int panelW = SCREEN_WIDTH - 18 - 18 - 8;

        titleEditBox = new EditBox(this.f_96547_, panelX, startY + 12, panelW, 16, Component.m_237115_("screen.legendarytitles.title_input"));
        titleEditBox.m_94144_(overlay.getTitle());
        this.m_142416_(titleEditBox);

        int checkboxW = 56;
        int checkboxH = 20;
        // Works out to startX + 154, so the 56-wide checkbox reaches startX + 210, past the
        // 176-wide panel's right edge.
        int checkboxX = startX + SCREEN_WIDTH - checkboxW - 6 + 40;
        int checkboxY = startY + 2;
        visibleCheckbox = new Checkbox(checkboxX, checkboxY, checkboxW, checkboxH, Component.m_237115_("screen.legendarytitles.visible"), overlay.isEnabled());
        this.m_142416_(visibleCheckbox);

        rebuildColorSlots();

        rowEditButtons.clear();
        rowRemoveButtons.clear();
        int listY = panelY;
        int start = rowScrollOffset;
        // Window of at most five rows. Example: with 7 rows and an offset of 2 it shows indexes
        // 2..6; with 3 rows it shows 0..2.
        int end = Math.min(overlay.getRows().size(), rowScrollOffset + 5);
        for (int i = start; i < end; i++) {
            // The absolute row index is captured for the lambdas, while index only sets the
            // on-screen slot (20 pixels apart).
            final int absoluteIndex = i;
            int index = i - start;
            int rowY = listY + index * 20;
            Button editButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.edit"), (btn) -> {
                openEditorForRow(absoluteIndex, false);
            }).m_252987_(panelX - 14, rowY + 3, 11, 11).m_253136_();
            this.m_142416_(editButton); rowEditButtons.add(editButton);
            Button removeButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.remove"), (btn) -> {
                // Scroll is clamped before the rebuild. Example: 6 rows at offset 1 drop to 5 rows
                // after a removal, so the maximum becomes 0 and the offset moves to 0.
                overlay.removeRow(absoluteIndex); clampRowScroll(); rebuildLayout();
            }).m_252987_(panelX + panelW + 2, rowY + 3, 11, 11).m_253136_();
            this.m_142416_(removeButton); rowRemoveButtons.add(removeButton);
        }

        // Footer sits below the full five-row area (100 pixels plus 4), whether or not all five
        // rows are filled.
        int footerY = listY + (5 * 20) + 4;
        addButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.add"), (btn) -> {
            // After adding, the list jumps to the last page so the new row is on screen, e.g. 7
            // rows give an offset of 2.
            overlay.addEmptyRow(); clampRowScrollToBottomIfNeeded(); rebuildLayout();
        }).m_252987_(panelX, footerY, 20, 14).m_253136_();
        this.m_142416_(addButton);

        int saveY = startY + SCREEN_HEIGHT - 18;
        // saveX comes to panelX + 67, so Save spans panelX + 27..67 and Cancel panelX + 71..111.
        int saveX = panelX + panelW - 60 - 5;
        saveButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.save"), (btn) -> { doSave(); }).m_252987_(saveX - 40, saveY, 40, 14).m_253136_();
        this.m_142416_(saveButton);
        cancelButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.cancel"), (btn) -> { doCancel(); }).m_252987_(saveX + 4, saveY, 40, 14).m_253136_();
        this.m_142416_(cancelButton);

        // Modal widgets are recreated after the main ones, and visibility is applied last so the
        // fresh main widgets are hidden while the editor is open.
        if (editorOpen) createEditorWidgets();
        updateMainVisibility();
    }

    /**
     * Swatches are recomputed from startX and startY on each rebuild; each colour at index i is
     * paired with the insert text at the same index, so both arrays must keep equal length.
     */
    private void rebuildColorSlots() {
        colorSlots.clear();
        int panelX = startX + 18;
        int colorY = startY + 30;
        int panelW = SCREEN_WIDTH - 18 - 18 - 8;
        int colorSize = 9;
        int colorSpacing = 2;

        int[] colors = new int[] {
                0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA,
                0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00, 0xFFAAAAAA,
                0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF,
                0xFFFF5555, 0xFFFF55FF, 0xFFFFFFFF
        };
        String[] insertTexts = new String[] { "§0", "§1", "§2", "§3", "§4", "§5", "§6", "§7", "§8", "§9", "§a", "§b", "§c", "§d", "§f" };

        // With 15 swatches: 15 * 9 + 14 * 2 = 163 pixels. Since that exceeds the 132-pixel panel
        // width, (132 - 163) / 2 truncates to -15, and with the +4 the row starts at panelX - 11.
        int totalWidth = colors.length * colorSize + (colors.length - 1) * colorSpacing;
        int startXRow = panelX + (panelW - totalWidth) / 2 + 4;

        for (int i = 0; i < colors.length; i++) {
            int x = startXRow + i * (colorSize + colorSpacing);
            colorSlots.add(new ColorSlot(x, colorY, colorSize, colors[i], insertTexts[i]));
        }
    }

    private void clearLayout() {
        // Iterates over a copy because widgets are removed from the list being read; only entries
        // that are both Renderable and NarratableEntry are removed.
        for (GuiEventListener widget : new ArrayList<>(this.m_6702_())) {
            if (widget instanceof Renderable && widget instanceof NarratableEntry) this.m_169411_(widget);
        }
        // The modal fields are nulled here so stale references are never drawn or hit-tested after
        // a rebuild.
        removeEditorWidgets();
    }

    /**
     * Keeps the offset in 0..max(0, rows - 5), e.g. 3 rows force 0 and 9 rows allow up to 4.
     */
    private void clampRowScroll() {
        int maxScroll = Math.max(0, overlay.getRows().size() - 5);
        rowScrollOffset = Math.max(0, Math.min(rowScrollOffset, maxScroll));
    }

    private void clampRowScrollToBottomIfNeeded() {
        int maxScroll = Math.max(0, overlay.getRows().size() - 5);
        // Jumps to the last page when there are more than five rows, and otherwise to the top.
        rowScrollOffset = overlay.getRows().size() > 5 ? maxScroll : 0;
    }

    /**
     * Must run while titleEditBox and visibleCheckbox exist, which holds after the first
     * rebuildLayout.
     */
    private void doSave() {
        // Title and visibility are copied from the widgets on every layout rebuild and here, where
        // the title is also trimmed; row edits go straight into the overlay's rows.
        overlay.setTitle(this.titleEditBox.m_94155_().trim());
        overlay.setEnabled(this.visibleCheckbox.m_93840_());
        TitleEditOverlay.EditResult result = overlay.buildResult();
        onSave.accept(result);
    }

    private void doCancel() { onCancel.run(); }

    /**
     * Draw order matters: background and swatches first, then super draws the registered widgets,
     * then the dimming fill and modal go on top so they cover the panel.
     */
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        this.m_280273_(g);
        g.m_280163_(BACKGROUND_TEXTURE, startX, startY, 0.0F, 0.0F, SCREEN_WIDTH, SCREEN_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT);
        renderColorRow(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, delta);
        if (editorOpen) {
            // Half-transparent fill over the whole screen; the modal's widgets are drawn again
            // after it in renderEditorModal so they are not dimmed.
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);
            renderEditorModal(g, mouseX, mouseY, delta);
        } else {
            // Row text is drawn after super so labels land on top of the row boxes, and it is
            // skipped while the modal hides the list.
            renderRows(g, mouseX, mouseY, delta);
        }
    }

    private void renderColorRow(GuiGraphics g, int mouseX, int mouseY) {
        for (ColorSlot slot : colorSlots) {
            boolean hover = slot.isMouseOver(mouseX, mouseY);
            g.m_280509_(slot.x, slot.y, slot.x + slot.size, slot.y + slot.size, slot.color);
            // Hover draws a white square one pixel larger on every side over the swatch.
            if (hover) g.m_280509_(slot.x - 1, slot.y - 1, slot.x + slot.size + 1, slot.y + slot.size + 1, 0xFFFFFFFF);
        }
    }

    /**
     * Inserts at the cursor and moves the cursor past the insertion. Example: value "ab" with the
     * cursor at 1 and "§c" inserted gives "a§cb" with the cursor at 3.
     */
    private void insertInTitleBox(String parameter) {
        if (titleEditBox == null || parameter == null) return;
        titleEditBox.m_93692_(true);
        String current = titleEditBox.m_94155_();
        int cursor = titleEditBox.m_94207_();
        String newValue = current.substring(0, cursor) + parameter + current.substring(cursor);
        titleEditBox.m_94144_(newValue);
        titleEditBox.m_94196_(cursor + parameter.length());
    }

    private void renderRows(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int listX = startX + 18;
        int listY = startY + 43;
        int rowAreaWidth = SCREEN_WIDTH - 18 - 18 - 8;

        // With no rows, a single placeholder line replaces the list; the add button still shows
        // from rebuildLayout.
        if (overlay.getRows().isEmpty()) {
            g.m_280430_(this.f_96547_, Component.m_237115_("screen.legendarytitles.no_attributes"), listX, listY + 4, 0xFF777777);
            return;
        }

        int start = rowScrollOffset;
        int end = Math.min(overlay.getRows().size(), rowScrollOffset + 5);
        for (int i = start; i < end; i++) {
            int index = i - start;
            int rowY = listY + index * 20;
            TitleEditOverlay.EditableAttributeRow row = overlay.getRows().get(i);

            // Two fills make a 1-pixel border: an outer 18-pixel box and an inner box inset by 1.
            g.m_280509_(listX, rowY, listX + rowAreaWidth, rowY + 18, 0xFF8A6A2F);
            g.m_280509_(listX + 1, rowY + 1, listX + rowAreaWidth - 1, rowY + 18 - 1, 0xFF2F241A);

            // Label is the localised or fallback name, cut with "..." to fit the 124-pixel text
            // area.
            String shortName = trimToWidth(getAttributeDisplayText(row.attributeId), rowAreaWidth - 8);
            g.m_280488_(this.f_96547_, shortName, listX + 4, rowY + 4, 0xFFF3E7C2);
        }
    }

    /**
     * Creates nothing when the editing row is gone, so every later use of the modal fields checks
     * for null.
     */
    private void createEditorWidgets() {
        TitleEditOverlay.EditableAttributeRow row = getEditingRow();
        if (row == null) return;
        int x = getEditorX();
        int y = getEditorY();
        int gap = 12;
        int controlY = y + 68;
        int amountWidth = 70;
        int operationWidth = 78;
        int displayWidth = 70;

        modalAttributeBox = new EditBox(this.f_96547_, x + gap, y + 34, EDITOR_WIDTH - gap * 2, 16, Component.m_237115_("screen.legendarytitles.attribute_input"));
        // The box shows display text, not the id; clicking it toggles the dropdown in m_6375_
        // instead of accepting typed input.
        modalAttributeBox.m_94144_(getAttributeModalText(row.attributeId));
        modalAttributeBox.m_94186_(false);
        modalAttributeBox.m_93692_(false);
        this.m_142416_(modalAttributeBox);

        modalAmountBox = new EditBox(this.f_96547_, x + gap, controlY, amountWidth, 16, Component.m_237115_("screen.legendarytitles.amount_input"));
        modalAmountBox.m_94144_(String.valueOf(row.amount));
        modalAmountBox.m_94199_(16);
        // Filter accepts partial numbers such as "", "-", "1." and "-.5", which is why later
        // parsing treats blank, "-" and "." as zero; input is capped at 16 characters.
        modalAmountBox.m_94153_((text) -> text != null && text.matches("-?\\d*(\\.\\d*)?"));
        modalAmountBox.m_94182_(true);
        modalAmountBox.m_94186_(true);
        modalAmountBox.m_93692_(false);
        this.m_142416_(modalAmountBox);

        // Operation and display buttons write to the row at once, so these changes stay even if
        // the modal is later closed without keeping changes.
        modalOperationButton = Button.m_253074_(Component.m_237113_(shortOperationLabel(row.operation)), (btn) -> {
            row.operation = nextOperation(row.operation);
            btn.m_93666_(Component.m_237113_(shortOperationLabel(row.operation)));
        }).m_252987_(x + gap + amountWidth + 8, controlY, operationWidth, 16).m_253136_();
        this.m_142416_(modalOperationButton);

        modalDisplayButton = Button.m_253074_(Component.m_237113_(shortDisplayLabel(row.displayMode)), (btn) -> {
            row.displayMode = nextDisplayMode(row.displayMode);
            btn.m_93666_(Component.m_237113_(shortDisplayLabel(row.displayMode)));
        }).m_252987_(x + gap + amountWidth + 8 + operationWidth + 6, controlY, displayWidth, 16).m_253136_();
        this.m_142416_(modalDisplayButton);

        // Done and Cancel sit at the modal's top right, 108 and 60 pixels in from its right edge.
        modalDoneButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.done"), (btn) -> { applyEditorAndClose(); }).m_252987_(x + EDITOR_WIDTH - 108, y + 10, 44, 16).m_253136_();
        this.m_142416_(modalDoneButton);
        modalCancelButton = Button.m_253074_(Component.m_237115_("screen.legendarytitles.cancel"), (btn) -> { closeEditor(false); }).m_252987_(x + EDITOR_WIDTH - 60, y + 10, 48, 16).m_253136_();
        this.m_142416_(modalCancelButton);
        // Applies the dropdown state right away, so a rebuild while the list is open keeps the
        // lower controls hidden.
        updateEditorSubWidgetVisibility();
    }

    private void removeEditorWidgets() {
        if (modalAttributeBox != null) this.m_169411_(modalAttributeBox);
        if (modalAmountBox != null) this.m_169411_(modalAmountBox);
        if (modalOperationButton != null) this.m_169411_(modalOperationButton);
        if (modalDisplayButton != null) this.m_169411_(modalDisplayButton);
        if (modalDoneButton != null) this.m_169411_(modalDoneButton);
        if (modalCancelButton != null) this.m_169411_(modalCancelButton);
        modalAttributeBox = null; modalAmountBox = null; modalOperationButton = null; modalDisplayButton = null; modalDoneButton = null; modalCancelButton = null;
    }

    /**
     * Draws the gold-bordered box and then redraws the modal widgets over the dimming fill drawn
     * just before.
     */
    private void renderEditorModal(GuiGraphics g, int mouseX, int mouseY, float delta) {
        TitleEditOverlay.EditableAttributeRow row = getEditingRow();
        if (row == null) return;
        int x = getEditorX();
        int y = getEditorY();

        g.m_280509_(x - 2, y - 2, x + EDITOR_WIDTH + 2, y + EDITOR_HEIGHT + 2, 0xFFD4AF37);
        g.m_280509_(x, y, x + EDITOR_WIDTH, y + EDITOR_HEIGHT, 0xFF101018);
        g.m_280430_(this.f_96547_, Component.m_237115_("screen.legendarytitles.edit_attribute"), x + 12, y + 12, 0xFFD4AF37);
        g.m_280430_(this.f_96547_, Component.m_237115_("screen.legendarytitles.attribute"), x + 12, y + 24, 0xFFAAAAAA);

        if (modalAttributeBox != null) modalAttributeBox.m_88315_(g, mouseX, mouseY, delta);
        if (modalDoneButton != null) modalDoneButton.m_88315_(g, mouseX, mouseY, delta);
        if (modalCancelButton != null) modalCancelButton.m_88315_(g, mouseX, mouseY, delta);

        // While the list is open the value, operation, view and preview lines are skipped, because
        // the list occupies that space.
        if (attributeDropdownOpen) {
            renderAttributeSuggestions(g, mouseX, mouseY);
            return;
        }

        g.m_280430_(this.f_96547_, Component.m_237115_("screen.legendarytitles.value"), x + 12, y + 58, 0xFFAAAAAA);
        g.m_280430_(this.f_96547_, Component.m_237115_("screen.legendarytitles.operation"), x + 90, y + 58, 0xFFAAAAAA);
        g.m_280430_(this.f_96547_, Component.m_237115_("screen.legendarytitles.view"), x + 174, y + 58, 0xFFAAAAAA);
        if (modalAmountBox != null) modalAmountBox.m_88315_(g, mouseX, mouseY, delta);
        if (modalOperationButton != null) modalOperationButton.m_88315_(g, mouseX, mouseY, delta);
        if (modalDisplayButton != null) modalDisplayButton.m_88315_(g, mouseX, mouseY, delta);
        g.m_280430_(this.f_96547_, Component.m_237110_("screen.legendarytitles.preview", getLivePreviewText(row)), x + 12, y + 88, 0xFFB8D890);
    }

    /**
     * Draws the current 8-entry window; row highlight and text colour follow the mouse.
     */
    private void renderAttributeSuggestions(GuiGraphics g, int mouseX, int mouseY) {
        List<AttributeOption> visible = getVisibleAttributeOptions();
        if (visible.isEmpty()) return;
        int x = getSuggestionX();
        int y = getSuggestionY();
        int w = getSuggestionWidth();
        // Box height is rows * 12 + 6, e.g. 102 for a full page of 8 entries.
        int h = visible.size() * SUGGESTION_ROW_HEIGHT + 6;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFFD4AF37);
        g.m_280509_(x, y, x + w, y + h, 0xFF05050B);
        int drawY = y + 3;
        for (AttributeOption option : visible) {
            int rowTop = drawY - 1;
            int rowBottom = rowTop + SUGGESTION_ROW_HEIGHT;
            boolean hover = mouseX >= x + 1 && mouseX <= x + w - 1 && mouseY >= rowTop && mouseY <= rowBottom;
            if (hover) g.m_280509_(x + 1, rowTop, x + w - 1, rowBottom, 0xFF1B1B2B);
            g.m_280488_(this.f_96547_, trimToWidth(option.label, w - 8), x + 4, drawY, hover ? 0xFFFFE08A : 0xFFE6E6E6);
            drawY += SUGGESTION_ROW_HEIGHT;
        }
        if (allAttributeOptions.size() > SUGGESTION_MAX_VISIBLE) {
            // Range hint is 1-based. Example: offset 3 with 8 visible of 20 gives "4-11/20"; it
            // only appears when there are more than 8 options.
            String hint = (suggestionScrollOffset + 1) + "-" + Math.min(allAttributeOptions.size(), suggestionScrollOffset + visible.size()) + "/" + allAttributeOptions.size();
            g.m_280488_(this.f_96547_, hint, x + w - this.f_96547_.m_92895_(hint) - 4, y + h - 11, 0xFF9A9A9A);
        }
    }

    /**
     * While the editor is open, every click is consumed, and hits are tested in a set order: Done
     * and Cancel first, then operation and display (only with the list closed), the attribute box,
     * the amount box, then list entries.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (editorOpen) {
            if (modalDoneButton != null && modalDoneButton.m_6375_(mouseX, mouseY, button)) return true;
            if (modalCancelButton != null && modalCancelButton.m_6375_(mouseX, mouseY, button)) return true;
            if (!attributeDropdownOpen) {
                if (modalOperationButton != null && modalOperationButton.m_6375_(mouseX, mouseY, button)) return true;
                if (modalDisplayButton != null && modalDisplayButton.m_6375_(mouseX, mouseY, button)) return true;
            }
            // Tests the attribute box bounds by hand, since it toggles the list instead of taking
            // focus; the amount box loses focus so typed keys do not reach it behind the list.
            if (modalAttributeBox != null && mouseX >= modalAttributeBox.m_252754_() && mouseX <= modalAttributeBox.m_252754_() + modalAttributeBox.m_5711_() && mouseY >= modalAttributeBox.m_252907_() && mouseY <= modalAttributeBox.m_252907_() + modalAttributeBox.m_93694_()) {
                attributeDropdownOpen = !attributeDropdownOpen;
                if (modalAmountBox != null) modalAmountBox.m_93692_(false);
                updateEditorSubWidgetVisibility();
                return true;
            }
            // A click on the amount box focuses it; a click anywhere else in the modal unfocuses
            // it.
            if (!attributeDropdownOpen && modalAmountBox != null) {
                if (modalAmountBox.m_6375_(mouseX, mouseY, button)) { modalAmountBox.m_93692_(true); updateEditorSubWidgetVisibility(); return true; }
                modalAmountBox.m_93692_(false);
            }
            if (attributeDropdownOpen) {
                List<AttributeOption> visible = getVisibleAttributeOptions();
                int x = getSuggestionX(); int y = getSuggestionY(); int w = getSuggestionWidth();
                for (int i = 0; i < Math.min(SUGGESTION_MAX_VISIBLE, visible.size()); i++) {
                    int sy = y + 3 + i * SUGGESTION_ROW_HEIGHT;
                    // Each entry's hit range runs from sy - 1 to sy + 10, matching the 12-pixel
                    // row drawn in renderAttributeSuggestions. Choosing one sets the row's id,
                    // refreshes the box text and closes the list.
                    if (mouseX >= x && mouseX <= x + w && mouseY >= sy - 1 && mouseY <= sy + SUGGESTION_ROW_HEIGHT - 2) {
                        TitleEditOverlay.EditableAttributeRow row = getEditingRow();
                        if (row != null) { row.attributeId = visible.get(i).id; if (modalAttributeBox != null) modalAttributeBox.m_94144_(getAttributeModalText(row.attributeId)); }
                        attributeDropdownOpen = false; updateEditorSubWidgetVisibility(); return true;
                    }
                }
            }
            // A click outside the modal closes it without keeping the typed amount; a click inside
            // that hit nothing is still consumed.
            if (!isInsideEditor(mouseX, mouseY)) closeEditor(false);
            return true;
        }

        // Swatches react only to button 0 and only with the editor closed; other clicks go to the
        // default widget handling.
        if (button == 0) {
            for (ColorSlot slot : colorSlots) {
                if (slot.isMouseOver(mouseX, mouseY)) { insertInTitleBox(slot.insertText); return true; }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Scroll events are always consumed. In the editor they only move the list window by one, e.g.
     * 20 options allow offsets 0..12, and do nothing when the list is closed.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (editorOpen) {
            if (attributeDropdownOpen) {
                int maxScroll = Math.max(0, allAttributeOptions.size() - SUGGESTION_MAX_VISIBLE);
                if (delta > 0 && suggestionScrollOffset > 0) { suggestionScrollOffset--; return true; }
                if (delta < 0 && suggestionScrollOffset < maxScroll) { suggestionScrollOffset++; return true; }
                return true;
            }
            return true;
        }
        // Scrolling the main list rebuilds the layout, because the edit and remove buttons belong
        // to the visible window.
        int maxScroll = Math.max(0, overlay.getRows().size() - 5);
        if (delta > 0 && rowScrollOffset > 0) { rowScrollOffset--; rebuildLayout(); return true; }
        if (delta < 0 && rowScrollOffset < maxScroll) { rowScrollOffset++; rebuildLayout(); return true; }
        return true;
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 closes the editor without keeping changes, or cancels the screen; key code
        // 257 applies the editor, or saves.
        if (keyCode == 256) { if (editorOpen) closeEditor(false); else doCancel(); return true; }
        if (keyCode == 257) { if (editorOpen) applyEditorAndClose(); else doSave(); return true; }
        if (editorOpen) {
            // In the editor, keys reach only the amount box, and only when its m_93696_ reports
            // true and the list is closed; all other keys are swallowed.
            if (!attributeDropdownOpen && modalAmountBox != null && modalAmountBox.m_93696_()) return modalAmountBox.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        if (titleEditBox != null && titleEditBox.m_93696_()) return titleEditBox.m_7933_(keyCode, scanCode, modifiers);
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override public boolean m_5534_(char codePoint, int modifiers) {
        if (editorOpen) {
            if (!attributeDropdownOpen && modalAmountBox != null && modalAmountBox.m_93696_()) return modalAmountBox.m_5534_(codePoint, modifiers);
            return true;
        }
        // Outside the editor, typed characters go to the title box only when its m_93696_ reports
        // true.
        if (titleEditBox != null && titleEditBox.m_93696_()) return titleEditBox.m_5534_(codePoint, modifiers);
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Invalid indexes are ignored; the list starts closed at offset 0, and the title box loses
     * focus before the rebuild creates the modal widgets.
     */
    private void openEditorForRow(int rowIndex, boolean isNew) {
        if (rowIndex < 0 || rowIndex >= overlay.getRows().size()) return;
        editorOpen = true;
        editingRowIndex = rowIndex;
        creatingNewRow = isNew;
        suggestionScrollOffset = 0;
        attributeDropdownOpen = false;
        if (titleEditBox != null) titleEditBox.m_93692_(false);
        rebuildLayout();
    }

    private void applyEditorAndClose() {
        TitleEditOverlay.EditableAttributeRow row = getEditingRow();
        if (row == null) { closeEditor(false); return; }
        if (modalAmountBox != null) {
            // Blank input parses as "0", and unparsable input such as "-" or "." becomes 0.0.
            // Example: "-1.5" stores -1.5.
            try { row.amount = Double.parseDouble(modalAmountBox.m_94155_().isEmpty() ? "0" : modalAmountBox.m_94155_()); }
            catch (NumberFormatException ignored) { row.amount = 0.0D; }
        }
        // closeEditor(true) parses the same text again, so the stored amount ends up the same
        // either way.
        closeEditor(true);
    }

    private void closeEditor(boolean keepChanges) {
        TitleEditOverlay.EditableAttributeRow row = getEditingRow();
        if (keepChanges && row != null && modalAmountBox != null) {
            try { row.amount = Double.parseDouble(modalAmountBox.m_94155_().isEmpty() ? "0" : modalAmountBox.m_94155_()); }
            catch (NumberFormatException ignored) { row.amount = 0.0D; }
        }
        // Discarding a new row removes it when its id is null or blank and its amount is within
        // 0.00001 of zero; a new row already given an attribute or amount stays.
        if (!keepChanges && creatingNewRow && editingRowIndex >= 0 && editingRowIndex < overlay.getRows().size()) {
            TitleEditOverlay.EditableAttributeRow current = overlay.getRows().get(editingRowIndex);
            boolean emptyAttribute = current.attributeId == null || current.attributeId.isBlank();
            boolean zeroAmount = Math.abs(current.amount) < 0.00001D;
            if (emptyAttribute && zeroAmount) overlay.removeRow(editingRowIndex);
        }
        editorOpen = false;
        editingRowIndex = -1;
        attributeDropdownOpen = false;
        suggestionScrollOffset = 0;
        creatingNewRow = false;
        // Clamped because a row may have just been removed, then rebuilt so the main widgets
        // return and the modal ones are gone.
        clampRowScroll();
        rebuildLayout();
    }

    /**
     * Re-checks the index against the current row count, so callers get null rather than an
     * exception after a row is removed.
     */
    private TitleEditOverlay.EditableAttributeRow getEditingRow() {
        if (editingRowIndex < 0 || editingRowIndex >= overlay.getRows().size()) return null;
        return overlay.getRows().get(editingRowIndex);
    }

    /**
     * Sets f_93624_ and f_93623_ of every main widget to the same value, and clears focus on the
     * title box and checkbox when hiding so keys cannot reach them behind the modal.
     */
    private void updateMainVisibility() {
        boolean visible = !editorOpen;
        if (addButton != null) { addButton.f_93624_ = visible; addButton.f_93623_ = visible; }
        if (saveButton != null) { saveButton.f_93624_ = visible; saveButton.f_93623_ = visible; }
        if (cancelButton != null) { cancelButton.f_93624_ = visible; cancelButton.f_93623_ = visible; }
        for (Button b : rowEditButtons) { b.f_93624_ = visible; b.f_93623_ = visible; }
        for (Button b : rowRemoveButtons) { b.f_93624_ = visible; b.f_93623_ = visible; }
        if (titleEditBox != null) { titleEditBox.f_93624_ = visible; titleEditBox.m_94186_(visible); if (!visible) titleEditBox.m_93692_(false); }
        if (visibleCheckbox != null) { visibleCheckbox.f_93624_ = visible; visibleCheckbox.f_93623_ = visible; if (!visible) visibleCheckbox.m_93692_(false); }
    }

    /**
     * Lower modal controls are shown only with the editor open and the list closed; hiding the
     * amount box also clears its focus.
     */
    private void updateEditorSubWidgetVisibility() {
        boolean visible = editorOpen && !attributeDropdownOpen;
        if (modalAmountBox != null) { modalAmountBox.f_93624_ = visible; modalAmountBox.m_94186_(visible); if (!visible) modalAmountBox.m_93692_(false); }
        if (modalOperationButton != null) { modalOperationButton.f_93624_ = visible; modalOperationButton.f_93623_ = visible; }
        if (modalDisplayButton != null) { modalDisplayButton.f_93624_ = visible; modalDisplayButton.f_93623_ = visible; }
    }

    /**
     * Label joins key.m_135827_() and the name from getAttrName with " | ", and sorting by
     * lower-cased label groups entries by that first part.
     */
    private void buildAllAttributeOptions() {
        allAttributeOptions.clear();
        for (ResourceLocation key : ForgeRegistries.ATTRIBUTES.getKeys()) {
            String id = key.toString();
            String full = getAttrName(id);
            allAttributeOptions.add(new AttributeOption(id, key.m_135827_() + " | " + full));
        }
        allAttributeOptions.sort(Comparator.comparing(o -> o.label.toLowerCase(Locale.ROOT)));
    }

    /**
     * Returns a copy of the window rather than a view, clamped so an offset past the end yields an
     * empty list.
     */
    private List<AttributeOption> getVisibleAttributeOptions() {
        int start = Math.max(0, suggestionScrollOffset);
        int end = Math.min(allAttributeOptions.size(), start + SUGGESTION_MAX_VISIBLE);
        return new ArrayList<>(allAttributeOptions.subList(start, end));
    }

    /**
     * With a 260-wide modal at startX - 42, its centre startX + 88 matches the panel's centre;
     * vertically it starts 54 pixels below the panel top.
     */
    private int getEditorX() { return startX - 42; }
    private int getEditorY() { return startY + 54; }
    private int getSuggestionX() { return getEditorX() + 12; }
    /**
     * List starts at modal y + 52, just under the attribute box at y + 34..50, and matches its
     * left edge and width.
     */
    private int getSuggestionY() { return getEditorY() + 52; }
    private int getSuggestionWidth() { return EDITOR_WIDTH - 24; }
    /**
     * Inclusive edges on all four sides, matching ColorSlot's test.
     */
    private boolean isInsideEditor(double mouseX, double mouseY) { int x = getEditorX(); int y = getEditorY(); return mouseX >= x && mouseX <= x + EDITOR_WIDTH && mouseY >= y && mouseY <= y + EDITOR_HEIGHT; }

    // Ritorna il nome completo e localizzato.
    private String getAttributeDisplayText(String id) {
        // Blank ids give a translated placeholder. Otherwise the registry name is used, and if
        // lookup fails or throws, the part after ':' has "generic." removed and '_' changed to
        // spaces, e.g. "ns:generic.attack_speed" gives "attack speed".
        if (id == null || id.isBlank()) return Component.m_237115_("screen.legendarytitles.no_attribute").getString();
        try {
            Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            if (attr != null) return Component.m_237115_(attr.m_22087_()).getString();
        } catch (Exception ignored) {}
        String[] parts = id.split(":");
        String trimmed = parts.length > 1 ? parts[1] : parts[0];
        return trimmed.replace("generic.", "").replace('_', ' ');
    }

    private String getAttributeModalText(String id) {
        // Blank ids get a different placeholder here than in the row list, prompting a selection
        // inside the modal.
        if (id == null || id.isBlank()) return Component.m_237115_("screen.legendarytitles.select_attribute").getString();
        return getAttributeDisplayText(id);
    }

    /**
     * Preview follows the amount box as typed, not the stored amount, with blank, "-", "." and
     * unparsable text treated as zero. The sign is added by hand and the magnitude formatted, so
     * -0.5 in FLAT gives "-0.50".
     */
    private String getLivePreviewText(TitleEditOverlay.EditableAttributeRow row) {
        if (row == null) return "0";
        double amount = row.amount;
        if (modalAmountBox != null) {
            String text = modalAmountBox.m_94155_().trim();
            if (!text.isEmpty() && !text.equals("-") && !text.equals(".")) {
                try { amount = Double.parseDouble(text); } catch (NumberFormatException ignored) { amount = 0.0D; }
            } else { amount = 0.0D; }
        }
        String display = row.displayMode == null ? "FLAT" : row.displayMode;
        // PERCENT scales by 100, e.g. 0.15 gives 15.000000000000002, which formatNumber's
        // tolerance turns into "+15%".
        if ("PERCENT".equalsIgnoreCase(display)) return (amount >= 0 ? "+" : "-") + formatNumber(Math.abs(amount) * 100.0D) + "%";
        return (amount >= 0 ? "+" : "-") + formatNumber(Math.abs(amount));
    }

    private String formatNumber(double value) {
        // Values within 0.00001 of a whole number print without decimals, below 1 with two
        // decimals and otherwise with one, e.g. 3 gives "3", 0.5 gives "0.50" and 2.5 gives "2.5".
        if (Math.abs(value - Math.round(value)) < 0.00001D) return String.valueOf((int) Math.round(value));
        if (value < 1.0D) return String.format(Locale.ROOT, "%.2f", value);
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private String nextOperation(String current) {
        // Cycles ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL and back; null is treated as ADDITION,
        // and any other normalised value restarts at ADDITION.
        return switch (ConfigManager.normalizeOperation(current == null ? "ADDITION" : current)) {
            case "ADDITION" -> "MULTIPLY_BASE";
            case "MULTIPLY_BASE" -> "MULTIPLY_TOTAL";
            default -> "ADDITION";
        };
    }

    private String nextDisplayMode(String current) {
        // Toggles between the two modes; null or any value other than PERCENT (after trim and
        // upper-casing) becomes PERCENT.
        String normalized = current == null ? "FLAT" : current.trim().toUpperCase(Locale.ROOT);
        return normalized.equals("PERCENT") ? "FLAT" : "PERCENT";
    }

    private String shortOperationLabel(String operation) {
        // Normalises the same way as nextOperation, so the label shown always matches the step
        // that value takes in the cycle.
        return switch (ConfigManager.normalizeOperation(operation == null ? "ADDITION" : operation)) {
            case "MULTIPLY_BASE" -> Component.m_237115_("screen.legendarytitles.operation.multiply_base").getString();
            case "MULTIPLY_TOTAL" -> Component.m_237115_("screen.legendarytitles.operation.multiply_total").getString();
            default -> Component.m_237115_("screen.legendarytitles.operation.addition").getString();
        };
    }

    private String shortDisplayLabel(String display) {
        // Only PERCENT, in any case and with surrounding spaces, gets the percent label; all else,
        // null included, shows flat.
        String normalized = display == null ? "FLAT" : display.trim().toUpperCase(Locale.ROOT);
        return normalized.equals("PERCENT") ? Component.m_237115_("screen.legendarytitles.display.percent").getString() : Component.m_237115_("screen.legendarytitles.display.flat").getString();
    }

    private String getAttrName(String key) {
        // Same lookup and fallback as getAttributeDisplayText without the blank check, used for
        // the dropdown labels built from registry keys.
        try { Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(key)); if (attr != null) return Component.m_237115_(attr.m_22087_()).getString(); } catch (Exception ignored) {}
        String[] parts = key.split(":"); String trimmed = parts.length > 1 ? parts[1] : parts[0]; return trimmed.replace("generic.", "").replace('_', ' ');
    }

    private String trimToWidth(String text, int maxWidth) {
        if (text == null) return "";
        // Text that already fits is returned unchanged, and null becomes "".
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;
        // Drops one character at a time until the text plus "..." fits, but keeps at least three
        // characters, so a very narrow width can still give a result wider than maxWidth.
        String out = text; while (out.length() > 3 && this.f_96547_.m_92895_(out + "...") > maxWidth) out = out.substring(0, out.length() - 1); return out + "...";
    }
}
