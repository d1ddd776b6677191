/*
 * Builds magic-circle geometry by writing coloured vertices straight into a caller-supplied
 * VertexConsumer, with each position transformed by the given Matrix4f. The composite shapes
 * (runeCircle, ring, beam, flatStroke) all end in quad, which writes each four-corner face twice
 * in opposite winding so it shows from both sides. glow and disc build their own fans from groups
 * of four vertices, repeating a corner so each group is a triangle. Every shape emits vertices in
 * groups of four, carrying only position and colour. Colour is unpacked from a 0xRRGGBB int plus a
 * separate alpha. No state is kept between calls, and the caller chooses the render type.
 */
package com.elneren.wukong.client.boss.lotusvision;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 法阵美术的几何工具 - 所有方法只往传入的 {@link VertexConsumer} 顶点流里写四顶点面(双面写入).
 */
final class ArcaneArt {

    /** 调色板: 紫 / 发白核心 / 深紫 / 洋红. */
    static final int VIOLET = 0xA24BFF;
    static final int CORE = 0xF2DEFF;
    static final int DEEP = 0x4A1290;
    static final int MAGENTA = 0xD24BFF;

    /**
     * 光束 - 沿 from 到 to 的三片 60° 交错的平面带, width 为带宽.
     */
    static void beam(Matrix4f m, VertexConsumer vc, Vec3 from, Vec3 to, float width, int color, float alpha) {
        // Vector from start to end. A squared length under 1e-8, meaning a length under 1e-4,
        // returns before the axis is normalised, so nothing is drawn.
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0e-8) {
            return;
        }
        // u[0] and u[1] are unit vectors perpendicular to the beam axis and to each other. They
        // span the plane in which the strips are rotated.
        Vec3[] u = sides(axis.m_82541_());
        int sides = 3;
        for (int i = 0; i < sides; i++) {
            // Angles cover only half a turn: 0, π/3 and 2π/3. A strip at θ+π would coincide with
            // the strip at θ, so a full turn would double every strip.
            double a0 = i * Math.PI / sides;
            // off is a half-width vector in the perpendicular plane. Each strip spans from -off to
            // +off at both ends, so its total width is width.
            Vec3 off = u[0].m_82490_(Math.cos(a0)).m_82549_(u[1].m_82490_(Math.sin(a0))).m_82490_(width * 0.5);
            quad(m, vc, from.m_82546_(off), from.m_82549_(off), to.m_82549_(off), to.m_82546_(off), color, alpha);
        }
    }

    /** 光点 - 矩阵 XY 平面上由中心色向边缘透明渐隐的圆盘. */
    static void glow(Matrix4f m, VertexConsumer vc, float radius, int color, float alpha) {
        int steps = 16;
        // Unpacks the 8-bit channels into 0..1. For example, 0xFF8000 gives r=1, g≈0.502 and b=0.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        for (int i = 0; i < steps; i++) {
            double a0 = i * Math.PI * 2.0 / steps;
            double a1 = (i + 1) * Math.PI * 2.0 / steps;
            float x0 = (float) Math.cos(a0) * radius;
            float y0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius;
            float y1 = (float) Math.sin(a1) * radius;
            // Each slice repeats the centre as its fourth vertex, making a triangle. Alpha runs
            // from alpha at the centre to 0 at the rim, so interpolation produces the fade. These
            // slices are written in one winding only.
            vc.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, x0, y0, 0).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, x1, y1, 0).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /**
     * 不透明度渐变盘 - 中心为 centerAlpha, 边缘为 edgeAlpha.
     * a/b 为盘面上的正交基.
     */
    static void disc(Matrix4f m, VertexConsumer vc, Vec3 center, Vec3 a, Vec3 b,
                     double radius, int color, float centerAlpha, float edgeAlpha) {
        // Slice count is at least 20 and grows by 8 per unit of radius. For example, radius 4
        // gives 32 slices, while radius 2 gives max(20, 16) = 20.
        int steps = Math.max(20, (int) (radius * 8));
        Vec3 ePrev = null;
        // The loop runs steps+1 times, and the first pass only seeds ePrev. The result is exactly
        // steps slices, with the last rim point at 2π closing back onto the first.
        for (int i = 0; i <= steps; i++) {
            double ang = i * Math.PI * 2.0 / steps;
            Vec3 e = center.m_82549_(a.m_82490_(Math.cos(ang) * radius)).m_82549_(b.m_82490_(Math.sin(ang) * radius));
            if (ePrev != null) {
                // The front-facing triangle is centre, previous rim and current rim, with the
                // centre repeated to fill the four-vertex group.
                vertex(m, vc, center, color, centerAlpha);
                vertex(m, vc, ePrev, color, edgeAlpha);
                vertex(m, vc, e, color, edgeAlpha);

                // The same triangle is written in reverse order so the disc also shows from the
                // other side.
                vertex(m, vc, center, color, centerAlpha);
                vertex(m, vc, center, color, centerAlpha);
                vertex(m, vc, e, color, edgeAlpha);
                vertex(m, vc, ePrev, color, edgeAlpha);

                vertex(m, vc, center, color, centerAlpha);
            }
            ePrev = e;
        }
    }

    /** 圆环 - a/b 平面上以半径 radius 为中线、宽为 width 的环带. */
    static void ring(Matrix4f m, VertexConsumer vc, Vec3 center, Vec3 a, Vec3 b,
                     double radius, float width, int color, float alpha) {
        // At least 24 segments, adding 12 per unit of radius. For example, radius 3 gives 36.
        int steps = Math.max(24, (int) (radius * 12));
        for (int i = 0; i < steps; i++) {
            double a0 = i * Math.PI * 2.0 / steps;
            double a1 = (i + 1) * Math.PI * 2.0 / steps;
            // Inner and outer edge points sit at radius ∓ width/2 along the a/b basis. Each
            // segment joins the angles a0 and a1.
            Vec3 p0i = center.m_82549_(a.m_82490_(Math.cos(a0) * (radius - width * 0.5))).m_82549_(b.m_82490_(Math.sin(a0) * (radius - width * 0.5)));
            Vec3 p0o = center.m_82549_(a.m_82490_(Math.cos(a0) * (radius + width * 0.5))).m_82549_(b.m_82490_(Math.sin(a0) * (radius + width * 0.5)));
            Vec3 p1i = center.m_82549_(a.m_82490_(Math.cos(a1) * (radius - width * 0.5))).m_82549_(b.m_82490_(Math.sin(a1) * (radius - width * 0.5)));
            Vec3 p1o = center.m_82549_(a.m_82490_(Math.cos(a1) * (radius + width * 0.5))).m_82549_(b.m_82490_(Math.sin(a1) * (radius + width * 0.5)));
            quad(m, vc, p0i, p0o, p1o, p1i, color, alpha);
        }
    }

    /**
     * <b>符文圈</b> - 三重同心圈 + 辐射符文段(每 4 段一个钩) + 两个 45° 交错、反向旋转的内接方框.
     * <p>spin = 自转相位(rad).
     */
    static void runeCircle(Matrix4f m, VertexConsumer vc, Vec3 center, Vec3 a, Vec3 b,
                           double radius, double spin, float width, int color, float alpha) {
        // 三重同心圈
        ring(m, vc, center, a, b, radius, width, color, alpha);
        // Middle and inner rings sit at 78% and 32% of the radius, each thinner and fainter than
        // the outer ring.
        ring(m, vc, center, a, b, radius * 0.78, width * 0.7f, color, alpha * 0.9f);
        ring(m, vc, center, a, b, radius * 0.32, width * 0.6f, color, alpha * 0.8f);

        // 辐射符文段, 数量随半径增加, 内外端长短交错
        int marks = Math.max(12, (int) (radius * 9));
        for (int i = 0; i < marks; i++) {
            double ang = spin + i * Math.PI * 2.0 / marks;
            // The inner end is 0.82·radius on every third mark and 0.86 otherwise. The outer end
            // is 0.95 on even marks and 0.9 on odd ones. Mark 0 therefore spans 0.82 to 0.95, and
            // mark 1 spans 0.86 to 0.9.
            double inner = radius * (i % 3 == 0 ? 0.82 : 0.86);
            double outer = radius * (i % 2 == 0 ? 0.95 : 0.9);
            Vec3 dir = a.m_82490_(Math.cos(ang)).m_82549_(b.m_82490_(Math.sin(ang)));
            Vec3 u = a.m_82490_(-Math.sin(ang)).m_82549_(b.m_82490_(Math.cos(ang))); // 切向
            Vec3 p0 = center.m_82549_(dir.m_82490_(inner));
            Vec3 p1 = center.m_82549_(dir.m_82490_(outer));
            // The stroke is widened along the tangent, so the mark lies flat in the circle's
            // plane.
            flatStroke(m, vc, p0, p1, u, width * 0.8f, color, alpha);
            // 每 4 段在外端加一个沿切向的钩
            if (i % 4 == 1) {
                Vec3 hook = p1.m_82549_(u.m_82490_(radius * 0.05));
                flatStroke(m, vc, p1, hook, dir, width * 0.7f, color, alpha);
            }
        }

        // 两个 45° 交错的内接方框, 反向慢转
        for (int sq = 0; sq < 2; sq++) {
            // Frame angle turns at -0.6 × spin, opposite to the marks and slower. The second
            // square is offset by π/4, forming an eight-pointed star.
            double base = -spin * 0.6 + sq * Math.PI / 4.0;
            for (int i = 0; i < 4; i++) {
                double ang0 = base + i * Math.PI / 2.0;
                double ang1 = base + (i + 1) * Math.PI / 2.0;
                // Square corners lie on a circle of 0.76·radius, just inside the middle ring at
                // 0.78.
                Vec3 s0 = center.m_82549_(a.m_82490_(Math.cos(ang0) * radius * 0.76)).m_82549_(b.m_82490_(Math.sin(ang0) * radius * 0.76));
                Vec3 s1 = center.m_82549_(a.m_82490_(Math.cos(ang1) * radius * 0.76)).m_82549_(b.m_82490_(Math.sin(ang1) * radius * 0.76));
                Vec3 nrm = a.m_82537_(b); // 圈面法线
                // Edge direction crossed with the plane normal gives an in-plane vector
                // perpendicular to the edge. This keeps each stroke flat on the circle rather than
                // standing up from it.
                Vec3 u = s1.m_82546_(s0).m_82541_().m_82537_(nrm).m_82541_();
                flatStroke(m, vc, s0, s1, u, width * 0.7f, color, alpha * 0.85f);
            }
        }
    }

    /** 线段带 - 把线段两端沿 across 方向外扩成带. */
    static void flatStroke(Matrix4f m, VertexConsumer vc, Vec3 p0, Vec3 p1, Vec3 across, float width, int color, float alpha) {
        // across is normalised so width is in world units whatever across's length.
        Vec3 off = across.m_82541_().m_82490_(width * 0.5);
        quad(m, vc, p0.m_82546_(off), p0.m_82549_(off), p1.m_82549_(off), p1.m_82546_(off), color, alpha);
    }

    /** 与轴垂直的两个单位向量. */
    static Vec3[] sides(Vec3 axis) {
        // A reference axis is needed for the cross product. X is used when the axis is nearly
        // vertical (|y| > 0.95), otherwise Y, so the cross product never comes from near-parallel
        // vectors. Callers pass a unit axis.
        Vec3 ref = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u1 = axis.m_82537_(ref).m_82541_();
        Vec3 u2 = axis.m_82537_(u1).m_82541_();
        return new Vec3[]{u1, u2};
    }

    /** 双面写入 - 正反两种顶点顺序各写一遍. */
    static void quad(Matrix4f m, VertexConsumer vc, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int color, float alpha) {
        // Corners written p0..p3 and then p3..p0 give two faces of opposite winding, so back-face
        // culling hides neither.
        for (Vec3 p : new Vec3[]{p0, p1, p2, p3, p3, p2, p1, p0}) {
            vertex(m, vc, p, color, alpha);
        }
    }

    /**
     * Positions are narrowed from double to float and transformed by m inside the consumer.
     */
    static void vertex(Matrix4f m, VertexConsumer vc, Vec3 p, int color, float alpha) {
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, alpha).m_5752_();
    }

    /**
     * Only static helpers; never instantiated.
     */
    private ArcaneArt() {
    }
}
