// Stand-in for Forge's AttachCapabilitiesEvent (not Forge's code), posted when an entity is created.
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

/**
 * A plain Event, not Forge's generic one, so listeners are not filtered by the object's type.
 */
public class AttachCapabilitiesEvent<T> extends Event {
    private final Object object;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(Object object) { this.object = object; }

    @SuppressWarnings("unchecked")
    public T getObject() { return (T) object; }

    public void addCapability(ResourceLocation key, ICapabilityProvider cap) {
        if (caps.containsKey(key)) throw new IllegalStateException("Duplicate Capability Key: " + key + " " + cap);
        caps.put(key, cap);
    }

    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return caps; }
}
