package com.elneren.wukong.client.boss.yellowloong;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Primitive vertex emitter for the Yellow Loong's energy art: quads are
 * staged in matrix-local space and flushed as translucent position-color
 * QUADS draws, so in-game size is determined entirely by the coordinates
 * handed in.
 */
final class YellowLoongArt {

    /** Hot white core color. */
    static final int WHITE = 0xF6FDFF;
    /** Electric cyan glow color. */
    static final int CYAN = 0x50C8FF;

    /**
     * Sketch.flush always draws every SOFT quad before any GLOW quad, whatever order they were
     * staged in.
     */
    private static final RenderType SOFT = Types.SOFT;
    private static final RenderType GLOW = Types.GLOW;

    /**
     * The vanilla RenderState macros are protected static members of
     * RenderType (only subclasses may use them), so the energy types are
     * defined the canonical way.
     */
    private static final class Types extends RenderType {
        static final RenderType SOFT = RenderType.m_173215_(
                "wukong_yellow_loong_soft", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, true,
                CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110687_(f_110115_) // color writes only, no depth writes
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        static final RenderType GLOW = RenderType.m_173215_(
                "wukong_yellow_loong_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, true,
                CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }

    /** Batched quad stager for one frame, flushed at a single draw point. */
    static final class Sketch {
        /**
         * Vertex i is pos[3i..3i+2] and rgba[4i..4i+3]. Matrix is the copy taken by the latest
         * at() call, shared by every quad staged after it.
         */
        private record Quad(Matrix4f matrix, float[] pos, float[] rgba) {}

        private final List<Quad> soft = new ArrayList<>();
        private final List<Quad> glow = new ArrayList<>();
        /**
         * Identity until at() is called, so quads staged first are drawn untransformed.
         */
        private Matrix4f matrix = new Matrix4f();

        /** Quads staged after this call are transformed by a copy of
         *  {@code pose}. */
        Sketch at(Matrix4f pose) {
            // The pose is copied so that later changes to the caller's matrix stack cannot move
            // quads that are already staged.
            this.matrix = new Matrix4f(pose);
            return this;
        }

        /** Stage one quad {@code (a,b,c,d)} with per-vertex alpha clamped to
         *  [0, 1]; skipped when every alpha is zero or less. */
        void quad(boolean softLayer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb,
                float alphaA, float alphaB, float alphaC, float alphaD) {
            // A fully transparent quad is dropped here so it never reaches a buffer. Partly
            // transparent quads are kept, and their negative corners clamp to 0.
            if (alphaA <= 0f && alphaB <= 0f && alphaC <= 0f && alphaD <= 0f) {
                return;
            }
            // Only the low 24 bits are read. For example, CYAN 0x50C8FF gives red 80/255 ≈ 0.31,
            // green 200/255 ≈ 0.78 and blue 1.0.
            float red = ((rgb >> 16) & 0xFF) / 255f;
            float green = ((rgb >> 8) & 0xFF) / 255f;
            float blue = (rgb & 0xFF) / 255f;
            float[] pos = {
                    (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_,
                    (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_,
                    (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_,
                    (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_
            };
            float[] rgba = {
                    red, green, blue, clamp(alphaA), red, green, blue, clamp(alphaB),
                    red, green, blue, clamp(alphaC), red, green, blue, clamp(alphaD)
            };
            (softLayer ? soft : glow).add(new Quad(matrix, pos, rgba));
        }

        /** Same alpha at all four corners. */
        void quad(boolean softLayer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, float alpha) {
            quad(softLayer, a, b, c, d, rgb, alpha, alpha, alpha, alpha);
        }

        /**
         * A layer with nothing staged requests no buffer. Both lists are emptied afterwards, so
         * one Sketch can be reused every frame.
         */
        void flush(MultiBufferSource buffers) {
            if (!soft.isEmpty()) {
                VertexConsumer consumer = buffers.m_6299_(SOFT);
                for (Quad q : soft) write(consumer, q);
            }
            if (!glow.isEmpty()) {
                VertexConsumer consumer = buffers.m_6299_(GLOW);
                for (Quad q : glow) write(consumer, q);
            }
            soft.clear();
            glow.clear();
        }

        /**
         * QUADS mode takes exactly four vertices per quad, written in a, b, c, d order, so the
         * corner order given to quad() is the winding.
         */
        private static void write(VertexConsumer consumer, Quad q) {
            for (int i = 0; i < 4; i++) {
                consumer.m_252986_(q.matrix, q.pos[i * 3], q.pos[i * 3 + 1], q.pos[i * 3 + 2])
                        .m_85950_(q.rgba[i * 4], q.rgba[i * 4 + 1],
                                q.rgba[i * 4 + 2], q.rgba[i * 4 + 3])
                        .m_5752_();
            }
        }

        private static float clamp(float alpha) {
            return Math.max(0f, Math.min(1f, alpha));
        }
    }

    /** One open beam segment queued by the bolt builder, so passes can draw
     *  aura-then-core without re-walking the recursion. */
    private record Stroke(Vec3 from, Vec3 to, float width) {}

    /**
     * Straight beam from {@code from} to {@code to}: two crossed quads of
     * the given width and a single alpha.
     */
    static void beam(Sketch sketch, boolean soft, Vec3 from, Vec3 to, float width, int rgb, float alpha) {
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0E-8) {
            return;
        }
        for (Vec3 side : sides(axis.m_82541_())) {
            // Each side vector is scaled to half the width so that the quad spans the full width
            // across the axis. Two crossed quads keep the beam visible from any angle around it.
            Vec3 o = side.m_82490_(width * 0.5);
            // One quad per perpendicular side vector.
            sketch.quad(soft, from.m_82546_(o), from.m_82549_(o), to.m_82549_(o), to.m_82546_(o),
                    rgb, alpha);
        }
    }

    /**
     * Jagged lightning path: segments of about 0.3 units with random side
     * offsets, forking with a thinner branch while {@code fork} is above 0.
     */
    private static void bolt(List<Stroke> strokes, RandomSource random, Vec3 from, Vec3 to,
            float width, int fork) {
        Vec3 path = to.m_82546_(from);
        double length = path.m_82553_();
        if (length < 0.001) {
            return;
        }
        Vec3[] sides = sides(path.m_82541_());
        // For example, a length of 1.0 gives ceil(3.33) = 4 segments and a jag of min(0.45, 0.14)
        // = 0.14. The jag reaches its 0.45 cap at a length of about 4.4.
        int segments = Math.max(2, (int) Math.ceil(length / 0.30));
        double jag = Math.min(0.45, 0.05 + length * 0.09);
        Vec3 previous = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 point = from.m_82549_(path.m_82490_((double) i / segments));
            // The final point keeps no offset, so the bolt always ends exactly at to.
            if (i < segments) {
                point = point
                        .m_82549_(sides[0].m_82490_((random.m_188500_() - 0.5) * 2.0 * jag))
                        .m_82549_(sides[1].m_82490_((random.m_188500_() - 0.5) * 2.0 * jag));
            }
            strokes.add(new Stroke(previous, point, width));
            // Each inner joint forks with a 30% chance. The branch is passed fork - 1, so
            // drawBolt's value of 1 allows branches that never fork again.
            if (fork > 0 && i < segments && random.m_188501_() < 0.30f) {
                Vec3 out = sides[random.m_188503_(2)]
                        .m_82490_((random.m_188500_() - 0.5) * 2.0)
                        .m_82549_(path.m_82541_().m_82490_(0.4));
                Vec3 end = point.m_82549_(out.m_82541_()
                        .m_82490_(length * (0.15 + random.m_188500_() * 0.25)));
                // The branch is 15–40% of the parent's length and 0.6 of its width, and its
                // strokes go into the same list.
                bolt(strokes, random, point, end, width * 0.6f, fork - 1);
            }
            previous = point;
        }
    }

    /**
     * Full bolt art along one path: wide cyan aura strokes on the soft
     * layer, then thin white core strokes on the glow layer.
     */
    static void drawBolt(Sketch sketch, RandomSource random, Vec3 from, Vec3 to,
            float width, float alpha) {
        List<Stroke> strokes = new ArrayList<>();
        // The path is built once, so the random source is drawn only once per bolt. The aura and
        // core passes then trace the same jagged path rather than two different ones.
        bolt(strokes, random, from, to, width, 1);
        for (Stroke s : strokes) {
            beam(sketch, true, s.from, s.to, s.width * 2.2f, CYAN, alpha * 0.7f);
        }
        for (Stroke s : strokes) {
            beam(sketch, false, s.from, s.to, s.width * 0.8f, WHITE, alpha);
        }
    }

    /**
     * Flat ring in the local XY plane, alpha blending from
     * {@code innerAlpha} at the inner edge to {@code outerAlpha} at the rim.
     */
    static void disc(Sketch sketch, boolean soft, float innerRadius, float outerRadius,
            int rgb, float innerAlpha, float outerAlpha) {
        // A disc with inner radius 0 collapses its inner corners to the origin, so every quad
        // becomes a triangle fan slice.
        int n = 16;
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2.0 * i / n;
            double a1 = Math.PI * 2.0 * (i + 1) / n;
            Vec3 in0 = new Vec3(Math.cos(a0) * innerRadius, Math.sin(a0) * innerRadius, 0);
            Vec3 in1 = new Vec3(Math.cos(a1) * innerRadius, Math.sin(a1) * innerRadius, 0);
            Vec3 out0 = new Vec3(Math.cos(a0) * outerRadius, Math.sin(a0) * outerRadius, 0);
            Vec3 out1 = new Vec3(Math.cos(a1) * outerRadius, Math.sin(a1) * outerRadius, 0);
            sketch.quad(soft, in0, out0, out1, in1, rgb,
                    innerAlpha, outerAlpha, outerAlpha, innerAlpha);
        }
    }

    /** Layered energy orb at the origin with the given core radius. */
    static void orb(Sketch sketch, float radius, float alpha) {
        // Layers from the outside in: a cyan body to 1.1r, a cyan halo fading out to 1.5r, a white
        // core to r, and a brighter white centre to 0.5r.
        disc(sketch, true, 0f, radius * 1.1f, CYAN, 0.85f * alpha, 0.80f * alpha);
        disc(sketch, true, radius * 1.1f, radius * 1.5f, CYAN, 0.80f * alpha, 0f);
        disc(sketch, false, 0f, radius, WHITE, alpha, 0f);
        disc(sketch, false, 0f, radius * 0.5f, WHITE, alpha, 0.3f * alpha);
    }

    /**
     * Crack: erratic path from->to with cyan feather and white core; when
     * {@code leaping}, small bolts occasionally jump upward from it.
     */
    static void crackLine(Sketch sketch, RandomSource random, Vec3 from, Vec3 to,
            float width, float alpha, boolean leaping) {
        Vec3 path = to.m_82546_(from);
        double length = path.m_82553_();
        if (length < 0.001) {
            return;
        }
        // For example, a length of 2 gives 6 segments. Sideways jitter is ±0.125 and ±0.06, with
        // the last point left at to.
        int n = Math.max(4, (int) (length * 3.0));
        Vec3[] sides = sides(path.m_82541_());
        Vec3 previous = from;
        for (int i = 1; i <= n; i++) {
            Vec3 point = from.m_82549_(path.m_82490_((double) i / n));
            if (i < n) {
                point = point
                        .m_82549_(sides[0].m_82490_((random.m_188500_() - 0.5) * 0.25))
                        .m_82549_(sides[1].m_82490_((random.m_188500_() - 0.5) * 0.12));
            }
            beam(sketch, true, previous, point, width * 1.6f, CYAN, alpha * 0.8f);
            beam(sketch, false, previous, point, width * 0.5f, WHITE, alpha);
            // Each segment has a 10% chance to throw a small bolt that rises 0.3–1.0 and drifts up
            // to ±0.3 sideways.
            if (leaping && random.m_188501_() < 0.10f) {
                Vec3 tip = point.m_82520_(
                        (random.m_188500_() - 0.5) * 0.6,
                        0.3 + random.m_188500_() * 0.7,
                        (random.m_188500_() - 0.5) * 0.6);
                drawBolt(sketch, random, point, tip, width * 0.3f, alpha * 0.9f);
            }
            previous = point;
        }
    }

    /**
     * Ground circle around {@code center}: flat ribbons of cyan glow with a
     * white core line just above them.
     */
    static void ring(Sketch sketch, RandomSource random, Vec3 center, double radius,
            float width, float alpha) {
        // The loop runs from i = 0 to n, so n + 1 points and n segments close the circle at angle
        // 0. For example, a radius of 5 gives 45 segments.
        int n = Math.max(20, (int) (radius * 9.0));
        Vec3 previous = null;
        for (int i = 0; i <= n; i++) {
            double a = Math.PI * 2.0 * i / n;
            // Slight random wobble in radius and height per point.
            double r = radius * (1.0 + (random.m_188500_() - 0.5) * 0.06);
            Vec3 point = center.m_82520_(Math.cos(a) * r,
                    0.07 + random.m_188500_() * 0.08, Math.sin(a) * r);
            if (previous != null) {
                flat(sketch, true, previous, point, width * 2.4f, CYAN, alpha * 0.85f);
                // The core is lifted 0.01 so that it sits just above the cyan ribbon.
                flat(sketch, false, previous.m_82520_(0, 0.01, 0),
                        point.m_82520_(0, 0.01, 0), width * 0.6f, WHITE, alpha);
            }
            previous = point;
        }
    }

    /**
     * Ring flash for ground telegraphs: flat annulus from
     * {@code radius - width} to {@code radius} hovering just above the
     * ground, a cyan body with a white crest along the outer band.
     */
    static void flashRing(Sketch sketch, Vec3 center, double radius, float width, float alpha) {
        int n = Math.max(24, (int) (radius * 10.0));
        // For example, a radius of 3 and a width of 1 give inner 2.0 and rim 2.7, with 30 slices.
        // A width larger than the radius clamps both to 0.
        double inner = Math.max(0.0, radius - width);
        double rim = Math.max(0.0, radius - width * 0.3);
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2.0 * i / n;
            double a1 = Math.PI * 2.0 * (i + 1) / n;
            Vec3 in0 = ground(center, a0, inner, 0.08);
            Vec3 in1 = ground(center, a1, inner, 0.08);
            Vec3 mid0 = ground(center, a0, rim, 0.08);
            Vec3 mid1 = ground(center, a1, rim, 0.08);
            Vec3 out0 = ground(center, a0, radius, 0.08);
            Vec3 out1 = ground(center, a1, radius, 0.08);
            // Body: inner band fades in from transparent, outer band solid cyan.
            sketch.quad(true, in0, mid0, mid1, in1, CYAN,
                    0f, 0.85f * alpha, 0.85f * alpha, 0f);
            sketch.quad(true, mid0, out0, out1, mid1, CYAN, 0.85f * alpha);
            // White crest over the outer band.
            sketch.quad(false, ground(center, a0, rim, 0.09), ground(center, a0, radius, 0.09),
                    ground(center, a1, radius, 0.09), ground(center, a1, rim, 0.09), WHITE,
                    0.4f * alpha, alpha, alpha, 0.4f * alpha);
        }
    }

    /**
     * Ground flash streak between two points: a wide soft cyan ribbon that
     * fades toward both edges, over a white core.
     */
    static void flashLine(Sketch sketch, Vec3 from, Vec3 to, float width, float alpha) {
        Vec3 a = from.m_82520_(0, 0.08, 0);
        Vec3 b = to.m_82520_(0, 0.08, 0);
        Vec3 axis = b.m_82546_(a);
        if (axis.m_165925_() < 1.0E-6) {
            return;
        }
        Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_).m_82541_();
        Vec3 o = side.m_82490_(width * 0.5);
        // For example, a width of 1 gives fading edges from 0.5 in to 0.22, a solid middle 0.44
        // wide and a white core 0.24 wide.
        Vec3 i = side.m_82490_(width * 0.22);
        // Body: transparent edges -> solid cyan middle.
        sketch.quad(true, a.m_82549_(o), a.m_82549_(i), b.m_82549_(i), b.m_82549_(o), CYAN,
                0f, 0.85f * alpha, 0.85f * alpha, 0f);
        sketch.quad(true, a.m_82546_(i), a.m_82549_(i), b.m_82549_(i), b.m_82546_(i), CYAN, 0.85f * alpha);
        sketch.quad(true, a.m_82546_(i), a.m_82546_(o), b.m_82546_(o), b.m_82546_(i), CYAN,
                0.85f * alpha, 0f, 0f, 0.85f * alpha);
        // Hot white core over the middle.
        Vec3 c = side.m_82490_(width * 0.12);
        sketch.quad(false, a.m_82549_(c).m_82520_(0, 0.01, 0), a.m_82546_(c).m_82520_(0, 0.01, 0),
                b.m_82546_(c).m_82520_(0, 0.01, 0), b.m_82549_(c).m_82520_(0, 0.01, 0), WHITE, alpha);
    }

    /**
     * Translucent cyan hemisphere of quads over {@code center}: six latitude
     * bands of twenty longitude patches.
     */
    static void dome(Sketch sketch, Vec3 center, double radius, float alpha) {
        int rings = 6;
        int n = 20;
        for (int j = 0; j < rings; j++) {
            // The latitude runs from 0 at the base to π/2 at the top. The top band's upper corners
            // meet at the pole, so its patches are triangles.
            double lat0 = Math.PI * 0.5 * j / rings;
            double lat1 = Math.PI * 0.5 * (j + 1) / rings;
            // Alpha falls from 0.5 at the base to 0.18 at the top.
            float alpha0 = (0.50f - 0.32f * j / rings) * alpha;
            float alpha1 = (0.50f - 0.32f * (j + 1) / rings) * alpha;
            for (int i = 0; i < n; i++) {
                double lon0 = Math.PI * 2.0 * i / n;
                double lon1 = Math.PI * 2.0 * (i + 1) / n;
                sketch.quad(true,
                        sphere(center, radius, lat0, lon0), sphere(center, radius, lat0, lon1),
                        sphere(center, radius, lat1, lon1), sphere(center, radius, lat1, lon0),
                        CYAN, alpha0, alpha0, alpha1, alpha1);
            }
        }
    }

    /** Flat ribbon in the XZ plane. */
    static void flat(Sketch sketch, boolean soft, Vec3 from, Vec3 to, float width, int rgb, float alpha) {
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1.0E-8) {
            return;
        }
        // The side vector is horizontal, so the ribbon lies flat whatever the slope of from to to.
        Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_).m_82541_().m_82490_(width * 0.5);
        sketch.quad(soft, from.m_82546_(side), from.m_82549_(side), to.m_82549_(side), to.m_82546_(side),
                rgb, alpha);
    }

    private static Vec3 ground(Vec3 center, double angle, double radius, double up) {
        return center.m_82520_(Math.cos(angle) * radius, up, Math.sin(angle) * radius);
    }

    private static Vec3 sphere(Vec3 c, double r, double lat, double lon) {
        double y = Math.sin(lat) * r;
        double planar = Math.cos(lat) * r;
        return c.m_82520_(Math.cos(lon) * planar, y, Math.sin(lon) * planar);
    }

    /** The two unit vectors spanning the plane orthogonal to {@code axis}. */
    static Vec3[] sides(Vec3 axis) {
        // The reference vector switches when that component of the axis is above 0.95, so it never
        // lies nearly along the axis.
        Vec3 up = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 first = axis.m_82537_(up).m_82541_();
        Vec3 second = axis.m_82537_(first).m_82541_();
        return new Vec3[]{first, second};
    }

    private YellowLoongArt() {}
}
