/*
 * Builds every lightning visual from flat coloured quads written straight into a VertexConsumer.
 * Positions are relative to the entity origin, and colours are 0xRRGGBB with alpha passed
 * separately. A bolt is first generated as a list of strokes by recursive jittered subdivision,
 * then drawn through beam(), which turns each stroke into two crossed quads using sides() and
 * quad(). Rings, smooth rings and ground chords are chains of flat() bands lying in the horizontal
 * plane, while glow() and disc() emit radial fans. Every shape writes vertices in groups of four,
 * and quad() writes each face in both windings.
 */
package com.elneren.wukong.client.boss.wisevoice;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 用几何拼出来的雷击效果——每道电弧、每个光圈都是一段段看得见的线/光带,
 * 不靠贴图。坐标都相对实体原点。
 */
final class ThunderArt {
    static final int CORE = 0xFFF6D8;   // 近白电核
    static final int GOLD = 0xFFB52E;   // 金
    static final int AMBER = 0xFF8A1A;  // 橙电

    /** 一条带宽度的电束:沿轴向两个互相垂直的面各画一片。 */
    static void beam(Matrix4f m, VertexConsumer b, Vec3 p0, Vec3 p1, float w, int color, float alpha) {
        Vec3 d = p1.m_82546_(p0);
        // Degenerate segments under the 1e-8 threshold are skipped, so sides() never receives a
        // direction with no length.
        if (d.m_82556_() < 1.0E-8) return;
        // The two perpendicular sides give two crossed quads, so the beam keeps visible width from
        // any viewing angle; each quad is offset by half of w either way, giving a full width of
        // w.
        for (Vec3 side : sides(d.m_82541_())) {
            Vec3 o = side.m_82490_(w * 0.5);
            quad(m, b, p0.m_82546_(o), p0.m_82549_(o), p1.m_82549_(o), p1.m_82546_(o), color, alpha);
        }
    }

    /** 一段雷段:竖劈/分叉都由它拼成。 */
    private record Stroke(Vec3 a, Vec3 b, float width) {}

    /** 带抖动分段 + 分叉的闪电,分叉更细。 */
    static void drawBolt(Matrix4f m, VertexConsumer b, RandomSource r, Vec3 start, Vec3 end,
                         float width, float alpha) {
        List<Stroke> strokes = new ArrayList<>();
        // Depth 1 lets the main path fork; forks are generated at depth 0 and never fork again.
        bolt(strokes, r, start, end, width, 1);
        // 叠两层:外层粗而淡的金色辉光,内层近白电芯
        for (Stroke s : strokes) {
            // All glow strokes are written before any core stroke, so the bright cores follow the
            // gold halo in the buffer; a 0.1 stroke yields a 0.32 wide halo at 0.32x alpha around
            // a 0.08 wide core.
            beam(m, b, s.a, s.b, s.width * 3.2F, GOLD, alpha * 0.32F);   // 外:朦胧金边
        }
        for (Stroke s : strokes) {
            beam(m, b, s.a, s.b, s.width * 0.8F, CORE, alpha);           // 核:近白电芯
        }
    }

    /**
     * Appends the strokes for one jittered path from start to end, recursing for forks; only the
     * final point lands exactly on end, because it is never jittered.
     */
    private static void bolt(List<Stroke> out, RandomSource r, Vec3 start, Vec3 end,
                             float width, int depth) {
        Vec3 axis = end.m_82546_(start);
        double len = axis.m_82553_();
        // Paths shorter than 0.001 add nothing, which also drops forks that come out too short.
        if (len < 0.001) return;
        Vec3 dir = axis.m_82541_();
        Vec3[] perp = sides(dir);
        // About one segment per 0.35 blocks, never fewer than 2: a path 1.0 long gets ceil(2.86) =
        // 3 segments.
        int segs = Math.max(2, (int) Math.ceil(len / 0.35));
        // Jitter grows with length but is capped: a length of 1.0 gives 0.05 + 0.08 = 0.13, while
        // any length from 5.625 up hits the 0.5 cap.
        double wiggle = Math.min(0.5, 0.05 + len * 0.08);
        Vec3 prev = start;
        for (int i = 1; i <= segs; i++) {
            double t = i / (double) segs;
            Vec3 base = start.m_82549_(axis.m_82490_(t));
            Vec3 jittered = base;
            // Interior joints are displaced along both perpendiculars by amounts scaled by wiggle;
            // the last joint stays on the axis so the path still reaches end.
            if (i < segs) {
                jittered = base.m_82549_(perp[0].m_82490_((r.m_188500_() - 0.5) * 2 * wiggle))
                        .m_82549_(perp[1].m_82490_((r.m_188500_() - 0.5) * 2 * wiggle));
            }
            out.add(new Stroke(prev, jittered, width));
            // Forks can start only at interior joints, with a 0.28 chance at each one, and only
            // while depth is above zero.
            if (depth > 0 && i < segs && r.m_188501_() < 0.28F) {
                // A fork heads along one randomly chosen perpendicular, tilted forward by 0.4
                // along the main direction, and runs 0.12 to 0.34 of the parent length at 0.6 of
                // its width.
                Vec3 fork = perp[r.m_188503_(2)].m_82490_((r.m_188500_() - 0.5) * 2.0)
                        .m_82549_(dir.m_82490_(0.4));
                bolt(out, r, jittered,
                        jittered.m_82549_(fork.m_82541_().m_82490_(len * (0.12 + r.m_188500_() * 0.22))),
                        width * 0.6F, depth - 1);
            }
            // Each stroke starts where the previous one ended, which keeps the path continuous.
            prev = jittered;
        }
    }

    /** 辉光:中心实色→边缘透明的三角扇。 */
    static void glow(Matrix4f m, VertexConsumer b, float radius, int color, float alpha) {
        int segs = 16;
        // Unpacks the 0xRRGGBB colour into 0..1 floats; any top byte is ignored because alpha is a
        // separate argument.
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float bl = (color & 0xFF) / 255.0F;
        // Sixteen slices lie in the XY plane of the given matrix, which orb() turns toward the
        // camera. Each slice is written as centre, two rim points, then the centre again: a
        // four-vertex group covering one triangle that fades from alpha at the centre to 0 at the
        // rim.
        for (int i = 0; i < segs; i++) {
            double a0 = i * Math.PI * 2 / segs;
            double a1 = (i + 1) * Math.PI * 2 / segs;
            float dx0 = (float) Math.cos(a0) * radius, dy0 = (float) Math.sin(a0) * radius;
            float dx1 = (float) Math.cos(a1) * radius, dy1 = (float) Math.sin(a1) * radius;
            b.m_252986_(m, 0, 0, 0).m_85950_(r, g, bl, alpha).m_5752_();
            b.m_252986_(m, dx0, dy0, 0).m_85950_(r, g, bl, 0F).m_5752_();
            b.m_252986_(m, dx1, dy1, 0).m_85950_(r, g, bl, 0F).m_5752_();
            b.m_252986_(m, 0, 0, 0).m_85950_(r, g, bl, alpha).m_5752_();
        }
    }

    /** 环绕一圈的微抖圆环电弧:每段抖一点,读作“电弧在绕”。 */
    static void ring(Matrix4f m, VertexConsumer b, RandomSource r, Vec3 center, double radius,
                     float width, int glow, int core, float alpha) {
        // The segment count scales with size, with a minimum of 16: radius 3 gives 27.
        int segs = Math.max(16, (int) (radius * 9));
        Vec3 prev = null;
        // Looping up to i == segs revisits angle 2π, so the last segment closes the circle; prev
        // starts as null so the first point only seeds the chain.
        for (int i = 0; i <= segs; i++) {
            double ang = i * Math.PI * 2 / segs;
            // Each point gets its own radius, within about ±3.5%, and a height from 0.04 to 0.09,
            // so the ring shimmers whenever the caller's seed changes.
            double rr = radius * (1.0 + (r.m_188500_() - 0.5) * 0.07);
            Vec3 p = center.m_82520_(Math.cos(ang) * rr, 0.04 + r.m_188500_() * 0.05, Math.sin(ang) * rr);
            if (prev != null) {
                // Each link is a wide, faint glow band (3x width, 0.35x alpha) under a narrow core
                // band at full alpha.
                flat(m, b, prev, p, width * 3.0F, glow, alpha * 0.35F);
                flat(m, b, prev, p, width * 0.7F, core, alpha);
            }
            prev = p;
        }
    }

    /** 光滑圆环(冲击环):均匀平滑不抖,读作“冲击波”。 */
    static void smoothRing(Matrix4f m, VertexConsumer b, Vec3 center, double radius,
                           float width, int glow, int core, float alpha) {
        // Uses the same closed chain as ring(), but with at least 24 segments, a fixed radius and
        // a fixed height of 0.05, so it needs no random source.
        int segs = Math.max(24, (int) (radius * 9));
        Vec3 prev = null;
        for (int i = 0; i <= segs; i++) {
            double ang = i * Math.PI * 2 / segs;
            Vec3 p = center.m_82520_(Math.cos(ang) * radius, 0.05, Math.sin(ang) * radius);
            if (prev != null) {
                flat(m, b, prev, p, width * 3.0F, glow, alpha * 0.3F);
                flat(m, b, prev, p, width * 0.8F, core, alpha);
            }
            prev = p;
        }
    }

    /** 贴地的直光带:连接两点,沿水平法向给宽度。 */
    static void flat(Matrix4f m, VertexConsumer b, Vec3 p0, Vec3 p1, float width, int color, float alpha) {
        Vec3 d = p1.m_82546_(p0);
        if (d.m_82556_() < 1.0E-8) return;
        // Width is applied along a horizontal perpendicular to the segment, so the band lies flat
        // at the endpoints' heights rather than facing the camera.
        Vec3 nrm = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_().m_82490_(width * 0.5);
        quad(m, b, p0.m_82546_(nrm), p0.m_82549_(nrm), p1.m_82549_(nrm), p1.m_82546_(nrm), color, alpha);
    }

    /** 贴地实心圆盘:中心实色→边缘按 edgeAlpha 渐变。 */
    static void disc(Matrix4f m, VertexConsumer b, Vec3 center, double radius,
                     int color, float centerAlpha, float edgeAlpha) {
        // Works like glow() but lies flat at the centre's height, in coordinates relative to the
        // entity. The rim is written x1 before x0, the reverse of glow()'s order, and only one
        // winding is emitted.
        int segs = Math.max(24, (int) (radius * 6));
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float bb = (color & 0xFF) / 255.0F;
        float cx = (float) center.f_82479_, cy = (float) center.f_82480_, cz = (float) center.f_82481_;
        for (int i = 0; i < segs; i++) {
            double a0 = i * Math.PI * 2 / segs;
            double a1 = (i + 1) * Math.PI * 2 / segs;
            float x0 = cx + (float) (Math.cos(a0) * radius), z0 = cz + (float) (Math.sin(a0) * radius);
            float x1 = cx + (float) (Math.cos(a1) * radius), z1 = cz + (float) (Math.sin(a1) * radius);
            b.m_252986_(m, cx, cy, cz).m_85950_(r, g, bb, centerAlpha).m_5752_();
            b.m_252986_(m, x1, cy, z1).m_85950_(r, g, bb, edgeAlpha).m_5752_();
            b.m_252986_(m, x0, cy, z0).m_85950_(r, g, bb, edgeAlpha).m_5752_();
            b.m_252986_(m, cx, cy, cz).m_85950_(r, g, bb, centerAlpha).m_5752_();
        }
    }

    /** 与轴向相互垂直的两个单位向量。 */
    static Vec3[] sides(Vec3 axis) {
        // When the axis is within about 18 degrees of vertical, the x axis replaces the up
        // reference, because a reference nearly parallel to the axis would give an almost zero,
        // unstable perpendicular. The second side is built from the first, so the axis and both
        // sides are mutually perpendicular.
        Vec3 up = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = axis.m_82537_(up).m_82541_();
        Vec3 s2 = axis.m_82537_(s1).m_82541_();
        return new Vec3[]{s1, s2};
    }

    /** 四顶点双面:正反两种绕序各画一遍,两面都可见。 */
    static void quad(Matrix4f m, VertexConsumer b, Vec3 a, Vec3 c, Vec3 d, Vec3 e, int color, float alpha) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float bl = (color & 0xFF) / 255.0F;
        // Callers must pass the corners in perimeter order, as beam() and flat() do (start minus,
        // start plus, end plus, end minus); otherwise the two written faces would self-intersect.
        Vec3[] v = {a, c, d, e};
        for (Vec3 p : v) {
            b.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        }
        // 再写一遍反绕
        b.m_252986_(m, (float) e.f_82479_, (float) e.f_82480_, (float) e.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        b.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        b.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
        b.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(r, g, bl, alpha).m_5752_();
    }

    private ThunderArt() {}
}
