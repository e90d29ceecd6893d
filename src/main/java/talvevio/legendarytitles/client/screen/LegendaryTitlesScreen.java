/*
 * Client screen for browsing achievement titles grouped by mod: the player can equip one title,
 * fill ten bonus slots, mark favourites, and, with permission, edit entries. Entry data merges
 * local ConfigManager configs with server-sent ClientDataHandler configs, and the server copy wins
 * for each mod id. Equip, favourite and visibility actions only send packets; the resulting state
 * is read back from ClientDataHandler. Tab objects in screenTabs get the first chance at clicks,
 * wheel scrolls and bottom-button state, with this class's own branches as fallback, while drawing
 * goes to LegendaryTitlesScreenRenderer. The per-frame method repeats the refresh steps of
 * m_7856_, so lists, selection, scroll limits and button states follow server updates without
 * callbacks.
 */
package talvevio.legendarytitles.client.screen;

import talvevio.legendarytitles.client.ClientDataHandler;
import talvevio.legendarytitles.client.screen.editscreen.TitleEditOverlay;
import talvevio.legendarytitles.client.screen.editscreen.TitleEditScreen;
import talvevio.legendarytitles.client.screen.screenTabs.AllBonusesTab;
import talvevio.legendarytitles.client.screen.screenTabs.AllModsTab;
import talvevio.legendarytitles.client.screen.screenTabs.EquippedTab;
import talvevio.legendarytitles.client.screen.screenTabs.ModSpecificTab;
import talvevio.legendarytitles.client.screen.screenTabs.ScreenTab;
import talvevio.legendarytitles.config.ClientConfig;
import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.network.packet.EditTitleConfigPacket;
import talvevio.legendarytitles.network.packet.EquipBonusPacket;
import talvevio.legendarytitles.network.packet.EquipTitlePacket;
import talvevio.legendarytitles.network.packet.RequestPlayerDataPacket;
import talvevio.legendarytitles.network.packet.ToggleFavoritePacket;
import talvevio.legendarytitles.network.packet.UnequipBonusPacket;
import talvevio.legendarytitles.network.packet.UnequipTitlePacket;
import talvevio.legendarytitles.network.packet.UpdateTitleVisibilityPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class LegendaryTitlesScreen extends Screen {

    /**
     * Reserved tab ids that share one namespace with real mod ids: they sit in modIds, act as keys
     * in screenTabs and are compared against selectedMod to choose the tab logic.
     */
    public static final String ALL_MODS_TAB = "__all__";
    public static final String EQUIPPED_TAB = "__equipped__";
    public static final String ALL_BONUSES_TAB = "__all_bonuses__"; // Вкладка со всеми бонусами

    /**
     * Receives this screen and draws everything through its getters; it also supplies the list
     * start Y values that the click and drag hit tests use.
     */
    private final LegendaryTitlesScreenRenderer renderer;

    /**
     * Replaced by a new list on every refreshModList call: the three fixed tab ids first, then the
     * mod ids.
     */
    private List<String> modIds = new ArrayList<>();
    private String selectedMod = null;
    private String selectedTitlePath = null;  // Ключ вида modId||path

    /**
     * Scroll offsets are counted in rows or items, not pixels; mod and title offsets are clamped
     * by the wheel handler and ensureValidSelection, and the bonus offset by the wheel and drag
     * handlers.
     */
    private int modScrollOffset = 0;
    private int titleScrollOffset = 0;
    private int bonusListScrollOffset = 0;
    /**
     * Instance flag, so each screen instance asks the server for player data only once, even if
     * m_7856_ runs again.
     */
    private boolean requestedData = false;

    /**
     * Top-left corner of the panel, computed by recalculatePosition; it stays 0 until that method
     * first runs, and every hit test and button position is built on it.
     */
    private int startX;
    private int startY;

    private Button showOwnTitleButton;
    private Button showOtherTitlesButton;
    private Button showMyTitleToOthersButton;
    private Button activateBonusButton;
    private Button activateTitleButton;
    private Button showUnlockedOnlyButton;

    /**
     * Local preference only, read from ClientConfig again by refreshLocalFilterState; the filter
     * actually used also honours a server force flag, see getEffectiveShowOnlyUnlocked.
     */
    private boolean showOnlyUnlocked = ClientConfig.SHOW_ONLY_UNLOCKED_TITLES.get();

    private int selectedBonusSlot = -1; // -1 = not selected

    /**
     * Set when the attribute scrollbar track is pressed on the Equipped tab, read by the drag
     * handler, and cleared on any button release.
     */
    private boolean draggingBonusScroll = false;

    // Вспомогательный класс для представления записи
    public static class TitleEntryView {
        /**
         * On the Equipped tab, modId, path and entry are null for an empty or malformed slot, so
         * consumers must null-check them; entry is also null when the config lacks the path.
         */
        public final String modId;
        public final String path;
        public final ConfigManager.AchievementEntry entry;
        public final boolean isBonusSlot; // Для вкладки Equipped
        public final int slotIndex;

        /**
         * Plain list row: not a bonus slot, with slotIndex fixed at -1.
         */
        TitleEntryView(String modId, String path, ConfigManager.AchievementEntry entry) {
            this.modId = modId;
            this.path = path;
            this.entry = entry;
            this.isBonusSlot = false;
            this.slotIndex = -1;
        }

        /**
         * Used only for the Equipped tab, where slotIndex equals the view's position, 0 to 9.
         */
        TitleEntryView(String modId, String path, ConfigManager.AchievementEntry entry, boolean isBonusSlot, int slotIndex) {
            this.modId = modId;
            this.path = path;
            this.entry = entry;
            this.isBonusSlot = isBonusSlot;
            this.slotIndex = slotIndex;
        }
    }

    // Создание уникального ключа для записи
    public static String buildEntryKeyStatic(String modId, String path) {
        // Same format as buildEntryKey, so keys built by either method compare equal; for example
        // mod "mymod" and path "boss/dragon" give "mymod||boss/dragon".
        return modId + "||" + path;
    }

    /**
     * refreshModList runs here so that modIds and selectedMod (the Equipped tab by default) are
     * ready before the first m_7856_ or render call.
     */
    public LegendaryTitlesScreen() {
        super(Component.m_237115_("legendarytitles.screen.title"));
        this.renderer = new LegendaryTitlesScreenRenderer(this);
        refreshModList();
    }

    /**
     * Values are the clamped ones from recalculatePosition and are refreshed every frame.
     */
    public int getScreenStartX() {
        return startX;
    }

    public int getScreenStartY() {
        return startY;
    }

    public int getScreenAreaWidth() {
        return LegendaryTitlesLayout.SCREEN_WIDTH;
    }

    public int getScreenAreaHeight() {
        return LegendaryTitlesLayout.SCREEN_HEIGHT;
    }

    public Font getGuiFont() {
        return f_96547_;
    }

    public List<String> getModIds() {
        return modIds;
    }

    public String getSelectedMod() {
        return selectedMod;
    }

    public int getModScrollOffset() {
        return modScrollOffset;
    }

    public int getTitleScrollOffset() {
        return titleScrollOffset;
    }

    public int getBonusListScrollOffset() {
        return bonusListScrollOffset;
    }

    public Button getActivateBonusButton() {
        return activateBonusButton;
    }

    public Button getActivateTitleButton() {
        return activateTitleButton;
    }

    public int getSelectedBonusSlot() {
        return selectedBonusSlot;
    }

    public String getSelectedTitlePath() {
        return selectedTitlePath;
    }

    public Minecraft getMinecraft() {
        return f_96541_;
    }

    public void setSelectedBonusSlot(int slot) {
        selectedBonusSlot = slot;
    }

    public void setSelectedTitlePath(String path) {
        selectedTitlePath = path;
    }

    /**
     * No clamping happens here; ensureValidSelection later pulls the title offset back into range,
     * but the bonus offset is clamped only by the wheel and drag handlers.
     */
    public void setTitleScrollOffset(int offset) {
        titleScrollOffset = offset;
    }

    public void setBonusListScrollOffset(int offset) {
        bonusListScrollOffset = offset;
    }

    @Override
    protected void m_7856_() {
        // Order matters: the position must be known before buttons are placed, and tabs must exist
        // before ensureValidSelection, because updateBottomButtonsState hands the work to the
        // active tab when there is one.
        super.m_7856_();
        if (!requestedData) {
            // The reply is not awaited; the screen first shows whatever ClientDataHandler already
            // holds and picks up the data on later frames.
            ModNetworkHandler.sendToServer(new RequestPlayerDataPacket());
            requestedData = true;
        }
        refreshLocalFilterState();
        recalculatePosition();
        createToggleButtons();
        createBottomButtons();
        initScreenTabs();
        ensureValidSelection();
        updateMainButtonsVisibility();
    }

    /**
     * Clearing the map also drops cached per-mod tabs, which getOrCreateModTab then builds again
     * on their next request.
     */
    private void initScreenTabs() {
        screenTabs.clear();
        // Фиксированные вкладки
        screenTabs.put(EQUIPPED_TAB, new EquippedTab(this));
        screenTabs.put(ALL_BONUSES_TAB, new AllBonusesTab(this));
        screenTabs.put(ALL_MODS_TAB, new AllModsTab(this));
        // Вкладки для конкретных модов создаются по требованию
    }

    //Map для хранения вкладок по ключу (modId или фиксированный ID)
    private final Map<String, ScreenTab> screenTabs = new HashMap<>();

    // Получение вкладки по modId (с кэшированием)
    public ScreenTab getOrCreateModTab(String modId) {
        // The Equipped and All Mods tabs are only looked up, never created here, so before
        // initScreenTabs runs this returns null for them.
        if (EQUIPPED_TAB.equals(modId) || ALL_MODS_TAB.equals(modId)) {
            return screenTabs.get(modId);
        }
        // Any other key yields the cached tab or builds a ModSpecificTab once and keeps it;
        // per-mod tabs enter screenTabs only through this call.
        return screenTabs.computeIfAbsent(modId, id -> new ModSpecificTab(this, id));
    }

    /**
     * Centres the panel and then clamps it to a 5 px margin; max is applied last, so the top-left
     * margin wins when the window is too small.
     */
    void recalculatePosition() {
        // For example a layout width of 256 and f_96543_ of 400 give startX 72, which lies inside
        // the allowed 5 to 139; with f_96543_ of 250 the centre is -3, the upper bound is -11, and
        // max then pins startX to 5.
        this.startX = (this.f_96543_ - LegendaryTitlesLayout.SCREEN_WIDTH) / 2;
        this.startY = (this.f_96544_ - LegendaryTitlesLayout.SCREEN_HEIGHT) / 2;
        this.startX = Math.max(5, Math.min(this.startX, this.f_96543_ - LegendaryTitlesLayout.SCREEN_WIDTH - 5));
        this.startY = Math.max(5, Math.min(this.startY, this.f_96544_ - LegendaryTitlesLayout.SCREEN_HEIGHT - 5));
    }

    private void refreshLocalFilterState() {
        showOnlyUnlocked = ClientConfig.SHOW_ONLY_UNLOCKED_TITLES.get();
    }

    private boolean isShowOnlyUnlockedForcedByServer() {
        return ClientDataHandler.isForceShowOnlyUnlockedFromServer();
    }

    /**
     * The filter applies if either the local toggle is on or the server forces it; the server flag
     * cannot be switched off from this screen.
     */
    private boolean getEffectiveShowOnlyUnlocked() {
        return showOnlyUnlocked || isShowOnlyUnlockedForcedByServer();
    }

    private void createToggleButtons() {
        // Right-aligned column of four toggles; updateButtonPositions must repeat these exact
        // formulas or the buttons jump after the first frame.
        int buttonX = startX + LegendaryTitlesLayout.SCREEN_WIDTH - LegendaryTitlesLayout.BUTTON_WIDTH - 5 + LegendaryTitlesLayout.TOP_BUTTONS_X_OFFSET;
        int buttonY1 = startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET;
        int buttonY2 = startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET + LegendaryTitlesLayout.BUTTON_HEIGHT + LegendaryTitlesLayout.TOP_BUTTONS_SPACING;
        // The third and fourth rows use fixed 32 and 48 px steps rather than BUTTON_HEIGHT and
        // TOP_BUTTONS_SPACING.
        int buttonY3 = startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET + 32;
        int buttonY4 = startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET + 48;

        // Each toggle reads the current config value at click time, stores the flipped value and
        // relabels itself with the ".on" or ".off" form of its key.
        showOwnTitleButton = Button.m_253074_(getToggleText("legendarytitles.button.own", ClientConfig.SHOW_OWN_TITLE.get()), button -> {
                    boolean newValue = !ClientConfig.SHOW_OWN_TITLE.get();
                    ClientConfig.SHOW_OWN_TITLE.set(newValue);
                    button.m_93666_(getToggleText("legendarytitles.button.own", newValue));
                }).m_252987_(buttonX, buttonY1, LegendaryTitlesLayout.BUTTON_WIDTH, LegendaryTitlesLayout.BUTTON_HEIGHT)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("legendarytitles.button.own.tooltip")))
                .m_253136_();

        showOtherTitlesButton = Button.m_253074_(getToggleText("legendarytitles.button.others", ClientConfig.SHOW_OTHER_TITLES.get()), button -> {
                    boolean newValue = !ClientConfig.SHOW_OTHER_TITLES.get();
                    ClientConfig.SHOW_OTHER_TITLES.set(newValue);
                    button.m_93666_(getToggleText("legendarytitles.button.others", newValue));
                }).m_252987_(buttonX, buttonY2, LegendaryTitlesLayout.BUTTON_WIDTH, LegendaryTitlesLayout.BUTTON_HEIGHT)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("legendarytitles.button.others.tooltip")))
                .m_253136_();

        showMyTitleToOthersButton = Button.m_253074_(getToggleText("legendarytitles.button.show_others", ClientConfig.SHOW_MY_TITLE_TO_OTHERS.get()), button -> {
                    boolean newValue = !ClientConfig.SHOW_MY_TITLE_TO_OTHERS.get();
                    ClientConfig.SHOW_MY_TITLE_TO_OTHERS.set(newValue);
                    button.m_93666_(getToggleText("legendarytitles.button.show_others", newValue));
                    // Only this toggle informs the server; the other three change client config
                    // alone.
                    ModNetworkHandler.sendToServer(new UpdateTitleVisibilityPacket(newValue));
                }).m_252987_(buttonX, buttonY3, LegendaryTitlesLayout.BUTTON_WIDTH, LegendaryTitlesLayout.BUTTON_HEIGHT)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("legendarytitles.button.show_others.tooltip")))
                .m_253136_();

        showUnlockedOnlyButton = Button.m_253074_(getToggleText("legendarytitles.button.unlocked_only", showOnlyUnlocked), button -> {
                    // While the server forces the filter, clicks change nothing;
                    // updateMainButtonsVisibility also clears f_93623_ on this button.
                    if (isShowOnlyUnlockedForcedByServer()) {
                        return;
                    }
                    this.showOnlyUnlocked = !this.showOnlyUnlocked;
                    ClientConfig.SHOW_ONLY_UNLOCKED_TITLES.set(this.showOnlyUnlocked);
                    button.m_93666_(getToggleText("legendarytitles.button.unlocked_only", this.showOnlyUnlocked));
                    // The filtered list can shrink, so scrolling restarts at the top and
                    // ensureValidSelection moves the selection to a still-visible entry.
                    this.titleScrollOffset = 0;
                    ensureValidSelection();
                }).m_252987_(buttonX, buttonY4, LegendaryTitlesLayout.BUTTON_WIDTH, LegendaryTitlesLayout.BUTTON_HEIGHT)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("legendarytitles.checkbox.show_unlocked_only.tooltip")))
                .m_253136_();

        m_142416_(showOwnTitleButton);
        m_142416_(showOtherTitlesButton);
        m_142416_(showMyTitleToOthersButton);
        m_142416_(showUnlockedOnlyButton);
    }

    /**
     * Two equal-width buttons along the bottom edge, 20 px up from the panel bottom, with a 4 px
     * gap; updateButtonPositions repeats this geometry.
     */
    private void createBottomButtons() {
        int panelX = startX + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int buttonY = startY + LegendaryTitlesLayout.SCREEN_HEIGHT - 20;
        int buttonWidth = LegendaryTitlesLayout.EQUIP_BUTTON_WIDTH;
        int gap = 4;

        activateBonusButton = Button.m_253074_(Component.m_237115_("legendarytitles.button.activate_bonus"), button -> {
            tryActivateBonus();
        }).m_252987_(panelX, buttonY, buttonWidth, LegendaryTitlesLayout.EQUIP_BUTTON_HEIGHT).m_253136_();

        activateTitleButton = Button.m_253074_(Component.m_237115_("legendarytitles.button.activate_title"), button -> {
            // The same button does two jobs: on the Equipped tab it removes the current title,
            // elsewhere it equips the selected one.
            if (EQUIPPED_TAB.equals(selectedMod)) {
                tryUnequipSelectedTitle();
            } else {
                tryEquipSelectedTitle();
            }
        }).m_252987_(panelX + buttonWidth + gap, buttonY, buttonWidth, LegendaryTitlesLayout.EQUIP_BUTTON_HEIGHT).m_253136_();

        m_142416_(activateBonusButton);
        m_142416_(activateTitleButton);

        // On the first init screenTabs is still empty here, so the fallback logic sets the first
        // state; m_7856_ later corrects it through ensureValidSelection once tabs exist.
        updateBottomButtonsState();
    }

    void updateButtonPositions() {
        // Called every frame, it does nothing until m_7856_ has created the buttons.
        if (showOwnTitleButton == null || showOtherTitlesButton == null ||
                showMyTitleToOthersButton == null || showUnlockedOnlyButton == null) return;

        int buttonX = startX + LegendaryTitlesLayout.SCREEN_WIDTH - LegendaryTitlesLayout.BUTTON_WIDTH - 5 + LegendaryTitlesLayout.TOP_BUTTONS_X_OFFSET;

        showOwnTitleButton.m_252865_(buttonX);
        showOwnTitleButton.m_253211_(startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET);

        showOtherTitlesButton.m_252865_(buttonX);
        showOtherTitlesButton.m_253211_(startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET + LegendaryTitlesLayout.BUTTON_HEIGHT + LegendaryTitlesLayout.TOP_BUTTONS_SPACING);

        showMyTitleToOthersButton.m_252865_(buttonX);
        showMyTitleToOthersButton.m_253211_(startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET + 32);

        showUnlockedOnlyButton.m_252865_(buttonX);
        showUnlockedOnlyButton.m_253211_(startY + 1 + LegendaryTitlesLayout.TOP_BUTTONS_Y_OFFSET + 48);

        if (activateBonusButton != null && activateTitleButton != null) {
            int panelX = startX + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
            int buttonY = startY + LegendaryTitlesLayout.SCREEN_HEIGHT - 20;
            int buttonWidth = LegendaryTitlesLayout.EQUIP_BUTTON_WIDTH;
            int gap = 4;

            activateBonusButton.m_252865_(panelX);
            activateBonusButton.m_253211_(buttonY);
            // Width and height are set again as well, so all four geometry values track the layout
            // constants.
            activateBonusButton.m_93674_(buttonWidth);
            activateBonusButton.setHeight(LegendaryTitlesLayout.EQUIP_BUTTON_HEIGHT);

            activateTitleButton.m_252865_(panelX + buttonWidth + gap);
            activateTitleButton.m_253211_(buttonY);
            activateTitleButton.m_93674_(buttonWidth);
            activateTitleButton.setHeight(LegendaryTitlesLayout.EQUIP_BUTTON_HEIGHT);
        }
    }

    /**
     * Runs every frame and puts both flags back on each top toggle, so anything that clears them
     * elsewhere is undone on the next frame.
     */
    private void updateMainButtonsVisibility() {
        if (showOwnTitleButton != null) {
            showOwnTitleButton.f_93624_ = true;
            showOwnTitleButton.f_93623_ = true;
        }
        if (showOtherTitlesButton != null) {
            showOtherTitlesButton.f_93624_ = true;
            showOtherTitlesButton.f_93623_ = true;
        }
        if (showMyTitleToOthersButton != null) {
            showMyTitleToOthersButton.f_93624_ = true;
            showMyTitleToOthersButton.f_93623_ = true;
        }
        if (showUnlockedOnlyButton != null) {
            showUnlockedOnlyButton.f_93624_ = true;
            // Follows the server force flag each frame, so the button becomes usable again as soon
            // as the server lifts the force.
            showUnlockedOnlyButton.f_93623_ = !isShowOnlyUnlockedForcedByServer();
        }
        if (activateBonusButton != null && activateTitleButton != null) {
            activateBonusButton.f_93624_ = true;
            activateTitleButton.f_93624_ = true;
            // Bottom buttons only have their visibility forced on here; whether they respond is
            // decided by updateBottomButtonsState.
            updateBottomButtonsState();
        }
    }

    private Component getToggleText(String translationKey, boolean enabled) {
        // For example key "legendarytitles.button.own" with enabled true becomes
        // "legendarytitles.button.own.on".
        return Component.m_237115_(translationKey + (enabled ? ".on" : ".off"));
    }

    void refreshModList() {
        // Local configs go in first and server configs overwrite them, which is the same
        // precedence getConfig uses for lookups.
        Map<String, ConfigManager.ModAchievementsConfig> configs = new HashMap<>();
        configs.putAll(ConfigManager.getAllConfigs());
        configs.putAll(ClientDataHandler.getConfigs());
        // Удаляем моды, которые не нужно показывать
        configs.entrySet().removeIf(e -> !ClientDataHandler.shouldShowNamespace(e.getKey()));

        List<String> sortedMods = new ArrayList<>(configs.keySet());
        // Natural String order is case-sensitive, so for example "Minecraft" sorts before "alpha".
        Collections.sort(sortedMods);

        modIds = new ArrayList<>();
        modIds.add(EQUIPPED_TAB);
        modIds.add(ALL_BONUSES_TAB);
        modIds.add(ALL_MODS_TAB);

        // The first id matching "minecraft" in any letter case is pulled out and placed right
        // after the fixed tabs.
        String minecraftMod = null;
        for (String modId : new ArrayList<>(sortedMods)) {
            if ("minecraft".equalsIgnoreCase(modId)) {
                minecraftMod = modId;
                break;
            }
        }
        if (minecraftMod != null) {
            modIds.add(minecraftMod);
            sortedMods.remove(minecraftMod);
        }

        // For example mods {"zeta", "minecraft", "alpha"} give [Equipped, All Bonuses, All Mods,
        // "minecraft", "alpha", "zeta"].
        modIds.addAll(sortedMods);

        // modIds always starts with the three fixed ids, so the isEmpty checks never fire; a null
        // or vanished selection falls back to the Equipped tab.
        if (selectedMod == null && !modIds.isEmpty()) {
            selectedMod = modIds.get(0);
        }
        if (selectedMod != null && !modIds.contains(selectedMod)) {
            selectedMod = modIds.isEmpty() ? null : modIds.get(0);
        }
    }

    /**
     * Called from init, from filter toggles, on tab switches and every frame, so it must not reset
     * a selection that is still valid.
     */
    void ensureValidSelection() {
        // The mod list is rebuilt first so the selected tab is checked against current data before
        // its entries are listed.
        refreshModList();
        List<TitleEntryView> entries = getVisibleEntriesForSelectedMod();
        if (entries.isEmpty()) {
            selectedTitlePath = null;
            if (EQUIPPED_TAB.equals(selectedMod)) {
                selectedBonusSlot = -1;
            }
        } else {
            // List tabs keep the selected key if it is still visible, otherwise the first visible
            // entry becomes the selection.
            if (!EQUIPPED_TAB.equals(selectedMod)) {
                boolean exists = false;
                for (TitleEntryView e : entries) {
                    if (buildEntryKey(e.modId, e.path).equals(selectedTitlePath)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    selectedTitlePath = buildEntryKey(entries.get(0).modId, entries.get(0).path);
                }
            } else {
                // The Equipped tab always lists exactly ten slots, so this keeps any slot from 0
                // to 9 and only clears out-of-range values.
                if (selectedBonusSlot < 0 || selectedBonusSlot >= entries.size()) {
                    selectedBonusSlot = -1;
                }
            }
        }
        // For example 12 entries and 8 visible rows give a maximum offset of 4, so an offset of 6
        // left from a longer list drops to 4.
        int max = Math.max(0, entries.size() - LegendaryTitlesLayout.VISIBLE_TITLES);
        if (titleScrollOffset > max) {
            titleScrollOffset = max;
        }
        updateBottomButtonsState();
    }
    boolean canEdit() {
        // Without a client or local player, editing is denied; otherwise both player checks,
        // m_20310_ with argument 2 and m_7500_, must pass.
        LocalPlayer player = this.f_96541_ != null ? this.f_96541_.f_91074_ : null;
        if (player == null) return false;
        return player.m_20310_(2) && player.m_7500_();
    }

    /**
     * Server-sent config first, local config as fallback; the result may be null, which every
     * caller checks.
     */
    public ConfigManager.ModAchievementsConfig getConfig(String modId) {
        ConfigManager.ModAchievementsConfig serverConfig = ClientDataHandler.getConfigs().get(modId);
        if (serverConfig != null) return serverConfig;
        return ConfigManager.getConfig(modId);
    }
    static String buildEntryKey(String modId, String path) {
        return modId + "||" + path;
    }

    public boolean isSelectedEntry(String modId, String path) {
        return buildEntryKey(modId, path).equals(selectedTitlePath);
    }

    /**
     * Rebuilt from scratch on each call, even though it runs several times per frame, so the
     * result always matches the current ClientDataHandler state.
     */
    public List<TitleEntryView> getVisibleEntriesForSelectedMod() {
        if (EQUIPPED_TAB.equals(selectedMod)) {
            List<TitleEntryView> slots = new ArrayList<>();
            // Copies the equipped bonuses, and each "modId:path" string is split at its first
            // colon; for example "mymod:boss/dragon" fills slot 0 and slots 1 to 9 stay empty.
            List<String> bonuses = new ArrayList<>(ClientDataHandler.getEquippedBonuses());
            // Always exactly ten slot views, so positions and slot indices line up with the 5 x 2
            // grid the click handler tests.
            for (int i = 0; i < 10; i++) {
                String bonus = i < bonuses.size() ? bonuses.get(i) : null;
                String modId = null;
                String path = null;
                ConfigManager.AchievementEntry entry = null;
                if (bonus != null) {
                    String[] parts = bonus.split(":", 2);
                    if (parts.length == 2) {
                        modId = parts[0];
                        path = parts[1];
                        ConfigManager.ModAchievementsConfig cfg = getConfig(modId);
                        if (cfg != null && cfg.achievements != null) {
                            entry = cfg.achievements.get(path);
                        }
                    }
                }
                slots.add(new TitleEntryView(modId, path, entry, true, i));
            }
            return slots;
        }
        else if (ALL_BONUSES_TAB.equals(selectedMod)) {
            // Все бонусы из всех модов
            List<TitleEntryView> entries = new ArrayList<>();
            // Non-editors never see disabled entries; editors see them so they can re-enable them.
            boolean editor = canEdit();
            boolean onlyUnlocked = getEffectiveShowOnlyUnlocked();

            Map<String, ConfigManager.ModAchievementsConfig> configs = new HashMap<>();
            configs.putAll(ConfigManager.getAllConfigs());
            configs.putAll(ClientDataHandler.getConfigs());
            configs.entrySet().removeIf(e -> !ClientDataHandler.shouldShowNamespace(e.getKey()));

            List<String> allMods = new ArrayList<>(configs.keySet());
            Collections.sort(allMods);

            for (String modId : allMods) {
                ConfigManager.ModAchievementsConfig config = getConfig(modId);
                if (config == null || config.achievements == null) continue;
                for (Map.Entry<String, ConfigManager.AchievementEntry> e : config.achievements.entrySet()) {
                    if (!editor && !e.getValue().enabled) continue;
                    if (onlyUnlocked && !ClientDataHandler.isCompleted(modId, e.getKey())) continue;
                    if (!hasAttributeRewards(e.getValue())) continue; // Только бонусы

                    entries.add(new TitleEntryView(modId, e.getKey(), e.getValue()));
                }
            }

            // Completed entries come first, Boolean.compare(compB, compA) putting true ahead, then
            // mod display name, with the mod id used when no config is found, then entry display
            // name, both ignoring case.
            entries.sort((a, b) -> {
                boolean compA = ClientDataHandler.isCompleted(a.modId, a.path);
                boolean compB = ClientDataHandler.isCompleted(b.modId, b.path);

                if (compA != compB) return Boolean.compare(compB, compA);

                ConfigManager.ModAchievementsConfig configA = getConfig(a.modId);
                ConfigManager.ModAchievementsConfig configB = getConfig(b.modId);
                String modNameA = configA != null ? configA.mod_name : a.modId;
                String modNameB = configB != null ? configB.mod_name : b.modId;
                int modCompare = modNameA.compareToIgnoreCase(modNameB);
                if (modCompare != 0) return modCompare;

                return getEntryDisplayName(a.entry).compareToIgnoreCase(getEntryDisplayName(b.entry));
            });
            return entries;
        } else {
            List<TitleEntryView> entries = new ArrayList<>();
            if (selectedMod == null) return entries;

            boolean onlyUnlocked = getEffectiveShowOnlyUnlocked();
            boolean editor = canEdit();

            // All Mods lists every visible namespace in sorted id order before sorting; a specific
            // mod tab lists only the selected config.
            if (ALL_MODS_TAB.equals(selectedMod)) {
                Map<String, ConfigManager.ModAchievementsConfig> configs = new HashMap<>();
                configs.putAll(ConfigManager.getAllConfigs());
                configs.putAll(ClientDataHandler.getConfigs());
                configs.entrySet().removeIf(e -> !ClientDataHandler.shouldShowNamespace(e.getKey()));

                List<String> allMods = new ArrayList<>(configs.keySet());
                Collections.sort(allMods);

                for (String modId : allMods) {
                    ConfigManager.ModAchievementsConfig config = getConfig(modId);
                    if (config == null || config.achievements == null) continue;
                    for (Map.Entry<String, ConfigManager.AchievementEntry> e : config.achievements.entrySet()) {
                        if (!editor && !e.getValue().enabled) continue;
                        if (onlyUnlocked && !ClientDataHandler.isCompleted(modId, e.getKey())) continue;
                        entries.add(new TitleEntryView(modId, e.getKey(), e.getValue()));
                    }
                }
            } else {
                // Конкретный мод
                ConfigManager.ModAchievementsConfig config = getConfig(selectedMod);
                if (config == null || config.achievements == null) return entries;

                for (Map.Entry<String, ConfigManager.AchievementEntry> e : config.achievements.entrySet()) {
                    if (!editor && !e.getValue().enabled) continue;
                    if (onlyUnlocked && !ClientDataHandler.isCompleted(selectedMod, e.getKey())) continue;
                    entries.add(new TitleEntryView(selectedMod, e.getKey(), e.getValue()));
                }
            }

            // Sort priority: the equipped title, then favourites, then completed entries, then mod
            // name (All Mods only), then display name.
            entries.sort((a, b) -> {
                boolean equippedA = isEquipped(a.modId, a.path);
                boolean equippedB = isEquipped(b.modId, b.path);
                if (equippedA != equippedB) return Boolean.compare(equippedB, equippedA);

                boolean favA = isFavorite(a.modId, a.path);
                boolean favB = isFavorite(b.modId, b.path);
                if (favA != favB) return Boolean.compare(favB, favA);

                boolean compA = ClientDataHandler.isCompleted(a.modId, a.path);
                boolean compB = ClientDataHandler.isCompleted(b.modId, b.path);
                if (compA != compB) return Boolean.compare(compB, compA);

                if (ALL_MODS_TAB.equals(selectedMod)) {
                    ConfigManager.ModAchievementsConfig configA = getConfig(a.modId);
                    ConfigManager.ModAchievementsConfig configB = getConfig(b.modId);
                    String modNameA = configA != null ? configA.mod_name : a.modId;
                    String modNameB = configB != null ? configB.mod_name : b.modId;
                    int modCompare = modNameA.compareToIgnoreCase(modNameB);
                    if (modCompare != 0) return modCompare;
                }

                String nameA = getEntryDisplayName(a.entry);
                String nameB = getEntryDisplayName(b.entry);
                return nameA.compareToIgnoreCase(nameB);
            });

            return entries;
        }
    }

    /**
     * Unlike the main method, this ignores the unlocked-only filter and does not sort, keeping the
     * map's iteration order; it still hides disabled entries from non-editors.
     */
    public List<TitleEntryView> getVisibleEntriesForSelectedModForRender(String modFilter) {
        List<TitleEntryView> entries = new ArrayList<>();
        if (modFilter == null) return entries;
        ConfigManager.ModAchievementsConfig config = getConfig(modFilter);
        if (config == null || config.achievements == null) return entries;
        boolean editor = canEdit();
        for (Map.Entry<String, ConfigManager.AchievementEntry> e : config.achievements.entrySet()) {
            if (!editor && !e.getValue().enabled) continue;
            entries.add(new TitleEntryView(modFilter, e.getKey(), e.getValue()));
        }
        return entries;
    }

    /**
     * Calls equals on the values ClientDataHandler returns, so both the equipped mod and the
     * equipped path must be non-null.
     */
    public boolean isEquipped(String modId, String path) {
        return ClientDataHandler.getEquippedTitleMod().equals(modId) &&
                ClientDataHandler.getEquippedTitlePath().equals(path);
    }

    public boolean isBonusEquipped(String modId, String path) {
        return ClientDataHandler.isBonusEquipped(modId, path);
    }

    /**
     * Falls back from a non-empty display_name to original_name and then to "", so sort
     * comparisons never receive null from this method.
     */
    public String getEntryDisplayName(ConfigManager.AchievementEntry entry) {
        if (entry.display_name != null && !entry.display_name.isEmpty()) return entry.display_name;
        return entry.original_name != null ? entry.original_name : "";
    }

    /**
     * The Equipped and All Mods tabs have fixed icons; a mod's icon is the first entry, in map
     * order, whose icon string resolves to a registered item.
     */
    public ItemStack getModIcon(String modId) {
        if (EQUIPPED_TAB.equals(modId)) return new ItemStack(Items.f_42740_);
        if (ALL_MODS_TAB.equals(modId)) return new ItemStack(Items.f_42686_);

        ConfigManager.ModAchievementsConfig config = getConfig(modId);
        if (config != null && config.achievements != null) {
            boolean editor = canEdit();
            for (ConfigManager.AchievementEntry entry : config.achievements.values()) {
                // В режиме обычного игрока пропускаем иконки отключённых записей
                if (!editor && !entry.enabled) continue;
                if (entry.icon == null || entry.icon.isEmpty()) continue;
                ResourceLocation iconId = ResourceLocation.m_135820_(entry.icon);
                Item item = iconId == null ? null : ForgeRegistries.ITEMS.getValue(iconId);
                if (item != null) return new ItemStack(item);
            }
        }
        // Used when no entry has a usable icon, including when the config or its achievements map
        // is missing.
        return new ItemStack(Items.f_42517_);
    }

    public ItemStack getAchievementIcon(String modId, String path) {
        ConfigManager.ModAchievementsConfig config = getConfig(modId);
        if (config != null && config.achievements != null) {
            ConfigManager.AchievementEntry entry = config.achievements.get(path);
            if (entry != null && entry.icon != null && !entry.icon.isEmpty()) {
                ResourceLocation iconId = ResourceLocation.m_135820_(entry.icon);
                Item item = iconId == null ? null : ForgeRegistries.ITEMS.getValue(iconId);
                if (item != null) return new ItemStack(item);
            }
        }
        return new ItemStack(Items.f_42517_);
    }

    /**
     * An entry counts as a bonus only if it has a non-empty attribute map; the All Bonuses tab
     * filters on this.
     */
    public boolean hasAttributeRewards(ConfigManager.AchievementEntry entry) {
        return entry != null && entry.rewards != null && entry.rewards.attributes != null && !entry.rewards.attributes.isEmpty();
    }

    public boolean isFavorite(String modId, String path) {
        return ClientDataHandler.isFavorite(modId, path);
    }

    public void toggleFavorite(String modId, String path) {
        // Only sends the request and changes no local state; the star reflects the change once
        // isFavorite, which reads ClientDataHandler, reports it.
        ModNetworkHandler.sendToServer(new ToggleFavoritePacket(modId, path));
    }

    /**
     * Returns early until both bottom buttons exist, since createBottomButtons calls this right
     * after making them.
     */
    public void updateBottomButtonsState() {
        if (activateBonusButton == null || activateTitleButton == null) return;

        // Если для вкладки есть класс ScreenTab, делегируем обновление кнопок ему
        ScreenTab activeTab = screenTabs.get(selectedMod);
        // After initScreenTabs the three fixed tabs are always in the map, so the branches below
        // serve only mod tabs that have not been created yet and the time before tabs are built.
        if (activeTab != null) {
            activeTab.updateButtons();
            return;
        }

        // Логика для вкладок без класса ScreenTab
        if (EQUIPPED_TAB.equals(selectedMod)) {
            // The bonus button works only when the selected slot holds a well-formed "modId:path"
            // string; its label switches between remove and activate.
            if (selectedBonusSlot < 0) {
                activateBonusButton.f_93623_ = false;
                activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_bonus"));
            } else {
                List<String> bonuses = new ArrayList<>(ClientDataHandler.getEquippedBonuses());
                if (selectedBonusSlot >= bonuses.size()) {
                    activateBonusButton.f_93623_ = false;
                    activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_bonus"));
                } else {
                    String bonus = bonuses.get(selectedBonusSlot);
                    String[] parts = bonus.split(":", 2);
                    if (parts.length != 2) {
                        activateBonusButton.f_93623_ = false;
                        activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_bonus"));
                    } else {
                        String modId = parts[0];
                        String path = parts[1];
                        boolean equipped = isBonusEquipped(modId, path);
                        activateBonusButton.f_93623_ = true;
                        activateBonusButton.m_93666_(Component.m_237115_(
                                equipped ? "legendarytitles.button.remove_bonus" : "legendarytitles.button.activate_bonus"
                        ));
                    }
                }
            }
            String currentModId = ClientDataHandler.getEquippedTitleMod();
            String currentPath = ClientDataHandler.getEquippedTitlePath();
            // The title button works whenever some title is equipped and always reads as remove,
            // matching the unequip action of its click handler on this tab.
            boolean hasTitle = currentModId != null && currentPath != null &&
                    !currentModId.isEmpty() && !currentPath.isEmpty();
            activateTitleButton.f_93623_ = hasTitle;
            activateTitleButton.m_93666_(Component.m_237115_("legendarytitles.button.remove_title"));
        } else if (selectedTitlePath == null) {
            activateBonusButton.f_93623_ = false;
            activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_bonus"));
            activateTitleButton.f_93623_ = false;
            activateTitleButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_title"));
        } else {
            TitleEntryView selectedEntry = getSelectedEntryView();
            if (selectedEntry == null) {
                activateBonusButton.f_93623_ = false;
                activateBonusButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_bonus"));
                activateTitleButton.f_93623_ = false;
                activateTitleButton.m_93666_(Component.m_237115_("legendarytitles.button.activate_title"));
            } else {
                // Locked entries cannot be toggled; an already equipped title disables the title
                // button and shows the equipped status key in place of the activate label.
                boolean unlocked = ClientDataHandler.isCompleted(selectedEntry.modId, selectedEntry.path);
                boolean bonusEquipped = isBonusEquipped(selectedEntry.modId, selectedEntry.path);
                activateBonusButton.f_93623_ = unlocked;
                activateBonusButton.m_93666_(Component.m_237115_(
                        bonusEquipped ? "legendarytitles.button.remove_bonus" : "legendarytitles.button.activate_bonus"
                ));
                boolean titleEquipped = isEquipped(selectedEntry.modId, selectedEntry.path);
                activateTitleButton.f_93623_ = unlocked && !titleEquipped;
                activateTitleButton.m_93666_(Component.m_237115_(
                        titleEquipped ? "legendarytitles.status.equipped" : "legendarytitles.button.activate_title"
                ));
            }
        }
    }
    /**
     * Linear scan of a freshly built visible list, so this returns null when the selected key has
     * been filtered out or its config removed.
     */
    public TitleEntryView getSelectedEntryView() {
        if (selectedTitlePath == null) return null;
        for (TitleEntryView entry : getVisibleEntriesForSelectedMod()) {
            if (buildEntryKey(entry.modId, entry.path).equals(selectedTitlePath)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Walks the tabs in modIds order, skipping All Mods and Equipped, and returns the first entry
     * isEquipped accepts; uses the unfiltered render list, so locked entries still match.
     */
    TitleEntryView getEquippedEntry() {
        for (String modId : modIds) {
            if (ALL_MODS_TAB.equals(modId) || EQUIPPED_TAB.equals(modId)) continue;
            for (TitleEntryView entry : getVisibleEntriesForSelectedModForRender(modId)) {
                if (isEquipped(entry.modId, entry.path)) {
                    return entry;
                }
            }
        }
        return null;
    }

    void tryActivateBonus() {
        if (EQUIPPED_TAB.equals(selectedMod)) {
            if (selectedBonusSlot < 0) return;
            // The slot index points into the equipped bonus list; an index past the end or a
            // string without a colon sends nothing.
            List<String> bonuses = new ArrayList<>(ClientDataHandler.getEquippedBonuses());
            if (selectedBonusSlot >= bonuses.size()) return;

            String bonus = bonuses.get(selectedBonusSlot);
            String[] parts = bonus.split(":", 2);
            if (parts.length != 2) return;

            String modId = parts[0];
            String path = parts[1];

            if (isBonusEquipped(modId, path)) {
                ModNetworkHandler.sendToServer(new UnequipBonusPacket(modId, path));
            } else {
                ModNetworkHandler.sendToServer(new EquipBonusPacket(modId, path));
            }
        } else if (ALL_BONUSES_TAB.equals(selectedMod)) {
            // Обработка выбора из вкладки всех бонусов
            if (selectedTitlePath == null) return;
            // Splits at the first "||" only, so for example "mymod||a||b" gives mod "mymod" and
            // path "a||b".
            String[] parts = selectedTitlePath.split("\\|\\|", 2); // тот же разделитель, что и в buildEntryKey
            if (parts.length != 2) return;

            String modId = parts[0];
            String path = parts[1];

            // On list tabs only completed entries can be toggled; the server then decides whether
            // the equip or unequip succeeds.
            if (!ClientDataHandler.isCompleted(modId, path)) return;

            if (isBonusEquipped(modId, path)) {
                ModNetworkHandler.sendToServer(new UnequipBonusPacket(modId, path));
            } else {
                ModNetworkHandler.sendToServer(new EquipBonusPacket(modId, path));
            }
        }
        else {
            if (selectedTitlePath == null) return;
            TitleEntryView selectedEntry = getSelectedEntryView();
            if (selectedEntry == null) return;
            if (!ClientDataHandler.isCompleted(selectedEntry.modId, selectedEntry.path)) return;

            if (isBonusEquipped(selectedEntry.modId, selectedEntry.path)) {
                ModNetworkHandler.sendToServer(new UnequipBonusPacket(selectedEntry.modId, selectedEntry.path));
            } else {
                ModNetworkHandler.sendToServer(new EquipBonusPacket(selectedEntry.modId, selectedEntry.path));
            }
        }
    }

    /**
     * Sends nothing on the Equipped tab, with no selection or for a locked entry; the current
     * "show my title to others" setting goes along with the equip request.
     */
    void tryEquipSelectedTitle() {
        if (EQUIPPED_TAB.equals(selectedMod)) return;
        TitleEntryView selectedEntry = getSelectedEntryView();
        if (selectedEntry == null) return;
        if (!ClientDataHandler.isCompleted(selectedEntry.modId, selectedEntry.path)) return;
        ModNetworkHandler.sendToServer(new EquipTitlePacket(selectedEntry.modId, selectedEntry.path, ClientConfig.SHOW_MY_TITLE_TO_OTHERS.get()));
    }

    public void openEditOverlay(String modId, String path) {
        ConfigManager.ModAchievementsConfig config = getConfig(modId);
        if (config == null || config.achievements == null) return;
        ConfigManager.AchievementEntry entry = config.achievements.get(path);
        if (entry == null) return;

        // A new ordered map is handed to the overlay, so its edits do not touch the entry's map
        // until applyEditResult runs; the reward objects themselves are shared.
        LinkedHashMap<String, ConfigManager.AttributeReward> attrs = new LinkedHashMap<>();
        if (entry.rewards != null && entry.rewards.attributes != null) {
            attrs.putAll(entry.rewards.attributes);
        }

        TitleEditOverlay overlayModel = new TitleEditOverlay(
                entry.display_name != null ? entry.display_name : "",
                entry.enabled,
                attrs
        );

        // Both the save and the cancel callback switch back to this same instance, so its
        // selection and scroll state survive the edit.
        f_96541_.m_91152_(new TitleEditScreen(
                overlayModel,
                result -> {
                    applyEditResult(modId, path, result);
                    f_96541_.m_91152_(this);
                },
                () -> f_96541_.m_91152_(this)
        ));
    }

    /**
     * Looks up the config with the same server-first precedence as getConfig and edits that object
     * in place, so the change shows at once without waiting for the server.
     */
    private void applyEditResult(String modId, String path, TitleEditOverlay.EditResult result) {
        ConfigManager.ModAchievementsConfig config = ClientDataHandler.getConfigs().get(modId);
        if (config == null) {
            config = ConfigManager.getConfig(modId);
        }
        if (config == null || config.achievements == null) return;

        ConfigManager.AchievementEntry entry = config.achievements.get(path);
        if (entry == null) return;

        entry.display_name = result.title;
        entry.enabled = result.enabled;
        if (entry.rewards == null) {
            entry.rewards = new ConfigManager.Rewards();
        }
        // Replaced with a copy, so later edits to the result map cannot reach the stored config.
        entry.rewards.attributes = new LinkedHashMap<>(result.attributes);

        ModNetworkHandler.sendToServer(new EditTitleConfigPacket(
                modId, path, result.title, result.enabled, result.attributes
        ));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Every frame repeats the full refresh: the filter is read before the mod list and
        // selection are rebuilt, and the position is set before the buttons are moved to it.
        refreshLocalFilterState();
        refreshModList();
        recalculatePosition();
        updateButtonPositions();
        ensureValidSelection();
        updateMainButtonsVisibility();
        // All drawing, including the base widgets through superRender, happens inside the
        // renderer.
        renderer.render(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Lets the renderer reach the base drawing without calling back into this class's override and
     * recursing.
     */
    void superRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Click priority: mod icons, then the active tab, then the Equipped grid and scrollbar,
        // then the title rows; the first hit consumes the click.
        int modY = renderer.getModListStartY();
        // Icon hit boxes are 16 x 16 and MOD_ICON_SPACING apart, starting at the first scrolled-in
        // mod; picking a tab resets scroll, slot and selection.
        for (int i = modScrollOffset; i < Math.min(modIds.size(), modScrollOffset + LegendaryTitlesLayout.VISIBLE_MODS); i++) {
            if (mouseX >= startX + LegendaryTitlesLayout.MOD_ICON_X_OFFSET && mouseX <= startX + LegendaryTitlesLayout.MOD_ICON_X_OFFSET + 16 &&
                    mouseY >= modY && mouseY <= modY + 16) {
                selectedMod = modIds.get(i);
                titleScrollOffset = 0;
                selectedBonusSlot = -1;
                selectedTitlePath = null;
                ensureValidSelection();
                return true;
            }
            modY += LegendaryTitlesLayout.MOD_ICON_SPACING;
        }

        ScreenTab activeTab = screenTabs.get(selectedMod);
        // When the tab handles the click, the fallback code below never runs.
        if (activeTab != null && activeTab.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        if (EQUIPPED_TAB.equals(selectedMod)) {
            List<TitleEntryView> entries = getVisibleEntriesForSelectedMod();
            final int slotSize = 18;
            final int gap = 2;
            final int slotsPerRow = 5;

            int panelX = startX + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
            int panelY = startY + LegendaryTitlesLayout.TITLE_PANEL_Y_OFFSET;

            // Five 18 px slots with 2 px gaps give a grid 98 px wide, centred in the title panel.
            int gridWidth = (slotsPerRow * slotSize) + ((slotsPerRow - 1) * gap);
            int gridX = panelX + (LegendaryTitlesLayout.TITLE_PANEL_WIDTH - gridWidth) / 2;

            int visibleSlotCount = Math.min(10, entries.size());
            for (int i = 0; i < visibleSlotCount; i++) {
                TitleEntryView entryView = entries.get(i);
                if (entryView.isBonusSlot) {
                    // For example slot 7 sits in column 2 and row 1, at gridX + 40 and panelY +
                    // 20; the inclusive comparisons make each hit box 19 px square.
                    int col = i % slotsPerRow;
                    int slotRow = i / slotsPerRow;
                    int slotX = gridX + col * (slotSize + gap);
                    int slotY = panelY + slotRow * (slotSize + gap);

                    if (mouseX >= slotX && mouseX <= slotX + slotSize &&
                            mouseY >= slotY && mouseY <= slotY + slotSize) {
                        selectedBonusSlot = i;
                        updateBottomButtonsState();
                        return true;
                    }
                }
            }
            // A press on the attribute scrollbar track (4 x 46 px, right of the 126 px boxes)
            // starts the drag that m_7979_ follows until the button is released; both place the
            // track the same way.
            int trackX = panelX + LegendaryTitlesLayout.TITLE_PANEL_WIDTH - LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_WIDTH;
            // Same geometry as the drag handler: the title list start plus 36 + 2 for the panel
            // offset, plus 8 for the list top.
            int trackY = renderer.getTitleListStartY() + 36 + 2 + 8;
            int trackHeight = (LegendaryTitlesLayout.BONUS_ATTR_BOX_HEIGHT + LegendaryTitlesLayout.BONUS_ATTR_GAP)
                    * LegendaryTitlesLayout.BONUS_ATTR_VISIBLE_ROWS - LegendaryTitlesLayout.BONUS_ATTR_GAP;
            if (mouseX >= trackX && mouseX <= trackX + LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_WIDTH
                    && mouseY >= trackY && mouseY <= trackY + trackHeight) {
                draggingBonusScroll = true;
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        // List tabs test only the rows currently scrolled into view, each 20 px below the last.
        List<TitleEntryView> entries = getVisibleEntriesForSelectedMod();
        int listX = startX + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
        int listY = renderer.getTitleListStartY();
        int listW = LegendaryTitlesLayout.TITLE_PANEL_WIDTH;
        int rows = LegendaryTitlesLayout.VISIBLE_TITLES;
        int start = titleScrollOffset;
        int end = Math.min(entries.size(), titleScrollOffset + rows);

        for (int i = start; i < end; i++) {
            int row = i - start;
            int y = listY + row * 20;
            TitleEntryView entryView = entries.get(i);
            String modId = entryView.modId;
            String path = entryView.path;

            int starX = listX + LegendaryTitlesLayout.TITLE_STAR_X_OFFSET;
            int starY = y + LegendaryTitlesLayout.TITLE_STAR_Y_OFFSET;
            // The star is tested before the row, so clicking it toggles the favourite without
            // changing the selection.
            if (mouseX >= starX && mouseX <= starX + LegendaryTitlesLayout.TITLE_STAR_HITBOX_W && mouseY >= starY && mouseY <= starY + LegendaryTitlesLayout.TITLE_STAR_HITBOX_H) {
                toggleFavorite(modId, path);
                return true;
            }

            // The edit icon responds only for editors and not on the All Mods or Equipped tabs; it
            // sits at the text start, so it is tested before the whole-row hit.
            if (canEdit() && !ALL_MODS_TAB.equals(selectedMod) && !EQUIPPED_TAB.equals(selectedMod)) {
                int textX = listX + LegendaryTitlesLayout.TITLE_TEXT_BASE_X;
                int editX = textX ;
                int editY = y + LegendaryTitlesLayout.TITLE_EDIT_Y_OFFSET;
                if (mouseX >= editX && mouseX <= editX + LegendaryTitlesLayout.TITLE_EDIT_SIZE && mouseY >= editY && mouseY <= editY + LegendaryTitlesLayout.TITLE_EDIT_SIZE) {
                    openEditOverlay(modId, path);
                    return true;
                }
            }

            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y && mouseY <= y + LegendaryTitlesLayout.TITLE_ENTRY_HEIGHT) {
                selectedTitlePath = buildEntryKey(modId, path);
                updateBottomButtonsState();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Runs only while a drag started on the Equipped tab's track, and maps the pointer's
        // vertical position straight to an offset.
        if (draggingBonusScroll && EQUIPPED_TAB.equals(selectedMod)) {
            int panelX = startX + LegendaryTitlesLayout.TITLE_PANEL_X_OFFSET;
            int panelY = renderer.getTitleListStartY() + 36 + 2;

            int listX = panelX;
            int listY = panelY + 8;
            int boxWidth = LegendaryTitlesLayout.TITLE_PANEL_WIDTH - LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_WIDTH - LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_GAP;
            int boxHeight = LegendaryTitlesLayout.BONUS_ATTR_BOX_HEIGHT;
            int gap = LegendaryTitlesLayout.BONUS_ATTR_GAP;
            int visibleAttrCount = LegendaryTitlesLayout.BONUS_ATTR_VISIBLE_ROWS;

            int scrollX = listX + boxWidth + LegendaryTitlesLayout.BONUS_ATTR_SCROLLBAR_GAP;
            int scrollY = listY;
            int scrollHeight = (boxHeight + gap) * visibleAttrCount - gap;

            // Clamping keeps a pointer dragged past either end of the track at offset 0 or at the
            // maximum.
            if (mouseY < scrollY) mouseY = scrollY;
            if (mouseY > scrollY + scrollHeight) mouseY = scrollY + scrollHeight;

            List<String> bonuses = new ArrayList<>(ClientDataHandler.getEquippedBonuses());
            Map<String, Double> attrSum = new LinkedHashMap<>();
            // Adds up amounts per attribute id over all equipped bonuses; the count of distinct
            // ids, not of bonuses, sets the scroll range, and the wheel handler repeats the same
            // summation.
            bonuses.forEach(b -> {
                String[] parts = b.split(":", 2);
                if (parts.length != 2) return;
                String modId = parts[0];
                String path = parts[1];
                ConfigManager.ModAchievementsConfig cfg = getConfig(modId);
                if (cfg == null || cfg.achievements == null) return;
                ConfigManager.AchievementEntry entry = cfg.achievements.get(path);
                if (entry == null || entry.rewards == null || entry.rewards.attributes == null) return;
                entry.rewards.attributes.forEach((attrId, reward) -> {
                    if (reward == null) return;
                    attrSum.merge(attrId, reward.amount, Double::sum);
                });
            });

            int totalAttrs = attrSum.size();
            int maxScroll = getBonusMaxScroll(totalAttrs);
            // Returns before the thumb maths, so no division by zero occurs when there are no
            // attributes.
            if (maxScroll <= 0) {
                bonusListScrollOffset = 0;
                return true;
            }

            // For example a 46 px track, 3 visible rows and 6 attributes give a 23 px thumb and
            // maxScroll 3; a pointer 23 px down gives progress 11.5 / 23 = 0.5 and offset
            // round(1.5) = 2.
            int thumbHeight = Math.max(6, (int) (scrollHeight * (visibleAttrCount / (float) totalAttrs)));
            int movable = scrollHeight - thumbHeight;
            double relative = (mouseY - scrollY - thumbHeight / 2.0);
            double progress = Mth.m_14008_(relative / movable, 0.0, 1.0);
            bonusListScrollOffset = Mth.m_14045_((int) Math.round(progress * maxScroll), 0, maxScroll);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }
    /**
     * For example 5 distinct attributes give a maximum offset of 2.
     */
    public int getBonusMaxScroll(int totalAttrs) {
        // totalAttrs - количество бонусов, видно за раз 3
        return Math.max(0, totalAttrs - LegendaryTitlesLayout.BONUS_ATTR_VISIBLE_ROWS);
    }
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Inside the icon column the wheel moves the mod list one step per event; the test has no
        // lower bound, only the list start Y.
        if (mx >= startX + LegendaryTitlesLayout.MOD_ICON_X_OFFSET && mx <= startX + LegendaryTitlesLayout.MOD_ICON_X_OFFSET + 16 && my >= renderer.getModListStartY()) {
            if (delta > 0 && modScrollOffset > 0) modScrollOffset--;
            // Kept within 0 to modIds.size() minus VISIBLE_MODS, so short lists never scroll.
            if (delta < 0 && modScrollOffset < Math.max(0, modIds.size() - LegendaryTitlesLayout.VISIBLE_MODS)) modScrollOffset++;
            return true;
        }

        ScreenTab activeTab = screenTabs.get(selectedMod);
        if (activeTab != null && activeTab.mouseScrolled(mx, my, delta)) {
            return true;
        }

        // On the Equipped tab, fallback wheel events scroll the summed attribute list by one row
        // wherever the pointer is.
        if (EQUIPPED_TAB.equals(selectedMod)) {
            List<String> bonuses = new ArrayList<>(ClientDataHandler.getEquippedBonuses());
            Map<String, Double> attrSum = new LinkedHashMap<>();
            bonuses.forEach(b -> {
                String[] parts = b.split(":", 2);
                if (parts.length != 2) return;
                String modId = parts[0];
                String path = parts[1];
                ConfigManager.ModAchievementsConfig cfg = getConfig(modId);
                if (cfg == null || cfg.achievements == null) return;
                ConfigManager.AchievementEntry entry = cfg.achievements.get(path);
                if (entry == null || entry.rewards == null || entry.rewards.attributes == null) return;
                entry.rewards.attributes.forEach((attrId, reward) -> {
                    if (reward == null) return;
                    attrSum.merge(attrId, reward.amount, Double::sum);
                });
            });
            int totalAttrs = attrSum.size();
            int maxScroll = getBonusMaxScroll(totalAttrs);
            if (delta > 0 && bonusListScrollOffset > 0) bonusListScrollOffset--;
            if (delta < 0 && bonusListScrollOffset < maxScroll) bonusListScrollOffset++;
            return true;
        } else if (selectedMod != null && !EQUIPPED_TAB.equals(selectedMod)) {
            // List tabs scroll one row per event, clamped to the same maximum that
            // ensureValidSelection uses.
            List<TitleEntryView> entries = getVisibleEntriesForSelectedMod();
            int max = Math.max(0, entries.size() - LegendaryTitlesLayout.VISIBLE_TITLES);
            if (delta > 0 && titleScrollOffset > 0) titleScrollOffset--;
            if (delta < 0 && titleScrollOffset < max) titleScrollOffset++;
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Cleared on any button release, before the base class handles it, so a drag never
        // outlives its press.
        draggingBonusScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }
    /**
     * The unequip packet names no title, so it needs no selection and is sent only from the
     * Equipped tab.
     */
    void tryUnequipSelectedTitle() {
        if (!EQUIPPED_TAB.equals(selectedMod)) return;
        ModNetworkHandler.sendToServer(new UnequipTitlePacket());
    }

    /**
     * Opens this screen's widget registration to tabs and overlays, with the same type bounds
     * m_142416_ requires.
     */
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addOverlayWidget(T widget) {
        return m_142416_(widget);
    }

    public void removeOverlayWidget(GuiEventListener widget) {
        m_169411_(widget);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return super.m_7933_(keyCode, scanCode, modifiers); }
    @Override public boolean m_5534_(char codePoint, int modifiers) { return super.m_5534_(codePoint, modifiers); }
    @Override public void m_7379_() { super.m_7379_(); }
    @Override public boolean m_7043_() { return false; }
}
