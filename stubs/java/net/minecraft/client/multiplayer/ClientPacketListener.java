// Stand-in for Minecraft's ClientPacketListener (not the game's code): the client's connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();

    /** getAdvancements */
    public ClientAdvancements m_105145_() { return advancements; }
}
