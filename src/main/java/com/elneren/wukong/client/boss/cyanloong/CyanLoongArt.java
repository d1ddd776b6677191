package com.elneren.wukong.client.boss.cyanloong;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Procedural geometry for the Azure Loong's effects: jagged lightning bolts, glowing discs,
 * a jittering ring, ground pools and a crescent shockwave wall.
 * <p>
 * Everything here emits plain quads (each drawn twice with reversed winding so neither
 * face is culled), so all of it can go into one shared
 * {@link net.minecraft.client.renderer.RenderType#lightning()} buffer. Bolts are made of
 * many thin segments, each getting its own random jag, which gives the crawling flicker.
 */
final class CyanLoongArt {
    /** Near-white-blue hot core (alpha comes as an argument). */
    static final int WHITE = 0xF2F8FF;
    /** Outer blue wash. */
    static final int BLUE  = 0x8CC4FF;

    private CyanLoongArt() {}

    /** One jagged bolt segment, collected during construction and drawn in layers after. */
    private record Stroke(Vec3 a, Vec3 b, float width) {}

    /** Two crossed ribbons between two points, so the beam reads from any angle. */
    static void beam(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float width, int rgb, float alpha) {
        Vec3 axis = b.m_82546_(a);
        // A near-zero axis has no direction to build side vectors from, so nothing is emitted.
        if (axis.m_82556_() < 1.0e-8) return;
        Vec3[] basis = sides(axis.m_82541_());
        for (Vec3 side : basis) {
            Vec3 o = side.m_82490_(width * 0.5);
            quad(m, vc, a.m_82546_(o), a.m_82549_(o), b.m_82549_(o), b.m_82546_(o), rgb, alpha);
        }
    }

    /**
     * Collect a jagged bolt from {@code a} to {@code b} as segments (with a few forks).
     * Jag is low-amplitude and scales with length, capped so long bolts stay readable.
     */
    private static void bolt(List<Stroke> out, RandomSource r, Vec3 a, Vec3 b, float width, int forks) {
        Vec3 axis = b.m_82546_(a);
        double len = axis.m_82553_();
        if (len < 1.0e-3) return;
        Vec3[] perp = sides(axis.m_82541_());
        // About one segment per 0.3 units, never fewer than two. A length of 1.0 gives ceil(3.33)
        // = 4 steps.
        int steps = Math.max(2, (int) Math.ceil(len / 0.3));
        // Length 2 gives 0.05 + 0.18 = 0.23. From about length 4.45 on, the 0.45 cap holds.
        double amplitude = Math.min(0.45, 0.05 + len * 0.09);
        Vec3 prev = a;
        for (int i = 1; i <= steps; i++) {
            Vec3 point = a.m_82549_(axis.m_82490_((double) i / steps));
            // The last point gets no jag, so the bolt ends where the straight line does.
            if (i < steps) {
                point = point.m_82549_(perp[0].m_82490_((r.m_188500_() - 0.5) * 2.0 * amplitude))
                             .m_82549_(perp[1].m_82490_((r.m_188500_() - 0.5) * 2.0 * amplitude));
            }
            out.add(new Stroke(prev, point, width));
            // About 30% of interior points fork. Forks recurse with forks − 1, so drawBolt's value
            // of 1 allows forks but never forks of forks.
            if (forks > 0 && i < steps && r.m_188501_() < 0.3f) {
                // Fork heading is a random sideways amount up to ±1 along one perpendicular, plus
                // a fixed 0.4 lean along the bolt.
                Vec3 d = perp[r.m_188503_(2)].m_82490_((r.m_188500_() - 0.5) * 2.0)
                           .m_82549_(axis.m_82541_().m_82490_(0.4));
                // A fork is 15–40% of the parent's length and 60% of its width.
                bolt(out, r, point, point.m_82549_(d.m_82541_().m_82490_(len * (0.15 + r.m_188500_() * 0.25))),
                    width * 0.6f, forks - 1);
            }
            prev = point;
        }
    }

    /** A full lightning bolt: a wide faint blue wash under a thin hot white core. */
    static void drawBolt(Matrix4f m, VertexConsumer vc, RandomSource r, Vec3 a, Vec3 b, float width, float alpha) {
        List<Stroke> strokes = new ArrayList<>();
        // All strokes are collected first so the wide blue layer covers every segment before any
        // white core is drawn; both layers then follow the exact same jagged path from a single
        // random pass.
        bolt(strokes, r, a, b, width, 1);
        for (Stroke s : strokes) beam(m, vc, s.a, s.b, s.width * 3.0f, BLUE, alpha * 0.30f);
        for (Stroke s : strokes) beam(m, vc, s.a, s.b, s.width * 0.8f, WHITE, alpha);
    }

    /**
     * A glowing disc in the local XY plane: slices from a bright centre to a fully
     * transparent rim. Each slice is emitted as a degenerate quad (centre, rim, rim, centre).
     */
    static void glow(Matrix4f m, VertexConsumer vc, float radius, int rgb, float centerAlpha) {
        // One winding only. Callers rotate the disc to face the camera, so its back is not needed.
        int slices = 14;
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        for (int i = 0; i < slices; i++) {
            double t0 = Math.PI * 2.0 * i / slices;
            double t1 = Math.PI * 2.0 * (i + 1) / slices;
            float x0 = (float) Math.cos(t0) * radius, y0 = (float) Math.sin(t0) * radius;
            float x1 = (float) Math.cos(t1) * radius, y1 = (float) Math.sin(t1) * radius;
            vc.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, centerAlpha).m_5752_();
            vc.m_252986_(m, x0, y0, 0).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, x1, y1, 0).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, centerAlpha).m_5752_();
        }
    }

    /**
     * A glowing ring on the ground: layered flat quads that jitter in radius and height,
     * with an occasional bolt leaping up from the band.
     */
    static void ring(Matrix4f m, VertexConsumer vc, RandomSource r,
                     Vec3 center, double radius, float width, float alpha) {
        // About 9 segments per unit of radius, at least 20. Radius 3 gives 27.
        int segments = Math.max(20, (int) (radius * 9.0));
        Vec3 prev = null;
        // The loop is inclusive so the last point comes back to angle 2π. The first point only
        // seeds prev.
        for (int i = 0; i <= segments; i++) {
            double t = Math.PI * 2.0 * i / segments;
            // Radius varies ±3% and height 0.06–0.16 per point, redrawn on every call, which keeps
            // the band shimmering.
            double jitter = 1.0 + (r.m_188500_() - 0.5) * 0.06;
            double rr = radius * jitter;
            Vec3 p = center.m_82520_(Math.cos(t) * rr, 0.06 + r.m_188500_() * 0.10, Math.sin(t) * rr);
            if (prev != null) {
                // Three layers from widest and faintest to the core: 4× at 22%, 1.4× at 45%, then
                // white at full alpha.
                flat(m, vc, prev, p, width * 4.0f, BLUE, alpha * 0.22f);
                flat(m, vc, prev, p, width * 1.4f, BLUE, alpha * 0.45f);
                flat(m, vc, prev, p, width * 0.5f, WHITE, alpha);
                if (r.m_188501_() < 0.07f) { // an erratic leak above the band
                    Vec3 up = p.m_82520_((r.m_188500_() - 0.5) * 0.6, 0.3 + r.m_188500_() * 0.6, (r.m_188500_() - 0.5) * 0.6);
                    drawBolt(m, vc, r, p, up, width * 0.25f, alpha * 0.9f);
                }
            }
            prev = p;
        }
    }

    /**
     * A translucent ground pool: glowing centre fading to nothing at the rim, each slice
     * drawn in both windings.
     */
    static void pool(Matrix4f m, VertexConsumer vc, Vec3 center, double radius, int rgb, float centerAlpha) {
        int slices = 20;
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        for (int i = 0; i < slices; i++) {
            double t0 = Math.PI * 2.0 * i / slices;
            double t1 = Math.PI * 2.0 * (i + 1) / slices;
            float x0 = (float) (center.f_82479_ + Math.cos(t0) * radius), z0 = (float) (center.f_82481_ + Math.sin(t0) * radius);
            float x1 = (float) (center.f_82479_ + Math.cos(t1) * radius), z1 = (float) (center.f_82481_ + Math.sin(t1) * radius);
            float y = (float) center.f_82480_ + 0.05f;
            // Two passes per slice with the rim vertices swapped give both windings.
            for (int w = 0; w < 2; w++) {
                vc.m_252986_(m, (float) center.f_82479_, y, (float) center.f_82481_).m_85950_(r, g, b, centerAlpha).m_5752_();
                if (w == 0) {
                    vc.m_252986_(m, x0, y, z0).m_85950_(r, g, b, 0).m_5752_();
                    vc.m_252986_(m, x1, y, z1).m_85950_(r, g, b, 0).m_5752_();
                } else { // second winding: visible from below too
                    vc.m_252986_(m, x1, y, z1).m_85950_(r, g, b, 0).m_5752_();
                    vc.m_252986_(m, x0, y, z0).m_85950_(r, g, b, 0).m_5752_();
                }
                vc.m_252986_(m, (float) center.f_82479_, y, (float) center.f_82481_).m_85950_(r, g, b, centerAlpha).m_5752_();
            }
        }
    }

    /**
     * The crescent shockwave: a curved wall along a circular arc of {@code radius}, spanning
     * ±{@code halfSpread} degrees around {@code yaw}. The wall is tallest in the middle
     * (sine taper down to 35% at the ends) and fades to transparent at the top. A floor
     * strip keeps it reading as one connected bar, and random forked crackles ride the front.
     */
    static void crescentWall(Matrix4f m, VertexConsumer vc, RandomSource r,
                             Vec3 origin, double radius, float yaw, float halfSpread,
                             double height, float alpha) {
        // Columns scale with radius × spread, at least 10. Radius 5 at ±52° gives 21.
        int front = Math.max(10, (int) (radius * halfSpread / 12.0));
        Vec3 prevLow = null, prevTop = null;
        for (int i = 0; i <= front; i++) {
            float deg = yaw - halfSpread + 2.0f * halfSpread * i / front;
            Vec3 dir = Vec3.m_82498_(0.0f, deg); // horizontal unit vector
            double s = Math.sin(Math.PI * i / front); // 0 at ends, 1 at crest
            Vec3 low = origin.m_82549_(dir.m_82490_(radius));
            // Height runs from 35% at the ends to 100% at the crest. With height 2.6 that is 0.91
            // to 2.6.
            Vec3 top = low.m_82520_(0, height * (0.35 + 0.65 * s), 0);
            if (prevLow != null) {
                // Corner order is bottom, bottom, top, top, so the bottom edge gets 55% alpha and
                // the top edge 0.
                gradient(m, vc, prevLow, low, top, prevTop, BLUE, alpha * 0.55f, alpha * 0.55f, 0, 0);
                gradient(m, vc, prevLow, low, low.m_165921_(top, 0.35), prevLow.m_165921_(prevTop, 0.35), WHITE, alpha * 0.30f, alpha * 0.30f, 0, 0);
                // A solid floor strip guarantees one connected bar even at the waist.
                flat(m, vc, prevLow.m_82520_(0, 0.05, 0), low.m_82520_(0, 0.05, 0), 1.4f, BLUE, alpha * 0.5f);
                // Sits 0.01 above the blue strip so the two flat layers do not coincide.
                flat(m, vc, prevLow.m_82520_(0, 0.06, 0), low.m_82520_(0, 0.06, 0), 0.4f, WHITE, alpha);
                // A forked crackle rising from a random point of this segment.
                if (r.m_188501_() < 0.5f) {
                    Vec3 base = prevLow.m_165921_(low, r.m_188500_());
                    Vec3 up = base.m_82520_((r.m_188500_() - 0.5) * 0.8,
                        height * (0.5 + r.m_188500_() * 0.7), (r.m_188500_() - 0.5) * 0.8);
                    drawBolt(m, vc, r, base, up, 0.08f, alpha);
                }
            }
            prevLow = low;
            prevTop = top;
        }
    }

    /** A gradient-shaded quad: per-vertex alpha glues the face into one sheet. */
    static void gradient(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                         int rgb, float la, float lb, float lc, float ld) {
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float bb = (rgb & 0xFF) / 255.0f;
        Vec3[] p = {a, b, c, d};
        float[] al = {la, lb, lc, ld};
        // Corners go out forward, then reversed, giving both windings of the same quad.
        int[] order = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int idx : order) {
            vc.m_252986_(m, (float) p[idx].f_82479_, (float) p[idx].f_82480_, (float) p[idx].f_82481_)
              .m_85950_(r, g, bb, al[idx]).m_5752_();
        }
    }

    /** Horizontal ribbon between two points, widened sideways in the ground plane. */
    static void flat(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float width, int rgb, float alpha) {
        Vec3 axis = b.m_82546_(a);
        if (axis.m_82556_() < 1.0e-8) return;
        // The side vector has a zero middle component, so the ribbon stays level however steep a→b
        // is.
        Vec3 side = new Vec3(-axis.f_82481_, 0.0, axis.f_82479_).m_82541_().m_82490_(width * 0.5);
        quad(m, vc, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), rgb, alpha);
    }

    /** Two unit side vectors perpendicular to {@code axis}. */
    static Vec3[] sides(Vec3 axis) {
        // The seed switches when the axis's middle component passes 0.95 in size. That way a unit
        // axis is never near-parallel to its seed.
        Vec3 seed = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = axis.m_82537_(seed).m_82541_();
        Vec3 s2 = axis.m_82537_(s1).m_82541_();
        return new Vec3[] {s1, s2};
    }

    static void quad(Matrix4f m, VertexConsumer vc, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, int rgb, float alpha) {
        // rgb is read as 0xRRGGBB. Bits above 24 are ignored, since alpha comes as its own
        // argument.
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        for (Vec3 p : new Vec3[] {p1, p2, p3, p4, p4, p3, p2, p1}) {
            vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, alpha).m_5752_();
        }
    }
}
