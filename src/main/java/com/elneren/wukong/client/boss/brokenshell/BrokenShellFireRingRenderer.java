/*
 * The entity's sweep fraction sets how many of 80 equal segments are drawn, walking downward in
 * angle from the entity's start angle, and its fade scales every alpha and the flame height. Two
 * passes run over the same segment angles, first into the glow buffer and then into the core
 * buffer, and nothing at all is drawn once fade reaches zero.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellFireRingEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renders the fire ring along its swept arc: an outer glow band with flickering flame
 *  streaks rising from each segment, plus a bright core line. */
public class BrokenShellFireRingRenderer extends EntityRenderer<BrokenShellFireRingEntity> {

    private static final int SEGMENTS = 80;

    public BrokenShellFireRingRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(BrokenShellFireRingEntity entity, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float sweep = entity.sweep(pt);
        float fade = entity.fade(pt);
        // The super call at the end is skipped too.
        if (fade <= 0f) return;

        // Age plus partial tick gives a smooth time for the flicker.
        float time = entity.f_19797_ + pt;
        double r = entity.getRadius();
        double step = 6.2831855F / SEGMENTS; // angle per segment
        int segs = Mth.m_14167_(SEGMENTS * sweep);
        double start = entity.getStart();
        // The arc runs from start down to start − 2π·sweep.
        double end = start - 6.2831855F * sweep;

        Matrix4f mat = pose.m_85850_().m_252922_();

        // Outer glow along the swept arc, with flames rising from each segment.
        VertexConsumer glow = buffers.m_6299_(Glow.GLOW);
        for (int i = 0; i < segs; i++) {
            double a0 = start - i * step;
            // The last segment ends exactly at end, so a sweep that is not a whole number of
            // segments still stops at the right angle.
            double a1 = (i == segs - 1) ? end : start - (i + 1) * step;
            Vec3 p0 = point(a0, r);
            Vec3 p1 = point(a1, r);
            Vec3 mid = p0.m_82549_(p1).m_82490_(0.5);
            Glow.streak(mat, glow, p0, p1, 1.3F, 0xFF4A0C, 0.30F * fade, 0.3F * fade);

            // Flicker runs from about 0.0 to 1.2, and the per-segment phase offsets keep
            // neighboring flames out of step.
            double flicker = 0.60 + 0.35 * Math.sin(time * 0.55 + i * 1.7)
                    + 0.25 * Math.sin(time * 1.3 + i * 0.9);
            // As fade rises from 0 to 1, height grows from 0.9 to 1.5 times flicker.
            double height = flicker * (0.9 + 0.6 * fade);
            // 1.7 times one segment's arc length; radius 4 gives about 0.53.
            float halfWidth = (float) (step * r * 1.7);
            Glow.streak(mat, glow, mid, mid.m_82520_(0, height, 0), halfWidth,
                    0xFF6A18, 0.6F * fade, 0.0F);
            Glow.streak(mat, glow, mid, mid.m_82520_(0, height * 0.6, 0), halfWidth * 0.5F,
                    0xFFD25A, 0.65F * fade, 0.0F);
        }

        VertexConsumer core = buffers.m_6299_(Glow.CORE);
        for (int i = 0; i < segs; i++) {
            double a0 = start - i * step;
            double a1 = (i == segs - 1) ? end : start - (i + 1) * step;
            Glow.streak(mat, core, point(a0, r), point(a1, r), 0.26F, 0xD8260A,
                    0.85F * fade, 0.85F * fade);
        }

        super.m_7392_(entity, yaw, pt, pose, buffers, light);
    }

    private static Vec3 point(double angle, double r) {
        // Points sit 0.06 above the entity origin in its local frame.
        return new Vec3(Math.cos(angle) * r, 0.06, Math.sin(angle) * r);
    }

    @Override
    public ResourceLocation m_5478_(BrokenShellFireRingEntity e) {
        return TextureAtlas.f_118259_;
    }
}
