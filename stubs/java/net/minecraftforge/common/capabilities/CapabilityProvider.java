// Stand-in for Forge's CapabilityProvider (not Forge's code): gathers the providers attached by
// AttachCapabilitiesEvent; invalidated capabilities answer empty until revived.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider implements ICapabilityProvider {
    private final List<ICapabilityProvider> providers = new ArrayList<>();
    private boolean valid = true;

    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<?> event = new AttachCapabilitiesEvent<>(this);
        MinecraftForge.EVENT_BUS.post(event);
        providers.addAll(event.getCapabilities().values());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider provider : providers) {
            LazyOptional<T> result = provider.getCapability(cap, side);
            // A provider answering null fails at isPresent here; Forge checks for null first and
            // throws naming the provider.
            if (result.isPresent()) return result;
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() { valid = false; }

    public void reviveCaps() { valid = true; }
}
