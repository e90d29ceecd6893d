// Stand-in for Minecraft's Attributes (not the game's code): the vanilla attributes this stand-in registers.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Ten attributes only, far fewer than Minecraft registers.
 */
public class Attributes {
    public static final Attribute MAX_HEALTH = register("generic.max_health", 1.0, 1024.0);
    public static final Attribute FOLLOW_RANGE = register("generic.follow_range", 0.0, 2048.0);
    public static final Attribute KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0.0, 1.0);
    public static final Attribute MOVEMENT_SPEED = register("generic.movement_speed", 0.0, 1024.0);
    public static final Attribute ATTACK_DAMAGE = register("generic.attack_damage", 0.0, 2048.0);
    public static final Attribute ATTACK_KNOCKBACK = register("generic.attack_knockback", 0.0, 5.0);
    public static final Attribute ATTACK_SPEED = register("generic.attack_speed", 0.0, 1024.0);
    public static final Attribute ARMOR = register("generic.armor", 0.0, 30.0);
    public static final Attribute ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0, 20.0);
    public static final Attribute LUCK = register("generic.luck", -1024.0, 1024.0);

    /** The attributes a player has, with the base values a player starts from. */
    public static final List<Object[]> PLAYER = List.of(
            new Object[]{MAX_HEALTH, 20.0}, new Object[]{KNOCKBACK_RESISTANCE, 0.0}, new Object[]{MOVEMENT_SPEED, 0.1},
            new Object[]{ARMOR, 0.0}, new Object[]{ARMOR_TOUGHNESS, 0.0}, new Object[]{ATTACK_DAMAGE, 1.0},
            new Object[]{ATTACK_SPEED, 4.0}, new Object[]{LUCK, 0.0});

    public static void bootstrap() {}

    private static Attribute register(String name, double min, double max) {
        // Bounds only: Minecraft's ranged attributes also take a default value, so bases here come
        // from PLAYER.
        Attribute attribute = new Attribute("attribute.name." + name, min, max);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", name), attribute);
        return attribute;
    }
}
