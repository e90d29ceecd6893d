// Stand-in for Minecraft's Advancement (not the game's code): an id, optional display data and
// named criteria, all of which are required.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final DisplayInfo display;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, DisplayInfo display, List<String> criteria) {
        this.id = id;
        this.display = display;
        this.criteria = List.copyOf(criteria);
    }

    /** getId */
    public ResourceLocation m_138327_() { return id; }

    /** getDisplay; null for an advancement that is never shown */
    public DisplayInfo m_138320_() { return display; }

    public List<String> getCriteria() { return criteria; }
}
