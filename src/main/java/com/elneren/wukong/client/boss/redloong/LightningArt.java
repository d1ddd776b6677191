package com.elneren.wukong.client.boss.redloong;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Shared drawing helpers for the lightning effects: beams, jagged bolts,
 * glows and ground rings, all built from plain coloured VertexConsumer quads.
 */
final class LightningArt {

    /** White core, blue field around it. */
    static final int WHITE = 0xF2F8FF;
    /**
     * Channels unpack to 0.55, 0.77, 1.0 for BLUE (0x8C, 0xC4, 0xFF over 255).
     */
    static final int BLUE = 0x8CC4FF;

    private LightningArt() {}

    /**
     * Square-section beam: one double-sided quad per side axis, no caps.
     * The caller owns the coordinate space.
     */
    static void beam(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b,
            float w, int rgb, float alpha) {
        Vec3 d = b.m_82546_(a);
        // Segments shorter than about 1e-4 are skipped because no side direction can be built from
        // them.
        if (d.m_82556_() < 1.0e-8) return;

        // Two side directions, each with one double-sided quad, give a cross of two ribbons along
        // the segment.
        for (Vec3 s : sides(d.m_82541_())) {
            Vec3 h = s.m_82490_(w * 0.5);
            quad(m, vc, a.m_82546_(h), a.m_82549_(h), b.m_82549_(h), b.m_82546_(h),
                    rgb, alpha);
        }
    }

    /**
     * A jagged bolt: chained segments, each nudged sideways, with forks off
     * the main path.
     */
    static void drawBolt(Matrix4f m, VertexConsumer vc, RandomSource rng,
            Vec3 from, Vec3 to, float width, float glowAlpha) {
        // Forks land in the same list, so both colour passes below also cover them.
        List<Stroke> strokes = new ArrayList<>();
        bolt(strokes, rng, from, to, width, 1);
        // Wide blue field first, white core over it.
        for (Stroke s : strokes) {
            // For width 0.05 this draws a blue field 0.15 wide at 30% of glowAlpha, then a white
            // core 0.04 wide.
            beam(m, vc, s.a, s.b, s.w * 3.0f, BLUE, glowAlpha * 0.3f);
        }
        for (Stroke s : strokes) {
            beam(m, vc, s.a, s.b, s.w * 0.8f, WHITE, glowAlpha);
        }
    }

    private static void bolt(List<Stroke> out, RandomSource rng, Vec3 from,
            Vec3 to, float width, int forks) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Guards the direction and step count below against a zero-length bolt.
        if (len < 0.001) return;

        Vec3[] perp = sides(d.m_82541_());
        // At least two steps, so there is always one nudged midpoint; a bolt 1.0 long gets ceil(1
        // / 0.3) = 4.
        int steps = Math.max(2, (int) Math.ceil(len / 0.3));
        // The sideways nudge grows with length and caps at 0.45 from about 4.4 long on; length 2
        // gives 0.23.
        double jag = Math.min(0.45, 0.05 + len * 0.09);

        Vec3 prev = from;
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_(i / (double) steps));
            // The last point is never nudged, so the bolt ends exactly at to.
            if (i < steps) {
                p = p.m_82549_(perp[0].m_82490_((rng.m_188500_() - 0.5) * 2 * jag))
                        .m_82549_(perp[1].m_82490_((rng.m_188500_() - 0.5) * 2 * jag));
            }
            out.add(new Stroke(prev, p, width));

            // Forks start only at interior points, and drawBolt passes forks = 1, so a fork never
            // forks again.
            if (forks > 0 && i < steps && rng.m_188501_() < 0.3f) {
                Vec3 dir = perp[rng.m_188503_(2)].m_82490_((rng.m_188500_() - 0.5)
                        * 2).m_82549_(d.m_82541_().m_82490_(0.4));
                Vec3 end = p.m_82549_(dir.m_82541_().m_82490_(
                        len * (0.15 + rng.m_188500_() * 0.25)));
                // A fork is 0.6 as wide as its parent.
                bolt(out, rng, p, end, width * 0.6f, forks - 1);
            }
            prev = p;
        }
    }

    /** Flat radial fan: opaque at the centre, fading to a transparent rim. */
    static void glow(Matrix4f m, VertexConsumer vc, float size, int rgb,
            float alpha) {
        int seg = 14;
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg;
            double a1 = Math.PI * 2 * (i + 1) / seg;
            float x0 = (float) Math.cos(a0) * size;
            float y0 = (float) Math.sin(a0) * size;
            float x1 = (float) Math.cos(a1) * size;
            float y1 = (float) Math.sin(a1) * size;
            // The centre is emitted twice, so each quad collapses into one triangle of the fan.
            vc.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, x0, y0, 0).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, x1, y1, 0).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /** A flickering ring of arcs just above the ground around a point. */
    static void ring(Matrix4f m, VertexConsumer vc, RandomSource rng,
            Vec3 center, double radius, float width, float alpha) {
        // At least 16 segments; radius 3 gives 30.
        int n = Math.max(16, (int) (radius * 10));
        Vec3 prev = null;
        // Runs to i == n so the last segment closes the loop at a full turn.
        for (int i = 0; i <= n; i++) {
            double a = Math.PI * 2 * i / n;
            // The radius wobbles by (sample - 0.5) times 8% of itself at each point.
            double jitter = radius * (1.0 + (rng.m_188500_() - 0.5) * 0.08);
            Vec3 p = center.m_82520_(Math.cos(a) * jitter,
                    0.05 + rng.m_188500_() * 0.06,
                    Math.sin(a) * jitter);
            if (prev != null) {
                flat(m, vc, prev, p, width * 2.5f, BLUE, alpha * 0.3f);
                flat(m, vc, prev, p, width * 0.6f, WHITE, alpha);
            }
            prev = p;
        }
    }

    /**
     * A flat ribbon quad in the horizontal plane: the edge is the horizontal
     * perpendicular of the travel direction.
     */
    static void flat(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b,
            float w, int rgb, float alpha) {
        Vec3 d = b.m_82546_(a);
        if (d.m_82556_() < 1.0e-8) return;
        // The edge lies flat whatever the slope of the segment.
        Vec3 h = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_().m_82490_(w * 0.5);
        quad(m, vc, a.m_82546_(h), a.m_82549_(h), b.m_82549_(h), b.m_82546_(h),
                rgb, alpha);
    }

    /** An arbitrary pair of unit vectors perpendicular to dir. */
    static Vec3[] sides(Vec3 dir) {
        // When dir nearly matches the default reference, their cross product would nearly vanish,
        // so the other axis is used.
        Vec3 up = Math.abs(dir.f_82480_) > 0.95
                ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s1 = dir.m_82537_(up).m_82541_();
        // Crossing with s1 gives a direction at right angles to both dir and s1.
        Vec3 s2 = dir.m_82537_(s1).m_82541_();
        return new Vec3[] {s1, s2};
    }

    /** Double-sided quad: the corners are emitted in both windings. */
    static void quad(Matrix4f m, VertexConsumer vc, Vec3 p0, Vec3 p1,
            Vec3 p2, Vec3 p3, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // The reversed pass draws the back face, so the quad still shows from behind when back
        // faces are culled.
        for (Vec3 p : new Vec3[] {p0, p1, p2, p3, p3, p2, p1, p0}) {
            vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /**
     * One bolt segment with its own width; forks carry narrower ones.
     */
    private record Stroke(Vec3 a, Vec3 b, float w) {
    }
}
