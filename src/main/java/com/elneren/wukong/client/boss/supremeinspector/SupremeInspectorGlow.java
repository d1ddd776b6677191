/*
 * Provides two render types and geometry helpers that write colored quads into a VertexConsumer
 * under a given pose matrix. quad alone emits vertices; streak and band wrap it, and fireWheel and
 * redBolt are built from streaks. Callers choose the layer by passing the buffer of GLOW or CORE,
 * and fireWheel and redBolt take null to skip a layer, so one call can fill just one buffer.
 */
package com.elneren.wukong.client.boss.supremeinspector;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 监察之神的加性发光渲染类型，以及画光带、光片、火轮、红闪电的几何小工具。
 */
final class SupremeInspectorGlow extends RenderType {
    private SupremeInspectorGlow(String name, VertexFormat format, VertexFormat.Mode mode,
                                 int bufferSize, boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
    }

    /**
     * 发光层：位置+颜色顶点，加性混合，只写颜色、不写深度，无裁剪。
     */
    static final RenderType GLOW = m_173215_("wukong_supreme_inspector_glow", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true, CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110687_(f_110115_).m_110685_(f_110136_)
                    .m_110661_(f_110110_).m_110691_(false));

    /**
     * 内核：位置+颜色顶点，与发光层同样只写颜色、无裁剪，但用另一套着色器与混合方式，不吃贴图。
     */
    static final RenderType CORE = m_173215_("wukong_supreme_inspector_core", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true, CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110687_(f_110115_).m_110685_(f_110139_)
                    .m_110661_(f_110110_).m_110691_(false));

    /** 沿 from→to 的一条带：横截面以 (from,to) 方向的两个正交轴展开成十字。 */
    static void streak(Matrix4f pose, VertexConsumer out, Vec3 from, Vec3 to, float width,
                       int rgb, float alphaFrom, float alphaTo) {
        // A segment whose squared length is below 1e-8 is dropped, since it has no usable
        // direction to build the cross-section from.
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0e-8) {
            return;
        }
        // Two crossing quads, one per perpendicular side, keep the streak visible from any angle;
        // alphaFrom sits at from and alphaTo at to, so passing 0 for alphaTo fades the tail out.
        for (Vec3 side : sides(axis.m_82541_())) {
            Vec3 offset = side.m_82490_(width * 0.5);
            quad(pose, out, from.m_82546_(offset), from.m_82549_(offset), to.m_82549_(offset), to.m_82546_(offset),
                    rgb, alphaFrom, alphaFrom, alphaTo, alphaTo);
        }
    }

    /** 一片薄带：沿 from→to，向 thickness 方向两侧各展开半个 width。 */
    static void band(Matrix4f pose, VertexConsumer out, Vec3 from, Vec3 to, Vec3 thickness,
                     float width, int rgb, float alphaFrom, float alphaTo) {
        // Only the direction of thickness counts, its length is normalized away, and width alone
        // sets the span.
        Vec3 offset = thickness.m_82541_().m_82490_(width * 0.5);
        quad(pose, out, from.m_82546_(offset), from.m_82549_(offset), to.m_82549_(offset), to.m_82546_(offset),
                rgb, alphaFrom, alphaFrom, alphaTo, alphaTo);
    }

    /** 四点四边形（两面都画，逐点 alpha）。 */
    static void quad(Matrix4f pose, VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                     int rgb, float alphaA, float alphaB, float alphaC, float alphaD) {
        // Unpacks 0xRRGGBB into 0–1 channels, so 0xFF4A10 gives 1.0, 74/255≈0.29 and 16/255≈0.063;
        // alpha comes only from the per-corner arguments.
        float rr = ((rgb >> 16) & 255) / 255.0F, gg = ((rgb >> 8) & 255) / 255.0F, bb = (rgb & 255) / 255.0F;
        // Repeating the corners in reverse order gives the opposite winding so the quad shows from
        // both faces; the alpha array is mirrored the same way so each corner keeps its own alpha.
        Vec3[] p = {a, b, c, d, d, c, b, a};
        float[] aa = {alphaA, alphaB, alphaC, alphaD, alphaD, alphaC, alphaB, alphaA};
        for (int i = 0; i < p.length; i++) {
            out.m_252986_(pose, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                    .m_85950_(rr, gg, bb, aa[i]).m_5752_();
        }
    }

    /** 垂直 axis 的两个正交方向（十字展开用）。 */
    static Vec3[] sides(Vec3 axis) {
        // Switching the reference to the x direction when |y| > 0.95 keeps it from being nearly
        // parallel to axis, which would leave s1 degenerate.
        Vec3 ref = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = axis.m_82537_(ref).m_82541_();
        Vec3 s2 = axis.m_82537_(s1).m_82541_();
        return new Vec3[]{s1, s2};
    }

    /**
     * 火轮：围 center 在 u–v 平面按 spin 转的火圈——每段轮缘画一道光带，并向外冒一道末端淡出的火舌；
     * 整体随 alpha 淡入淡出。glow、core 为 null 时跳过对应层。
     */
    static void fireWheel(Matrix4f pose, VertexConsumer glow, VertexConsumer core, Vec3 center, Vec3 u, Vec3 v,
                          double radius, float spin, float age, float alpha) {
        // 22 segments of 2π/22 ≈ 0.286 rad each; points are center + u·cos·radius + v·sin·radius,
        // which is a true circle only when u and v are unit length and perpendicular, as the
        // renderer passes them.
        int segs = 22;
        double step = 2 * Math.PI / segs;
        Vec3 axis = u.m_82537_(v).m_82541_();
        for (int i = 0; i < segs; i++) {
            double a0 = spin + step * i, a1 = a0 + step;
            Vec3 p0 = center.m_82549_(u.m_82490_(Math.cos(a0) * radius)).m_82549_(v.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(u.m_82490_(Math.cos(a1) * radius)).m_82549_(v.m_82490_(Math.sin(a1) * radius));
            Vec3 mid = p0.m_82549_(p1).m_82490_(0.5);
            Vec3 out = mid.m_82546_(center).m_82541_();       // 径向（火焰向外窜）
            Vec3 along = out.m_82537_(axis).m_82541_();        // 切向（火舌沿轮缘偏）
            // lick stays between 0.0 and 1.1, and the i-dependent phases keep neighboring tongues
            // out of step; with radius 0.55 and lick 1.1 the tip reaches 0.363 outward plus 0.22
            // along the rim.
            double lick = 0.55 + 0.35 * Math.sin(age * 0.9 + i * 1.9) + 0.2 * Math.sin(age * 1.7 + i * 0.7);
            Vec3 tip = mid.m_82549_(out.m_82490_(radius * 0.6 * lick)).m_82549_(along.m_82490_(radius * 0.4));
            // Both layers derive lick from age and i alone, so a glow call and a core call with
            // the same arguments draw matching geometry.
            if (glow != null) {
                streak(pose, glow, p0, p1, (float) (radius * 0.30), 0xFF4A10, 0.35f * alpha, 0.35f * alpha);
                streak(pose, glow, mid, mid.m_82549_(out.m_82490_(radius * 0.22 * lick)), (float) (radius * 0.16), 0xFFB040, 0.40f * alpha, 0.0f);
            }
            if (core != null) {
                streak(pose, core, p0, p1, (float) (radius * 0.20), 0xD8200A, 0.95f * alpha, 0.95f * alpha);
                streak(pose, core, mid, tip, (float) (radius * 0.26), 0xE8300E, 0.80f * alpha, 0.0f);
            }
        }
    }

    /** 红闪电：按 seed 随机折线的主干 + 两条分叉。外层红辉、红核、近白芯。 */
    static void redBolt(Matrix4f pose, VertexConsumer out, VertexConsumer core, Vec3 from, Vec3 to, long seed,
                        float width, float alpha) {
        // A fixed seed gives the same bolt every frame; adding or reordering any nextDouble or
        // nextInt call shifts every later point for that seed.
        Random r = new Random(seed);
        int segs = 9;
        Vec3 axis = to.m_82546_(from);
        Vec3[] side = sides(axis.m_82541_());
        Vec3[] pts = new Vec3[segs + 1];
        // Sideways jitter is capped at 6% of the length, 0.6 for a 10-block bolt, and the two end
        // points get none so the bolt meets from and to exactly.
        double zig = axis.m_82553_() * 0.06;
        for (int i = 0; i <= segs; i++) {
            double t = i / (double) segs;
            double amp = (i == 0 || i == segs) ? 0 : zig;
            pts[i] = from.m_82549_(axis.m_82490_(t))
                    .m_82549_(side[0].m_82490_((r.nextDouble() - 0.5) * 2 * amp))
                    .m_82549_(side[1].m_82490_((r.nextDouble() - 0.5) * 2 * amp));
        }
        for (int i = 0; i < segs; i++) {
            if (out != null) {
                streak(pose, out, pts[i], pts[i + 1], width * 1.7f, 0xFF2418, 0.14f * alpha, 0.14f * alpha);
            }
            if (core != null) {
                streak(pose, core, pts[i], pts[i + 1], width, 0xD8100E, 0.95f * alpha, 0.95f * alpha);
                streak(pose, core, pts[i], pts[i + 1], width * 0.3f, 0xFFE6D8, 0.90f * alpha, 0.90f * alpha);
            }
        }
        // 两条分叉
        for (int f = 0; f < 2; f++) {
            // nextInt(5) gives 0 to 4, so forks leave from points 2 to 6 of the ten, never at
            // either end.
            int at = 2 + r.nextInt(segs - 4);
            Vec3 dir = axis.m_82541_().m_82549_(side[0].m_82490_((r.nextDouble() - 0.5) * 1.6)).m_82549_(side[1].m_82490_((r.nextDouble() - 0.5) * 1.6));
            Vec3 end = pts[at].m_82549_(dir.m_82541_().m_82490_(axis.m_82553_() * (0.12 + r.nextDouble() * 0.12)));
            Vec3 bend = pts[at].m_82549_(end).m_82490_(0.5).m_82549_(side[0].m_82490_((r.nextDouble() - 0.5) * zig));
            if (core != null) {
                streak(pose, core, pts[at], bend, width * 0.55f, 0xD8100E, 0.85f * alpha, 0.70f * alpha);
                streak(pose, core, bend, end, width * 0.40f, 0xD8100E, 0.70f * alpha, 0.0f);
            }
            if (out != null) {
                streak(pose, out, pts[at], end, width * 1.2f, 0xFF2418, 0.12f * alpha, 0.0f);
            }
        }
    }

}
