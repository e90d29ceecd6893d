/*
 * Replaces each player's tab-list name with the title-prefixed name from TitleDisplayHelper.
 * refreshPlayerTabName lets other code, such as PlayerLoginHandler after it removes a title, make
 * Forge fire the name event again.
 */
package talvevio.legendarytitles.handler;

import talvevio.legendarytitles.config.ClientConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles")
public class LegendaryTitlesTabHandler {

    @SubscribeEvent
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ClientConfig.SHOW_TITLES_IN_TAB.get()) return;
        Component tabName = TitleDisplayHelper.buildTabDisplayName(player);
        event.setDisplayName(tabName);
    }

    public static void refreshPlayerTabName(ServerPlayer player) {
        if (player == null) return;
        // refreshTabListName fires TabListNameFormat again, so the prefix is rebuilt from current
        // data.
        player.refreshTabListName();
    }
}
