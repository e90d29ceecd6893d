// Stand-in for Forge's RegisterKeyMappingsEvent (not Forge's code), fired on the mod bus. A key
// mapping counts presses from its construction, so registering adds nothing here.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {}
}
