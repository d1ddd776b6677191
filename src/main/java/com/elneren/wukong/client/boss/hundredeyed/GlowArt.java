/*
 * Builds translucent effect geometry as raw coloured vertices written straight to a
 * VertexConsumer, and every shape ends up as four-vertex quads. beam turns a segment into two
 * crossed quads, using sides for the perpendicular directions. bolt splits a segment into jittered
 * strokes with random branches, and drawBolt draws those strokes twice: a wide faint pass, then a
 * narrow whitened one. glow writes a twelve-slice disc and crescent a sixteen-quad arc; colours
 * are 0xRRGGBB ints with alpha passed separately.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Shared painter helpers for the boss's effects: additive glow beams, jagged
 * lightning strokes with branches, radial bursts, and crescent sweeps.
 */
final class GlowArt {

    /**
     * One straight piece of a bolt path, carrying its own width so branches can be thinner than
     * the trunk.
     */
    record Stroke(Vec3 from, Vec3 to, float width) {}

    /** A beam of two crossed double-sided quads from {@code a} to {@code b}. */
    static void beam(Matrix4f matrix, VertexConsumer consumer, Vec3 a, Vec3 b, float width, int color,
            float alpha) {
        Vec3 axis = b.m_82546_(a);
        // Near-zero segments are skipped because normalising them would give no usable direction
        // for sides.
        if (axis.m_82556_() < 1e-8) return;
        Vec3[] sides = sides(axis.m_82541_());
        for (Vec3 side : sides) {
            // The quad is offset by half the width on each side of the axis, so its total breadth
            // equals width.
            Vec3 half = side.m_82490_(width * 0.5);
            // Two perpendicular planes keep the beam visible from any angle around its axis.
            quad(matrix, consumer, a.m_82546_(half), a.m_82549_(half), b.m_82549_(half), b.m_82546_(half), color, alpha);
        }
    }

    /** Builds a jagged lightning path (with optional branches) as beam strokes. */
    static void bolt(List<Stroke> out, RandomSource random, Vec3 start, Vec3 end, float width, int depth) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 0.001) return;
        Vec3[] sides = sides(delta.m_82541_());
        // Pieces are about 0.35 long and there are at least three: length 1.0 gives ceil(2.86) =
        // 3, length 2.0 gives 6.
        int segments = Math.max(3, (int) Math.ceil(length / 0.35));
        // Jitter grows with length and is capped at 0.5: length 1.0 gives 0.14, while length 6
        // would give 0.54 and is clamped.
        double jag = Math.min(0.5, 0.06 + length * 0.08);

        Vec3 previous = start;
        for (int i = 1; i <= segments; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_((double) i / segments));
            // The final point is left unjittered so the path ends exactly at end.
            if (i < segments) {
                point = point.m_82549_(sides[0].m_82490_((random.m_188500_() - 0.5) * 2.0 * jag));
                point = point.m_82549_(sides[1].m_82490_((random.m_188500_() - 0.5) * 2.0 * jag));
            }
            out.add(new Stroke(previous, point, width));

            // Each inner joint has a 25% chance to branch while depth is positive, and branches
            // recurse with depth minus one, so depth 1 allows branches but no sub-branches.
            if (depth > 0 && i < segments && random.m_188501_() < 0.25F) {
                Vec3 branch = sides[random.m_188503_(2)]
                        .m_82490_((random.m_188500_() - 0.5) * 2.0)
                        .m_82549_(delta.m_82541_().m_82490_(0.5));
                // Branch length is 15% to 35% of the parent's length, and its width is 0.6 of the
                // parent's.
                Vec3 branchEnd = point.m_82549_(branch.m_82541_().m_82490_(length * (0.15 + random.m_188500_() * 0.2)));
                bolt(out, random, point, branchEnd, width * 0.6F, depth - 1);
            }
            previous = point;
        }
    }

    /** Draws a lightning path plus a faint wide glow underneath. */
    static void drawBolt(Matrix4f matrix, VertexConsumer consumer, RandomSource random, Vec3 a, Vec3 b,
            float width, int color, float alpha) {
        List<Stroke> strokes = new ArrayList<>();
        bolt(strokes, random, a, b, width, 1);
        for (Stroke stroke : strokes) {
            // First pass: 2.4 times the stroke width at 35% alpha, forming the soft halo.
            beam(matrix, consumer, stroke.from(), stroke.to(), stroke.width() * 2.4F, color, alpha * 0.35F);
        }
        for (Stroke stroke : strokes) {
            // Second pass: 0.7 times the width, tinted 60% toward white, at full alpha, drawn
            // after the halo.
            beam(matrix, consumer, stroke.from(), stroke.to(), stroke.width() * 0.7F, mix(color, 0xFFFFFF, 0.6F), alpha);
        }
    }

    /** A soft radial burst: a bright centre fading out towards the rim. */
    static void glow(Matrix4f matrix, VertexConsumer consumer, float radius, int color, float alpha) {
        int segments = 12;
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments;
            double a1 = (i + 1) * Math.PI * 2.0 / segments;
            float x0 = (float) Math.cos(a0) * radius, y0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, y1 = (float) Math.sin(a1) * radius;
            // Each slice repeats the centre vertex so it can be written as four vertices like the
            // other shapes; alpha falls from alpha at the centre to zero at the rim.
            consumer.m_252986_(matrix, 0, 0, 0).m_85950_(r, g, b, alpha).m_5752_();
            consumer.m_252986_(matrix, x0, y0, 0).m_85950_(r, g, b, 0.0F).m_5752_();
            consumer.m_252986_(matrix, x1, y1, 0).m_85950_(r, g, b, 0.0F).m_5752_();
            consumer.m_252986_(matrix, 0, 0, 0).m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /** A widening-then-tapering sickle sweep between two angles (XY plane). */
    static void crescent(Matrix4f matrix, VertexConsumer consumer, double radius, double a0, double a1,
            float width, int color, float alpha) {
        int segments = 16;
        for (int i = 0; i < segments; i++) {
            double f0 = (double) i / segments;
            double f1 = (double) (i + 1) / segments;
            double t0 = a0 + (a1 - a0) * f0;
            double t1 = a0 + (a1 - a0) * f1;
            // Width follows sin(f·π): zero at both ends and full at f = 0.5, which gives the
            // sickle its taper.
            float w0 = (float) Math.sin(f0 * Math.PI) * width;
            float w1 = (float) Math.sin(f1 * Math.PI) * width;
            Vec3 inner0 = new Vec3(Math.cos(t0) * (radius - w0), Math.sin(t0) * (radius - w0), 0.0);
            // The band reaches the full width inside the radius but only 0.3·width outside; at the
            // midpoint with radius 2 and width 0.5 it spans 1.5 to 2.15.
            Vec3 outer0 = new Vec3(Math.cos(t0) * (radius + w0 * 0.3), Math.sin(t0) * (radius + w0 * 0.3), 0.0);
            Vec3 inner1 = new Vec3(Math.cos(t1) * (radius - w1), Math.sin(t1) * (radius - w1), 0.0);
            Vec3 outer1 = new Vec3(Math.cos(t1) * (radius + w1 * 0.3), Math.sin(t1) * (radius + w1 * 0.3), 0.0);
            quad(matrix, consumer, inner0, outer0, outer1, inner1, color, alpha);
        }
    }

    static Vec3[] sides(Vec3 axis) {
        // The helper vector switches to x when the axis is nearly vertical, since a cross product
        // with a near-parallel vector is close to zero.
        Vec3 up = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 first = axis.m_82537_(up).m_82541_();
        // The second side is perpendicular to both axis and first, so with the axis they form an
        // orthogonal frame.
        Vec3 second = axis.m_82537_(first).m_82541_();
        return new Vec3[]{first, second};
    }

    static void quad(Matrix4f matrix, VertexConsumer consumer, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
            int color, float alpha) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        // Vertices are sent forward and then reversed, giving the same quad in both windings so it
        // shows from either side.
        for (Vec3 p : new Vec3[]{p0, p1, p2, p3, p3, p2, p1, p0}) {
            consumer.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                    .m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    static int mix(int color, int other, float t) {
        // Per-channel linear blend with no alpha byte in the result: t = 0 keeps color and t = 1
        // gives other; a channel of 0x40 blended with 0xFF at t = 0.6 gives (int)(25.6 + 153) =
        // 178.
        int r = (int) (((color >> 16) & 0xFF) * (1 - t) + ((other >> 16) & 0xFF) * t);
        int g = (int) (((color >> 8) & 0xFF) * (1 - t) + ((other >> 8) & 0xFF) * t);
        int b = (int) ((color & 0xFF) * (1 - t) + (other & 0xFF) * t);
        return (r << 16) | (g << 8) | b;
    }

    private GlowArt() {}
}
