// Stand-in for Forge's RegisterKeyMappingsEvent (not Forge's code), fired on the mod bus.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public void register(KeyMapping key) { registered.add(key); }

    public List<KeyMapping> getRegistered() { return registered; }
}
