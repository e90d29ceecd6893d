// Stand-in for Minecraft's client (not the game's code): one local player, its level and
// connection, the current screen, keys and ticks. Screens get a GUI-scaled window of 427x240.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    private ClientPacketListener connection;
    private boolean shiftDown;

    /** getInstance */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** setScreen */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    /** getItemRenderer */
    public ItemRenderer m_91291_() { return itemRenderer; }

    /** getConnection; null while not connected */
    public ClientPacketListener m_91403_() { return connection; }

    /** Logs this client in as the given server player, then posts ClientPlayerNetworkEvent.LoggingIn. */
    public void login(ServerPlayer player, Iterable<Advancement> advancements) {
        f_91073_ = new ClientLevel();
        connection = new ClientPacketListener();
        advancements.forEach(connection.m_105145_().m_104396_()::add);
        f_91074_ = new LocalPlayer(f_91073_, player.m_20148_(), player.getName(), player.getPermissionLevel(), player.m_7500_());
        f_91074_.m_6034_(player.m_20182_().f_82479_, player.m_20182_().f_82480_, player.m_20182_().f_82481_);
        f_91073_.m_6907_().add(f_91074_);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Posts ClientPlayerNetworkEvent.LoggingOut and drops the player, level, connection and screen. */
    public void logout() {
        if (f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
        connection = null;
    }

    /** A key press goes to the open screen, else to the key mappings. */
    public void pressKey(int keyCode) {
        if (f_91080_ != null) f_91080_.m_7933_(keyCode, 0, 0);
        else KeyMapping.m_90835_(keyCode);
    }

    public void typeChar(char c) {
        if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }

    /** One client step: ClientTickEvent, then the game's own key mappings. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent());
        while (keyInventory.m_90859_()) {
            if (f_91074_ != null && f_91080_ == null) m_91152_(new InventoryScreen(f_91074_));
        }
    }

    public boolean isShiftDown() { return shiftDown; }

    public void setShiftDown(boolean shiftDown) { this.shiftDown = shiftDown; }
}
