/*
 * Collects camera-facing and ground-level colored quads for a boss's fire, ice and mist effects,
 * then writes them in one batch. The constructor snapshots the camera's orientation. Builders such
 * as flame, puff, streak, crystal, mist and the ground shapes turn that orientation into quads and
 * queue them on the core or glow list. flush then emits every queued quad against the supplied
 * matrix and clears both lists. hash, noise and fbm give seeded, repeatable pseudo-random values,
 * so shapes keyed by the same seed look identical from frame to frame.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class BishuiBeastArt {
    static final int HOT = 0xFFF4B8;
    static final int ORANGE = 0xFF8A1C;
    static final int RED = 0xD8300C;
    static final int GLOW = 0xFF6A12;
    static final int VIOLET = 0xC870FF;
    static final int LAVA = 0xFF5A10;
    static final int FROST = 0xE8F4FF;
    static final int FROST_DIM = 0xA8C8E8;
    static final int ICE = 0xBFE4FF;
    static final int ICE_DEEP = 0x6FA8D8;
    static final int ICE_GLOW = 0x9CD8FF;

    /**
     * Each entry is one packed quad from quad(); core and glow queue separately so flush can send
     * each to its own render type.
     */
    private final List<float[]> core = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();

    /**
     * Billboard axes are fixed when the object is built, so an instance only matches the camera as
     * it was at construction.
     */
    final Vec3 left;
    final Vec3 up = new Vec3(0, 1, 0);
    final Vec3 cameraUp;
    final Vec3 look;

    BishuiBeastArt() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        Vector3f f = camera.m_253058_();
        Vec3 flat = new Vec3(l.x(), 0, l.z());
        // The first camera vector is flattened to the horizontal plane and normalized; when that
        // flat vector is nearly zero the unit X axis is used instead.
        this.left = flat.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.m_82541_();
        this.cameraUp = new Vec3(u.x(), u.y(), u.z());
        this.look = new Vec3(f.x(), f.y(), f.z());
    }

    /**
     * Mixes seed and index with 64-bit multiplies and xor-shifts, then keeps the top 53 bits and
     * divides by 2^53, giving a double in [0, 1).
     */
    static double hash(int seed, int i) {
        long h = seed * -7046029254386353131L + i * -4417276706812531889L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        return (h >>> 11) / (double) (1L << 53);
    }

    /**
     * Value noise: hashes the four lattice corners around (x, z) and blends them with the
     * fractions smoothed by 3t²−2t³. The x cell is folded into the seed by multiplying by 7919.
     */
    static double noise(double x, double z, int seed) {
        int x0 = Mth.m_14107_(x);
        int z0 = Mth.m_14107_(z);
        double tx = x - x0;
        double tz = z - z0;
        tx = tx * tx * (3 - 2 * tx);
        tz = tz * tz * (3 - 2 * tz);
        double a = hash(seed + x0 * 7919, z0);
        double b = hash(seed + (x0 + 1) * 7919, z0);
        double c = hash(seed + x0 * 7919, z0 + 1);
        double d = hash(seed + (x0 + 1) * 7919, z0 + 1);
        return Mth.m_14139_(tz, Mth.m_14139_(tx, a, b), Mth.m_14139_(tx, c, d));
    }

    /**
     * Two octaves weighted 0.65 and 0.35 (summing to 1): the second is sampled at 2.1 times the
     * frequency, shifted, and uses seed + 101.
     */
    static double fbm(double x, double z, int seed) {
        return noise(x, z, seed) * 0.65 + noise(x * 2.1 + 17, z * 2.1 - 9, seed + 101) * 0.35;
    }

    void coreQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd, float aa, float ab, float ac,
                  float ad) {
        core.add(quad(a, b, c, d, ca, cb, cc, cd, aa, ab, ac, ad));
    }

    void glowQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd, float aa, float ab, float ac,
                  float ad) {
        glow.add(quad(a, b, c, d, ca, cb, cc, cd, aa, ab, ac, ad));
    }

    // Packed per vertex as x, y, z, r, g, b, a.
    private static float[] quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd, float aa,
                                float ab, float ac, float ad) {
        // Colors are 0xRRGGBB, so ORANGE 0xFF8A1C packs as r = 1.0, g = 138/255 ≈ 0.54, b = 28/255
        // ≈ 0.11; alpha is clamped to [0, 1].
        Vec3[] p = {a, b, c, d};
        int[] col = {ca, cb, cc, cd};
        float[] al = {aa, ab, ac, ad};
        float[] q = new float[28];
        for (int i = 0; i < 4; i++) {
            q[i * 7] = (float) p[i].f_82479_;
            q[i * 7 + 1] = (float) p[i].f_82480_;
            q[i * 7 + 2] = (float) p[i].f_82481_;
            q[i * 7 + 3] = ((col[i] >> 16) & 0xFF) / 255.0F;
            q[i * 7 + 4] = ((col[i] >> 8) & 0xFF) / 255.0F;
            q[i * 7 + 5] = (col[i] & 0xFF) / 255.0F;
            q[i * 7 + 6] = Mth.m_14036_(al[i], 0.0F, 1.0F);
        }
        return q;
    }

    boolean isEmpty() {
        return core.isEmpty() && glow.isEmpty();
    }

    /**
     * Nothing is requested from buffers for an empty list. Glow quads are emitted twice, the
     * second time with vertex order reversed (opposite winding); core quads get one winding only.
     */
    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        if (!core.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_269166_());
            for (float[] q : core) {
                write(consumer, matrix, q, false);
            }
        }
        if (!glow.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
            for (float[] q : glow) {
                write(consumer, matrix, q, false);
                write(consumer, matrix, q, true);
            }
        }
        // Clearing means each flush draws only what was queued since the previous flush.
        core.clear();
        glow.clear();
    }

    private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            int i = reversed ? 3 - k : k;
            consumer.m_252986_(matrix, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                    .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6])
                    .m_5752_();
        }
    }

    /**
     * Blends each 8-bit channel from a toward b by t clamped to [0, 1], and truncates the result
     * with the int cast.
     */
    static int mix(int a, int b, float t) {
        float s = Mth.m_14036_(t, 0.0F, 1.0F);
        int r = (int) Mth.m_14179_(s, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(s, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.m_14179_(s, a & 0xFF, b & 0xFF);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Profile points as {half-width fraction, height fraction}, running from the root (0, 0) to
     * the tip (0, 1); the widest point, 0.50, sits at 24% of the height.
     */
    private static final double[][] TONGUE = {
            {0.00, 0.00}, {0.36, 0.05}, {0.50, 0.24}, {0.40, 0.52}, {0.17, 0.80}, {0.00, 1.00}
    };

    /**
     * Skips near-invisible input. Otherwise it stacks three solid tongues, each shorter and
     * narrower than the last and drawn with more alpha, then adds a faint glow tongue that starts
     * 5% of h lower, is 115% as tall and 150% as wide, at 10% alpha.
     */
    void flame(Vec3 base, double height, double width, float time, float phase, float alpha) {
        if (alpha <= 0.01F || height <= 0.01) {
            return;
        }
        // The time- and phase-driven term scaled by 0.16 makes the height flicker around 84% of
        // the requested value.
        double h = height * (0.84 + 0.16 * Mth.m_14031_(time * 1.3F + phase * 2.1F));
        double sway = Mth.m_14031_(time * 0.7F + phase) * 0.28 * width;
        tongue(base, h, width, sway, 0xE8420E, 0xC8200A, 0.62F * alpha, true);
        tongue(base.m_82520_(0.0, h * 0.02, 0.0), h * 0.78, width * 0.68, sway * 0.8, ORANGE, 0xF06010, 0.85F * alpha, true);
        tongue(base.m_82520_(0.0, h * 0.03, 0.0), h * 0.46, width * 0.36, sway * 0.5, HOT, 0xFFD060, 0.92F * alpha, true);
        tongue(base.m_82492_(0.0, h * 0.05, 0.0), h * 1.15, width * 1.5, sway, GLOW, RED, 0.10F * alpha, false);
    }

    private void tongue(Vec3 base, double h, double w, double sway, int rootColor, int tipColor, float alpha,
                        boolean solid) {
        // Five segments from six profile points. Sway is scaled by the height fraction squared, so
        // the root stays put and the tip bends most.
        for (int i = 0; i + 1 < TONGUE.length; i++) {
            double[] a = TONGUE[i];
            double[] b = TONGUE[i + 1];
            Vec3 la = base.m_82549_(up.m_82490_(a[1] * h)).m_82549_(left.m_82490_(a[0] * w + sway * a[1] * a[1]));
            Vec3 ra = base.m_82549_(up.m_82490_(a[1] * h)).m_82549_(left.m_82490_(-a[0] * w + sway * a[1] * a[1]));
            Vec3 lb = base.m_82549_(up.m_82490_(b[1] * h)).m_82549_(left.m_82490_(b[0] * w + sway * b[1] * b[1]));
            Vec3 rb = base.m_82549_(up.m_82490_(b[1] * h)).m_82549_(left.m_82490_(-b[0] * w + sway * b[1] * b[1]));
            int ca = mix(rootColor, tipColor, (float) a[1]);
            int cb = mix(rootColor, tipColor, (float) b[1]);
            // Alpha fades as 1 − 0.85·y², e.g. y = 0.52 gives 0.77. The tip point is forced to 0
            // so the flame ends transparent.
            float aa = alpha * (float) (1.0 - a[1] * a[1] * 0.85);
            float ab = b[1] >= 1.0 ? 0.0F : alpha * (float) (1.0 - b[1] * b[1] * 0.85);
            if (solid) {
                coreQuad(la, ra, rb, lb, ca, ca, cb, cb, aa, aa, ab, ab);
            } else {
                glowQuad(la, ra, rb, lb, ca, ca, cb, cb, aa, aa, ab, ab);
            }
        }
    }

    /**
     * A 12-slice disc in the camera's right/up plane. Each slice repeats the center vertex, making
     * a triangle that fades from inner at full alpha to outer at zero alpha.
     */
    void puff(Vec3 at, double radius, int inner, int outer, float alpha, boolean withGlow) {
        Vec3 right = left.m_82490_(-1.0);
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            double a0 = i * ((float) Math.PI * 2.0F) / segments;
            double a1 = (i + 1) * ((float) Math.PI * 2.0F) / segments;
            Vec3 p0 = at.m_82549_(right.m_82490_(Math.cos(a0) * radius))
                    .m_82549_(cameraUp.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = at.m_82549_(right.m_82490_(Math.cos(a1) * radius))
                    .m_82549_(cameraUp.m_82490_(Math.sin(a1) * radius));
            coreQuad(at, at, p1, p0, inner, inner, outer, outer, alpha, alpha, 0.0F, 0.0F);
            if (withGlow) {
                glowQuad(at, at, p1, p0, inner, inner, outer, outer, alpha * 0.35F, alpha * 0.35F, 0.0F, 0.0F);
            }
        }
    }

    void streak(Vec3 from, Vec3 to, double width, int color, float alphaFrom, float alphaTo, boolean withCore) {
        Vec3 path = to.m_82546_(from);
        if (path.m_82556_() < 1.0E-6) {
            return;
        }
        // A side vector perpendicular to both the path and the view direction keeps the ribbon
        // turned toward the camera. When the path runs along the view direction, left is used
        // instead.
        Vec3 side = path.m_82537_(look);
        side = side.m_82556_() < 1.0E-6 ? left : side.m_82541_();
        Vec3 w = side.m_82490_(width * 0.5);
        glowQuad(from.m_82549_(w), from.m_82546_(w), to.m_82546_(w), to.m_82549_(w),
                color, color, color, color, alphaFrom, alphaFrom, alphaTo, alphaTo);
        if (withCore) {
            // The core strip is 32% of the full width, tinted 45% toward near-white at the start,
            // and its end alpha is cut to 60%.
            Vec3 c = side.m_82490_(width * 0.16);
            int hot = mix(color, 0xFFF0D0, 0.45F);
            coreQuad(from.m_82549_(c), from.m_82546_(c), to.m_82546_(c), to.m_82549_(c),
                    hot, hot, color, color, alphaFrom, alphaFrom, alphaTo * 0.6F, alphaTo * 0.6F);
        }
    }

    void groundGlow(Vec3 center, double radius, int color, float alpha) {
        int segments = 20;
        // Raised 0.03 above the center; a 20-slice disc whose alpha falls from the center to zero
        // at the rim.
        Vec3 c = center.m_82520_(0.0, 0.03, 0.0);
        for (int i = 0; i < segments; i++) {
            double a0 = i * ((float) Math.PI * 2.0F) / segments;
            double a1 = (i + 1) * ((float) Math.PI * 2.0F) / segments;
            Vec3 p0 = c.m_82520_(Math.cos(a0) * radius, 0.0, Math.sin(a0) * radius);
            Vec3 p1 = c.m_82520_(Math.cos(a1) * radius, 0.0, Math.sin(a1) * radius);
            coreQuad(c, c, p1, p0, color, color, color, color, alpha, alpha, 0.0F, 0.0F);
        }
    }

    void groundRing(Vec3 center, double inner, double outer, int color, float alpha) {
        // Segment count grows with the radius, e.g. outer = 10 gives 60 slices, with a floor of
        // 20. Alpha peaks at the mid radius and falls to 0.3 inside and 0.2 outside.
        int segments = Math.max(20, (int) (outer * 6.0));
        Vec3 c = center.m_82520_(0.0, 0.04, 0.0);
        double mid = (inner + outer) * 0.5;
        for (int i = 0; i < segments; i++) {
            double a0 = i * ((float) Math.PI * 2.0F) / segments;
            double a1 = (i + 1) * ((float) Math.PI * 2.0F) / segments;
            Vec3 i0 = c.m_82520_(Math.cos(a0) * inner, 0.0, Math.sin(a0) * inner);
            Vec3 i1 = c.m_82520_(Math.cos(a1) * inner, 0.0, Math.sin(a1) * inner);
            Vec3 m0 = c.m_82520_(Math.cos(a0) * mid, 0.0, Math.sin(a0) * mid);
            Vec3 m1 = c.m_82520_(Math.cos(a1) * mid, 0.0, Math.sin(a1) * mid);
            Vec3 o0 = c.m_82520_(Math.cos(a0) * outer, 0.0, Math.sin(a0) * outer);
            Vec3 o1 = c.m_82520_(Math.cos(a1) * outer, 0.0, Math.sin(a1) * outer);
            coreQuad(i0, i1, m1, m0, color, color, color, color, alpha * 0.3F, alpha * 0.3F, alpha, alpha);
            coreQuad(m0, m1, o1, o0, color, color, color, color, alpha, alpha, alpha * 0.2F, alpha * 0.2F);
        }
    }

    void groundStrip(Vec3 from, Vec3 to, double width, int color, float alpha) {
        Vec3 path = to.m_82546_(from);
        // A horizontal perpendicular to the path. A purely vertical or zero-length path has none,
        // so nothing is drawn.
        Vec3 side = new Vec3(path.f_82481_, 0, -path.f_82479_);
        if (side.m_82556_() < 1.0E-6) {
            return;
        }
        side = side.m_82541_().m_82490_(width * 0.5);
        Vec3 a = from.m_82520_(0.0, 0.03, 0.0);
        Vec3 b = to.m_82520_(0.0, 0.03, 0.0);
        // Two halves meet at the centerline at full alpha and fade to 20% at each edge.
        coreQuad(a.m_82549_(side), a, b, b.m_82549_(side), color, color, color, color,
                alpha * 0.2F, alpha, alpha, alpha * 0.2F);
        coreQuad(a, a.m_82546_(side), b.m_82546_(side), b, color, color, color, color,
                alpha, alpha * 0.2F, alpha * 0.2F, alpha);
    }

    /**
     * Each yXY/aXY argument belongs to corner (xX, zY): y10 and a10 go with (x1, z0). The quad
     * visits (x0,z0), (x0,z1), (x1,z1), (x1,z0), with alphas reordered to match.
     */
    void groundTile(double x0, double z0, double x1, double z1, double y00, double y10, double y01, double y11,
                    int color, float a00, float a10, float a01, float a11) {
        coreQuad(new Vec3(x0, y00, z0), new Vec3(x0, y01, z1), new Vec3(x1, y11, z1), new Vec3(x1, y10, z0),
                color, color, color, color, a00, a01, a11, a10);
    }

    void crystal(Vec3 base, Vec3 tip, double width, float alpha, int seed) {
        Vec3 axis = tip.m_82546_(base);
        double length = axis.m_82553_();
        if (length < 1.0E-4 || alpha <= 0.01F) {
            return;
        }
        Vec3 dir = axis.m_82490_(1.0 / length);
        // The world up vector builds the side axis unless the crystal is nearly vertical (|y| ≥
        // 0.9); there the crossed vectors would be close to parallel, so the X axis is used
        // instead.
        Vec3 a = Math.abs(dir.f_82480_) < 0.9 ? dir.m_82537_(up).m_82541_() : dir.m_82537_(new Vec3(1, 0, 0)).m_82541_();
        Vec3 b = dir.m_82537_(a).m_82541_();
        // A seed-derived twist, so each seed keeps its own orientation across frames.
        double turn = hash(seed, 1) * ((float) Math.PI * 2.0F);
        // The four-sided shaft runs to 72% of the axis and narrows to 0.9 of its width; four
        // pyramid faces then close it at the tip.
        Vec3 shoulder = base.m_82549_(axis.m_82490_(0.72));
        Vec3[] ring = new Vec3[4];
        Vec3[] top = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            double ang = turn + i * ((float) Math.PI / 2.0F);
            Vec3 off = a.m_82490_(Math.cos(ang) * width * 0.5).m_82549_(b.m_82490_(Math.sin(ang) * width * 0.5));
            ring[i] = base.m_82549_(off);
            top[i] = shoulder.m_82549_(off.m_82490_(0.9));
        }
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            Vec3 n = ring[i].m_82549_(ring[j]).m_82490_(0.5).m_82546_(base).m_82541_();
            // Shading uses the face's outward direction against look, clamped to [0.25, 1], and
            // blends between ICE_DEEP and FROST.
            float lit = (float) Mth.m_14008_(0.45 + 0.55 * -n.m_82526_(look), 0.25, 1.0);
            int side = mix(ICE_DEEP, FROST, lit);
            coreQuad(ring[i], ring[j], top[j], top[i], side, side,
                    mix(side, FROST, 0.3F), mix(side, FROST, 0.3F), 0.55F * alpha, 0.55F * alpha, 0.7F * alpha, 0.7F * alpha);
            coreQuad(top[i], top[j], tip, tip, mix(side, FROST, 0.4F), mix(side, FROST, 0.4F),
                    0xFFFFFF, 0xFFFFFF, 0.75F * alpha, 0.75F * alpha, 0.9F * alpha, 0.9F * alpha);
        }
        // One diagonal glow plane through opposite base corners and the tip, fading to zero at the
        // tip.
        glowQuad(ring[0], ring[2], tip, tip, ICE_GLOW, ICE_GLOW, ICE_GLOW, ICE_GLOW,
                0.12F * alpha, 0.12F * alpha, 0.0F, 0.0F);
    }

    void mist(Vec3 at, double radius, float time, int seed, float alpha) {
        for (int i = 0; i < 4; i++) {
            // Even-indexed puffs drift one way and odd ones the other. Positions come from seeded
            // hashes: up to 45% of the radius out and ±20% of it vertically.
            double ang = hash(seed, i) * ((float) Math.PI * 2.0F) + time * 0.05 * (i % 2 == 0 ? 1 : -1);
            double d = radius * 0.45 * hash(seed, i + 10);
            Vec3 p = at.m_82520_(Math.cos(ang) * d, (hash(seed, i + 20) - 0.5) * radius * 0.4, Math.sin(ang) * d);
            // Puff size is 55–90% of the radius, chosen by hash, times a slow time-based pulse.
            double r = radius * (0.55 + 0.35 * hash(seed, i + 30)) * (0.9 + 0.1 * Mth.m_14031_(time * 0.2F + i));
            puff(p, r, FROST, FROST_DIM, 0.32F * alpha, false);
        }
    }
}
