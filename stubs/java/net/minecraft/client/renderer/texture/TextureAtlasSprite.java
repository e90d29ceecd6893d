// Stand-in for Minecraft's TextureAtlasSprite (not the game's code): a region of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;

    public TextureAtlasSprite(ResourceLocation atlas) { this.atlas = atlas; }

    /** atlasLocation */
    public ResourceLocation m_247685_() { return atlas; }

    /** getU0, getU1, getV0, getV1: this stand-in's sprites fill their atlas */
    public float m_118409_() { return 0f; }
    public float m_118410_() { return 1f; }
    public float m_118411_() { return 0f; }
    public float m_118412_() { return 1f; }
}
