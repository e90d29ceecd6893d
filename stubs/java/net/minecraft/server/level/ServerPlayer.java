// Stand-in for Minecraft's ServerPlayer (not the game's code): permission level, game mode, the
// system messages it receives and its tab-list name (computed through Forge's TabListNameFormat).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    private final int permissionLevel;
    private final boolean creative;
    private final PlayerAdvancements advancements;
    private final List<Component> received = new ArrayList<>();
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, UUID uuid, String name, int permissionLevel, boolean creative) {
        super(server.m_129783_(), uuid, name);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
        this.creative = creative;
        this.advancements = server.getPlayerAdvancements(uuid);
        this.advancements.m_135979_(this);
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }

    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    public int getPermissionLevel() { return permissionLevel; }

    @Override public boolean m_7500_() { return creative; }

    @Override public void m_213846_(Component message) { received.add(message); }

    /** Every system message this player has received, oldest first. */
    public List<Component> getReceivedMessages() { return received; }

    /** Forge: asks TabListNameFormat listeners for the name shown in the tab list. */
    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    /** Forge: null means the plain player name. */
    public Component getTabListDisplayName() { return tabListDisplayName; }
}
