// Stand-in for Forge's NetworkEvent (not Forge's code): the context a packet handler gets.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The sending player on the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Both sides run here on their one main thread, so the work runs at once. */
        public void enqueueWork(Runnable work) { work.run(); }

        /** Every delivered packet counts as handled here. */
        public void setPacketHandled(boolean handled) {}
    }
}
