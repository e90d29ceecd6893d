// Stand-in for Minecraft's LocalPlayer (not the game's code): this client's player, with the
// permission level and game mode the server gave it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    private final int permissionLevel;
    private final boolean creative;

    public LocalPlayer(ClientLevel level, UUID uuid, String name, int permissionLevel, boolean creative) {
        super(level, uuid, name);
        this.permissionLevel = permissionLevel;
        this.creative = creative;
    }

    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    @Override public boolean m_7500_() { return creative; }
}
