/*
 * Builds untextured effect geometry by writing coloured vertices straight into a vertex consumer,
 * four per face, at coordinates the caller supplies. beam and flat each build one strip through
 * quad, which writes every face twice, once per winding order. drawBolt first collects a jagged
 * path of Stroke segments from the recursive bolt, then draws that same path twice with beam. ring
 * chains flat segments around a circle, and glow and disc build fans of wedges. sides supplies the
 * perpendicular directions that beam, bolt and frost-breath callers build around an axis.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 亢金龙特效用的几何原语：全部直接生成带位置与颜色的面片顶点，
 * 坐标由调用方给出（渲染器里是实体局部系）。
 */
final class KangJinLoongArt {

    /** 高亮白，RGB。 */
    static final int WHITE = 0xF2F8FF;
    /** 电流蓝。 */
    static final int BLUE = 0x7FB8FF;
    /** 深蓝。 */
    static final int DEEP_BLUE = 0x2F6FE0;
    /** 冰白霜气。 */
    static final int FROST = 0xDDF4FF;

    private KangJinLoongArt() {}

    /* ---------------- 几何原语 ---------------- */

    /**
     * 一根光束：沿轴线的两片十字交叉薄片，亮度沿轴线恒定。
     */
    static void beam(Matrix4f matrix, VertexConsumer consumer, Vec3 from, Vec3 to, float width,
            int rgb, float alpha) {
        // A near-zero axis returns before normalising, so a zero-length vector is never normalised
        // and no NaN vertices are written.
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0E-8) {
            return;
        }
        // One strip per perpendicular side gives a cross-shaped pair, so the beam has width from
        // any viewing angle around its axis; width 0.1 offsets each strip by ±0.05.
        Vec3[] sides = sides(axis.m_82541_());
        for (Vec3 side : sides) {
            Vec3 o = side.m_82490_(width * 0.5);
            quad(matrix, consumer,
                    from.m_82546_(o), from.m_82549_(o), to.m_82549_(o), to.m_82546_(o),
                    rgb, alpha);
        }
    }

    /**
     * One straight piece of a bolt. Pieces are collected first so the glow layer and the core
     * layer follow exactly the same random path.
     */
    private record Stroke(Vec3 from, Vec3 to, float width) {}

    /**
     * 递归锯齿闪电：把起止点之间插入抖动折点、按概率分出细支杈，
     * 每段记成一笔 {@link Stroke}。
     */
    private static void bolt(List<Stroke> out, RandomSource random, Vec3 from, Vec3 to, float width, int depth) {
        Vec3 seg = to.m_82546_(from);
        double len = seg.m_82553_();
        if (len < 0.001) {
            return;
        }
        Vec3[] sides = sides(seg.m_82541_());
        // Roughly one kink every 0.3 units, at least two segments; a length of 1.0 gives
        // ceil(3.33)=4 steps and jitter min(0.45, 0.05+0.09)=0.14.
        int steps = Math.max(2, (int) Math.ceil(len / 0.3));
        double jitter = Math.min(0.45, 0.05 + len * 0.09);
        Vec3 prev = from;
        for (int i = 1; i <= steps; i++) {
            Vec3 pt = from.m_82549_(seg.m_82490_((double) i / steps));
            // Only interior points are displaced, up to ±jitter along each side direction, so the
            // last segment still ends exactly at to.
            if (i < steps) {
                pt = pt.m_82549_(sides[0].m_82490_((random.m_188500_() - 0.5) * 2 * jitter))
                        .m_82549_(sides[1].m_82490_((random.m_188500_() - 0.5) * 2 * jitter));
            }
            out.add(new Stroke(prev, pt, width));
            // Each interior point branches with 30% chance while depth remains; the branch aims
            // sideways with a 0.4 forward bias, spans 15–40% of this segment's length at 0.6×
            // width, and recursion stops when depth reaches 0.
            if (depth > 0 && i < steps && random.m_188501_() < 0.3f) {
                Vec3 dir = sides[random.m_188503_(2)].m_82490_((random.m_188500_() - 0.5) * 2)
                        .m_82549_(seg.m_82541_().m_82490_(0.4));
                Vec3 branchEnd = pt.m_82549_(dir.m_82541_().m_82490_(len * (0.15 + random.m_188500_() * 0.25)));
                bolt(out, random, pt, branchEnd, width * 0.6f, depth - 1);
            }
            prev = pt;
        }
    }

    /**
     * 锯齿闪电：先铺一层蓝色外辉（宽、低透明），再叠一层白色
     * 高亮内核（窄、高不透明）。
     */
    static void drawBolt(Matrix4f matrix, VertexConsumer consumer, RandomSource random,
            Vec3 from, Vec3 to, float width, float alpha) {
        List<Stroke> strokes = new ArrayList<>();
        // Depth 1 allows branches off the main path, but branches never branch again.
        bolt(strokes, random, from, to, width, 1);
        for (Stroke s : strokes) {
            // The wide halo is 3× stroke width at 30% alpha; the core that follows is 0.8× width
            // at full alpha, written after the halo.
            beam(matrix, consumer, s.from, s.to, s.width * 3.0f, BLUE, alpha * 0.3f);
        }
        for (Stroke s : strokes) {
            beam(matrix, consumer, s.from, s.to, s.width * 0.8f, WHITE, alpha);
        }
    }

    /** XY 平面上的扇形辉光，中心为 {@code alpha}、边缘完全透明。 */
    static void glow(Matrix4f matrix, VertexConsumer consumer, float r, int rgb, float alpha) {
        // Fourteen wedges, each written as center, rim, rim, center, so the quad's fourth corner
        // repeats its first and it fills a triangle; alpha falls from alpha at the center to 0 at
        // the rim. Unlike disc, each wedge is written only once.
        final int seg = 14;
        float cr = ((rgb >> 16) & 0xFF) / 255.0f;
        float cg = ((rgb >> 8) & 0xFF) / 255.0f;
        float cb = (rgb & 0xFF) / 255.0f;
        for (int i = 0; i < seg; i++) {
            double a1 = Math.PI * 2 * i / seg;
            double a2 = Math.PI * 2 * (i + 1) / seg;
            float x1 = (float) Math.cos(a1) * r;
            float y1 = (float) Math.sin(a1) * r;
            float x2 = (float) Math.cos(a2) * r;
            float y2 = (float) Math.sin(a2) * r;
            consumer.m_252986_(matrix, 0, 0, 0).m_85950_(cr, cg, cb, alpha).m_5752_();
            consumer.m_252986_(matrix, x1, y1, 0).m_85950_(cr, cg, cb, 0).m_5752_();
            consumer.m_252986_(matrix, x2, y2, 0).m_85950_(cr, cg, cb, 0).m_5752_();
            consumer.m_252986_(matrix, 0, 0, 0).m_85950_(cr, cg, cb, alpha).m_5752_();
        }
    }

    /**
     * 水平实心圆面（扇形网），{@code inner}/{@code outer} 为中心/边缘透明度。
     */
    static void disc(Matrix4f matrix, VertexConsumer consumer, Vec3 center, double radius,
            int rgb, float inner, float outer) {
        // Finer tessellation for larger circles: radius 1 gives 16 wedges, radius 3 gives 30. The
        // disc lies in the plane y = center.y.
        int segments = Math.max(16, (int) (radius * 10));
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        float cx = (float) center.f_82479_;
        float cy = (float) center.f_82480_;
        float cz = (float) center.f_82481_;
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2 * i / segments;
            double a2 = Math.PI * 2 * (i + 1) / segments;
            float x1 = cx + (float) (Math.cos(a1) * radius);
            float z1 = cz + (float) (Math.sin(a1) * radius);
            float x2 = cx + (float) (Math.cos(a2) * radius);
            float z2 = cz + (float) (Math.sin(a2) * radius);
            consumer.m_252986_(matrix, cx, cy, cz).m_85950_(r, g, b, inner).m_5752_();
            consumer.m_252986_(matrix, x1, cy, z1).m_85950_(r, g, b, outer).m_5752_();
            consumer.m_252986_(matrix, x2, cy, z2).m_85950_(r, g, b, outer).m_5752_();
            // 反绕，正反面都可见
            consumer.m_252986_(matrix, cx, cy, cz).m_85950_(r, g, b, inner).m_5752_();
            consumer.m_252986_(matrix, cx, cy, cz).m_85950_(r, g, b, inner).m_5752_();
            consumer.m_252986_(matrix, x2, cy, z2).m_85950_(r, g, b, outer).m_5752_();
            consumer.m_252986_(matrix, x1, cy, z1).m_85950_(r, g, b, outer).m_5752_();
            consumer.m_252986_(matrix, cx, cy, cz).m_85950_(r, g, b, inner).m_5752_();
        }
    }

    /**
     * 地面贴环（水平光带），半径可加抖动做出"电弧圈"。
     */
    static void ring(Matrix4f matrix, VertexConsumer consumer, RandomSource random, Vec3 center,
            double radius, float width, int rgb, float alpha, double jitter) {
        // Uses the same wedge count as disc and visits segments+1 points so the last piece returns
        // to angle 2π.
        int segments = Math.max(16, (int) (radius * 10));
        Vec3 prev = null;
        for (int i = 0; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            // A random value is drawn for every point even when jitter is 0, so each call advances
            // the shared random by segments+1 draws. Jitter 0.06 varies the radius by up to ±3%.
            double r = radius * (1 + (random.m_188500_() - 0.5) * jitter);
            Vec3 pt = center.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
            if (prev != null) {
                flat(matrix, consumer, prev, pt, width, rgb, alpha);
            }
            prev = pt;
        }
    }

    /**
     * 水平条带片段（地面贴边弧用的双面板）。
     */
    static void flat(Matrix4f matrix, VertexConsumer consumer, Vec3 from, Vec3 to, float width,
            int rgb, float alpha) {
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0E-8) {
            return;
        }
        // Turns the axis 90° in the horizontal plane and ignores its y; an axis of (1,0,0) gives a
        // side of (0,0,1) scaled to half the width.
        Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_).m_82541_().m_82490_(width * 0.5);
        quad(matrix, consumer,
                from.m_82546_(side), from.m_82549_(side), to.m_82549_(side), to.m_82546_(side),
                rgb, alpha);
    }

    /**
     * 给定一个轴向，返回两个相互垂直的单位侧向。
     */
    static Vec3[] sides(Vec3 axis) {
        // Near-vertical axes (|y| > 0.95) use X as the reference so the cross product does not
        // collapse toward zero. Callers pass a unit axis, so u and v are perpendicular to the axis
        // and to each other.
        Vec3 ref = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = axis.m_82537_(ref).m_82541_();
        Vec3 v = axis.m_82537_(u).m_82541_();
        return new Vec3[]{u, v};
    }

    /** 四边形（正反两面各写一遍，省去背面剔除顾虑）。 */
    static void quad(Matrix4f matrix, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, float alpha) {
        // The same alpha is used at both ends.
        quad(matrix, consumer, a, b, c, d, rgb, alpha, alpha);
    }

    /** 带两端透明度的四边形（a/b 在前端 {@code alphaAB}，c/d 在后端 {@code alphaCD}）。 */
    static void quad(Matrix4f matrix, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            int rgb, float alphaAB, float alphaCD) {
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b2 = (rgb & 0xFF) / 255.0f;
        // The first four corners are one face; the reversed four repeat it with the opposite
        // winding. The alphas array is ordered to match, and each call writes 8 vertices.
        Vec3[] corners = {a, b, c, d, d, c, b, a};
        float[] alphas = {alphaAB, alphaAB, alphaCD, alphaCD, alphaCD, alphaCD, alphaAB, alphaAB};
        for (int i = 0; i < corners.length; i++) {
            Vec3 p = corners[i];
            consumer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(r, g, b2, alphas[i]).m_5752_();
        }
    }
}
