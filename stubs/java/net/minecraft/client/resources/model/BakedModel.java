// Stand-in for Minecraft's BakedModel (not the game's code).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    /** getParticleIcon */
    TextureAtlasSprite m_6160_();
}
