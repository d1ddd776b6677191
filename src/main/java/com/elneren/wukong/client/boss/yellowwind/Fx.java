/*
 * Emits untextured and textured quads as raw vertices through a given matrix and VertexConsumer,
 * sending each quad once in each winding. beam turns a segment into two crossed quads using the
 * perpendicular pair from sides. star builds three axis beams plus a short, wide core out of beam,
 * while quad and texQuad write the vertices. Colors are given as 0xRRGGBB, with alpha passed
 * separately.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Shared vertex-built effect geometry for the Yellow Wind renderers. Quads are
 * emitted in both windings so they show from either side.
 */
final class Fx {
    /**
     * In quad, GOLD unpacks to r 1.0, g 201/255 ≈ 0.79 and b 74/255 ≈ 0.29.
     */
    static final int GOLD = 0xFFC94A;
    static final int SAND = 0xE8C27A;

    static void beam(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float width, int color, float alpha) {
        Vec3 dir = b.m_82546_(a);
        // A segment whose ends nearly coincide emits nothing, which also keeps the m_82541_ step
        // below from getting a zero vector.
        if (dir.m_82556_() < 1.0E-6) return;
        for (Vec3 s : sides(dir.m_82541_())) {
            // Each side vector is scaled to half the width, so corners a ± v and b ± v make a
            // strip exactly width across. The two strips are perpendicular, so the beam is a cross
            // in section.
            Vec3 v = s.m_82490_(width * 0.5);
            quad(m, vc, a.m_82546_(v), a.m_82549_(v), b.m_82549_(v), b.m_82546_(v), color, alpha);
        }
    }

    static void star(Matrix4f m, VertexConsumer vc, Vec3 at, float size, int color, float alpha) {
        Vec3[] axes = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
        for (int i = 0; i < 3; i++) {
            // The y arm reaches size in each direction and the x and z arms reach 1.4 × size. With
            // size 1 the star spans 2 vertically and 2.8 horizontally, and each arm is 0.14 thick.
            Vec3 a = axes[i].m_82490_(i == 1 ? size : size * 1.4);
            beam(m, vc, at.m_82546_(a), at.m_82549_(a), size * 0.14f, color, alpha);
        }
        // A short, wide vertical beam at 60% alpha forms the core. For size 1 it runs from y -0.25
        // to 0.25 and is 0.5 wide.
        beam(m, vc, at.m_82492_(0, size * 0.25, 0), at.m_82520_(0, size * 0.25, 0), size * 0.5f, color, alpha * 0.6f);
    }

    /** An orthonormal pair perpendicular to the (normalized) direction. */
    static Vec3[] sides(Vec3 dir) {
        // When dir is within about 0.95 of vertical, the y axis would be nearly parallel to it, so
        // the x axis is used instead to keep the cross product from collapsing.
        Vec3 helper = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = dir.m_82537_(helper).m_82541_();
        // Crossing dir with s1 gives an axis perpendicular to both, and normalizing keeps it at
        // unit length.
        Vec3 s2 = dir.m_82537_(s1).m_82541_();
        return new Vec3[]{s1, s2};
    }

    static void quad(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        // Shifting and masking pick out the red, green and blue bytes and ignore anything above
        // the low 24 bits. Alpha comes only from the argument.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        // The reversed second half emits the same four corners in the opposite winding, so the
        // quad shows from both sides.
        for (Vec3 v : new Vec3[]{a, b, c, d, d, c, b, a}) {
            vc.m_252986_(m, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        }
    }

    /** A quad with its own alpha at each corner. */
    static void quad(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                     int color, float alphaA, float alphaB, float alphaC, float alphaD) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        Vec3[] verts = {a, b, c, d, d, c, b, a};
        // The alphas are mirrored along with the vertices, so each corner keeps its own alpha in
        // the back-facing pass.
        float[] alphas = {alphaA, alphaB, alphaC, alphaD, alphaD, alphaC, alphaB, alphaA};
        for (int i = 0; i < verts.length; i++) {
            vc.m_252986_(m, (float) verts[i].f_82479_, (float) verts[i].f_82480_, (float) verts[i].f_82481_)
                    .m_85950_(r, g, bl, alphas[i]).m_5752_();
        }
    }

    /** A textured quad with per-corner alpha, drawn on both sides. */
    static void texQuad(PoseStack.Pose pose, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                        float u0, float v0, float u1, float v1, int color,
                        float alphaA, float alphaB, float alphaC, float alphaD, int light) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float bl = (color & 0xFF) / 255f;
        // The normal comes from crossing edge a→b with edge a→d. A degenerate quad falls back to
        // straight up.
        Vec3 nrm = b.m_82546_(a).m_82537_(d.m_82546_(a));
        nrm = nrm.m_82556_() < 1.0E-8 ? new Vec3(0, 1, 0) : nrm.m_82541_();
        Vec3[] verts = {a, b, c, d};
        // Corners map to UVs as a (u0, v0), b (u1, v0), c (u1, v1) and d (u0, v1).
        float[] us = {u0, u1, u1, u0};
        float[] vs = {v0, v0, v1, v1};
        float[] alphas = {alphaA, alphaB, alphaC, alphaD};
        // Draw the quad front and back, the back with the flipped normal.
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, (float) verts[i].f_82479_, (float) verts[i].f_82480_, (float) verts[i].f_82481_)
                    .m_85950_(r, g, bl, alphas[i]).m_7421_(us[i], vs[i])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(n, (float) nrm.f_82479_, (float) nrm.f_82480_, (float) nrm.f_82481_).m_5752_();
        }
        for (int i = 3; i >= 0; i--) {
            vc.m_252986_(m, (float) verts[i].f_82479_, (float) verts[i].f_82480_, (float) verts[i].f_82481_)
                    .m_85950_(r, g, bl, alphas[i]).m_7421_(us[i], vs[i])
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(n, (float) -nrm.f_82479_, (float) -nrm.f_82480_, (float) -nrm.f_82481_).m_5752_();
        }
    }

    private Fx() {
    }
}
