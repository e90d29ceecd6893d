// Stand-in for Minecraft's Entity (not the game's code): capabilities are gathered on creation.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider {
    private final Level level;
    private final UUID uuid;
    /**
     * A new entity starts at height 64 in this stub, unlike Minecraft, whose entities start at the
     * origin.
     */
    private Vec3 position = new Vec3(0, 64, 0);

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        gatherCapabilities();
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** level */
    public Level m_9236_() { return level; }

    /** position */
    public Vec3 m_20182_() { return position; }

    /** setPos */
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** getBbHeight */
    public float m_20206_() { return 1.8f; }

    /** getDisplayName */
    public abstract Component m_5446_();

    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }

    /** sendSystemMessage */
    public void m_213846_(Component message) {}
}
