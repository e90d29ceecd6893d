// Stand-in for Minecraft's LivingEntity (not the game's code): attributes and health; health is
// kept between 0 and the max health when set.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
        for (Object[] base : Attributes.PLAYER) {
            attributes.put((Attribute) base[0], new AttributeInstance((Attribute) base[0], (Double) base[1]));
        }
        health = m_21233_();
    }

    /** getAttribute; null when this entity lacks it */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21051_(Attributes.MAX_HEALTH).m_22135_(); }

    /** setHealth */
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, m_21233_())); }
}
