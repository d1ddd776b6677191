/*
 * Draws a blade-formation entity either as a ring of swords turning about its axis or, in mode 1,
 * as a fan of swords that opens outward. The render method works out an age-based alpha and a
 * frame of axis, reference and side directions from the entity. It then runs two passes, each with
 * its own buffer from SwordArt.renderType, and hands off to ring or fan. Both layouts place points
 * with onCircle in that frame and draw each blade with SwordArt.sword; only pass 0 adds trails or
 * beams through SwordArt.streak.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.BladeFormationEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 剑阵实体：一圈绕轴旋转的剑（模式 1 时为展开的扇形剑幕），
 * 每把剑分两遍绘制，并随寿命淡入淡出。
 */
public class BladeFormationRenderer extends EntityRenderer<BladeFormationEntity> {

    /** 剑身后方拖尾的分段数，越往后越淡。 */
    private static final int TRAIL_STEPS = 16;

    public BladeFormationRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(BladeFormationEntity entity, float yaw, float tickDelta,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Age in ticks plus the partial tick; once it reaches the entity's life nothing is drawn.
        float t = entity.f_19797_ + tickDelta;
        int life = entity.getLife();
        if (t >= life) {
            return;
        }
        float fadeIn = Math.min(1f, t / 3f);
        // Fades in over the first 3 ticks and out over the last 30% of life: with life 20 and t
        // 17, 17 > 14 gives (20 - 17) / 6 = 0.5.
        float fadeOut = t > life * 0.7f ? (life - t) / (life * 0.3f) : 1f;
        float alpha = fadeIn * fadeOut;

        Vec3 axis = entity.getAxis().m_82541_();
        // 把参考方向投影到垂直于轴的平面上；与轴几乎平行时改用备用方向。
        Vec3 ref = entity.getRef();
        ref = ref.m_82546_(axis.m_82490_(ref.m_82526_(axis)));
        ref = ref.m_82556_() < 1.0e-4 ? SwordArt.sides(axis)[0] : ref.m_82541_();
        Vec3 side = axis.m_82537_(ref).m_82541_();
        float s = entity.getScale();
        int count = entity.getCount();
        SwordArt.Look look = entity.isRed() ? SwordArt.RED : SwordArt.WHITE;

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        // Both layouts draw in both passes with the same geometry, so each blade is emitted twice,
        // once per render type.
        for (int pass : new int[]{0, 1}) {
            VertexConsumer buf = buffers.m_6299_(SwordArt.renderType(pass));
            if (entity.getMode() == 1) {
                fan(entity, mat, buf, pass, t, ref, side, axis, s, count, look, alpha);
            } else {
                ring(entity, mat, buf, pass, t, ref, side, axis, s, count, look, alpha);
            }
        }
    }

    // ── 旋转圆环 ───────────────────────────

    private static void ring(BladeFormationEntity e, Matrix4f mat, VertexConsumer buf,
                             int pass, float t, Vec3 ref, Vec3 side, Vec3 axis,
                             float s, int count, SwordArt.Look look, float alpha) {
        // The radius changes linearly with age by the growth rate and never drops below 0.2.
        double radius = Math.max(0.2, e.getRadius() + e.getGrowth() * t);
        float spin = e.getSpin();
        double dir = spin >= 0f ? 1 : -1;
        // Swords are evenly spaced over the span: a span of 2π with 6 swords gives about 1.047 rad
        // apart, and the trail arc is then min(0.733, 2.4) ≈ 0.733 rad.
        double spacing = e.getSpan() / count;
        double trail = Math.min(spacing * 0.7, 2.4);
        for (int i = 0; i < count; i++) {
            // 剑沿圆的切线方向排布，整圈随时间绕轴转动。
            double baseAngle = i * spacing + spin * t;
            Vec3 center = onCircle(ref, side, baseAngle, radius);
            // The angle derivative of onCircle's point, flipped by the spin sign, so each blade
            // points along its direction of travel.
            Vec3 radial = ref.m_82490_(-Math.sin(baseAngle)).m_82549_(side.m_82490_(Math.cos(baseAngle))).m_82490_(dir);
            // The tip sits half a blade length (0.975 · s) ahead, which centres the blade on the
            // circle.
            Vec3 tip = center.m_82549_(radial.m_82490_(1.95 * s * 0.5));
            if (pass == 0) {
                // 剑身后方沿圆弧的拖尾。
                Vec3 prev = center.m_82546_(radial.m_82490_(1.95 * s * 0.5));
                for (int k = 0; k < TRAIL_STEPS; k++) {
                    // Each trail segment starts behind the blade's tail: with s = 1 and radius 2
                    // the tail offset is 0.4875 rad, and each step adds a sixteenth of the trail
                    // arc.
                    double a0 = baseAngle - dir * (1.95 * s * 0.5 / radius + trail * k / TRAIL_STEPS);
                    double a1 = baseAngle - dir * (1.95 * s * 0.5 / radius + trail * (k + 1) / TRAIL_STEPS);
                    // The first segment starts at the tail point itself so the trail joins the
                    // blade without a gap.
                    Vec3 t0 = k == 0 ? prev : onCircle(ref, side, a0, radius);
                    Vec3 t1 = onCircle(ref, side, a1, radius);
                    float f0 = 1f - k / (float) TRAIL_STEPS;
                    float f1 = 1f - (k + 1) / (float) TRAIL_STEPS;
                    // A wide glow-coloured streak and a narrow white core, both fading from 1
                    // toward 0 along the trail.
                    SwordArt.streak(mat, buf, t0, t1, 0.22f * s, look.glow(), 0.22f * alpha * f0, 0.22f * alpha * f1);
                    SwordArt.streak(mat, buf, t0, t1, 0.07f * s, 0xFFFFFF, 0.8f * alpha * f0, 0.8f * alpha * f1);
                }
            }
            SwordArt.sword(mat, buf, pass, tip, radial, axis, s, look, alpha);
        }
    }

    // ── 扇形剑幕 ─────────────────────────────────────────────────

    private static void fan(BladeFormationEntity e, Matrix4f mat, VertexConsumer buf,
                            int pass, float t, Vec3 center, Vec3 side, Vec3 axis,
                            float s, int count, SwordArt.Look look, float alpha) {
        // The fan opens to its full span over the first 5 ticks.
        double grow = Math.min(1.0, t / 5.0);
        double span = e.getSpan() * grow;
        double radius = e.getRadius();
        for (int i = 0; i < count; i++) {
            // Angles run evenly from -span/2 to +span/2: span 1.2 with 5 swords gives -0.6, -0.3,
            // 0, 0.3, 0.6; a single sword sits at 0.
            double a = count == 1 ? 0 : -span * 0.5 + span * i / (count - 1);
            Vec3 dir = onCircle(center, side, a, 1.0);
            Vec3 base = dir.m_82490_(radius);
            Vec3 tip = base.m_82549_(dir.m_82490_(1.95 * s));
            if (pass == 0) {
                // 从原点到剑柄的一道光线。
                SwordArt.streak(mat, buf, Vec3.f_82478_, base, 0.18f * s, look.glow(), 0f, 0.3f * alpha);
            }
            SwordArt.sword(mat, buf, pass, tip, dir, axis, s, look, alpha);
        }
    }

    private static Vec3 onCircle(Vec3 ref, Vec3 side, double angle, double radius) {
        return ref.m_82490_(Math.cos(angle) * radius).m_82549_(side.m_82490_(Math.sin(angle) * radius));
    }

    @Override
    public ResourceLocation m_5478_(BladeFormationEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
