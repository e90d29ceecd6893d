/*
 * Creates the one key mapping for opening the titles screen when the mod-bus key registration
 * event fires. It keeps the mapping in OPEN_GUI, which ClientEventHandler polls every tick.
 */
package talvevio.legendarytitles.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "legendarytitles", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KeybindHandler {
    /**
     * Null until the registration event fires, so every reader must check for null first.
     */
    public static KeyMapping OPEN_GUI;

    private KeybindHandler() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        OPEN_GUI = new KeyMapping(
            "key.legendarytitles.open",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_I,
            "key.categories.legendarytitles"
        );
        event.register(OPEN_GUI);
    }
}
