package com.elneren.wukong.client.boss.greencapped;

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

/**
 * Procedural fire drawn as colored quads. Flames are layered tongues: strips
 * narrowing to a point along a fixed profile, with a sway and a pulsing height.
 * Per-vertex alpha feathers the tips and edges to nothing. Quads are collected
 * into a core list and a glow list and written out in {@link #flush}; glow quads
 * are written in both windings.
 */
final class GreenCappedFire {

    /**
     * Packed 0xRRGGBB with no alpha byte. quad() reads only the low 24 bits, and alpha is given
     * per vertex.
     */
    static final int HOT = 0xFFF4B8;
    static final int ORANGE = 0xFF8A1C;
    static final int RED = 0xD8300C;
    static final int GLOW = 0xFF6A12;
    static final int YELLOW = 0xFFD060;

    /**
     * Each entry holds one quad as 28 floats: four corners of x, y, z, r, g, b, a.
     */
    private final List<float[]> core = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();

    final Vec3 left;     // horizontal camera-left
    final Vec3 up = new Vec3(0, 1, 0);       // true world up — flames rise straight
    final Vec3 cameraUp; // true camera-up, for camera-facing sprites
    final Vec3 look;     // view direction, used to turn strips toward the camera

    GreenCappedFire() {
        // The camera is read once here, so an instance belongs to one frame. Reused later, its
        // camera-facing shapes would face a stale view.
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        Vector3f fwd = camera.m_253058_();
        Vec3 flat = new Vec3(l.x(), 0, l.z());
        // Looking straight up or down flattens camera-left to almost nothing, so +X is used
        // instead.
        this.left = flat.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.m_82541_();
        this.cameraUp = new Vec3(u.x(), u.y(), u.z());
        this.look = new Vec3(fwd.x(), fwd.y(), fwd.z());
    }

    /** Queues a quad for the core layer (corners in order P0..P3). */
    void coreQuad(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                  int c0, int c1, int c2, int c3, float a0, float a1, float a2, float a3) {
        core.add(quad(p0, p1, p2, p3, c0, c1, c2, c3, a0, a1, a2, a3));
    }

    /** Queues a quad for the two-sided glow layer (corners in order P0..P3). */
    void glowQuad(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                  int c0, int c1, int c2, int c3, float a0, float a1, float a2, float a3) {
        glow.add(quad(p0, p1, p2, p3, c0, c1, c2, c3, a0, a1, a2, a3));
    }

    private static float[] quad(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                                int c0, int c1, int c2, int c3, float a0, float a1, float a2, float a3) {
        Vec3[] p = {p0, p1, p2, p3};
        int[] c = {c0, c1, c2, c3};
        float[] a = {a0, a1, a2, a3};
        float[] v = new float[28];
        for (int i = 0; i < 4; i++) {
            v[i * 7] = (float) p[i].f_82479_;
            v[i * 7 + 1] = (float) p[i].f_82480_;
            v[i * 7 + 2] = (float) p[i].f_82481_;
            v[i * 7 + 3] = ((c[i] >> 16) & 0xFF) / 255.0F;
            v[i * 7 + 4] = ((c[i] >> 8) & 0xFF) / 255.0F;
            v[i * 7 + 5] = (c[i] & 0xFF) / 255.0F;
            // Alpha is clamped to 0..1 here, so callers may pass scaled values above 1.
            v[i * 7 + 6] = Mth.m_14036_(a[i], 0.0F, 1.0F);
        }
        return v;
    }

    /**
     * Core quads are written before glow quads. Both lists are cleared afterwards, so a second
     * flush emits nothing until more quads are queued.
     */
    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        if (!core.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_269166_());
            for (float[] v : core) {
                write(consumer, matrix, v, false);
            }
        }
        if (!glow.isEmpty()) {
            // Two-sided: glow quads are written in both windings so they show from any angle.
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
            for (float[] v : glow) {
                write(consumer, matrix, v, false);
                write(consumer, matrix, v, true);
            }
        }
        core.clear();
        glow.clear();
    }

    private static void write(VertexConsumer consumer, Matrix4f matrix, float[] v, boolean backface) {
        for (int k = 0; k < 4; k++) {
            // Reading corners as 3, 2, 1, 0 flips the winding, emitting the quad's other face as
            // well.
            int i = backface ? 3 - k : k;
            consumer.m_252986_(matrix, v[i * 7], v[i * 7 + 1], v[i * 7 + 2])
                    .m_85950_(v[i * 7 + 3], v[i * 7 + 4], v[i * 7 + 5], v[i * 7 + 6])
                    .m_5752_();
        }
    }

    /** Fixed profile of the rising tongue: {across, up} with up in 0..1 root-to-tip. */
    private static final double[][] TONGUE = {
            {0.00, 0.00}, {0.36, 0.05}, {0.50, 0.24}, {0.40, 0.52}, {0.17, 0.80}, {0.00, 1.0}
    };

    /**
     * A shaped flame rising along the world-vertical axis.
     */
    void flame(Vec3 base, double height, double width, float time, float phase, float alpha) {
        flame(base, this.up, height, width, time, phase, alpha);
    }

    /**
     * A shaped flame rising along {@code up}: three nested solid tongues (outer
     * body, warm body, hot core) sharing one sway and height pulse, plus a faint
     * wider glow tongue around them.
     *
     * @param base   ground point the root sits on
     * @param up     rise direction
     * @param height base length along {@code up}; the flame pulses around it
     * @param width  base half-width across the rise
     * @param time   animation time in ticks
     * @param phase  per-instance seed so neighbors never flame in lockstep
     * @param alpha  overall opacity
     */
    void flame(Vec3 base, Vec3 up, double height, double width, float time, float phase, float alpha) {
        // Nearly transparent or flat flames queue no quads.
        if (alpha <= 0.01F || height <= 0.01) {
            return;
        }
        // Side is perpendicular to both the rise and the view, which turns each strip toward the
        // camera. It falls back to left when the view runs along the rise.
        Vec3 side = up.m_82537_(look);
        side = side.m_82556_() < 1.0E-4 ? left : side.m_82541_();
        // A slow sideways lick plus a height flicker keep the flame animated.
        double sway = Mth.m_14031_(time * 0.7F + phase) * 0.28 * width;
        // Flicker spans 0.68 to 1.0, so a height of 1 pulses between 0.68 and 1 block. Sway
        // reaches 0.28 of width to either side.
        double flicker = 0.84 + 0.16 * Mth.m_14031_(time * 1.3F + phase * 2.1F);
        double full = height * flicker;

        // Outer body, warm body, hot core: each is smaller and raised a little off the root, and
        // they are queued in that order so the hotter tongues are written last. The glow tongue
        // starts 5% of the height below the root and is 15% taller and 1.5 times wider.
        tongue(base, up, side, full, width, sway, 0xE8420E, 0xC8200A, 0.62F * alpha, true);
        tongue(base.m_82549_(up.m_82490_(full * 0.02)), up, side, full * 0.78, width * 0.68,
                sway * 0.8, 0xFF8A1C, 0xF06010, 0.85F * alpha, true);
        tongue(base.m_82549_(up.m_82490_(full * 0.03)), up, side, full * 0.46, width * 0.36,
                sway * 0.5, 0xFFF4B8, 0xFFD060, 0.92F * alpha, true);
        // Faint, wider glow around the whole flame.
        tongue(base.m_82546_(up.m_82490_(full * 0.05)), up, side, full * 1.15, width * 1.5,
                sway, GLOW, RED, 0.12F * alpha, false);
    }

    private void tongue(Vec3 base, Vec3 up, Vec3 side, double h, double w, double sway,
                        int cLow, int cHigh, float alpha, boolean solid) {
        for (int i = 0; i + 1 < TONGUE.length; i++) {
            double[] low = TONGUE[i];
            double[] high = TONGUE[i + 1];
            // Sway scales with up squared: the root stays in place while the tip moves fully. At
            // up 0.52 the offset is 0.27 of sway.
            Vec3 bl = base.m_82549_(up.m_82490_(low[1] * h)).m_82549_(side.m_82490_(low[0] * w + sway * low[1] * low[1]));
            Vec3 br = base.m_82549_(up.m_82490_(low[1] * h)).m_82549_(side.m_82490_(-low[0] * w + sway * low[1] * low[1]));
            Vec3 tl = base.m_82549_(up.m_82490_(high[1] * h)).m_82549_(side.m_82490_(high[0] * w + sway * high[1] * high[1]));
            Vec3 tr = base.m_82549_(up.m_82490_(high[1] * h)).m_82549_(side.m_82490_(-high[0] * w + sway * high[1] * high[1]));
            int cb = mix(cLow, cHigh, (float) low[1]);
            int ct = mix(cLow, cHigh, (float) high[1]);
            // Opaque at the root, fading toward the tip.
            float ab = alpha * (float) (1.0 - low[1] * low[1] * 0.85);
            // Only the profile point at up 1.0 is forced to zero alpha. Elsewhere alpha is 1 -
            // 0.85 * up squared, e.g. 0.77 at up 0.52.
            float at = high[1] >= 1.0 ? 0.0F : alpha * (float) (1.0 - high[1] * high[1] * 0.85);
            if (solid) {
                coreQuad(bl, br, tr, tl, cb, cb, ct, ct, ab, ab, at, at);
            } else {
                glowQuad(bl, br, tr, tl, cb, cb, ct, ct, ab, ab, at, at);
            }
        }
    }

    /** Linear blend between two packed RGB colors. */
    static int mix(int a, int b, float t) {
        // t is clamped to 0..1 and each channel truncates, so mixing 0x000000 with 0xFFFFFF at 0.5
        // gives 0x7F7F7F.
        float c = Mth.m_14036_(t, 0.0F, 1.0F);
        int r = (int) Mth.m_14179_(c, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(c, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int blue = (int) Mth.m_14179_(c, a & 0xFF, b & 0xFF);
        return (r << 16) | (g << 8) | blue;
    }

    /** A camera-facing glow card — always good for a soft sprite or sparkle. */
    void spark(Vec3 center, double radius, int color, float alpha) {
        // left is kept horizontal, so with the camera pitched the card is not square to the view.
        Vec3 l = left.m_82490_(radius);
        Vec3 u = cameraUp.m_82490_(radius);
        glowQuad(center.m_82549_(l).m_82549_(u), center.m_82546_(l).m_82549_(u),
                center.m_82546_(l).m_82546_(u), center.m_82549_(l).m_82546_(u),
                color, color, color, color, alpha, alpha, alpha, alpha);
    }

    /** A camera-facing glow disc (core + dim glow) fading from its center to the rim. */
    void halo(Vec3 center, double radius, int color, float alpha) {
        Vec3 r = left.m_82490_(-1);
        Vec3 u = r.m_82537_(look).m_82541_();
        int segments = 14;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 i0 = center.m_82549_(r.m_82490_(Math.cos(a0) * radius)).m_82549_(u.m_82490_(Math.sin(a0) * radius));
            Vec3 i1 = center.m_82549_(r.m_82490_(Math.cos(a1) * radius)).m_82549_(u.m_82490_(Math.sin(a1) * radius));
            // Each segment has two corners at the center, making a triangle. It is brightest at
            // the center and fades to clear at the rim, on both the core and glow layers.
            coreQuad(center, center, i1, i0, color, color, color, color,
                    alpha * 0.55F, alpha * 0.55F, 0.0F, 0.0F);
            glowQuad(center, center, i1, i0, color, color, color, color,
                    alpha * 0.25F, alpha * 0.25F, 0.0F, 0.0F);
        }
    }

    /** A glowing strip from {@code from} to {@code to} with an optional hot spine, fading toward its end. */
    void streak(Vec3 from, Vec3 to, double width, int color, float alphaFrom, float alphaTo,
                boolean hotCore) {
        Vec3 dir = to.m_82546_(from);
        // A zero-length strip has no direction and queues nothing.
        if (dir.m_82556_() < 1.0E-6) {
            return;
        }
        Vec3 side = dir.m_82537_(look);
        side = side.m_82556_() < 1.0E-6 ? left : side.m_82541_();
        Vec3 half = side.m_82490_(width * 0.5);
        glowQuad(from.m_82549_(half), from.m_82546_(half), to.m_82546_(half), to.m_82549_(half),
                color, color, color, color, alphaFrom, alphaFrom, alphaTo, alphaTo);
        if (hotCore) {
            // The glow spans the full width, while the hot spine spans 0.36 of it and ends at 70%
            // of alphaTo.
            Vec3 thin = side.m_82490_(width * 0.18);
            int hot = mix(color, HOT, 0.5F);
            coreQuad(from.m_82549_(thin), from.m_82546_(thin), to.m_82546_(thin), to.m_82549_(thin),
                    hot, hot, color, color, alphaFrom, alphaFrom, alphaTo * 0.7F, alphaTo * 0.7F);
        }
    }

    /** A strip brightest along its center line, fading toward both edges. */
    void band(Vec3 from, Vec3 to, double width, int edgeColor, int midColor, float alpha) {
        Vec3 dir = to.m_82546_(from);
        if (dir.m_82556_() < 1.0E-6) {
            return;
        }
        Vec3 side = dir.m_82537_(look);
        side = side.m_82556_() < 1.0E-6 ? left : side.m_82541_();
        Vec3 span = side.m_82490_(width * 0.5);
        // Two quads share the center line; the edges get a quarter of the center alpha.
        coreQuad(from.m_82549_(span), from, to, to.m_82549_(span),
                edgeColor, midColor, midColor, edgeColor,
                alpha * 0.25F, alpha, alpha, alpha * 0.25F);
        coreQuad(from, from.m_82546_(span), to.m_82546_(span), to,
                midColor, edgeColor, edgeColor, midColor,
                alpha, alpha * 0.25F, alpha * 0.25F, alpha);
    }

    /** A fire ring in the plane spanned by a, b, with flames rising along it. */
    void ring(Vec3 center, Vec3 a, Vec3 b, double radius, double thickness,
              float time, float spin, float alpha, int flames, double flameLength) {
        // For a round ring, a and b must be perpendicular unit vectors; otherwise it comes out
        // elliptical. A flames value of zero or less adds no flames.
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments + spin;
            double a1 = (i + 1) * 6.2831855F / segments + spin;
            Vec3 d0 = a.m_82490_(Math.cos(a0)).m_82549_(b.m_82490_(Math.sin(a0)));
            Vec3 d1 = a.m_82490_(Math.cos(a1)).m_82549_(b.m_82490_(Math.sin(a1)));
            Vec3 in0 = center.m_82549_(d0.m_82490_(radius - thickness));
            Vec3 in1 = center.m_82549_(d1.m_82490_(radius - thickness));
            Vec3 out0 = center.m_82549_(d0.m_82490_(radius + thickness));
            Vec3 out1 = center.m_82549_(d1.m_82490_(radius + thickness));
            Vec3 m0 = center.m_82549_(d0.m_82490_(radius));
            Vec3 m1 = center.m_82549_(d1.m_82490_(radius));
            // Core band: transparent at both edges, hot and bright along the radius.
            coreQuad(in0, in1, m1, m0, RED, RED, HOT, HOT,
                    0.0F, 0.0F, 0.85F * alpha, 0.85F * alpha);
            coreQuad(m0, m1, out1, out0, HOT, HOT, ORANGE, ORANGE,
                    0.85F * alpha, 0.85F * alpha, 0.0F, 0.0F);
            // Wide faint glow ring.
            glowQuad(center.m_82549_(d0.m_82490_(radius - thickness * 3)),
                    center.m_82549_(d1.m_82490_(radius - thickness * 3)),
                    center.m_82549_(d1.m_82490_(radius + thickness * 3)),
                    center.m_82549_(d0.m_82490_(radius + thickness * 3)),
                    GLOW, GLOW, GLOW, GLOW,
                    0.12F * alpha, 0.12F * alpha, 0.12F * alpha, 0.12F * alpha);
        }
        // Flames along the ring, rising up and leaning outward.
        for (int i = 0; i < flames; i++) {
            double t = i * 6.2831855F / flames + spin;
            Vec3 dir = a.m_82490_(Math.cos(t)).m_82549_(b.m_82490_(Math.sin(t)));
            Vec3 at = center.m_82549_(dir.m_82490_(radius));
            // Each flame leans outward: world up plus 0.35 of the radial direction, normalized.
            Vec3 rise = up.m_82549_(dir.m_82490_(0.35)).m_82541_();
            flame(at, rise, flameLength, flameLength * 0.5, time, i * 1.7F, alpha * 0.9F);
        }
    }

    /** A flat glowing disc just above the ground, fading toward its rim. */
    void groundGlow(Vec3 center, double radius, int color, float alpha) {
        int segments = 16;
        // Raised 0.03 above the center and laid flat in the X-Z plane, whatever the camera angle.
        Vec3 base = center.m_82520_(0, 0.03, 0);
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 rim0 = base.m_82520_(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            Vec3 rim1 = base.m_82520_(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            coreQuad(base, base, rim1, rim0, color, color, color, color,
                    alpha, alpha, 0.0F, 0.0F);
        }
    }
}
