// Stand-in for Minecraft's ClientAdvancements (not the game's code).
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementList;

public class ClientAdvancements {
    private final AdvancementList advancements = new AdvancementList();

    /** getAdvancements */
    public AdvancementList m_104396_() { return advancements; }
}
