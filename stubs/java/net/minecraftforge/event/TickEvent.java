// Stand-in for Forge's TickEvent (not Forge's code).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    /** Posted once for each client step. */
    public static class ClientTickEvent extends TickEvent {
    }
}
