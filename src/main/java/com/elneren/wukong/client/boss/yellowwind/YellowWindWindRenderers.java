package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.WindBladeEntity;
import com.elneren.wukong.boss.yellowwind.YellowWindStormEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class YellowWindWindRenderers {

    private YellowWindWindRenderers() {
    }

    static final ResourceLocation STORM = YellowWindEffectRenderers.tex("storm");

    // =========================================================================
    //  Storm — a pillar of sand vortices
    // =========================================================================

    static class Storm extends EntityRenderer<YellowWindStormEntity> {
        Storm(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        /**
         * Returning true whatever the frustum keeps the tall storm drawn when the entity's own
         * position is off-screen but the column above it is still in view.
         */
        @Override
        public boolean m_5523_(YellowWindStormEntity e, Frustum f, double x, double y, double z) {
            return true;
        }

        @Override
        public void m_7392_(YellowWindStormEntity e, float yaw, float partial,
                PoseStack ps, MultiBufferSource buffers, int light) {
            float age = e.f_19797_ + partial;
            VertexConsumer b = buffers.m_6299_(RenderType.m_110473_(STORM));
            PoseStack.Pose pose = ps.m_85850_();

            switch (e.style()) {
                case 0 -> { // banded sand vortex
                    float R = e.radius();
                    float[] R2 = { R - 0.7f, R, R + 0.9f };
                    int[] tint = { 0xC89A5A, 0xE2BE80, 0xB98A4E };
                    float[] speed = { 0.025f, -0.018f, 0.035f };
                    float[] alpha = { 0.42f, 0.58f, 0.5f };
                    for (int i = 0; i < 3; i++) {
                        // Three concentric walls at, R and R+0.9, each from y -3 to 15 with
                        // 72 segments and 10 texture repeats around. The middle speed is negative,
                        // so that wall scrolls against the other two.
                        cylinder(pose, b, R2[i], R2[i], -3f, 15f, 72, 10f, age * speed[i], tint[i], alpha[i], true);
                    }
                }
                case 1 -> { // swaying funnel of stacked, twisting bands
                    // Each slice is 13/14, about 0.93 blocks tall. Each of the three bands sits
                    // 0.45 further out than the one inside it.
                    int slices = 14;
                    float h = 13f;
                    int[] tint = { 0xB08050, 0xDDB880, 0xF0D8A8 };
                    float[] alpha = { 0.62f, 0.40f, 0.22f };
                    float[] speed = { 0.11f, 0.075f, 0.05f };
                    for (int band = 0; band < 3; band++) {
                        for (int s = 0; s < slices; s++) {
                            float y0 = s * h / slices;
                            float y1 = (s + 1) * h / slices;
                            float r0 = funnel(y0, age) + band * 0.45f;
                            float r1 = funnel(y1, age) + band * 0.45f;
                            // Alpha reaches zero at the very bottom and top of the funnel, so the
                            // stacked slabs show no hard ends.
                            float a0 = alpha[band] * edge(y0 / h);
                            float a1 = alpha[band] * edge(y1 / h);
                            // Each slab leans with the funnel as it rotates.
                            Vec3 c0 = sway(y0, h, age);
                            Vec3 c1 = sway(y1, h, age);
                            ring(pose, b, c0, c1, r0, r1, y0, y1, 32,
                                    4f, age * speed[band] + y0 * 0.07f, tint[band], a0, a1);
                        }
                    }
                }
                default -> { // widening, fading skirt
                    // The skirt is driven by t, which reaches 1 at age 18. Over that time the
                    // radius grows from 0.35R to R and the height shrinks from 2.4 to 1.68.
                    float t = Mth.m_14036_(age / 18f, 0f, 1f);
                    float R = e.radius() * (0.35f + 0.65f * t);
                    // The skirt fades in over the first 3 ticks and is fully gone by age 18.
                    float fade = (1f - t) * Math.min(1f, age / 3f);
                    cylinder(pose, b, R * 0.9f, R * 1.05f, 0f, 2.4f * (1f - 0.3f * t), 48, 4f,
                            age * 0.04f, 0xE8C27A, 0.75f * fade, false);
                    cylinder(pose, b, R * 0.6f, R * 0.75f, 0.2f, 1.4f, 36, 3f,
                            -age * 0.05f, 0xC8985A, 0.5f * fade, false);
                }
            }
        }

        /** Funnel radius: narrow at the base, widening upward, rippled over time. */
        private static float funnel(float y, float age) {
            // At y=0 the radius is 0.7±0.12. At y=13 it is 0.7+3.9+1.014, about 5.61±0.12.
            return 0.7f + y * 0.3f + y * y * 0.006f
                    + 0.12f * Mth.m_14031_(age * 0.3f + y * 0.8f);
        }

        /** Soft ends so slices don't float as 3D slabs. */
        private static float edge(float f) {
            // The fade-in covers the lowest sixth of the height, which is about 2.2 blocks when
            // h=13. The fade-out covers the top third.
            return Mth.m_14036_(f * 6f, 0f, 1f) * Mth.m_14036_((1f - f) * 3f, 0f, 1f);
        }

        /** Lateral lean of a funnel slab around its own axis, so it ripples and writhes
         *  instead of showing as a rigid cone. */
        private static Vec3 sway(float y, float h, float age) {
            // k scales the lean, so the base (k=0) stays centred on the entity and the top leans
            // up to 0.6 blocks.
            float k = y / h;
            return new Vec3(Mth.m_14031_(age * 0.11f + y * 0.25f) * 0.6f * k,
                    y,
                    Mth.m_14089_(age * 0.09f + y * 0.2f) * 0.6f * k);
        }

        /** A vertical band of quads tiled around the Y axis with a scrolling texture.
         *  {@code capEdges} fades the top and bottom out for thin, floaty dust features. */
        private static void cylinder(PoseStack.Pose pose, VertexConsumer b, float rBottom, float rTop,
                float y0, float y1, int segs, float reps, float voff, int color, float alpha, boolean capEdges) {
            // bandY and bandAlpha need bands+1 entries each, because every band reads index band
            // and band+1. y1 must differ from y0, or the lerp fraction below divides by zero.
            int bands = capEdges ? 4 : 1;
            // When capEdges is set, alpha runs 0, 1, 1, 0.85, 0 at 0%, 18%, 55%, 80% and 100% of
            // the height.
            float[] bandAlpha = capEdges ? new float[] { 0f, 1f, 1f, 0.85f, 0f } : new float[] { 1f, 0f };
            float[] bandY = capEdges
                    ? new float[] { y0, y0 + (y1 - y0) * 0.18f, y0 + (y1 - y0) * 0.55f, y0 + (y1 - y0) * 0.80f, y1 }
                    : new float[] { y0, y1 };
            if (!capEdges) {
                // Non-capped (fading skirt): a single band, full at the bottom, faint at the top.
                bandAlpha = new float[] { 1f, 0.3f };
            }

            for (int band = 0; band < bands; band++) {
                float ya = bandY[band];
                float yb = bandY[band + 1];
                float ra = Mth.m_14179_((ya - y0) / (y1 - y0), rBottom, rTop);
                float rb = Mth.m_14179_((yb - y0) / (y1 - y0), rBottom, rTop);
                for (int s = 0; s < segs; s++) {
                    // The last segment ends exactly at 2π, so the ring closes without a seam.
                    double ang0 = s * 6.2831855f / segs;
                    double ang1 = (s + 1) * 6.2831855f / segs;
                    Vec3 p00 = new Vec3(Math.cos(ang0) * ra, ya, Math.sin(ang0) * ra);
                    Vec3 p10 = new Vec3(Math.cos(ang1) * ra, ya, Math.sin(ang1) * ra);
                    Vec3 p11 = new Vec3(Math.cos(ang1) * rb, yb, Math.sin(ang1) * rb);
                    Vec3 p01 = new Vec3(Math.cos(ang0) * rb, yb, Math.sin(ang0) * rb);
                    // reps copies of the texture wrap the full circle. voff shifts u, which makes
                    // the texture scroll sideways as age grows.
                    float u0 = reps * s / segs + voff;
                    float u1 = reps * (s + 1) / segs + voff;
                    // One texture height spans 16 blocks of wall.
                    float v0 = (ya - y0) / 16f;
                    float v1 = (yb - y0) / 16f;
                    Fx.texQuad(pose, b,
                            p00, p10, p11, p01,
                            u0, v0, u1, v1, color,
                            alpha * bandAlpha[band], alpha * bandAlpha[band],
                            alpha * bandAlpha[band + 1], alpha * bandAlpha[band + 1],
                            15728880);
                }
            }
        }

        /** Connects two horizontal rings of (possibly different) sizes and heights —
         *  lets a funnel lean and writhe, since each slab's ends are its own rings. */
        private static void ring(PoseStack.Pose pose, VertexConsumer b, Vec3 c0, Vec3 c1,
                float r0, float r1, float yMap0, float yMap1, int segs, float reps,
                float voff, int color, float a0, float a1) {
            for (int s = 0; s < segs; s++) {
                double ang0 = s * 6.2831855f / segs;
                double ang1 = (s + 1) * 6.2831855f / segs;
                Vec3 p00 = c0.m_82520_(Math.cos(ang0) * r0, 0, Math.sin(ang0) * r0);
                Vec3 p10 = c0.m_82520_(Math.cos(ang1) * r0, 0, Math.sin(ang1) * r0);
                Vec3 p11 = c1.m_82520_(Math.cos(ang1) * r1, 0, Math.sin(ang1) * r1);
                Vec3 p01 = c1.m_82520_(Math.cos(ang0) * r1, 0, Math.sin(ang0) * r1);
                float u0 = reps * s / segs + voff;
                float u1 = reps * (s + 1) / segs + voff;
                Fx.texQuad(pose, b, p00, p10, p11, p01,
                        u0, yMap0 / 6f, u1, yMap1 / 6f, color, a0, a0, a1, a1, 15728880);
            }
        }

        @Override
        public ResourceLocation m_5478_(YellowWindStormEntity e) {
            return STORM;
        }
    }

    // =========================================================================
    //  Blade — crescent wind projectile
    // =========================================================================

    static class Blade extends EntityRenderer<WindBladeEntity> {
        Blade(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        static final float RADIUS = 1.9f;

        @Override
        public void m_7392_(WindBladeEntity e, float yaw, float partial,
                PoseStack ps, MultiBufferSource buffers, int light) {
            float age = e.f_19797_ + partial;
            // Fade in over the first 2 ticks and out between ticks 24 and 30.
            float lifeA = Math.min(1f, age / 2f)
                    * Mth.m_14036_((30f - age) / 6f, 0f, 1f);
            // Past tick 30 nothing is drawn.
            if (lifeA <= 0f) return;

            Vec3 dir = Vec3.m_82498_(e.m_146909_(), e.m_146908_()); // current flight direction
            boolean vertical = e.isVertical();
            // Horizontal component of the flight direction.
            Vec3 horiz = new Vec3(dir.f_82479_, 0, dir.f_82481_);
            // A blade moving straight up or down has almost no horizontal component, so +Z is used
            // in its place to keep side and bend defined.
            if (horiz.m_82556_() < 1.0e-4) horiz = new Vec3(0, 0, 1);
            else horiz = horiz.m_82541_();

            // Local basis (the entity sits at the origin): fwd = direction of travel,
            // side = horizontal perpendicular, bend = direction the crescent curves into
            // (upright for vertical blades, sideways for horizontal ones).
            Vec3 side = new Vec3(-horiz.f_82481_, 0, horiz.f_82479_);
            Vec3 fwd = vertical ? dir : horiz;
            Vec3 bend = vertical ? side.m_82537_(fwd).m_82541_().m_82490_(-1) : side;
            // This keeps a vertical blade's crescent bending upward, whichever way the cross
            // product came out.
            if (vertical && bend.f_82480_ < 0) bend = bend.m_82490_(-1);

            // Crescent: body arcs forward/backward around the travel axis.
            int seg = 16;
            double arc = 144.0; // total arc span (degrees)
            Vec3[] pts = new Vec3[seg + 1];
            float[] taper = new float[seg + 1]; // 1 at belly, smaller toward the tips
            for (int s = 0; s <= seg; s++) {
                // The crescent's 17 points run from -72° to +72° in 9° steps.
                double ang = Math.toRadians(-arc / 2 + arc * s / seg);
                // At ±72° this gives 1 - 0.9² = 0.19.
                double curve = 1 - Math.pow(Math.abs(ang) / Math.toRadians(80.0), 2); // 1 belly, ~0.19 tips
                // The belly sits 1.9×0.4 = 0.76 ahead of the entity and the tips about 0.55 behind
                // it. The tips spread ±1.9×sin 72°, about ±1.81, along bend.
                pts[s] = fwd.m_82490_(RADIUS * (Math.cos(ang) - 0.6))
                        .m_82549_(bend.m_82490_(RADIUS * Math.sin(ang)));
                // Raised a touch for the horizontal blade so it reads above the ground.
                if (!vertical) pts[s] = pts[s].m_82520_(0, 0.15, 0);
                taper[s] = (float) curve;
            }

            // Textured crescent body plus two glow beams along its spine. Vertical blades
            // get thickness on both sides of the spine, horizontal ones extend upward only.
            float half = vertical ? 0.5f : 1.25f;
            Vec3 thick = vertical ? side : new Vec3(0, 1, 0);
            VertexConsumer sand = buffers.m_6299_(RenderType.m_110473_(STORM));
            PoseStack.Pose pose = ps.m_85850_();

            // 1) Sandy body — a scrolling texture across the crescent.
            float scroll = age * 0.15f;
            for (int s = 0; s < seg; s++) {
                float t0 = taper[s];
                float t1 = taper[s + 1];
                // A horizontal blade keeps its lower edge on the spine and grows only upward by
                // half×taper.
                Vec3 a0 = vertical ? pts[s].m_82546_(thick.m_82490_(half * t0)) : pts[s];
                Vec3 a1 = pts[s].m_82549_(thick.m_82490_(half * t0));
                Vec3 b0 = vertical ? pts[s + 1].m_82546_(thick.m_82490_(half * t1)) : pts[s + 1];
                Vec3 b1 = pts[s + 1].m_82549_(thick.m_82490_(half * t1));
                // The texture repeats twice from tip to tip.
                float u0 = (float) s / seg * 2f + scroll;
                float u1 = (float) (s + 1) / seg * 2f + scroll;
                // Denser on one edge, fainter on the other.
                Fx.texQuad(pose, sand, a0, b0, b1, a1, u0, 0f, u1, 0.5f, 0xF0CC80,
                        0.9f * lifeA * t0, 0.9f * lifeA * t1,
                        0.35f * lifeA * t1, 0.35f * lifeA * t0, 15728880);
            }

            // 2) Glow beam tracing the crescent center — the "light" of the slash.
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_252922_();
            for (int s = 0; s < seg; s++) {
                Vec3 q0 = vertical ? Vec3.f_82478_ : new Vec3(0, 0.35 * taper[s], 0);
                Vec3 q1 = vertical ? Vec3.f_82478_ : new Vec3(0, 0.35 * taper[s + 1], 0);
                // The beams sit 0.08 ahead of the body so they draw in front of it. On horizontal
                // blades they are also lifted by up to 0.35 at the belly.
                Vec3 g0 = pts[s].m_82549_(fwd.m_82490_(0.08)).m_82549_(q0);
                Vec3 g1 = pts[s + 1].m_82549_(fwd.m_82490_(0.08)).m_82549_(q1);
                float tm = 0.5f * (taper[s] + taper[s + 1]);
                Fx.beam(m, glow, g0, g1, 0.22f * tm, 0xFFC94A, 0.55f * lifeA * tm);  // wide yellow aura
                Fx.beam(m, glow, g0, g1, 0.07f * tm, 0xFFF4D0, 0.70f * lifeA * tm); // hot pale-gold core
            }
        }
        @Override
        public ResourceLocation m_5478_(WindBladeEntity e) {
            return STORM;
        }
    }
}
