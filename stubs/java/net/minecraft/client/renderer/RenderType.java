// Stand-in for Minecraft's RenderType (not the game's code): how a quad is drawn; nothing is drawn here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    /** entityCutout */
    public static RenderType m_110497_(ResourceLocation texture) { return new RenderType(); }
}
