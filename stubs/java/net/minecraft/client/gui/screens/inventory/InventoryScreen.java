// Stand-in for Minecraft's InventoryScreen (not the game's code): the player's inventory, empty here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen {
    public InventoryScreen(Player player) { super(Component.m_237113_("Inventory")); }
}
