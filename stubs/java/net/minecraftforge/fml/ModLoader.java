// Stand-in for Forge's mod loading (not Forge's code). It finds the mods whose META-INF/mods.toml
// is on the class path, constructs each @Mod class with its own mod bus, registers the mod's
// @Mod.EventBusSubscriber classes on the bus and side they name, fires the registry events, common
// setup (running its enqueued work) and, on the client, key mapping registration.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private ModLoader() {}

    /** Loads every mod on the class path; the other mods named are reported loaded too. */
    public static void load(Dist dist, String... otherMods) throws IOException, ReflectiveOperationException, URISyntaxException {
        FMLEnvironment.dist = dist;
        ModList.get().add("minecraft");
        ModList.get().add("forge");
        Arrays.stream(otherMods).forEach(ModList.get()::add);

        List<Class<?>> classes = new ArrayList<>();
        List<String> modIds = new ArrayList<>();
        Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
        for (URL toml : Collections.list(tomls)) {
            // The mods a file declares come before its [[dependencies]] tables, which name modIds too.
            Matcher m = MOD_ID.matcher(new String(toml.openStream().readAllBytes()).split("\\[\\[dependencies")[0]);
            while (m.find()) modIds.add(m.group(1));
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                }
            }
        }
        modIds.forEach(ModList.get()::add);

        List<IEventBus> modBuses = new ArrayList<>();
        for (String modId : modIds) {
            IEventBus modBus = BusBuilder.builder();
            modBuses.add(modBus);
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            ModLoadingContext.get().activeModId = modId;
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) c.getConstructor().newInstance();
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !sub.modid().equals(modId) || !Arrays.asList(sub.value()).contains(dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        for (IEventBus modBus : modBuses) {
            modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
            modBus.post(new RegisterEvent(ForgeRegistries.ATTRIBUTES));
        }
        for (IEventBus modBus : modBuses) {
            if (dist == Dist.CLIENT) modBus.post(new RegisterKeyMappingsEvent());
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            modBus.post(setup);
            setup.runEnqueuedWork();
        }
    }
}
