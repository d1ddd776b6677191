package com.elneren.wukong.client.boss.kangjinstar;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Quad-based drawing helpers for the Kang Jin Star effects.
 *
 * <p>Lines are built as pairs of crossed ribbons and filled shapes as triangle fans
 * written as quads. All geometry works in the pose's local space and only needs
 * position + color + alpha vertices.
 */
final class KangJinStarArt {

    // ---- palette ---------------------------------------------------------------
    static final int WHITE = 0xF2F8FF;
    static final int BLUE = 0x8CC4FF;
    static final int DEEP = 0x4F86FF;

    // ---- ribbon: a soft quad between two endpoints -----------------------------

    /**
     * Ribbon from {@code a} to {@code b}, {@code width} blocks across, drawn as two
     * crossed quads so it reads from any side.
     */
    static void beam(Matrix4f matrix, VertexConsumer vc, Vec3 a, Vec3 b,
                     float width, int rgb, float alpha) {
        // Squared length under 1.0E-8 means a segment shorter than 0.0001 blocks, which has no
        // usable direction; fully transparent ribbons are skipped as well.
        Vec3 dir = b.m_82546_(a);
        if (dir.m_82556_() < 1.0E-8D || alpha <= 0.0F) {
            return;
        }
        for (Vec3 side : sides(dir.m_82541_())) {
            Vec3 offset = side.m_82490_(width * 0.5D);
            quad(matrix, vc, a.m_82546_(offset), a.m_82549_(offset), b.m_82549_(offset), b.m_82546_(offset),
                    rgb, alpha);
        }
    }

    /** Ribbon that tapers linearly from {@code wa} (at a) to {@code wb} (at b). */
    static void taper(Matrix4f matrix, VertexConsumer vc, Vec3 a, Vec3 b,
                      float wa, float wb, int rgb, float alpha) {
        Vec3 dir = b.m_82546_(a);
        if (dir.m_82556_() < 1.0E-8D || alpha <= 0.0F) {
            return;
        }
        // The half-widths differ per end, so each crossed quad becomes a trapezoid; with wb 0 the
        // far edge closes to a point.
        for (Vec3 side : sides(dir.m_82541_())) {
            Vec3 oa = side.m_82490_(wa * 0.5D);
            Vec3 ob = side.m_82490_(wb * 0.5D);
            quad(matrix, vc, a.m_82546_(oa), a.m_82549_(oa), b.m_82549_(ob), b.m_82546_(ob), rgb, alpha);
        }
    }

    // ---- lightning: jittered bolts ---------------------------------------------

    /** A bolt as independent ribbon segments (so branches compose with the same list). */
    private record Stroke(Vec3 a, Vec3 b, float width) {
    }

    /**
     * Splits a bolt from {@code a} to {@code b} into jittered segments and, while
     * {@code forks} allows, occasionally grows a thinner, shorter branch.
     */
    private static void bolt(List<Stroke> out, RandomSource rand,
                             Vec3 a, Vec3 b, float width, int forks) {
        Vec3 dir = b.m_82546_(a);
        double length = dir.m_82553_();
        if (length < 0.001D) {
            return;
        }
        Vec3 n = dir.m_82541_();
        Vec3[] sides = sides(n);
        // At least two segments, so there is always one jittered interior point. For example, a
        // length of 2.0 gives ceil(5.71) = 6 segments and a jitter of 0.05 + 0.16 = 0.21; the
        // jitter reaches its 0.5 cap from a length of 5.625.
        int segments = Math.max(2, (int) Math.ceil(length / 0.35D));
        double jitter = Math.min(0.5D, 0.05D + length * 0.08D);

        Vec3 prev = a;
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            Vec3 p = a.m_82549_(dir.m_82490_(t));
            // The last point is not jittered, so the bolt lands exactly on b.
            if (i < segments) {
                double o1 = (rand.m_188500_() - 0.5D) * 2.0D * jitter;
                double o2 = (rand.m_188500_() - 0.5D) * 2.0D * jitter;
                p = p.m_82549_(sides[0].m_82490_(o1)).m_82549_(sides[1].m_82490_(o2));
            }
            out.add(new Stroke(prev, p, width));
            // Each interior point forks with a 28% chance. drawBolt passes forks = 1 and branches
            // get forks - 1, so branches never fork again.
            if (forks > 0 && i < segments && rand.m_188501_() < 0.28F) {
                // The random side offset lies in [-1, 1). The added half forward axis keeps the
                // vector non-zero before normalizing and makes branches lean along the bolt.
                Vec3 fork = sides[rand.m_188503_(2)].m_82490_((rand.m_188500_() - 0.5D) * 2.0D)
                        .m_82549_(n.m_82490_(0.5D));
                // A branch is 12% to 34% of the parent length and 0.55 times its width.
                Vec3 forkEnd = p.m_82549_(fork.m_82541_().m_82490_(length * (0.12D + rand.m_188500_() * 0.22D)));
                bolt(out, rand, p, forkEnd, width * 0.55F, forks - 1);
            }
            prev = p;
        }
    }

    /**
     * One lightning arc: a wide, dimmer blue glow plus a brighter white core.
     */
    static void drawBolt(Matrix4f matrix, VertexConsumer vc, RandomSource rand,
                         Vec3 a, Vec3 b, float width, float alpha) {
        List<Stroke> strokes = new ArrayList<>();
        bolt(strokes, rand, a, b, width, 1);
        // All glow strokes are emitted before any core, so the white cores come later in the
        // buffer than every glow.
        for (Stroke st : strokes) {
            beam(matrix, vc, st.a, st.b, st.width * 3.2F, BLUE, alpha * 0.28F);
        }
        for (Stroke st : strokes) {
            beam(matrix, vc, st.a, st.b, st.width * 0.80F, WHITE, alpha);
        }
    }

    // ---- glow: a soft disc ------------------------------------------------------

    /**
     * A glowing disc at the local origin in the XY plane: a bright core fading to a
     * transparent rim.
     */
    static void glow(Matrix4f matrix, VertexConsumer vc, float radius, int rgb, float alpha) {
        if (alpha <= 0.0F || radius <= 0.0F) {
            return;
        }
        int seg = 16;
        // rgb is packed 0xRRGGBB; any bits above the low 24 are ignored.
        float cr = ((rgb >> 16) & 0xFF) / 255.0F;
        float cg = ((rgb >> 8) & 0xFF) / 255.0F;
        float cb = (rgb & 0xFF) / 255.0F;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2.0D * i / seg;
            double a1 = Math.PI * 2.0D * (i + 1) / seg;
            float x0 = (float) Math.cos(a0) * radius;
            float y0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius;
            float y1 = (float) Math.sin(a1) * radius;
            // Soft-edged fan: transparent rim, solid core.
            vc.m_252986_(matrix, 0, 0, 0).m_85950_(cr, cg, cb, alpha).m_5752_();
            vc.m_252986_(matrix, x0, y0, 0).m_85950_(cr, cg, cb, 0.0F).m_5752_();
            vc.m_252986_(matrix, x1, y1, 0).m_85950_(cr, cg, cb, 0.0F).m_5752_();
            vc.m_252986_(matrix, 0, 0, 0).m_85950_(cr, cg, cb, alpha).m_5752_();
        }
    }

    // ---- ring: a wobbly halo on the ground --------------------------------------

    /**
     * A jagged ring of flat ribbons just above {@code center}: a wide blue glow under
     * a thin white core, with the radius and height jittered per point.
     */
    static void ring(Matrix4f matrix, VertexConsumer vc, RandomSource rand,
                     Vec3 center, double radius, float width, float alpha) {
        // More points on bigger rings; for example, a radius of 4 gives 36 segments.
        int seg = Math.max(16, (int) (radius * 9.0D));
        Vec3 prev = null;
        // Runs to seg inclusive so the ring closes. The last point repeats the first angle but
        // draws fresh jitter, so the seam can show a small step.
        for (int i = 0; i <= seg; i++) {
            double ang = Math.PI * 2.0D * i / seg;
            // Radius varies by ±3% per point, and the height sits 0.06 to 0.11 above center.
            double wob = radius * (1.0D + (rand.m_188500_() - 0.5D) * 0.06D);
            Vec3 p = center.m_82520_(Math.cos(ang) * wob, 0.06D + rand.m_188500_() * 0.05D, Math.sin(ang) * wob);
            if (prev != null) {
                flat(matrix, vc, prev, p, width * 2.6F, BLUE, alpha * 0.30F);
                flat(matrix, vc, prev, p, width * 0.60F, WHITE, alpha);
            }
            prev = p;
        }
    }

    /**
     * A filled horizontal disc just above {@code center}, solid at the middle and
     * fading towards the rim; both faces are drawn.
     */
    static void disc(Matrix4f matrix, VertexConsumer vc, Vec3 center, double radius, int rgb, float alpha) {
        // The centre and 0.04 lift keep the disc just above the ground at center; the rim keeps
        // 25% of the alpha.
        int seg = Math.max(16, (int) (radius * 8.0D));
        float cr = ((rgb >> 16) & 0xFF) / 255.0F;
        float cg = ((rgb >> 8) & 0xFF) / 255.0F;
        float cb = (rgb & 0xFF) / 255.0F;
        float y = (float) center.f_82480_ + 0.04F;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2.0D * i / seg;
            double a1 = Math.PI * 2.0D * (i + 1) / seg;
            float x0 = (float) (center.f_82479_ + Math.cos(a0) * radius);
            float z0 = (float) (center.f_82481_ + Math.sin(a0) * radius);
            float x1 = (float) (center.f_82479_ + Math.cos(a1) * radius);
            float z1 = (float) (center.f_82481_ + Math.sin(a1) * radius);
            float cx = (float) center.f_82479_;
            float cz = (float) center.f_82481_;
            // One winding per face so the disc shows from above and below.
            for (int face = 0; face < 2; face++) {
                vc.m_252986_(matrix, cx, y, cz).m_85950_(cr, cg, cb, alpha).m_5752_();
                if (face == 0) {
                    vc.m_252986_(matrix, x0, y, z0).m_85950_(cr, cg, cb, alpha * 0.25F).m_5752_();
                    vc.m_252986_(matrix, x1, y, z1).m_85950_(cr, cg, cb, alpha * 0.25F).m_5752_();
                } else {
                    vc.m_252986_(matrix, x1, y, z1).m_85950_(cr, cg, cb, alpha * 0.25F).m_5752_();
                    vc.m_252986_(matrix, x0, y, z0).m_85950_(cr, cg, cb, alpha * 0.25F).m_5752_();
                }
                vc.m_252986_(matrix, cx, y, cz).m_85950_(cr, cg, cb, alpha).m_5752_();
            }
        }
    }

    /** A flat ribbon lying in the horizontal plane between {@code a} and {@code b}. */
    static void flat(Matrix4f matrix, VertexConsumer vc, Vec3 a, Vec3 b, float width, int rgb, float alpha) {
        Vec3 dir = b.m_82546_(a);
        if (dir.m_82556_() < 1.0E-8D) {
            return;
        }
        // Horizontal offset perpendicular to the segment, so the ribbon lies flat.
        Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_).m_82541_().m_82490_(width * 0.5D);
        quad(matrix, vc, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), rgb, alpha);
    }

    // ---- spear: a javelin of light ----------------------------------------------

    /**
     * The spear from local {@code tail} to {@code tip}: a blue glow and white core that
     * swell towards a waist and taper to the point, a cross guard, and usually a
     * lightning streamer along the shaft.
     */
    static void javelin(Matrix4f matrix, VertexConsumer vc, RandomSource rand,
                        Vec3 tail, Vec3 tip, float shaft, float alpha) {
        Vec3 dir = tip.m_82546_(tail);
        if (dir.m_82556_() < 1.0E-6D || alpha <= 0.0F) {
            return;
        }
        Vec3 n = dir.m_82541_();
        // Widest point sits at 62% of the length; glow first, core on top.
        Vec3 bodyEnd = tail.m_82549_(dir.m_82490_(0.62D));
        taper(matrix, vc, tail, bodyEnd, shaft * 0.5F, shaft * 3.4F, BLUE, alpha * 0.30F);
        taper(matrix, vc, bodyEnd, tip, shaft * 3.4F, shaft * 0.4F, BLUE, alpha * 0.30F);
        taper(matrix, vc, tail, bodyEnd, shaft * 0.15F, shaft, WHITE, alpha);
        taper(matrix, vc, bodyEnd, tip, shaft, 0.0F, WHITE, alpha);

        Vec3[] sides = sides(n);
        // Cross guard at 55% of the length.
        Vec3 guard = tail.m_82549_(dir.m_82490_(0.55D));
        // The guard spans 4.4 shaft widths across, centred on the shaft.
        beam(matrix, vc, guard.m_82549_(sides[0].m_82490_(shaft * 2.2D)),
                guard.m_82546_(sides[0].m_82490_(shaft * 2.2D)),
                shaft * 0.5F, WHITE, alpha * 0.7F);

        // The streamer appears with an 80% chance. Its span covers 15% to 45% of the length,
        // clamped at the tip, so a start near 1 gives a short streamer.
        if (rand.m_188501_() < 0.8F) {
            // A lightning streamer crossing over part of the shaft.
            double start = rand.m_188500_();
            double end = Math.min(1.0D, start + 0.15D + rand.m_188500_() * 0.3D);
            Vec3 wave = sides[rand.m_188503_(2)].m_82490_(shaft * (1.5D + rand.m_188500_() * 2.0D));
            // The side offset is added at one end and subtracted at the other, so the bolt crosses
            // the shaft diagonally.
            drawBolt(matrix, vc, rand,
                    tail.m_82549_(dir.m_82490_(start)).m_82549_(wave),
                    tail.m_82549_(dir.m_82490_(end)).m_82546_(wave),
                    shaft * 0.25F, alpha * 0.8F);
        }
    }

    // ---- sphere: lightning over a globe -----------------------------------------

    /**
     * Random-walk bolts coiling over a sphere of {@code radius} centred on the local
     * origin, each as a blue glow under a white core, plus two bolts reaching out from
     * near the centre to the surface. {@code bolts} sets the number of walks.
     */
    static void sphere(Matrix4f matrix, VertexConsumer vc, RandomSource rand,
                       double radius, float alpha, int bolts) {
        // Width grows with radius and is capped at 0.05; for example, a radius of 5 gives 0.04.
        float width = (float) Math.min(0.05D, 0.02D + radius * 0.004D);
        for (int b = 0; b < bolts; b++) {
            Vec3 p = randomUnit(rand);
            // The cross product with p makes the first heading tangent to the sphere at the start
            // point.
            Vec3 heading = randomUnit(rand).m_82537_(p).m_82541_();
            Vec3 prev = p.m_82490_(radius);
            // Each walk takes 4 to 7 steps.
            int steps = 4 + rand.m_188503_(4);
            for (int s = 0; s < steps; s++) {
                // Wander with momentum, then snap back onto the sphere.
                heading = heading.m_82549_(randomUnit(rand).m_82490_(0.6D)).m_82541_();
                // p is renormalized to unit length every step; the radius jitter of ±3% is applied
                // only to the drawn point.
                p = p.m_82549_(heading.m_82490_(0.22D + rand.m_188500_() * 0.12D)).m_82541_();
                Vec3 next = p.m_82490_(radius * (0.97D + rand.m_188500_() * 0.06D));
                beam(matrix, vc, prev, next, width * 3.0F, BLUE, alpha * 0.25F);
                beam(matrix, vc, prev, next, width, WHITE, alpha);
                // Occasionally fork off the main arc.
                if (rand.m_188501_() < 0.25F) {
                    // The offshoot is nudged by 12% of the radius, then projected back onto the
                    // sphere surface.
                    Vec3 offshoot = next.m_82549_(randomUnit(rand).m_82490_(radius * 0.12D)).m_82541_()
                            .m_82490_(radius);
                    beam(matrix, vc, next, offshoot, width * 0.6F, WHITE, alpha * 0.8F);
                }
                prev = next;
            }
        }
        // Two bolts running outward from near the centre to the surface.
        for (int c = 0; c < 2; c++) {
            Vec3 a = randomUnit(rand).m_82490_(radius);
            // Starts at 15% of the radius, so the arc never begins exactly at the centre.
            drawBolt(matrix, vc, rand, a.m_82490_(0.15D), a, width, alpha * 0.7F);
        }
    }

    /**
     * A jagged circle of {@code radius} in the local XY plane, drawn as a blue glow
     * under a white core.
     */
    static void outline(Matrix4f matrix, VertexConsumer vc, RandomSource rand,
                        double radius, float alpha) {
        // At least 24 points; the width reaches its 0.06 cap from a radius of 7.
        int seg = Math.max(24, (int) (radius * 7.0D));
        Vec3 prev = null;
        float width = (float) Math.min(0.06D, 0.025D + radius * 0.005D);
        for (int i = 0; i <= seg; i++) {
            double ang = Math.PI * 2.0D * i / seg;
            double wob = radius * (1.0D + (rand.m_188500_() - 0.5D) * 0.05D);
            Vec3 p = new Vec3(Math.cos(ang) * wob, Math.sin(ang) * wob, 0.0D);
            if (prev != null) {
                beam(matrix, vc, prev, p, width * 3.0F, BLUE, alpha * 0.3F);
                beam(matrix, vc, prev, p, width, WHITE, alpha * 0.8F);
            }
            prev = p;
        }
    }

    // ---- vector plumbing --------------------------------------------------------

    /** A random unit vector; straight up if the sample is too short to normalize. */
    static Vec3 randomUnit(RandomSource rand) {
        Vec3 v = new Vec3(rand.m_188583_(), rand.m_188583_(), rand.m_188583_());
        return v.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 1.0D, 0.0D) : v.m_82541_();
    }

    /** Two unit vectors perpendicular to {@code n} (and to each other). */
    static Vec3[] sides(Vec3 n) {
        // Near-vertical n switches to the X axis, so the cross product is never taken with a
        // nearly parallel vector. n must already be unit length for s2 to come out unit and
        // perpendicular.
        Vec3 up = Math.abs(n.f_82480_) > 0.95D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 s1 = n.m_82537_(up).m_82541_();
        Vec3 s2 = n.m_82537_(s1).m_82541_();
        return new Vec3[]{s1, s2};
    }

    /** One quad, emitted in both windings so it shows from either side. */
    static void quad(Matrix4f matrix, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                     int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float bl = (rgb & 0xFF) / 255.0F;
        // Eight vertices, forward and then reversed, make two quads with opposite windings, so
        // face culling never hides both.
        for (Vec3 v : new Vec3[]{a, b, c, d, d, c, b, a}) {
            vc.m_252986_(matrix, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                    .m_85950_(r, g, bl, alpha).m_5752_();
        }
    }

    private KangJinStarArt() {
    }
}
