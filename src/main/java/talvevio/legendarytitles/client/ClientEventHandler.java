/*
 * Client-only Forge-bus listener. It empties the client's cached server data on both login and
 * logout, so each connection starts with empty stores. On every client tick it checks the key
 * registered by KeybindHandler and opens the titles screen.
 */
package talvevio.legendarytitles.client;

import talvevio.legendarytitles.client.screen.LegendaryTitlesScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles", value = Dist.CLIENT)
public class ClientEventHandler {

    /**
     * Logout also drops the renderer's cache. ClientDataHandler.clear in turn resets the title and
     * advancement-progress caches.
     */
    @SubscribeEvent
    public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TitleRenderer.clearCache();
        ClientDataHandler.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // KeybindHandler registers the key; each press counted since the last tick opens the screen.
        if (KeybindHandler.OPEN_GUI == null) return;
        while (KeybindHandler.OPEN_GUI.m_90859_()) {
            Minecraft.m_91087_().m_91152_(new LegendaryTitlesScreen());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Clearing here too means the stores start empty even if an earlier logout event never
        // arrived.
        ClientDataHandler.clear();
    }
}
