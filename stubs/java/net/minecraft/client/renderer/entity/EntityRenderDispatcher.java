// Stand-in for Minecraft's EntityRenderDispatcher (not the game's code): the camera faces one way.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** cameraOrientation */
    public Quaternionf m_253208_() { return new Quaternionf(); }
}
