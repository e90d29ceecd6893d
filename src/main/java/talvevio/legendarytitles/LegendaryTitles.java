/*
 * Mod entry point whose constructor does all wiring once, at load. It registers items on the mod
 * bus and writes the default config files, then registers the server config for every side and the
 * client config only on the client. It subscribes the advancement and login handlers to the Forge
 * bus and hooks LegendaryTabs only on a client where that mod is present. It also registers the
 * claimed-rewards capability and the network channel. Reading the configs is left to common setup.
 */
package talvevio.legendarytitles;

import talvevio.legendarytitles.compat.legendarytabs.LegendaryTabsCompat;
import talvevio.legendarytitles.config.ClientConfig;
import talvevio.legendarytitles.config.ConfigGenerator;
import talvevio.legendarytitles.config.ConfigManager;
import talvevio.legendarytitles.config.LegendaryTitlesServerConfig;
import talvevio.legendarytitles.data.ClaimedRewardsCapability;
import talvevio.legendarytitles.events.AdvancementEventHandler;
import talvevio.legendarytitles.events.PlayerLoginHandler;
import talvevio.legendarytitles.network.ModNetworkHandler;
import talvevio.legendarytitles.registry.ModItems;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(LegendaryTitles.MODID)
public class LegendaryTitles {
    public static final String MODID = "legendarytitles";
    public static final Logger LOGGER = LogManager.getLogger();

    public static boolean isLoaded = true;

    public LegendaryTitles() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Register Items
        ModItems.register(modBus);
        
        // Extract default configs before ConfigManager reads them
        ConfigGenerator.extractDefaultConfigsEarly();
        
        // Only registers the listener; the configs themselves are read later, when common setup
        // runs.
        modBus.addListener(this::setup);

        // Registered as COMMON, so it loads on both sides, but it is stored under a server-named
        // file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, LegendaryTitlesServerConfig.SPEC, "legendarytitles_server.toml");
        // The nested supplier means ClientConfig is only reached when running on the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC));

        // Register listeners
        MinecraftForge.EVENT_BUS.register(AdvancementEventHandler.class);
        MinecraftForge.EVENT_BUS.register(PlayerLoginHandler.class);

        // The LegendaryTabs tabs are client-only and need that mod's API.
        if (ModList.get().isLoaded("legendarytabs")) {
            // The method reference sits inside a supplier, so LegendaryTabsCompat is only loaded
            // when the mod is present and the side is the client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> LegendaryTabsCompat::register);
        }

        ClaimedRewardsCapability.register();
        ModNetworkHandler.register();
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Load configs on the main thread during common setup
        event.enqueueWork(ConfigManager::loadConfigs);
    }

}
