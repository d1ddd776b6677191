/*
 * Builds translucent water effects (foam rings, discs, strips, puffs and spray ribbons) as quads
 * queued into two lists, plus a textured sheet that is written straight to a consumer. A new
 * instance copies the camera's left, up and forward directions, which puff and spray use to face
 * the viewer, so an instance matches only the view it was made in. Every shape method ends in
 * coreQuad, and flush then writes each queued quad through the given matrix and empties both
 * lists. Colours are packed 0xRRGGBB ints throughout, and alphas are clamped to 0..1 when a quad
 * is packed.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared art helpers for the water effects: foam rings, discs, wake strips,
 * camera-facing puffs and sprays, and textured sheets.
 * Quads are queued in two passes:
 *  - core pass: drawn through the translucent, no-cull spray render type.
 *  - glow pass: drawn through the lightning render type, front and reversed.
 * Each queued quad stores a fixed vertex layout (7 floats per vertex:
 * position, colour and alpha).
 */
final class WaterWoodBeastArt {

    /**
     * Packed 0xRRGGBB colours with a zero top byte; mix and quad read only the three low bytes.
     */
    static final int FOAM = 0xF4FBFF;
    static final int SPRAY = 0xDDF0FA;
    static final int WATER = 0xA8D4E6;
    static final int DEEP = 0x07140F;

    /**
     * Package-visible alias of the nested render type; flush requests the core-pass buffer with
     * it.
     */
    static final RenderType SPRAY_TYPE = WaterWoodBeastArt.Types.SPRAY;

    /**
     * Subclassing RenderType is what lets this code reach its protected factory and state
     * constants; the class is only a holder, and its constructor just satisfies the superclass.
     */
    private static final class Types extends RenderType {
        /**
         * The second boolean turns on sorting for these overlapping translucent quads; the vertex
         * format has to match write, which sends only position and colour for each vertex.
         */
        static final RenderType SPRAY = m_173215_("wukong_water_wood_beast_spray",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));

        private Types(
                String name,
                VertexFormat format,
                VertexFormat.Mode mode,
                int size,
                boolean crumbling,
                boolean sort,
                Runnable setup,
                Runnable clear
        ) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }

    /**
     * Queued quads, each a 28-float array from quad(); flush draws a core quad once and a glow
     * quad twice.
     */
    private final List<float[]> core = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();
    /**
     * Camera axes are copied at construction, so they go stale if one instance is kept while the
     * camera turns.
     */
    final Vec3 left;
    final Vec3 cameraUp;
    final Vec3 look;

    WaterWoodBeastArt() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f leftDir = camera.m_252775_();
        Vector3f upDir = camera.m_253028_();
        Vector3f forward = camera.m_253058_();
        this.left = new Vec3(leftDir.x(), leftDir.y(), leftDir.z());
        this.cameraUp = new Vec3(upDir.x(), upDir.y(), upDir.z());
        this.look = new Vec3(forward.x(), forward.y(), forward.z());
    }

    static double hash(int seed, int i) {
        // The int seed and index widen to long before multiplying, and every product and shift
        // wraps in 64 bits, which the mixing relies on.
        long h = seed * 0x9E3779B97F4A7C15L + i * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // Keeps the top 53 bits and divides by 2^53, giving a value in [0, 1) that a double holds
        // exactly; the same seed and index always give the same value.
        return (h >>> 11) / (double) (1L << 53);
    }

    /** 1-D value noise: smooth wobble that repeats exactly around `count`. */
    static double smoothNoise(int seed, int i, int count, int waves) {
        // Position on a lattice of `waves` points spread around the loop; count 20, waves 5 and i
        // 10 give f 2.5, so k0 is 2 and t is 0.5.
        double f = i / (double) count * waves;
        int k0 = (int) Math.floor(f);
        double t = f - k0;
        // Smoothstep easing keeps the slope at zero at each lattice point, so the wobble has no
        // corners; t 0.5 stays 0.5, and t 0.25 becomes 0.15625.
        t = t * t * (3 - 2 * t);
        // Lattice indices wrap modulo waves, so i equal to count lands on k0 = waves, reads the
        // same value as i 0, and the curve closes on itself.
        return Mth.m_14139_(t, hash(seed, k0 % waves), hash(seed, (k0 + 1) % waves));
    }

    static int mix(int a, int b, float t) {
        // The blend factor is clamped, so a t outside 0..1 returns one of the two end colours.
        float s = Mth.m_14036_(t, 0.0F, 1.0F);
        // Each channel is interpolated on its own and truncated; mix(0x000000, 0xFFFFFF, 0.5F)
        // gives 127 per channel, which is 0x7F7F7F.
        int r = (int) Mth.m_14179_(s, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.m_14179_(s, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int blue = (int) Mth.m_14179_(s, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | blue;
    }

    void coreQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd,
                  float aa, float ab, float ac, float ad) {
        core.add(quad(a, b, c, d, ca, cb, cc, cd, aa, ab, ac, ad));
    }

    void glowQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd,
                  float aa, float ab, float ac, float ad) {
        glow.add(quad(a, b, c, d, ca, cb, cc, cd, aa, ab, ac, ad));
    }

    /**
     * Packs each corner as x, y, z, red, green, blue, alpha at offset corner*7; write reads the
     * same layout, so both must change together.
     */
    private static float[] quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd,
                                float aa, float ab, float ac, float ad) {
        Vec3[] p = {a, b, c, d};
        int[] col = {ca, cb, cc, cd};
        float[] alphas = {aa, ab, ac, ad};
        float[] verts = new float[28];
        for (int i = 0; i < 4; i++) {
            verts[i * 7] = (float) p[i].f_82479_;
            verts[i * 7 + 1] = (float) p[i].f_82480_;
            verts[i * 7 + 2] = (float) p[i].f_82481_;
            // Channel bytes become floats in 0..1; 0xF4, for example, gives about 0.957.
            verts[i * 7 + 3] = (col[i] >> 16 & 0xFF) / 255.0F;
            verts[i * 7 + 4] = (col[i] >> 8 & 0xFF) / 255.0F;
            verts[i * 7 + 5] = (col[i] & 0xFF) / 255.0F;
            verts[i * 7 + 6] = Mth.m_14036_(alphas[i], 0.0F, 1.0F);
        }
        return verts;
    }

    boolean isEmpty() {
        // Lets callers skip flushing when nothing was queued.
        return core.isEmpty() && glow.isEmpty();
    }

    /** Draws and clears the queued quads of both passes. */
    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        // Each pass asks the buffer source for its render type only when it has quads, so an empty
        // pass opens no buffer.
        if (!core.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(SPRAY_TYPE);
            for (float[] q : core) {
                write(consumer, matrix, q, false);
            }
        }
        if (!glow.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
            for (float[] q : glow) {
                // Writing each glow quad forward and then reversed gives it both windings, so it
                // shows from either side.
                write(consumer, matrix, q, false);
                write(consumer, matrix, q, true);
            }
        }
        // Clearing after drawing means a queued quad is drawn by one flush only; anything queued
        // afterwards starts a new batch.
        this.core.clear();
        this.glow.clear();
    }

    private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            // The reversed pass walks corners d, c, b, a, which flips the winding without copying
            // the array.
            int i = reversed ? 3 - k : k;
            // Positions go through the supplied matrix, so queued coordinates must be in the space
            // that matrix expects.
            consumer.m_252986_(matrix, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                    .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6]).m_5752_();
        }
    }

    /** Flat foam ring between two radii; when broken, its edge wobbles and fades in patches. */
    void foamRing(Vec3 center, double inner, double outer, float alpha, int seed, boolean broken) {
        // Near-invisible rings and rings of near-zero size are dropped before any geometry is
        // built.
        if (alpha <= 0.01F || outer <= 0.01) {
            return;
        }
        // The segment count grows with size but never drops below 20; outer 4 gives 36, and outer
        // 1 gives 20.
        int segments = Math.max(20, (int) (outer * 9));
        double mid = (inner + outer) * 0.5;
        double[] wob = new double[segments + 1];
        float[] strength = new float[segments + 1];
        // The wobble lattice also grows with size: outer 4 gives 8 waves, and an outer under about
        // 2.3 gives 5.
        int waves = Math.max(5, (int) (outer * 2.2));
        for (int i = 0; i <= segments; i++) {
            // The arrays hold segments + 1 entries, and index `segments` wraps to 0, so the last
            // segment ends on the same wobble and strength the first began with and the ring has
            // no seam.
            int k = i % segments;
            // Noise is centred on zero and scaled so the wobble reaches at most 0.45 of the ring
            // width either way; the same offset moves the inner, middle and outer edges, so the
            // band bends without changing width.
            wob[i] = broken ? (smoothNoise(seed, k, segments, waves) - 0.5) * (outer - inner) * 0.9 : 0.0;
            // Patchiness comes from a second noise field; values up to 0.25 clamp to 0 and leave
            // gaps, and values from 0.875 up reach full strength.
            strength[i] = broken ? (float) Mth.m_14008_(
                    (smoothNoise(seed + 31, k, segments, waves + 2) - 0.25) * 1.6, 0.0, 1.0) : 1.0F;
        }
        for (int i = 0; i < segments; i++) {
            // A segment that is dark at both ends adds nothing visible and is skipped; one lit end
            // is enough to draw a fading segment.
            if (strength[i] <= 0.0F && strength[i + 1] <= 0.0F) {
                continue;
            }
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 i0 = center.m_82520_(Math.cos(a0) * (inner + wob[i]), 0, Math.sin(a0) * (inner + wob[i]));
            Vec3 i1 = center.m_82520_(Math.cos(a1) * (inner + wob[i + 1]), 0, Math.sin(a1) * (inner + wob[i + 1]));
            Vec3 m0 = center.m_82520_(Math.cos(a0) * (mid + wob[i]), 0, Math.sin(a0) * (mid + wob[i]));
            Vec3 m1 = center.m_82520_(Math.cos(a1) * (mid + wob[i + 1]), 0, Math.sin(a1) * (mid + wob[i + 1]));
            Vec3 o0 = center.m_82520_(Math.cos(a0) * (outer + wob[i]), 0, Math.sin(a0) * (outer + wob[i]));
            Vec3 o1 = center.m_82520_(Math.cos(a1) * (outer + wob[i + 1]), 0, Math.sin(a1) * (outer + wob[i + 1]));
            float s0 = alpha * strength[i];
            float s1 = alpha * strength[i + 1];
            // Two quads per segment put full alpha on the middle circle and zero alpha on the
            // inner and outer edges, so the foam fades both ways from its centre line.
            coreQuad(i0, i1, m1, m0, FOAM, FOAM, FOAM, FOAM, 0.0F, 0.0F, s1, s0);
            coreQuad(m0, m1, o1, o0, FOAM, FOAM, FOAM, FOAM, s0, s1, 0.0F, 0.0F);
        }
    }

    /** Flat elliptical disc in the XZ plane, turned by yaw and fading out towards its rim. */
    void disc(Vec3 center, double rx, double rz, double yaw, int color, float alpha) {
        // Twenty wedges, each a quad with two corners on the centre, so each one collapses to a
        // triangle.
        int segments = 20;
        double c = Math.cos(yaw);
        double s = Math.sin(yaw);
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            // Points are laid out on the ellipse unrotated and then turned by yaw around the
            // centre.
            Vec3 p0 = center.m_82549_(turn(Math.cos(a0) * rx, Math.sin(a0) * rz, c, s));
            Vec3 p1 = center.m_82549_(turn(Math.cos(a1) * rx, Math.sin(a1) * rz, c, s));
            coreQuad(center, center, p1, p0, color, color, color, color, alpha, alpha, 0.0F, 0.0F);
        }
    }

    private static Vec3 turn(double x, double z, double c, double s) {
        // Plain 2-D rotation in the XZ plane; at a quarter turn of yaw, (1, 0) becomes (0, 1).
        return new Vec3(x * c - z * s, 0.0, x * s + z * c);
    }

    /** Flat foam ribbon between two points, fading out towards its edges. */
    void foamStrip(Vec3 from, Vec3 to, double width, float alphaFrom, float alphaTo) {
        Vec3 path = to.m_82546_(from);
        // Perpendicular to the path in the horizontal plane only, ignoring its Y; a purely
        // vertical path gives zero here and draws nothing.
        Vec3 side = new Vec3(path.f_82481_, 0, -path.f_82479_);
        if (side.m_82556_() < 1.0E-6) {
            return;
        }
        // Scaled to half the width so the ribbon spans the full width, centred on the path.
        side = side.m_82541_().m_82490_(width * 0.5);
        // Centre-line corners carry the end alphas and outer corners carry zero, so each half
        // fades outward while alpha runs from alphaFrom to alphaTo along the path.
        coreQuad(from.m_82549_(side), from, to, to.m_82549_(side), FOAM, FOAM, FOAM, FOAM, 0, alphaFrom, alphaTo, 0);
        coreQuad(from, from.m_82546_(side), to.m_82546_(side), to, FOAM, FOAM, FOAM, FOAM, alphaFrom, 0, 0, alphaTo);
    }

    /** Camera-facing round puff fading from the inner colour at its centre to the outer colour at its rim. */
    void puff(Vec3 at, double radius, int inner, int outer, float alpha) {
        // Negating left gives the camera's right, and with cameraUp it spans the screen plane, so
        // the puff faces the viewer.
        Vec3 right = left.m_82490_(-1.0);
        int segments = 10;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 p0 = at.m_82549_(right.m_82490_(Math.cos(a0) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = at.m_82549_(right.m_82490_(Math.cos(a1) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(a1) * radius));
            // Rim corners get zero alpha, so the wedge fades out as well as shifting from the
            // inner colour to the outer one.
            coreQuad(at, at, p1, p0, inner, inner, outer, outer, alpha, alpha, 0.0F, 0.0F);
        }
    }

    /** Camera-facing ribbon segment of constant width. */
    void streak(Vec3 from, Vec3 to, double width, int color, float alphaFrom, float alphaTo) {
        spray(from, to, width, width, color, alphaFrom, alphaTo);
    }

    /** Camera-facing ribbon segment with separate tail and head widths. */
    void spray(Vec3 from, Vec3 to, double wFrom, double wTo, int color, float alphaFrom, float alphaTo) {
        Vec3 path = to.m_82546_(from);
        if (path.m_82556_() < 1.0E-6) {
            return;
        }
        // The cross product of path and view direction is perpendicular to both, so the ribbon's
        // flat side turns toward the camera.
        Vec3 side = path.m_82537_(look);
        // A path pointing straight along the view makes the cross product near zero; the camera's
        // left is used instead so the ribbon still has width.
        side = side.m_82556_() < 1.0E-6 ? left : side.m_82541_();
        // Each end gets its own half width, so the ribbon tapers linearly from wFrom to wTo.
        Vec3 a = side.m_82490_(wFrom * 0.5);
        Vec3 b = side.m_82490_(wTo * 0.5);
        coreQuad(from.m_82549_(a), from, to, to.m_82549_(b), color, color, color, color, 0.0F, alphaFrom, alphaTo, 0.0F);
        coreQuad(from, from.m_82546_(a), to.m_82546_(b), to, color, color, color, color, alphaFrom, 0.0F, 0.0F, alphaTo);
    }

    /**
     * Textured, lit quad with explicit per-corner UVs and alphas, written to the
     * given consumer from both sides.
     */
    static void sheet(PoseStack.Pose pose, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                      float u0, float v0, float u1, float v1, int color,
                      float alphaA, float alphaB, float alphaC, float alphaD, int light) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float red = (color >> 16 & 0xFF) / 255.0F;
        float green = (color >> 8 & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // The face normal is the cross of the two edges leaving corner a, a to b with a to d; a
        // collapsed quad falls back to straight up.
        Vec3 n = b.m_82546_(a).m_82537_(d.m_82546_(a));
        n = n.m_82556_() < 1.0E-8 ? new Vec3(0.0, 1.0, 0.0) : n.m_82541_();
        Vec3[] corners = {a, b, c, d};
        // Corner a maps to (u0, v0), b to (u1, v0), c to (u1, v1) and d to (u0, v1).
        float[] us = {u0, u1, u1, u0};
        float[] vs = {v0, v0, v1, v1};
        float[] alphas = {alphaA, alphaB, alphaC, alphaD};
        for (int i = 0; i < 4; i++) {
            // Positions use the pose matrix, while the normal goes through the pose's normal
            // matrix.
            consumer.m_252986_(matrix, (float) corners[i].f_82479_, (float) corners[i].f_82480_, (float) corners[i].f_82481_)
                    .m_85950_(red, green, blue, Mth.m_14036_(alphas[i], 0.0F, 1.0F))
                    .m_7421_(us[i], vs[i]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(normal, (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
        }
        // Reversed winding so the quad reads from both sides.
        for (int i = 3; i >= 0; i--) {
            // The back copy negates the normal, so lighting on the reverse face is worked out for
            // the side being seen.
            consumer.m_252986_(matrix, (float) corners[i].f_82479_, (float) corners[i].f_82480_, (float) corners[i].f_82481_)
                    .m_85950_(red, green, blue, Mth.m_14036_(alphas[i], 0.0F, 1.0F))
                    .m_7421_(us[i], vs[i]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(normal, (float) -n.f_82479_, (float) -n.f_82480_, (float) -n.f_82481_).m_5752_();
        }
    }
}
