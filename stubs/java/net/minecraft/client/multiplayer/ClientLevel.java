// Stand-in for Minecraft's ClientLevel (not the game's code): the players this client sees.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    @Override public boolean m_5776_() { return true; }

    /** players */
    public List<AbstractClientPlayer> m_6907_() { return players; }
}
