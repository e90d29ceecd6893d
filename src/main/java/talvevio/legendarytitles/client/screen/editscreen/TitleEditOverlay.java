/*
 * Holds the editable state of one title on the client: its text, an enabled flag and an ordered
 * list of attribute rows. The constructor turns an existing reward map into rows, screen code
 * edits them through index-checked methods or the live list, and buildResult turns the rows back
 * into a new reward map.
 */
package talvevio.legendarytitles.client.screen.editscreen;

import talvevio.legendarytitles.config.ConfigManager;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Данные редактора титула (клиентская часть, без рисования).
 */
public class TitleEditOverlay {

    /**
     * One attribute line as edited; a fresh row has an empty id, zero amount, ADDITION and FLAT.
     */
    public static class EditableAttributeRow {
        public String attributeId = "";
        public double amount = 0.0;
        public String operation = "ADDITION";
        public String displayMode = "FLAT";
    }

    public static class EditResult {
        public String title;
        public boolean enabled;
        public LinkedHashMap<String, ConfigManager.AttributeReward> attributes = new LinkedHashMap<>();
    }

    private final List<EditableAttributeRow> rows = new LinkedList<>();
    private String currentTitle = "";
    private boolean enabled = true;

    public TitleEditOverlay(String initialTitle, boolean initialEnabled, LinkedHashMap<String, ConfigManager.AttributeReward> existingAttributes) {
        this.currentTitle = initialTitle == null ? "" : initialTitle;
        this.enabled = initialEnabled;

        if (existingAttributes != null) {
            for (Map.Entry<String, ConfigManager.AttributeReward> entry : existingAttributes.entrySet()) {
                EditableAttributeRow row = new EditableAttributeRow();
                row.attributeId = entry.getKey();

                // A null reward keeps those fresh-row defaults, so the attribute id is still kept
                // as a row.
                ConfigManager.AttributeReward reward = entry.getValue();
                if (reward != null) {
                    row.amount = reward.amount;
                    row.operation = reward.operation != null ? reward.operation : "ADDITION";
                    row.displayMode = (reward.display != null && reward.display.mode != null) ? reward.display.mode : "FLAT";
                }
                rows.add(row);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach buildResult.
     */
    public List<EditableAttributeRow> getRows() {
        return rows;
    }

    public void setTitle(String title) {
        this.currentTitle = title == null ? "" : title;
    }

    public String getTitle() {
        return currentTitle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Добавить новую пустую строку */
    public void addEmptyRow() {
        rows.add(new EditableAttributeRow());
    }

    /** Удалить строку по индексу */
    public void removeRow(int index) {
        if (index >= 0 && index < rows.size()) {
            rows.remove(index);
        }
    }

    /**
     * An out-of-range index gives null rather than throwing; the returned row is the stored
     * object, so editing its fields edits the overlay.
     */
    public EditableAttributeRow getRow(int index) {
        if (index >= 0 && index < rows.size()) {
            return rows.get(index);
        }
        return null;
    }

    /** Обновить данные строки */
    public void updateRow(int index, EditableAttributeRow data) {
        // The stored object is replaced, not copied into; a null row or bad index is ignored.
        if (index >= 0 && index < rows.size() && data != null) {
            rows.set(index, data);
        }
    }

    public EditResult buildResult() {
        EditResult result = new EditResult();
        result.title = currentTitle;
        result.enabled = enabled;

        for (EditableAttributeRow row : rows) {
            // Rows with a null or blank id are skipped, so a row from addEmptyRow that was never
            // filled in does not reach the result.
            if (row.attributeId == null || row.attributeId.isBlank()) continue;

            ConfigManager.AttributeReward reward = new ConfigManager.AttributeReward();
            reward.amount = row.amount;
            reward.operation = ConfigManager.normalizeOperation(row.operation);
            reward.display = new ConfigManager.DisplaySettings();
            // A null mode becomes FLAT; any other mode is upper-cased, so flat is stored as FLAT.
            reward.display.mode = row.displayMode == null ? "FLAT" : row.displayMode.toUpperCase();

            // Two rows with the same id become one entry holding the later row's values, at the
            // first row's position.
            result.attributes.put(row.attributeId, reward);
        }
        return result;
    }
}
