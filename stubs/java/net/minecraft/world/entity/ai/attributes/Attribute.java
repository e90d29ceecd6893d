// Stand-in for Minecraft's Attribute (not the game's code): a ranged attribute.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double min, double max) {
        this.descriptionId = descriptionId;
        this.min = min;
        this.max = max;
    }

    /** getDescriptionId */
    public String m_22087_() { return descriptionId; }

    /** sanitizeValue */
    public double m_6740_(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
}
