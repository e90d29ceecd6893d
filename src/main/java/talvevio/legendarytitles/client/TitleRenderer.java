package talvevio.legendarytitles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import talvevio.legendarytitles.LegendaryTitles;
import talvevio.legendarytitles.config.ClientConfig;
import talvevio.legendarytitles.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders player titles above player nametags in the world.
 * Hooks into Forge's RenderNameTagEvent.
 */
@Mod.EventBusSubscriber(modid = LegendaryTitles.MODID, value = Dist.CLIENT)
public class TitleRenderer {

    // Rendering constants
    private static final float SCALE = 0.025f;
    private static final float OFFSET_Y = -0.5f;
    /**
     * Compared against squared distance to avoid a square root; titles beyond 48 blocks are
     * skipped.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 48 * 48;
    private static final long CACHE_CLEANUP_INTERVAL = 60_000L;
    private static long lastCleanup = 0;

    // Icon constants
    private static final float ICON_RENDER_SIZE = 16f;
    private static final float ICON_GAP = 2f;
    private static final float ICON_CENTER_Y = 4f;

    /**
     * Cached title data with rendering information
     */
    private static class CachedTitle {
        final String text;
        final Component component;
        final float width;
        final ItemStack icon;
        long lastUsed;

        CachedTitle(String text, ItemStack icon, Font font) {
            this.text = text;
            // The icon is copied so later changes to the caller's stack don't alter the cached
            // one; null becomes the empty stack.
            this.icon = icon != null ? icon.m_41777_() : ItemStack.f_41583_;
            this.component = Component.m_237113_(text)
                    .m_130938_(s -> s.m_178520_(0xFFD700).m_131136_(true));
            // Width is measured once here because the text never changes for a cached entry; a new
            // text builds a new entry.
            this.width = font.m_92852_(component);
            this.lastUsed = System.currentTimeMillis();
        }

        boolean isValid(String currentText) {
            return text.equals(currentText);
        }

        boolean hasIcon() {
            return !icon.m_41619_(); // Check if icon is not empty
        }

        float getTotalWidth() {
            // With an icon the row is 16 + 2 + text width, e.g. text 40 wide gives 58.
            return hasIcon() ? ICON_RENDER_SIZE + ICON_GAP + width : width;
        }

        void updateUsage() {
            lastUsed = System.currentTimeMillis();
        }
    }

    // Thread-safe cache for performance
    private static final Map<UUID, CachedTitle> titleCache = new ConcurrentHashMap<>();

    /**
     * LOW priority lets other handlers run first; this draws beside the vanilla name tag without
     * cancelling it.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderName(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player player) {
            Minecraft mc = Minecraft.m_91087_();

            // Safety checks
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;
            if (mc.f_91080_ instanceof AbstractContainerScreen) {
                return; // Don't render while in inventory/container screens
            }

            // Distance culling
            Vec3 playerPos = player.m_20182_();
            Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
            double distSq = playerPos.m_82557_(cameraPos);

            if (distSq > MAX_RENDER_DISTANCE_SQ) return;

            // Visibility check
            boolean isSelf = player.m_20148_().equals(mc.f_91074_.m_20148_());
            // The local player always passes this check; others need visibleToOthers set in their
            // cache entry.
            if (!isSelf && !ClientTitleCache.isShowingTitleToOthers(player.m_20148_())) {
                return;
            }

            // Get title for player
            ClientTitleCache.PlayerTitle title = ClientTitleCache.getPlayerTitle(player.m_20148_());
            if (title.isEmpty()) return;

            String titleText = title.displayName;
            if (titleText == null || titleText.isEmpty()) return;

            // Skip rendering if config settings prevent it
            if (isSelf) {
                if (!ClientConfig.SHOW_OWN_TITLE.get()) {
                    return;
                }
            } else {
                if (!ClientConfig.SHOW_OTHER_TITLES.get()) {
                    return;
                }
            }

            // Create icon for the title
            ItemStack icon = new ItemStack(ModItems.TITLES_ICON.get());

            // Get or create cached title with icon
            CachedTitle cached = titleCache.get(player.m_20148_());
            // Rebuilt only when the text changes; an icon change alone keeps the old entry.
            if (cached == null || !cached.isValid(titleText)) {
                cached = new CachedTitle(titleText, icon, mc.f_91062_);
                titleCache.put(player.m_20148_(), cached);
            }
            cached.updateUsage();

            // Cleanup old cache entries periodically
            long now = System.currentTimeMillis();
            // Cleanup runs at most once a minute, from inside rendering, and removes entries idle
            // over five minutes.
            if (now - lastCleanup > CACHE_CLEANUP_INTERVAL) {
                cleanupOldCache(now);
                lastCleanup = now;
            }

            renderTitleWithDepth(event, cached, mc);
        }
    }

    /**
     * Renders the title text (and icon, if any) above the player's head.
     */
    private static void renderTitleWithDepth(RenderNameTagEvent event, CachedTitle cached, Minecraft mc) {
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffer = event.getMultiBufferSource();

        // Every push here is matched by the pop at the end so the event's pose stack is left
        // unchanged.
        poseStack.m_85836_();

        // Position just above the vanilla nametag
        float entityHeight = event.getEntity().m_20206_() + 0.8f;
        poseStack.m_85837_(0, entityHeight, 0);

        // Align with camera rotation
        poseStack.m_252781_(mc.m_91290_().m_253208_());

        // Scale and flip
        poseStack.m_85841_(-SCALE, -SCALE, SCALE);

        // Calculate positions
        float startX = -cached.getTotalWidth() / 2f;
        float textX = startX;

        // Render icon if present
        if (cached.hasIcon()) {
            renderTitlesIcon(cached, startX, poseStack, buffer, mc);
            // Text starts after the 16-unit icon and 2-unit gap.
            textX += ICON_RENDER_SIZE + ICON_GAP;
        }

        // Render text in normal display mode
        mc.f_91062_.m_272077_(
                cached.component,
                textX,
                OFFSET_Y,
                0xFFD700, // Gold text color
                false, // no shadow
                poseStack.m_85850_().m_252922_(),
                buffer,
                Font.DisplayMode.NORMAL,
                0,
                event.getPackedLight()
        );

        poseStack.m_85849_();
    }

    /**
     * Renders the title icon as a flat sprite quad taken from the item's model.
     */
    private static void renderTitlesIcon(CachedTitle cached, float startX,
                                         PoseStack poseStack, MultiBufferSource buffer, Minecraft mc) {
        poseStack.m_85836_();

        // Position icon to the left of text
        poseStack.m_85837_(startX + (ICON_RENDER_SIZE / 2f), ICON_CENTER_Y, 0);

        // Flip Y-axis for the sprite (since it was already scaled by parent)
        poseStack.m_85841_(ICON_RENDER_SIZE, -ICON_RENDER_SIZE, ICON_RENDER_SIZE);

        // Get the BakedModel from the ItemStack, then its particle sprite
        BakedModel bakedModel = mc.m_91291_().m_174264_(
                cached.icon, mc.f_91073_, null, 0
        );
        // The particle sprite stands in for the item's look; a null sprite skips the icon and
        // still pops the pose.
        TextureAtlasSprite sprite = bakedModel.m_6160_();

        if (sprite == null) {
            poseStack.m_85849_();
            return;
        }

        // Get the buffer for the sprite's atlas texture with cutout transparency
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110497_(sprite.m_247685_()));

        // Get the current matrix
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Define the quad corners with proper UV mapping
        float halfSize = 0.5f; // Half-size in normalized coordinates
        float u0 = sprite.m_118409_();  // U min
        float u1 = sprite.m_118410_();  // U max
        float v0 = sprite.m_118411_();  // V min
        float v1 = sprite.m_118412_();  // V max

        // Render quad
        putVertex(consumer, matrix, -halfSize, -halfSize, u0, v1);  // Bottom-left
        putVertex(consumer, matrix,  halfSize, -halfSize, u1, v1);  // Bottom-right
        putVertex(consumer, matrix,  halfSize,  halfSize, u1, v0);  // Top-right
        putVertex(consumer, matrix, -halfSize,  halfSize, u0, v0);  // Top-left

        poseStack.m_85849_();
    }

    /**
     * Helper method to put a single fully lit, white vertex.
     */
    private static void putVertex(VertexConsumer consumer, Matrix4f matrix,
                                  float x, float y, float u, float v) {
        consumer.m_252986_(matrix, x, y, 0)           // Vertex position
                .m_6122_(255, 255, 255, 255)             // White color with full alpha
                .m_7421_(u, v)                             // Texture coordinates
                .m_86008_(OverlayTexture.f_118083_)        // No overlay (NO_OVERLAY constant)
                .m_85969_(0xF000F0)                        // Full brightness lightmap
                .m_5601_(0, 0, 1)                          // Normal facing camera
                .m_5752_();                                // End vertex
    }

    /**
     * Removes cache entries unused for five minutes
     */
    private static void cleanupOldCache(long now) {
        titleCache.entrySet().removeIf(e -> now - e.getValue().lastUsed > 5 * 60_000);
    }

    /**
     * Clears the title cache (called on logout)
     */
    public static void clearCache() {
        titleCache.clear();
        // Resetting the timer postpones the next cleanup by a full interval after a clear.
        lastCleanup = System.currentTimeMillis();
    }
}
