// Stand-in for Minecraft's RemotePlayer (not the game's code): another player as this client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }

    @Override public boolean m_7500_() { return false; }
}
