// Stand-in for Minecraft's Camera (not the game's code): at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /** getPosition */
    public Vec3 m_90583_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return new Vec3(0, 0, 0);
        Vec3 feet = mc.f_91074_.m_20182_();
        return new Vec3(feet.f_82479_, feet.f_82480_ + 1.62, feet.f_82481_);
    }
}
