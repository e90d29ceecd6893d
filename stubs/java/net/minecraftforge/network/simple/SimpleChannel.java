// Stand-in for Forge's SimpleChannel (not Forge's code): a loopback between the server and the one
// local client. Every packet is encoded to bytes and decoded again by its registered codec; a packet
// sent against its registered direction is dropped; deliveries to other players' clients are only
// traced.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public ResourceLocation name() { return name; }

    public String version() { return version.get(); }

    public boolean acceptsVersion(String remote) { return clientAccepted.test(remote) && serverAccepted.test(remote); }

    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler, direction);
        byClass.put(type, codec);
        byIndex.put(index, codec);
    }

    /** From the local client to the server, as its player. */
    public void sendToServer(Object msg) {
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = mc.f_91074_ == null || ServerLifecycleHooks.getCurrentServer() == null ? null
                : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(mc.f_91074_.m_20148_());
        if (sender == null) {
            NetworkRegistry.trace.accept("dropped " + simpleName(msg) + ": the client is not connected");
            return;
        }
        NetworkRegistry.trace.accept("server <- " + sender.getName() + ": " + simpleName(msg));
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public void send(PacketDistributor.PacketTarget target, Object msg) {
        Minecraft mc = Minecraft.m_91087_();
        for (ServerPlayer player : target.targets()) {
            if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player.m_20148_())) {
                NetworkRegistry.trace.accept("client of " + player.getName() + " <- " + simpleName(msg));
                deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                NetworkRegistry.trace.accept("to " + player.getName() + "'s client (not simulated): " + simpleName(msg));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(Object msg, NetworkDirection direction, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) byClass.get(msg.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeInt(codec.index());
        codec.encoder().accept((M) msg, buf);
        Codec<M> receiving = (Codec<M>) byIndex.get(buf.readInt());
        if (receiving.direction().isPresent() && receiving.direction().get() != direction) {
            NetworkRegistry.trace.accept("dropped " + simpleName(msg) + ": registered for " + receiving.direction().get());
            return;
        }
        M decoded = receiving.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once, inside sendToServer or send and on the caller's thread, while
        // in Forge it runs later on the receiving side.
        receiving.handler().accept(decoded, () -> context);
    }

    private static String simpleName(Object msg) { return msg.getClass().getSimpleName(); }
}
