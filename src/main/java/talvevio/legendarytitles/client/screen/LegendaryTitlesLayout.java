/*
 * Holds the fixed pixel sizes, counts and offsets of the legendary titles screen as constants. The
 * renderer adds the offset values it uses to the screen's start X or Y, so those offsets are
 * relative to the top-left of the screen area.
 */
package talvevio.legendarytitles.client.screen;

public final class LegendaryTitlesLayout {

    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 166;
    public static final int TITLE_ENTRY_HEIGHT = 18;
    /**
     * Caps the mod column: the renderer draws icons from the scroll offset up to six past it, or
     * to the end of the list if that comes sooner.
     */
    public static final int VISIBLE_MODS = 6;
    public static final int VISIBLE_TITLES = 5;
    public static final int BUTTON_WIDTH = 14;
    public static final int BUTTON_HEIGHT = 14;

    /**
     * Negative, so the 16 px mod icons start 19 px left of the screen area and end 3 px before it.
     */
    public static final int MOD_ICON_X_OFFSET = -19;
    /**
     * Vertical step between icons: a 16 px icon plus a 1 px frame on each side leaves a 1 px gap.
     */
    public static final int MOD_ICON_SPACING = 19;

    public static final int TOP_BUTTONS_X_OFFSET = 20;
    public static final int TOP_BUTTONS_Y_OFFSET = 2;
    public static final int TOP_BUTTONS_SPACING = 2;
    public static final int EQUIPPED_BOX_X_OFFSET = 18;
    public static final int EQUIPPED_BOX_Y_OFFSET = 9;
    public static final int EQUIPPED_BOX_WIDTH = 132;
    public static final int TITLE_PANEL_X_OFFSET = 18;
    public static final int TITLE_PANEL_Y_OFFSET = 43;
    public static final int TITLE_PANEL_WIDTH = 132;

    public static final int MOD_LABEL_Y_OFFSET = 32;
    public static final int COUNTER_Y_OFFSET = -1;
    public static final float COUNTER_TEXT_SCALE = 0.75f;

    public static final int EQUIP_BUTTON_WIDTH = 60;
    public static final int EQUIP_BUTTON_HEIGHT = 14;

    public static final int TITLE_STAR_X_OFFSET = 4;
    public static final int TITLE_STAR_Y_OFFSET = 4;
    public static final int TITLE_STAR_HITBOX_W = 10;
    public static final int TITLE_STAR_HITBOX_H = 12;
    public static final int TITLE_EDIT_Y_OFFSET = 5;
    public static final int TITLE_EDIT_SIZE = 10;
    public static final int TITLE_TEXT_BASE_X = 36;

    public static final int BONUS_ATTR_VISIBLE_ROWS = 3;
    public static final int BONUS_ATTR_BOX_HEIGHT = 14;
    public static final int BONUS_ATTR_GAP = 2;
    public static final int BONUS_ATTR_SCROLLBAR_WIDTH = 4;
    public static final int BONUS_ATTR_SCROLLBAR_GAP = 2;

    private LegendaryTitlesLayout() {
        // Utility class
    }
}
