/*
 * When SHOW_TITLES_IN_CHAT is on, the server's chat broadcast is replaced by one that puts the
 * sender's equipped-title prefix and name before the message.
 */
package talvevio.legendarytitles.handler;

import talvevio.legendarytitles.config.ClientConfig;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles")
public class LegendaryTitlesChatHandler {

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        if (!ClientConfig.SHOW_TITLES_IN_CHAT.get()) return;

        ServerPlayer player = event.getPlayer();

        if (player == null || player.f_8924_ == null) return;

        MutableComponent fullMessage = TitleDisplayHelper.buildChatPrefix(player)
                .m_6881_();
        // The prefix already ends with the name and ": ", so the message is appended directly.
        fullMessage.m_7220_(event.getMessage().m_6881_());

        // The original event is cancelled so the message is not broadcast twice; the rebuilt
        // component goes to every player in the player list.
        event.setCanceled(true);

        player.f_8924_.m_6846_().m_240416_(fullMessage, false);
    }
}
