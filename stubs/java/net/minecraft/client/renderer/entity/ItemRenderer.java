// Stand-in for Minecraft's ItemRenderer (not the game's code): an item's model is a sprite on the
// block atlas; an empty stack has no sprite.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    /** getModel */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        if (stack.m_41619_()) return () -> null;
        TextureAtlasSprite sprite = new TextureAtlasSprite(BLOCK_ATLAS);
        return () -> sprite;
    }
}
