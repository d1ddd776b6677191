/*
 * Draws a projectile as four stacked crescent bands. Each band is built by crescent() from
 * SEGMENTS quads whose outer edge carries the given alpha and whose inner edge is fully
 * transparent. The render method derives growth and fade-out from the entity's age and orients the
 * pose to the flight yaw and tilt. It then writes one band to the TINT buffer and three to GLOW,
 * the last after an extra 28-degree roll. point() maps a fraction along the arc to a position, and
 * vertex() unpacks a 0xRRGGBB colour.
 */
package com.elneren.wukong.client.spell.umbralabyss;

import com.elneren.wukong.client.boss.macaquechief.MacaqueChiefRenderer;
import com.elneren.wukong.spell.form.umbralabyss.UmbralQiEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws the umbral qi projectile as layered, tapered crescents.
 */
public class UmbralQiRenderer extends EntityRenderer<UmbralQiEntity> {
    /**
     * At 4 vertices per quad, each band costs 80 vertices, and the four bands 320 per projectile.
     */
    private static final int SEGMENTS = 20;

    public UmbralQiRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(UmbralQiEntity qi, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        // Age in ticks including the partial tick.
        float age = qi.age() + partialTick;
        // grow is held at 0.4 until age 1.2 and reaches 1 at age 3. fade stays 1 until age 14 and
        // falls linearly to 0 at age 19, for example 0.5 at age 16.5.
        float grow = Mth.m_14036_(age / 3.0F, 0.4F, 1.0F);
        float fade = Mth.m_14036_((19.0F - age) / 5.0F, 0.0F, 1.0F);
        // Works out to 1.7 × size × grow, so a full-grown size-1 qi has radius 1.7.
        float radius = 3.4F * qi.size() * 0.5F * grow;

        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 1.1F, 0.0F);
        // Face the flight direction, then apply the tilt.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-qi.flightYaw()));
        // The roll is applied after the yaw, so the tilt happens inside the flight-aligned frame.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(qi.tilt()));

        // Captured before the 28-degree roll, so the first three bands share one orientation.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer tint = buffers.m_6299_(Types.TINT);

        // A depth of 0.55 puts the inner edge at 45% of the radius at the crescent's centre.
        crescent(matrix, tint, radius, 0.55F, 0xCFE9FA, 0.35F * fade,  0.0F);
        // Fetched only once the tint is written, as fetching it ends the tint's batch.
        VertexConsumer glow = buffers.m_6299_(Types.GLOW);
        crescent(matrix, glow, radius, 0.50F, 0x8CC8F0, 0.55F * fade,  0.0F);
        // Bright edge, at full alpha on a crit.
        crescent(matrix, glow, radius * 1.02F, 0.14F, 0xFFFFFF,
                (qi.crit() ? 1.0F : 0.95F) * fade, 0.04F);
        // A second, smaller crescent rolled 28 degrees.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(28.0F));
        // A fresh matrix picks up the extra roll. The negative ahead value moves this band
        // slightly back.
        crescent(poseStack.m_85850_().m_252922_(), glow, radius * 0.92F, 0.40F, 0xBFE4FA,
                0.30F * fade, -0.05F);
        // Popped before super, so the base render sees the pose it was given.
        poseStack.m_85849_();

        super.m_7392_(qi, entityYaw, partialTick, poseStack, buffers, light);
    }

    /**
     * A crescent band of {@link #SEGMENTS} quads, opaque on the outer edge and
     * fading to transparent toward the inner edge.
     */
    private static void crescent(Matrix4f matrix, VertexConsumer consumer, float radius,
            float depth, int color, float alpha, float ahead) {
        // Because angle = (2t − 1) × span, the arc runs from -span to +span. back shifts the whole
        // band 0.62 × radius toward the origin.
        float span = 1.1868238F;
        float back = radius * 0.62F;

        // Per segment, the outer points o0 and o1 carry the alpha and the inner points n1 and n0
        // carry zero. This order traces the quad's perimeter.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;
            float[] o0 = point(t0, span, radius, back, ahead, 0.0F);
            float[] o1 = point(t1, span, radius, back, ahead, 0.0F);
            float[] n0 = point(t0, span, radius, back, ahead, depth);
            float[] n1 = point(t1, span, radius, back, ahead, depth);

            vertex(consumer, matrix, o0[0], o0[1], o0[2], color, alpha);
            vertex(consumer, matrix, o1[0], o1[1], o1[2], color, alpha);
            vertex(consumer, matrix, n1[0], n1[1], n1[2], color, 0.0F);
            vertex(consumer, matrix, n0[0], n0[1], n0[2], color, 0.0F);
        }
    }

    /**
     * Returns {x, y, z} with y always 0, so every band lies flat in the rotated XZ plane.
     */
    private static float[] point(float t, float span, float radius, float back, float ahead, float in) {
        // -1..1 across the arc.
        float angle = (t * 2.0F - 1.0F) * span;
        float middle = Mth.m_14089_(angle);
        // 1 at the centre of the crescent, 0 at either tip.
        float taper = (float) Math.sqrt(Math.max(0.0F, (middle - Mth.m_14089_(span))
                / (1.0F - Mth.m_14089_(span))));
        // With in = 0 this is the outer edge at the full radius. With in = depth the point is
        // pulled inward by depth × taper. Taper is 0 at the tips, so the inner and outer edges
        // meet there in a point. Example: radius 1.7 and depth 0.55 give 0.765 at the centre. The
        // max above keeps sqrt from seeing a slightly negative value at the tips.
        float reach = radius * (1.0F - in * taper);
        // At the centre the outer point lands at z = radius − 0.62 × radius + ahead × radius,
        // which is 0.38 × radius when ahead is 0.
        return new float[] {
                Mth.m_14031_(angle) * reach,
                0.0F,
                middle * reach - back + ahead * radius
        };
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y,
            float z, int color, float alpha) {
        // Each byte is scaled to 0..1, so 0xFFFFFF gives 1, 1, 1.
        consumer.m_252986_(matrix, x, y, z).m_85950_(
                        ((color >> 16) & 0xFF) / 255.0F,
                        ((color >> 8) & 0xFF) / 255.0F,
                        (color & 0xFF) / 255.0F,
                        alpha)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(UmbralQiEntity qi) {
        return MacaqueChiefRenderer.TEXTURE;
    }

    /**
     * Subclassing RenderType gives access to its protected factory m_173215_ and its state
     * constants.
     */
    private static final class Types extends RenderType {
        /**
         * GLOW and TINT share vertex format, quad mode, buffer size, sorting on upload and two
         * state settings. They differ only in shader and one other state setting.
         */
        static final RenderType GLOW = m_173215_("wukong_umbral_qi_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173091_)
                        .m_110687_(f_110115_).m_110685_(f_110136_)
                        .m_110661_(f_110110_).m_110691_(false));
        static final RenderType TINT = m_173215_("wukong_umbral_qi_tint",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                        .m_110687_(f_110115_).m_110685_(f_110139_)
                        .m_110661_(f_110110_).m_110691_(false));

        /**
         * Passes everything straight to RenderType and is never called in this file.
         */
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        }
    }
}
