// Stand-in for Minecraft's RenderType (not the game's code): a name and a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    /** entityCutout */
    public static RenderType m_110497_(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }
}
