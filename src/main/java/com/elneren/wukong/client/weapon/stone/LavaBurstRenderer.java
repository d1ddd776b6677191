/*
 * Draws a lava burst entity as flat ground discs written straight into one vertex buffer on the
 * block atlas. The render method derives two 0..1 timelines from the entity's age, and combines
 * them with the burst flag to set the lava disc's size. For each blob it then calls disc, which
 * fans SIDES segments around the blob centre and emits every corner through vertex. The order of
 * the blob list sets each disc's height and rotation.
 */
package com.elneren.wukong.client.weapon.stone;

import com.elneren.wukong.weapon.stone.LavaBurstEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the molten pocket as flat discs on the ground, one per blob of
 * {@link LavaBurstEntity#blobs()}:
 *
 *   1. <b>crack glow</b>  — a magma disc that grows in and shrinks again as it cools;
 *   2. <b>lava</b>        — a full-bright disc on top, faint before
 *      {@link LavaBurstEntity#burst()} and filled out after it, fading as it cools.
 */
public class LavaBurstRenderer extends EntityRenderer<LavaBurstEntity> {

    private static final ResourceLocation LAVA =
            ResourceLocation.fromNamespaceAndPath("minecraft", "block/lava_still");
    private static final ResourceLocation MAGMA =
            ResourceLocation.fromNamespaceAndPath("minecraft", "block/magma");

    /**
     * Each segment emits four vertices, so one disc writes 56.
     */
    private static final int SIDES = 14;

    public LavaBurstRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(LavaBurstEntity lava, float entityYaw, float partial,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // Both sprites come from the block atlas, the same texture the buffer below is bound to
        // and that m_5478_ reports.
        var atlas = Minecraft.m_91087_().m_91304_().m_119428_(TextureAtlas.f_118259_);
        TextureAtlasSprite lavaSprite = atlas.m_118316_(LAVA);
        TextureAtlasSprite magmaSprite = atlas.m_118316_(MAGMA);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));

        float tick = lava.f_19797_ + partial;
        // Rises linearly over the first 10 ticks; at tick 5 it is 0.5.
        float assemble = Mth.m_14036_(tick / 10f, 0f, 1f);
        // Starts at tick 90 and reaches 1 at tick 110; tick 100 gives 0.5.
        float cooling = Mth.m_14036_((tick - (110f - 20f)) / 20f, 0f, 1f);
        // wind-up: faint lava; post-burst: full lava that fades as it cools
        float crackSpread = lava.burst() ? (1f - cooling) : 0.25f * assemble;

        // Counts blobs, so each disc gets a slightly higher layer and its own rotation phase.
        int h = 0;
        // Each blob is read as x offset, z offset, radius, relative to the entity.
        for (double[] b : lava.blobs()) {
            float radius = (float) b[2];

            // 1) crack glow — grows, then cools flat
            float glowR = radius * (0.55f + 0.6f * assemble) * (1f - 0.6f * cooling);
            // Glow spans 0.55r at spawn, 1.15r once assembled, and 0.46r when fully cooled; for r
            // = 2 that is 1.1, 2.3 and 0.92. Each later blob sits 0.003 higher, so overlapping
            // discs do not share a plane.
            disc(pose, vc, (float) b[0], 0.02f + 0.003f * h, (float) b[1], glowR, magmaSprite, 0xF000F0, h * 0.7f);

            // 2) lava — full bright, on top
            if (crackSpread > 0f) {
                // The lava sits 0.015 above its own glow. It is skipped while crackSpread is zero,
                // which happens at spawn before the burst and after full cooling.
                disc(pose, vc, (float) b[0], 0.035f + 0.003f * h, (float) b[1],
                        radius * 0.95f * crackSpread, lavaSprite, 0xF000F0, h * 1.3f);
            }
            h++;
        }

        // The pose stack is left untouched, so the parent call sees the same transform.
        super.m_7392_(lava, entityYaw, partial, pose, buffer, packedLight);
    }

    /** A flat, upward-facing disc of {@link #SIDES} segments around the centre, turned by {@code phase}. */
    private static void disc(PoseStack pose, VertexConsumer vc,
                             float cx, float y, float cz, float radius,
                             TextureAtlasSprite sprite, int packedLight, float phase) {
        // Skips discs too small to see, including a zero radius.
        if (radius <= 0.01f) return;

        // Positions go through the current pose matrix, and normals through its normal matrix.
        Matrix4f m4 = pose.m_85850_().m_252922_();
        Matrix3f m3 = pose.m_85850_().m_252943_();

        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        // The fan centre samples the middle of the sprite.
        float uc = Mth.m_14179_(0.5f, u0, u1), vc2 = Mth.m_14179_(0.5f, v0, v1);

        for (int s = 0; s < SIDES; s++) {
            // Segment s spans 2π/14 radians from phase; with phase 0, segment 0 covers 0 to about
            // 0.449 rad.
            float a0 = phase + s * 6.2831855F / SIDES;
            float a1 = phase + (s + 1) * 6.2831855F / SIDES;
            // Maps the unit circle onto the sprite, so the disc shows the same round cut of the
            // texture at any radius.
            float ux0 = Mth.m_14179_(0.5f + 0.5f * Mth.m_14089_(a0), u0, u1);
            float vx0 = Mth.m_14179_(0.5f + 0.5f * Mth.m_14031_(a0), v0, v1);
            float ux1 = Mth.m_14179_(0.5f + 0.5f * Mth.m_14089_(a1), u0, u1);
            float vx1 = Mth.m_14179_(0.5f + 0.5f * Mth.m_14031_(a1), v0, v1);

            // Centre, then next rim point, then current rim point.
            vertex(vc, m4, m3, cx, y, cz, uc, vc2, packedLight);
            vertex(vc, m4, m3, cx + Mth.m_14089_(a1) * radius, y, cz + Mth.m_14031_(a1) * radius, ux1, vx1, packedLight);
            vertex(vc, m4, m3, cx + Mth.m_14089_(a0) * radius, y, cz + Mth.m_14031_(a0) * radius, ux0, vx0, packedLight);
            // repeat the last corner so each quad collapses into a triangle
            vertex(vc, m4, m3, cx + Mth.m_14089_(a0) * radius, y, cz + Mth.m_14031_(a0) * radius, ux0, vx0, packedLight);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m4, Matrix3f m3,
                               float x, float y, float z, float u, float v, int packedLight) {
        // Opaque white tint, no overlay, the given light and an upward normal, so the disc is lit
        // like a floor.
        vc.m_252986_(m4, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(m3, 0f, 1f, 0f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(LavaBurstEntity lava) {
        // The block atlas, matching the sprites drawn above.
        return TextureAtlas.f_118259_;
    }
}
