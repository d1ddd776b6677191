package com.elneren.wukong.client.boss.heavenlykings;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Untextured, position-colour render types for glowing effects, and helpers that emit streaks,
 *  quads and flat rings into them.
 */
final class HeavenlyKingsGlow extends RenderType {

    /** translucent glow quads, no culling, no depth writes. */
    static final RenderType GLOW = m_173215_(
            "wukong_four_heavenly_kings_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_).m_110687_(f_110115_).m_110685_(f_110136_)
                    .m_110661_(f_110110_).m_110691_(false));

    /** same as GLOW but with a different shader and transparency. */
    static final RenderType CORE = m_173215_(
            "wukong_four_heavenly_kings_core", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_).m_110687_(f_110115_).m_110685_(f_110139_)
                    .m_110661_(f_110110_).m_110691_(false));

    private HeavenlyKingsGlow(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                              boolean crumble, boolean sort, Runnable setup, Runnable finish) {
        super(name, format, mode, size, crumble, sort, setup, finish);
    }

    /** Two crossed plates from {@code from} to {@code to}; does nothing if the two points coincide. */
    static void streak(Matrix4f pose, VertexConsumer out, Vec3 from, Vec3 to, float width, int rgb, float alphaFrom, float alphaTo) {
        Vec3 along = to.m_82546_(from);
        // A squared length under 1.0e-8 means the points are under 1.0e-4 apart, leaving no usable
        // direction to normalise.
        if (along.m_82556_() < 1.0e-8) return;
        // Two perpendicular plates, each drawn with both windings, give 16 vertices per streak.
        Vec3[] sides = HeavenlyKingsGlow.sides(along.m_82541_());
        for (Vec3 side : sides) {
            // Half the width on either side, so each plate is width across.
            Vec3 offset = side.m_82490_(width * 0.5);
            HeavenlyKingsGlow.quad(pose, out,
                    from.m_82546_(offset), from.m_82549_(offset),
                    to.m_82549_(offset),   to.m_82546_(offset),
                    rgb, alphaFrom, alphaFrom, alphaTo, alphaTo);
        }
    }

    static void quad(Matrix4f pose, VertexConsumer out, Vec3 a11, Vec3 a12, Vec3 b1, Vec3 b2,
                     int rgb, float alpha11, float alpha12, float alpha2m, float alpha2) {
        // Example: 0xFF6A20 gives r 1.0, g 106/255 ≈ 0.42, b 32/255 ≈ 0.13. Alpha comes
        // separately, and bits above the low 24 are ignored.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >>  8) & 0xFF) / 255f;
        float b = ( rgb        & 0xFF) / 255f;
        // both windings, so the quad is visible from either side
        Vec3[] corners = {a11, a12, b1, b2, b2, b1, a12, a11};
        // Mirrors the corner order above, so each corner keeps its own alpha in both windings.
        float[] alphas = {alpha11, alpha12, alpha2m, alpha2, alpha2, alpha2m, alpha12, alpha11};
        for (int i = 0; i < corners.length; i++)
            out.m_252986_(pose, (float) corners[i].f_82479_, (float) corners[i].f_82480_, (float) corners[i].f_82481_)
               .m_85950_(r, g, b, alphas[i]).m_5752_();
    }

    /** Two unit vectors perpendicular to {@code along} and to each other. */
    static Vec3[] sides(Vec3 along) {
        // not parallel to along
        Vec3 ref = Math.abs(along.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side1 = along.m_82537_(ref).m_82541_();
        // Already perpendicular to along and side1; the normalise only evens out rounding.
        Vec3 side2 = along.m_82537_(side1).m_82541_();
        return new Vec3[] {side1, side2};
    }

    /** A flat horizontal ring at height {@code y} between radii {@code r0} and {@code r1}, made of
     *  {@code sides} quads, fading from alpha {@code a0} inside to {@code a1} outside.
     */
    static void band(Matrix4f pose, VertexConsumer out, double r0, double r1, double y, int sides,
                           int rgb, float a0, float a1) {
        // With sides of 0 or less nothing is drawn. Example: sides = 4 gives quarter segments
        // starting at 0, π/2, π and 3π/2.
        for (int i = 0; i < sides; i++) {
            double t0 = (i * Math.PI * 2) / sides;
            double t1 = ((i + 1) * Math.PI * 2) / sides;
            Vec3 in0  = new Vec3(Math.cos(t0) * r0, y, Math.sin(t0) * r0);
            Vec3 in1  = new Vec3(Math.cos(t1) * r0, y, Math.sin(t1) * r0);
            Vec3 out1 = new Vec3(Math.cos(t1) * r1, y, Math.sin(t1) * r1);
            Vec3 out0 = new Vec3(Math.cos(t0) * r1, y, Math.sin(t0) * r1);
            // in0 and in1 get a0 and out1 and out0 get a1, so the fade runs from the inner radius
            // to the outer.
            HeavenlyKingsGlow.quad(pose, out, in0, in1, out1, out0, rgb, a0, a0, a1, a1);
        }
    }
}
