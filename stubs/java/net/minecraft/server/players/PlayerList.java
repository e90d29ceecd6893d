// Stand-in for Minecraft's PlayerList (not the game's code): joining, leaving, respawning and
// chat, posting the Forge events the game posts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return Collections.unmodifiableList(players); }

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(p -> p.m_20148_().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** broadcastSystemMessage */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : players) player.m_213846_(message);
    }

    /**
     * Connects a player: the mod channels' versions are checked, the player's client logs in
     * (clientLogin runs, for the local client), and then PlayerLoggedInEvent is posted.
     * Returns false when a channel refuses the connection.
     */
    public boolean placeNewPlayer(ServerPlayer player, Runnable clientLogin) {
        if (!NetworkRegistry.acceptsConnection()) return false;
        players.add(player);
        player.refreshTabListName();
        clientLogin.run();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return true;
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.invalidateCaps();
    }

    public void removeAll() { new ArrayList<>(players).forEach(this::remove); }

    /** respawn: a new entity for the same player, cloned from the old one after death. */
    public ServerPlayer respawn(ServerPlayer old) {
        old.invalidateCaps();
        ServerPlayer fresh = new ServerPlayer(server, old.m_20148_(), old.getName(), old.getPermissionLevel(), old.m_7500_());
        fresh.m_6034_(old.m_20182_().f_82479_, old.m_20182_().f_82480_, old.m_20182_().f_82481_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        players.set(players.indexOf(old), fresh);
        fresh.refreshTabListName();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    /** A chat line: ServerChatEvent, then the "<name> text" broadcast unless a listener canceled it. */
    public void chat(ServerPlayer player, String text) {
        ServerChatEvent event = new ServerChatEvent(player, Component.m_237113_(text));
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            m_240416_(Component.m_237113_("<" + player.getName() + "> ").m_7220_(event.getMessage()), false);
        }
    }
}
