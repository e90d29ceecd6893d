// Stand-in for Forge's DeferredRegister (not Forge's code): entries are made and registered when
// the mod bus fires the RegisterEvent of their registry.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    /**
     * Keeps only the spec and file name; unlike Forge's ModConfig, the config type is not stored.
     */
    private DeferredRegister(IForgeRegistry<T> registry, String modid) { this.registry = registry; this.modid = modid; }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) { return new DeferredRegister<>(registry, modid); }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        // Forge throws once the RegisterEvent has fired, but here a late entry is accepted and
        // never registered.
        RegistryObject<T> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(obj, sup);
        return (RegistryObject<I>) obj;
    }

    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> {
            if (event.getRegistry() != registry) return;
            entries.forEach((obj, sup) -> {
                obj.value = sup.get();
                registry.register(obj.getId(), obj.value);
            });
        });
    }
}
