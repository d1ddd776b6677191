/*
 * Draws a spreading patch of frost as three flat discs stacked just above the entity's position,
 * all sized from one radius. The entity supplies a spread factor and a strength for the partial
 * tick: the eased spread scales the radius, the strength scales every layer's alpha, and the age
 * turns the rime and the mist and makes the mist bob. The disc geometry comes from
 * HoarfrostIceSheetRenderer's snow and disc methods.
 */
package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaFrostEntity;
import com.elneren.wukong.client.spell.hoarfrost.HoarfrostIceSheetRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The Monk from the Sea's field of frost, three discs on the ground:
 *  - textures/block/snow.png: the snow, its rim jittered by a seed and fading outward;
 *  - textures/entity/monk_from_the_sea/frost.png: a slowly turning layer of rime;
 *  - textures/entity/monk_from_the_sea/mist.png: a cold mist turning the other way, rising and falling.
 */
public class MonkFromTheSeaFrostRenderer extends EntityRenderer<MonkFromTheSeaFrostEntity> {

    /**
     * The snow texture is also what the texture getter at the bottom returns, though each layer
     * binds its own texture when it draws.
     */
    private static final ResourceLocation SNOW =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/snow.png");

    /**
     * Rime layer: 0.9 of the radius, turning forward with age.
     */
    private static final ResourceLocation FROST =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/monk_from_the_sea/frost.png");

    /**
     * Mist layer: slightly wider than the snow, turning backward and bobbing.
     */
    private static final ResourceLocation MIST =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/monk_from_the_sea/mist.png");

    public MonkFromTheSeaFrostRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0;
    }

    @Override
    public boolean m_5523_(MonkFromTheSeaFrostEntity entity, Frustum frustum, double camX,
                           double camY, double camZ) {
        // The sheet's radius does not follow the entity's box, which the default check tests
        // against the view; returning true keeps a wide sheet from vanishing when that box leaves
        // the view.
        return true; // 始终渲染, 不做视锥剔除
    }

    @Override
    public void m_7392_(MonkFromTheSeaFrostEntity entity, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffer, int light) {
        // At spread 0 the eased factor is 0, so all three discs have zero radius.
        float spread = entity.spreadFactor(partialTicks);
        // Strength only scales alpha, by 0.9, 0.22 and 0.30 for snow, rime and mist; at strength
        // 0.5 the snow is drawn at 0.45.
        float fade = entity.strength(partialTicks);
        // Nothing is drawn at zero strength, and the super call at the end is skipped too.
        if (fade <= 0.0f) return;
        // This eases out: spread 0.5 gives 0.75 of the radius and spread 1 gives the full radius.
        float eased = 1.0f - (1.0f - spread) * (1.0f - spread); // 扩散先快后慢
        // Example: radius 6 at spread 0.5 gives eased 0.75 and r = 4.5, so the rime spans 4.05 and
        // the mist 4.635.
        float r = entity.radius() * eased;
        // Ticks plus partial tick, so the turning and the bob move smoothly between frames.
        float t = entity.f_19797_ + partialTicks;
        // Light never drops below the packed value for 12 and 15, so the sheet stays visible in
        // dark places.
        int lit = Math.max(light, LightTexture.m_109885_(12, 15));
        // The int id is widened to long before the multiply, so it cannot wrap as an int. The same
        // entity always gets the same seed, so its rim outline is identical every frame.
        long seed = entity.m_19879_() * 0x4F9939F508L;

        // 地面雪层
        VertexConsumer snowBuf = buffer.m_6299_(RenderType.m_110473_(SNOW));
        // The layers sit at 0.03, 0.045 and about 0.22, so the flat discs never share a plane and
        // z-fight.
        HoarfrostIceSheetRenderer.snow(snowBuf, pose, r, 0.03f, 0.9f * fade, lit, seed);

        // 霜层:缓慢旋转
        VertexConsumer frost = buffer.m_6299_(RenderType.m_110473_(FROST));
        // Twist is in radians and is added to the segment angles. At 0.0015 per tick, one turn
        // takes about 4190 ticks.
        HoarfrostIceSheetRenderer.disc(frost, pose, r * 0.9f, 0.045f, t * 0.0015f, 0.22f * fade, lit);

        // 寒雾:高度起伏、反向旋转
        VertexConsumer mist = buffer.m_6299_(RenderType.m_110473_(MIST));
        // Mist floats at 0.22 ± 0.05 and turns the other way at 0.005 per tick. Its radius of
        // 1.03r reaches past the snow's solid core.
        HoarfrostIceSheetRenderer.disc(mist, pose, r * 1.03f, 0.22f + 0.05f * Mth.m_14031_(t * 0.05f), -t * 0.005f, 0.30f * fade, lit);

        // Runs after all three layers are queued, with the original light rather than the raised
        // floor.
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(MonkFromTheSeaFrostEntity entity) {
        return SNOW;
    }
}
