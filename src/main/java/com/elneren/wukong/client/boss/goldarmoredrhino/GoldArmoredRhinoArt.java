/*
 * Collects camera-facing streaks, jagged arcs, ground rings and fading discs as coloured quads in
 * two lists, then emits them in one batch. The shape methods turn geometry into quads through
 * coreQuad and glowQuad, which pack each quad's four vertices into a flat float array, and arc is
 * built from repeated streak calls. flush writes the core list to one render type and the glow
 * list to another, then empties both, so an instance can be filled and flushed again. The camera
 * axes are captured once at construction, so streaks face the view as it was when the instance was
 * made.
 */
package com.elneren.wukong.client.boss.goldarmoredrhino;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

final class GoldArmoredRhinoArt {
    /**
     * Colours are packed as 0xRRGGBB with no alpha byte; alpha is passed separately as a float per
     * vertex.
     */
    static final int GOLD = 0xFFC23D;
    static final int DEEP_GOLD = 0xFFA21A;
    static final int HOT = 0xFFF3C0;
    static final int WHITE = 0xFFFDF0;

    /**
     * Each entry is one quad of 28 floats, seven per vertex (x, y, z, r, g, b, a). Glow quads are
     * kept apart because flush sends them to a different render type and writes each one twice.
     */
    private final java.util.List<float[]> core = new java.util.ArrayList<>();
    private final java.util.List<float[]> glow = new java.util.ArrayList<>();
    final net.minecraft.world.phys.Vec3 look;
    final net.minecraft.world.phys.Vec3 left;

    GoldArmoredRhinoArt() {
        // The camera axes are read only here, so an instance kept across frames keeps the facing
        // of the moment it was built; streak orients quads with look and falls back to left.
        net.minecraft.client.Camera camera = net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_();
        org.joml.Vector3f rawLook = camera.m_253058_();
        org.joml.Vector3f rawLeft = camera.m_252775_();
        look = new net.minecraft.world.phys.Vec3(rawLook.x(), rawLook.y(), rawLook.z());
        left = new net.minecraft.world.phys.Vec3(rawLeft.x(), rawLeft.y(), rawLeft.z());
    }

    /**
     * Returns a deterministic value in [0, 1) for a seed and index. The int inputs widen to long
     * before the multiplies, the xor-shift and multiply steps spread the bits, and the top 53 bits
     * divided by 2^53 stay below 1. The same pair always yields the same value, which keeps seeded
     * jitter and angles stable between frames.
     */
    static double hash(int seed, int i) {
        long h = seed * 0x9E3779B97F4A7C15L + i * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) / (double) (1L << 53);
    }

    /**
     * Blends each 8-bit channel on its own and repacks them. The result has a zero top byte
     * because each channel stays within 0..255.
     */
    static int mix(int from, int to, float t) {
        float s = Mth.m_14036_(t, 0F, 1F);
        int r = (int) Mth.m_14179_(s, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(s, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.m_14179_(s, from & 0xFF, to & 0xFF);
        return r << 16 | g << 8 | b;
    }

    void coreQuad(net.minecraft.world.phys.Vec3 v0, net.minecraft.world.phys.Vec3 v1,
                  net.minecraft.world.phys.Vec3 v2, net.minecraft.world.phys.Vec3 v3,
                  int color, float alpha0, float alpha1, float alpha2, float alpha3) {
        core.add(quad(v0, v1, v2, v3, color, alpha0, alpha1, alpha2, alpha3));
    }

    void glowQuad(net.minecraft.world.phys.Vec3 v0, net.minecraft.world.phys.Vec3 v1,
                  net.minecraft.world.phys.Vec3 v2, net.minecraft.world.phys.Vec3 v3,
                  int color, float alpha0, float alpha1, float alpha2, float alpha3) {
        glow.add(quad(v0, v1, v2, v3, color, alpha0, alpha1, alpha2, alpha3));
    }

    /**
     * Vertex i occupies data[i*7] to data[i*7+6], so vertex 2 starts at 14. Colour channels are
     * scaled to 0..1: for GOLD, red 0xFF gives 1.0, green 0xC2 = 194 gives about 0.761 and blue
     * 0x3D = 61 gives about 0.239.
     */
    private static float[] quad(net.minecraft.world.phys.Vec3 v0, net.minecraft.world.phys.Vec3 v1,
                                net.minecraft.world.phys.Vec3 v2, net.minecraft.world.phys.Vec3 v3,
                                int color, float alpha0, float alpha1, float alpha2, float alpha3) {
        net.minecraft.world.phys.Vec3[] points = {v0, v1, v2, v3};
        float[] alphas = {alpha0, alpha1, alpha2, alpha3};
        float[] data = new float[28];
        for (int i = 0; i < 4; i++) {
            data[i * 7] = (float) points[i].f_82479_;
            data[i * 7 + 1] = (float) points[i].f_82480_;
            data[i * 7 + 2] = (float) points[i].f_82481_;
            data[i * 7 + 3] = ((color >> 16) & 0xFF) / 255.0f;
            data[i * 7 + 4] = ((color >> 8) & 0xFF) / 255.0f;
            data[i * 7 + 5] = (color & 0xFF) / 255.0f;
            data[i * 7 + 6] = Mth.m_14036_(alphas[i], 0.0f, 1.0f);
        }
        return data;
    }

    boolean isEmpty() {
        return core.isEmpty() && glow.isEmpty();
    }

    /** Emit everything and reset. */
    void flush(net.minecraft.client.renderer.MultiBufferSource buffers, Matrix4f matrix) {
        // A render type is requested only when its list has content, so an empty list opens no
        // buffer.
        if (!core.isEmpty()) {
            com.mojang.blaze3d.vertex.VertexConsumer consumer = buffers.m_6299_(
                    net.minecraft.client.renderer.RenderType.m_269166_());
            for (float[] data : core) {
                write(consumer, matrix, data, false);
            }
        }
        if (!glow.isEmpty()) {
            com.mojang.blaze3d.vertex.VertexConsumer consumer = buffers.m_6299_(
                    net.minecraft.client.renderer.RenderType.m_110502_());
            for (float[] data : glow) {
                // Each glow quad is sent twice, the second time with its vertex order reversed, so
                // both windings are emitted. Core quads are sent once.
                write(consumer, matrix, data, false);
                write(consumer, matrix, data, true);
            }
        }
        // Clearing after emitting lets the instance be reused; without it the same quads would be
        // written again on the next flush.
        core.clear();
        glow.clear();
    }

    private static void write(com.mojang.blaze3d.vertex.VertexConsumer consumer, Matrix4f matrix,
                              float[] data, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            int i = reversed ? 3 - k : k;
            consumer.m_252986_(matrix, data[i * 7], data[i * 7 + 1], data[i * 7 + 2])
                    .m_85950_(data[i * 7 + 3], data[i * 7 + 4], data[i * 7 + 5], data[i * 7 + 6])
                    .m_5752_();
        }
    }

    /** One flat camera-facing streak from → to with glow halo and bright core. */
    void streak(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to,
                double width, int color, float alpha) {
        net.minecraft.world.phys.Vec3 path = to.m_82546_(from);
        // Skips paths shorter than 0.001 (squared length under 1e-6) and near-invisible alphas, so
        // the side vector is never normalised from a near-zero path.
        if (path.m_82556_() < 1.0e-6 || alpha <= 0.01f) {
            return;
        }
        net.minecraft.world.phys.Vec3 side = path.m_82537_(look);
        // When the side vector derived from path and look is degenerate, the camera's left axis is
        // used instead.
        side = side.m_82556_() < 1.0e-6 ? left : side.m_82541_();
        net.minecraft.world.phys.Vec3 w = side.m_82490_(width * 0.5);
        glowQuad(from.m_82549_(w), from.m_82546_(w), to.m_82546_(w), to.m_82549_(w), color, alpha, alpha, alpha, alpha);
        // The core spans 0.28 of the width, against the full width of the glow, and is tinted 60%
        // toward WHITE. With width 0.06, the glow is 0.06 wide and the core is about 0.017 wide.
        net.minecraft.world.phys.Vec3 c = side.m_82490_(width * 0.14);
        coreQuad(from.m_82549_(c), from.m_82546_(c), to.m_82546_(c), to.m_82549_(c),
                mix(color, WHITE, 0.6f), alpha, alpha, alpha, alpha);
    }

    /** Jagged arc whose jitter, driven by {@code seed}, fades toward both ends. */
    void arc(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, int segments,
             double jitter, double width, int color, float alpha, int seed) {
        net.minecraft.world.phys.Vec3 path = to.m_82546_(from);
        // Builds two axes a and b that carry the jitter; the second reference direction is used
        // when the first gives a degenerate result, for example on a vertical path.
        net.minecraft.world.phys.Vec3 a = path.m_82537_(new net.minecraft.world.phys.Vec3(0, 1, 0));
        if (a.m_82556_() < 1.0e-6) {
            a = path.m_82537_(new net.minecraft.world.phys.Vec3(1, 0, 0));
        }
        a = a.m_82541_();
        net.minecraft.world.phys.Vec3 b = path.m_82537_(a).m_82541_();
        net.minecraft.world.phys.Vec3 last = from;
        for (int i = 1; i <= segments; i++) {
            double f = i / (double) segments;
            net.minecraft.world.phys.Vec3 next = from.m_82549_(path.m_82490_(f));
            // The last point gets no jitter, so the arc ends exactly at to, just as it starts
            // exactly at from.
            if (i < segments) {
                // sin(f·π) shrinks the jitter to zero at both ends. With segments = 4, f is 0.25,
                // 0.5 and 0.75 and the taper is about 0.71, 1 and 0.71. Each offset lies in
                // [-jitter, jitter) times the taper, and index i + 50 gives the second axis a
                // different value than the first.
                double taper = Math.sin(f * Math.PI);
                next = next.m_82549_(a.m_82490_((hash(seed, i) - 0.5) * 2.0 * jitter * taper))
                        .m_82549_(b.m_82490_((hash(seed, i + 50) - 0.5) * 2.0 * jitter * taper));
            }
            // The width narrows to 0.6 of width at the end; with 4 segments the factors are 0.9,
            // 0.8, 0.7 and 0.6. When segments is zero or below, the loop does not run and nothing
            // is drawn.
            streak(last, next, width * (1.0 - 0.4 * f), color, alpha);
            last = next;
        }
    }

    /** Flat ring on the ground plane, brightest midway between the inner and outer radius. */
    void groundRing(net.minecraft.world.phys.Vec3 center, double inner, double outer,
                    int color, float alpha, boolean withGlow) {
        // Uses at least 16 segments, otherwise eight per unit of outer radius, truncated: outer =
        // 3 gives 24.
        int segments = Math.max(16, (int) (outer * 8));
        // Lifted 0.05 above center, slightly above groundDisc's 0.04, so a ring drawn over a disc
        // sits on top of it.
        net.minecraft.world.phys.Vec3 c = center.m_82520_(0, 0.05, 0);
        double mid = (inner + outer) * 0.5;
        for (int i = 0; i < segments; i++) {
            double a0 = i * (float) (Math.PI * 2.0) / segments;
            double a1 = (i + 1) * (float) (Math.PI * 2.0) / segments;
            net.minecraft.world.phys.Vec3 i0 = c.m_82520_(Math.cos(a0) * inner, 0, Math.sin(a0) * inner);
            net.minecraft.world.phys.Vec3 i1 = c.m_82520_(Math.cos(a1) * inner, 0, Math.sin(a1) * inner);
            net.minecraft.world.phys.Vec3 m0 = c.m_82520_(Math.cos(a0) * mid, 0, Math.sin(a0) * mid);
            net.minecraft.world.phys.Vec3 m1 = c.m_82520_(Math.cos(a1) * mid, 0, Math.sin(a1) * mid);
            net.minecraft.world.phys.Vec3 o0 = c.m_82520_(Math.cos(a0) * outer, 0, Math.sin(a0) * outer);
            net.minecraft.world.phys.Vec3 o1 = c.m_82520_(Math.cos(a1) * outer, 0, Math.sin(a1) * outer);
            // The inner band fades from 0.2·alpha at the inner edge up to full alpha at mid. The
            // outer band fades from full alpha at mid down to 0.15·alpha at the rim.
            coreQuad(i0, i1, m1, m0, color, alpha * 0.2f, alpha * 0.2f, alpha, alpha);
            coreQuad(m0, m1, o1, o0, color, alpha, alpha, alpha * 0.15f, alpha * 0.15f);
            if (withGlow) {
                // The glow covers only the outer band, from half alpha at mid to zero at the rim.
                glowQuad(m0, m1, o1, o0, color, alpha * 0.5f, alpha * 0.5f, 0.0f, 0.0f);
            }
        }
    }

    /** Fading disc on the ground: solid inside, invisible at the rim. */
    void groundDisc(net.minecraft.world.phys.Vec3 center, double radius, int color, float alpha) {
        int segments = 20;
        net.minecraft.world.phys.Vec3 c = center.m_82520_(0, 0.04, 0);
        for (int i = 0; i < segments; i++) {
            double a0 = i * (float) (Math.PI * 2.0) / segments;
            double a1 = (i + 1) * (float) (Math.PI * 2.0) / segments;
            net.minecraft.world.phys.Vec3 p0 = c.m_82520_(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            net.minecraft.world.phys.Vec3 p1 = c.m_82520_(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            // Each wedge repeats the centre as two vertices, so the quad collapses to a triangle
            // with full alpha at the centre and zero at the rim.
            coreQuad(c, c, p1, p0, color, alpha, alpha, 0.0f, 0.0f);
        }
    }
}
