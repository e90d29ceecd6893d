// Stand-in for Forge's NetworkRegistry (not Forge's code): the mod channels and their version check.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    /** Receives a line for every packet sent, delivered or dropped. */
    public static Consumer<String> trace = line -> {};

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(channel);
        return channel;
    }

    /** Client and server run the same mods here, so each side offers its own channel versions to the other. */
    public static boolean acceptsConnection() {
        for (SimpleChannel channel : CHANNELS) {
            if (!channel.acceptsVersion(channel.version())) {
                trace.accept("channel " + channel.name() + " refused version " + channel.version());
                return false;
            }
        }
        return true;
    }
}
