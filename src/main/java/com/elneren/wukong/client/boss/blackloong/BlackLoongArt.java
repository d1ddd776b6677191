/*
 * Builds the Black Loong's lightning and glow shapes by writing raw vertices into a
 * caller-supplied VertexConsumer under a caller-supplied matrix. Every shape ends in quad or
 * direct vertex writes: beam uses sides to place two crossed strips, bolt subdivides a segment
 * into jittered strokes with random forks, drawBolt draws those strokes twice, and ring chains
 * flat strips, upright quads and occasional drawBolt arcs around a circle. All randomness comes
 * from the passed RandomSource, so a source seeded the same way repeats the same shape. No mutable
 * state is shared. quad and glow write only position and colour, while puff also writes texture,
 * overlay, light and normal data for the textured SAND type.
 */
package com.elneren.wukong.client.boss.blackloong;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Shared stylised geometry for the Black Loong — beams, forked lightning and billboards. */
final class BlackLoongArt {

    /**
     * Packed 0xRRGGBB with no alpha byte; alpha is always passed separately.
     */
    static final int WHITE = 0xF2F8FF;
    static final int BLUE = 0x8CC4FF;
    /**
     * Built inside a RenderType subclass so the inherited factory and state constants can be named
     * unqualified.
     */
    static final RenderType SAND = SandType.SAND;

    /** Translucent textured render type for the sand sprite. */
    private static final class SandType extends RenderType {
        static final RenderType SAND = m_173215_("wukong_black_loong_sand",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 2048, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(
                                ResourceLocation.fromNamespaceAndPath(
                                        "wukong", "textures/entity/black_loong/sand.png"),
                                false, false))
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110687_(f_110115_)
                        .m_110691_(true));

        private SandType(String name, VertexFormat format, VertexFormat.Mode mode,
                         int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                         Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    setupState, clearState);
        }
    }

    /**
     * Static helpers only; never instantiated.
     */
    private BlackLoongArt() {
    }

    /** Beam between two points — a two-plane cross so it reads from every angle. */
    static void beam(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, float width,
                     int rgb, float alpha) {
        Vec3 axis = b.m_82546_(a);
        // A squared length below 1e-8 means the points are under 1e-4 apart, which leaves no
        // usable direction, so nothing is drawn.
        if (axis.m_82556_() < 1.0E-8) return;
        // The two side vectors are perpendicular to the beam and to each other, so the strips
        // cross along the beam's axis.
        for (Vec3 side : sides(axis.m_82541_())) {
            // Offsetting by half the width on each side makes the strip's full width equal to
            // width.
            Vec3 off = side.m_82490_(width * 0.5);
            quad(m, vc, a.m_82546_(off), a.m_82549_(off), b.m_82549_(off), b.m_82546_(off), rgb, alpha);
        }
    }

    /**
     * Strokes are collected before drawing so that the halo and core passes reuse identical jagged
     * geometry.
     */
    private record Stroke(Vec3 a, Vec3 b, float w) {
    }

    /**
     * Appends strokes to out without drawing. depth limits forking, so with depth 1 the main bolt
     * may fork but its forks cannot.
     */
    private static void bolt(List<Stroke> out, RandomSource r, Vec3 a, Vec3 b,
                             float width, int depth) {
        Vec3 axis = b.m_82546_(a);
        double len = axis.m_82553_();
        if (len < 0.001) return;
        Vec3[] sides = sides(axis.m_82541_());
        // Segments are about 0.3 long, with at least 2. For example, len 1.0 gives ceil(3.33) = 4
        // steps.
        int steps = Math.max(2, (int) Math.ceil(len / 0.3));
        // For example, len 1 gives 0.05 + 0.09 = 0.14, and len 5 would give 0.5 but is capped at
        // 0.45. Each side offset is uniform in [-jag, jag).
        double jag = Math.min(0.45, 0.05 + len * 0.09); // longer bolts jag more
        Vec3 prev = a;
        for (int i = 1; i <= steps; i++) {
            Vec3 p = a.m_82549_(axis.m_82490_((double) i / steps));
            // The final point is left unjittered so the bolt ends exactly at b, just as prev
            // starts exactly at a.
            if (i < steps) {
                p = p.m_82549_(sides[0].m_82490_((r.m_188500_() - 0.5) * 2.0 * jag))
                        .m_82549_(sides[1].m_82490_((r.m_188500_() - 0.5) * 2.0 * jag));
            }
            out.add(new Stroke(prev, p, width));
            // Interior points fork with a 30% chance. The fork direction is a random amount along
            // one of the two sides plus 0.4 along the axis, so forks lean forward.
            if (depth > 0 && i < steps && r.m_188501_() < 0.3f) {
                Vec3 d = sides[r.m_188503_(2)].m_82490_((r.m_188500_() - 0.5) * 2.0)
                        .m_82549_(axis.m_82541_().m_82490_(0.4));
                // The fork length is len times 0.15–0.40, at 0.6 of the width. For example, len 2
                // gives forks 0.3–0.8 long.
                bolt(out, r, p, p.m_82549_(d.m_82541_().m_82490_(len * (0.15 + r.m_188500_() * 0.25))),
                        width * 0.6f, depth - 1);
            }
            prev = p;
        }
    }

    /** Jagged forked lightning: a soft blue halo under a white core. */
    static void drawBolt(Matrix4f m, VertexConsumer vc, RandomSource r, Vec3 a, Vec3 b,
                         float width, float alpha) {
        List<Stroke> out = new ArrayList<>();
        // A depth of 1 allows a single level of forks.
        bolt(out, r, a, b, width, 1);
        // All halo quads are written before any core quad, at 3x width and 30% alpha.
        for (Stroke s : out) beam(m, vc, s.a, s.b, s.w * 3f, BLUE, alpha * 0.3f);
        for (Stroke s : out) beam(m, vc, s.a, s.b, s.w * 0.8f, WHITE, alpha);
    }

    /** Flat radial glow disc in the XY plane, fading to transparent at the rim. */
    static void glow(Matrix4f m, VertexConsumer vc, float radius, int rgb, float alpha) {
        final int n = 14;
        // Unpacks each 8-bit channel to the range 0–1.
        float r = (rgb >> 16 & 0xFF) / 255.0f, g = (rgb >> 8 & 0xFF) / 255.0f, b = (rgb & 0xFF) / 255.0f;
        for (int i = 0; i < n; i++) {
            // Slice angles; 14 slices are about 25.7° each.
            double a0 = i * Math.PI * 2.0 / n, a1 = (i + 1) * Math.PI * 2.0 / n;
            float x0 = (float) Math.cos(a0) * radius, y0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, y1 = (float) Math.sin(a1) * radius;
            // each slice is a quad with the centre vertex doubled
            vc.m_252986_(m, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, x0, y0, 0.0f).m_85950_(r, g, b, 0.0f).m_5752_();
            vc.m_252986_(m, x1, y1, 0.0f).m_85950_(r, g, b, 0.0f).m_5752_();
            vc.m_252986_(m, 0.0f, 0.0f, 0.0f).m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /** Ground ring of forked lightning around a point; {@code alpha} fades the ring in/out. */
    static void ring(Matrix4f m, VertexConsumer vc, RandomSource r, Vec3 center,
                     double radius, float width, float alpha) {
        // Scales with circumference: at least 24 segments, or 9 per block of radius. For example,
        // radius 4 gives 36.
        int n = Math.max(24, (int) (radius * 9));
        Vec3 prev = null;
        // Running i up to n inclusive brings the last point back to angle 2π, closing the loop,
        // though with fresh jitter.
        for (int i = 0; i <= n; i++) {
            double a = Math.PI * 2.0 * i / n;
            // Radius varies by ±2.5% per point, and height sits 0.06–0.18 above centre.
            double rad = radius * (1.0 + (r.m_188500_() - 0.5) * 0.05);
            double y = 0.06 + r.m_188500_() * 0.12;
            Vec3 p = center.m_82520_(Math.cos(a) * rad, y, Math.sin(a) * rad);
            // The first point only seeds prev.
            if (prev != null) {
                // wall: a tall soft blue fence + a white core rising off the ground
                flat(m, vc, prev, p, width * 4f, BLUE, alpha * 0.22f);   // outer curtain
                flat(m, vc, prev, p, width * 1.4f, BLUE, alpha * 0.45f); // inner curtain
                flat(m, vc, prev, p, width * 0.5f, WHITE, alpha);        // base core
                quad(m, vc, prev, p, p.m_82520_(0.0, width * 1.6, 0.0), prev.m_82520_(0.0, width * 1.6, 0.0),
                        BLUE, alpha * 0.25f);                            // upright wall segment
                // occasional climbing arc on the wall
                if (r.m_188501_() < 0.08f) {
                    drawBolt(m, vc, r, p, p.m_82520_((r.m_188500_() - 0.5) * 0.6,
                            0.4 + r.m_188500_() * 0.7, (r.m_188500_() - 0.5) * 0.6),
                            width * 0.25f, alpha * 0.9f);
                }
            }
            prev = p;
        }
    }

    /** Horizontal quad along a→b. */
    static void flat(Matrix4f pose, VertexConsumer vc, Vec3 a, Vec3 b, float w,
                     int rgb, float alpha) {
        Vec3 axis = b.m_82546_(a);
        if (axis.m_82556_() < 1.0E-8) return;
        // The side vector (-z, 0, x) is horizontal and perpendicular to the segment's XZ
        // direction, so the strip lies flat whatever the height difference between a and b.
        Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_).m_82541_().m_82490_(w * 0.5);
        quad(pose, vc, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), rgb, alpha);
    }

    /** Two perpendicular unit vectors, both ⊥ axis. */
    static Vec3[] sides(Vec3 axis) {
        // Crossing with a reference nearly parallel to the axis would give a near-zero vector, so
        // nearly vertical axes (|y| > 0.95) use X instead of Y.
        Vec3 base = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = axis.m_82537_(base).m_82541_();
        // v is perpendicular to both axis and u, completing the pair.
        Vec3 v = axis.m_82537_(u).m_82541_();
        return new Vec3[]{u, v};
    }

    /** Double-sided quad of one flat color. */
    static void quad(Matrix4f m, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                     int rgb, float alpha) {
        float r = (rgb >> 16 & 0xFF) / 255.0f, g = (rgb >> 8 & 0xFF) / 255.0f,
                bl = (rgb & 0xFF) / 255.0f;
        // The same four corners are written forward and then reversed, so the quad shows from both
        // faces.
        for (Vec3 v : new Vec3[]{a, b, c, d, d, c, b, a}) {
            vc.m_252986_(m, (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                    .m_85950_(r, g, bl, alpha).m_5752_();
        }
    }

    /** Textured square of the given size centred on the pose origin. */
    static void puff(PoseStack.Pose pose, VertexConsumer vc, float size, float alpha,
                     int packedLight) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Alpha is clamped to 0–1 before scaling, so 0.5 becomes 127 and out-of-range inputs
        // cannot wrap the byte.
        int a = (int) (Mth.m_14036_(alpha, 0.0f, 1.0f) * 255.0f);
        float h = size * 0.5f;
        // The lower edge takes v = 1 and the upper edge v = 0. Every corner has a white tint, the
        // OverlayTexture constant as overlay, the caller's light and a normal of (0, 1, 0).
        vc.m_252986_(m, -h, -h, 0).m_6122_(255, 255, 255, a).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, h, -h, 0).m_6122_(255, 255, 255, a).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, h, h, 0).m_6122_(255, 255, 255, a).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(n, 0, 1, 0).m_5752_();
        vc.m_252986_(m, -h, h, 0).m_6122_(255, 255, 255, a).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(n, 0, 1, 0).m_5752_();
    }
}
