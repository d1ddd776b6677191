package com.elneren.wukong.client.boss.apramanabat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Procedural ice meshes: crescent ribbons and mist cones. */
final class FrostArt {
    /** Pale-blue glow color. */
    static final int ICE_GLOW = 0x6FC8FF;
    /** Whiter core color. */
    static final int ICE_CORE = 0x9AD6F4;
    static final int FULL_BRIGHT = 15728880;

    private FrostArt() {

    }

    /**
     * A curved ribbon of ice swept in the basis plane (a, b) around {@code apex}:
     * a band at {@code radius} spanning start→start+span radians, widest
     * ({@code width}) at the span midpoint and thin toward the ends, which lag
     * up to {@code trail} along {@code back}. Alpha peaks mid-span. Vertex
     * format: position and color.
     */
    static void crescent(VertexConsumer vc, Matrix4f mat, Vec3 apex, Vec3 a, Vec3 b, Vec3 back, double start, double span, double radius, double width, double trail, int color, float alpha) {
        // 14 segments give 15 sample points and 8 vertices per segment, 112 in all.
        int segments = 14;
        // Color is 0xRRGGBB; bits above 24 are ignored.
        float r = (color >> 16 & 0xFF) / 255f;
        float g = (color >> 8 & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        Vec3[] inner = new Vec3[segments + 1];
        Vec3[] outer = new Vec3[segments + 1];
        float[] fade = new float[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double f = (double) i / segments;
            double ang = start + span * f;
            // Cross-section is fattest mid-span and tapers toward the ends.
            double halfWidth = width * Math.sin(f * Math.PI);
            // dir has unit length only when a and b are unit and perpendicular; otherwise the arc
            // is not a circle of radius.
            Vec3 dir = a.m_82490_(Math.cos(ang)).m_82549_(b.m_82490_(Math.sin(ang)));
            // The middle of the blade stays at radius; the ends lag along
            // back by up to trail.
            Vec3 lag = back.m_82490_(trail * Math.pow(Math.abs(f - 0.5) * 2.0, 1.6));
            // The band extends 0.35 inward and 0.65 outward, so its full thickness at mid-span
            // equals width.
            inner[i] = apex.m_82549_(dir.m_82490_(radius - halfWidth * 0.35)).m_82549_(lag);
            outer[i] = apex.m_82549_(dir.m_82490_(radius + halfWidth * 0.65)).m_82549_(lag);
            // Alpha scale is near 0 at both ends and reaches 1 once sin exceeds 0.625, roughly
            // between f = 0.22 and f = 0.78.
            fade[i] = (float) Math.min(1, Math.sin(f * Math.PI) * 1.6);
        }
        for (int i = 0; i < segments; i++) {
            float a1 = alpha * fade[i], a2 = alpha * fade[i + 1];
            // Front face: inner edge at 0.6x alpha, outer edge at full alpha.
            vertex(vc, mat, inner[i], r, g, bl, a1 * 0.6f);
            vertex(vc, mat, outer[i], r, g, bl, a1);
            vertex(vc, mat, outer[i + 1], r, g, bl, a2);
            vertex(vc, mat, inner[i + 1], r, g, bl, a2 * 0.6f);
            // Back faces, opposite winding: ribbon stays two-sided without
            // relying on the render layer's cull setting.
            vertex(vc, mat, inner[i + 1], r, g, bl, a2 * 0.6f);
            vertex(vc, mat, outer[i + 1], r, g, bl, a2);
            vertex(vc, mat, outer[i], r, g, bl, a1);
            vertex(vc, mat, inner[i], r, g, bl, a1 * 0.6f);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Vec3 p, float r, float g, float b, float a) {
        // Alpha is clamped, so an alpha above 1 saturates instead of wrapping.
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, Mth.m_14036_(a, 0, 1)).m_5752_();
    }

    /**
     * A mist cone reaching {@code length} along -z, flaring from 0.12 to
     * 0.12 + {@code radius}. The rings spin and the V coordinate scrolls with
     * {@code age}; alpha fades toward both ends.
     */
    static void mistCone(PoseStack poseStack, VertexConsumer vc, float length, float radius, float age, float alpha, int color) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f mat = pose.m_252922_();
        Matrix3f nrm = pose.m_252943_();
        // 6 layers × 12 sides gives 72 quads, emitted one-sided.
        int sides = 12, layers = 6;
        float r = (color >> 16 & 0xFF) / 255f, g = (color >> 8 & 0xFF) / 255f, bl = (color & 0xFF) / 255f;
        for (int l = 0; l < layers; l++) {
            float t0 = l / (float) layers, t1 = (l + 1) / (float) layers;
            float z0 = -length * t0, z1 = -length * t1;
            // Starting at 0.12 keeps the near ring from collapsing to a point.
            float r0 = 0.12f + radius * t0, r1 = 0.12f + radius * t1;
            // At t = 0 this is alpha × sin(0.08π) ≈ 0.25 alpha. At t = 0.5 it is about 0.80 ×
            // 0.825 ≈ 0.66 alpha. From t ≈ 0.74 on, the argument clamps to π, giving near-zero
            // alpha.
            float a0 = alpha * Mth.m_14031_(Math.min(1, t0 * 1.25f + 0.08f) * 3.1415927f) * (1 - t0 * 0.35f);
            float a1 = alpha * Mth.m_14031_(Math.min(1, t1 * 1.25f + 0.08f) * 3.1415927f) * (1 - t1 * 0.35f);
            // V scrolls by 0.09 per unit of age and spans 1.5 along the length.
            float v0 = t0 * 1.5f - age * 0.09f, v1 = t1 * 1.5f - age * 0.09f;
            for (int s = 0; s < sides; s++) {
                // Rings turn 0.05 radians per unit of age.
                float ang0 = s / (float) sides * 6.2831855f + age * 0.05f;
                float ang1 = (s + 1) / (float) sides * 6.2831855f + age * 0.05f;
                // U runs 0 to 2 around the circumference, so the texture repeats twice.
                float u0 = s / (float) sides * 2, u1 = (s + 1) / (float) sides * 2;
                float x00 = Mth.m_14089_(ang0) * r0, y00 = Mth.m_14031_(ang0) * r0;
                float x01 = Mth.m_14089_(ang1) * r0, y01 = Mth.m_14031_(ang1) * r0;
                float x10 = Mth.m_14089_(ang0) * r1, y10 = Mth.m_14031_(ang0) * r1;
                float x11 = Mth.m_14089_(ang1) * r1, y11 = Mth.m_14031_(ang1) * r1;
                mist(vc, mat, nrm, x00, y00, z0, u0, v0, r, g, bl, a0);
                mist(vc, mat, nrm, x01, y01, z0, u1, v0, r, g, bl, a0);
                mist(vc, mat, nrm, x11, y11, z1, u1, v1, r, g, bl, a1);
                mist(vc, mat, nrm, x10, y10, z1, u0, v1, r, g, bl, a1);
            }
        }
    }

    private static void mist(VertexConsumer vc, Matrix4f mat, Matrix3f nrm, float x, float y, float z, float u, float v, float r, float g, float b, float a) {
        // Every vertex uses the same normal, (0, -1, 0) through nrm, regardless of its place on
        // the cone.
        vc.m_252986_(mat, x, y, z).m_85950_(r, g, b, Mth.m_14036_(a, 0, 1)).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(nrm, 0, -1, 0).m_5752_();
    }
}
