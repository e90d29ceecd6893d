// Stand-in for Minecraft's Player (not the game's code).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    /**
     * Returns a String here, while Minecraft's getName returns a Component.
     */
    public String getName() { return name; }

    /** isCreative */
    public abstract boolean m_7500_();

    @Override public Component m_5446_() { return Component.m_237113_(name); }
}
