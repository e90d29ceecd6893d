// Stand-in for Forge's ForgeRegistries (not Forge's code): items and attributes, with the vanilla
// entries this stand-in knows.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new Registry<>();
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new Registry<>();

    static {
        Items.bootstrap();
        Attributes.bootstrap();
    }

    private static final class Registry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

        @Override public V getValue(ResourceLocation key) { return entries.get(key); }

        @Override
        public ResourceLocation getKey(V value) {
            return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
        }

        @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(entries.values()); }
        @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(entries.keySet()); }

        @Override
        public void register(ResourceLocation key, V value) {
            // Only a repeated key is refused; Forge also refuses entries once its registries are
            // frozen, and this map never is.
            if (entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration " + key);
        }
    }
}
