// Stand-in for Minecraft's GameRenderer (not the game's code).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() { return camera; }
}
