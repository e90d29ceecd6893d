// Stand-in for Forge's PacketDistributor (not Forge's code): who a server packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> List.of((ServerPlayer) input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> List.copyOf(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> targets;

        PacketTarget(Supplier<List<ServerPlayer>> targets) { this.targets = targets; }

        /**
         * Forge's PacketTarget sends packets itself; this one only lists the target players,
         * worked out again on each call.
         */
        public List<ServerPlayer> targets() { return targets.get(); }
    }
}
