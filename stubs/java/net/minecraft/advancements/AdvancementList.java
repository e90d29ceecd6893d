// Stand-in for Minecraft's AdvancementList (not the game's code): the client's advancement tree.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementList {
    private final Map<Object, Advancement> advancements = new LinkedHashMap<>();

    public void add(Advancement advancement) { advancements.put(advancement.m_138327_(), advancement); }

    /** getAllAdvancements */
    public Collection<Advancement> m_139344_() { return advancements.values(); }
}
