package com.elneren.wukong.client.boss.brokenshell;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The broken-shell effects' emissive render types and shared geometry primitives.
 */
final class Glow extends RenderType {

    /** Position-color glow layer. */
    static final RenderType GLOW = RenderType.m_173215_("wukong_broken_shell_glow",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderType.f_173091_)
                    .m_110687_(RenderType.f_110115_)
                    .m_110685_(RenderType.f_110136_)
                    .m_110661_(RenderType.f_110110_)
                    .m_110691_(false));

    /** Position-color core layer, built like {@link #GLOW} but with a different shader and state. */
    static final RenderType CORE = RenderType.m_173215_("wukong_broken_shell_core",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderType.f_173104_)
                    .m_110687_(RenderType.f_110115_)
                    .m_110685_(RenderType.f_110139_)
                    .m_110661_(RenderType.f_110110_)
                    .m_110691_(false));

    /**
     * Nothing here creates a Glow. Extending RenderType is what lets the constants above reach its
     * protected state fields.
     */
    private Glow(String name, VertexFormat fmt, VertexFormat.Mode mode, int bufferSize,
                 boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, fmt, mode, bufferSize, crumbling, sort, setup, clear);
    }

    /** Two crossed quads from {@code a} to {@code b}, fading from {@code aFrom} at {@code a} to
     *  {@code aTo} at {@code b}. */
    static void streak(Matrix4f pose, VertexConsumer vc, Vec3 a, Vec3 b, float width,
                       int rgb, float aFrom, float aTo) {
        Vec3 axis = b.m_82546_(a);
        // A zero or near-zero length, under about 1e-4 blocks, draws nothing and is never
        // normalised.
        if (axis.m_82556_() < 1e-8) return;
        // Two quads at right angles around the axis, so the streak keeps some width from any
        // viewing angle.
        for (Vec3 s : sides(axis.m_82541_())) {
            Vec3 o = s.m_82490_(width * 0.5);
            quad(pose, vc, a.m_82546_(o), a.m_82549_(o), b.m_82549_(o), b.m_82546_(o),
                    rgb, aFrom, aFrom, aTo, aTo);
        }
    }

    /**
     * A three-axis star at {@code tip}: one streak each way along X, Y and Z (X and Z longer),
     * brightest at the centre and fading toward the points.
     */
    static void star(Matrix4f pose, VertexConsumer vc, Vec3 tip, float len, int rgb, float core) {
        Vec3[] dirs = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
        // X and Z reach 1.4 times len, Y only 1.0. With len 1, the arms run 1.4, 1.0 and 1.4
        // blocks each way.
        double[] reach = {len * 1.4, len * 1.0, len * 1.4};
        for (int i = 0; i < 3; i++) {
            Vec3 d = dirs[i].m_82490_(reach[i]);
            // Each arm is two streaks meeting at the tip: alpha 0 at the point, core at the
            // centre. Width is 0.18 times len.
            streak(pose, vc, tip.m_82546_(d), tip, len * 0.18F, rgb, 0F, core);
            streak(pose, vc, tip, tip.m_82549_(d), len * 0.18F, rgb, core, 0F);
        }
        // A short, wide vertical glow through the centre.
        streak(pose, vc, tip.m_82492_(0, len * 0.25, 0), tip.m_82520_(0, len * 0.25, 0),
                len * 0.5F, rgb, core * 0.6F, core * 0.6F);
    }

    /** A double-sided quad a→b→c→d, each corner with its own alpha (0 = fully transparent). */
    static void quad(Matrix4f p, VertexConsumer vc, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb,
                     float fa, float fb, float fc, float fd) {
        // rgb is packed 0xRRGGBB and any higher byte is ignored. Alpha comes only from the corner
        // values.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float bl = (rgb & 0xFF) / 255.0F;
        // The corners are emitted forward and then reversed, so both windings exist and the quad
        // shows from either side.
        Vec3[] pts = {a, b, c, d, d, c, b, a};
        float[] f = {fa, fb, fc, fd, fd, fc, fb, fa};
        for (int i = 0; i < pts.length; i++)
            vc.m_252986_(p, (float) pts[i].f_82479_, (float) pts[i].f_82480_, (float) pts[i].f_82481_)
                    .m_85950_(r, g, bl, f[i]).m_5752_();
    }

    /** Two directions perpendicular to {@code dir}. */
    static Vec3[] sides(Vec3 dir) {
        // When dir is close to vertical (|y| above 0.95), crossing it with up would be near zero,
        // so X is used instead.
        Vec3 up = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 s0 = dir.m_82537_(up).m_82541_();
        // With dir normalised, dir, s0 and s1 are mutually perpendicular unit vectors.
        Vec3 s1 = dir.m_82537_(s0).m_82541_();
        return new Vec3[]{s0, s1};
    }

    /** Eye position, recovered by transforming the origin with the inverse of the matrix. */
    static Vec3 eye(Matrix4f view) {
        // JOML invert() works in place, so the caller's matrix is copied first.
        Vector3f t = new Matrix4f(view).invert().transformPosition(new Vector3f());
        return new Vec3(t.x, t.y, t.z);
    }

    /** GLSL smoothstep: 0 before {@code e0}, 1 after {@code e1}, eased between. */
    static float smooth(double e0, double e1, double x) {
        // For example, smooth(0, 10, 5) = 0.5 and smooth(0, 4, 1) = 0.15625.
        double t = Math.min(1, Math.max(0, (x - e0) / (e1 - e0)));
        return (float) (t * t * (3 - 2 * t));
    }

    /**
     * A camera-facing strip from {@code from} to {@code to}, tapering {@code wFrom → wTo} and
     * fading {@code aFrom → aTo} along its length.
     */
    static void ribbon(Matrix4f pose, VertexConsumer vc, Vec3 eye, Vec3 from, Vec3 to,
                       float wFrom, float wTo, int rgb, float aFrom, float aTo) {
        Vec3 axis = to.m_82546_(from);
        if (axis.m_82556_() < 1e-10) return;
        Vec3 toEye = from.m_82549_(to).m_82490_(0.5).m_82546_(eye);
        // Crossing the axis with the midpoint-to-eye direction gives a side that lies across the
        // screen, so the strip faces the camera.
        Vec3 side = axis.m_82537_(toEye);
        // Looking along the axis the cross product collapses; fall back to any perpendicular.
        side = side.m_82556_() < 1e-12 ? sides(axis.m_82541_())[0] : side.m_82541_();
        Vec3 wA = side.m_82490_(wFrom * 0.5);
        Vec3 wB = side.m_82490_(wTo * 0.5);
        // Two halves, solid along the centre line and faded to nothing at the edges.
        quad(pose, vc, from.m_82546_(wA), from, to, to.m_82546_(wB), rgb, 0F, aFrom, aTo, 0F);
        quad(pose, vc, from, from.m_82549_(wA), to.m_82549_(wB), to, rgb, aFrom, 0F, 0F, aTo);
    }

    /**
     * Camera-facing ribbon along an arbitrary polyline, with per-point {@code width} and
     * {@code alpha}. Each point's side vector faces {@code eye} and is kept on the same side as
     * the previous one.
     */
    static void strip(Matrix4f pose, VertexConsumer vc, Vec3 eye, Vec3[] pts, float[] width,
                      float[] alpha, int rgb) {
        int n = pts.length;
        if (n < 2) return;
        Vec3[] side = new Vec3[n];
        Vec3 lastTan = null;
        for (int i = 0; i < n; i++) {
            // Central difference for the tangent; the end points use a one-sided difference.
            Vec3 tan = pts[Math.min(n - 1, i + 1)].m_82546_(pts[Math.max(0, i - 1)]);
            // Where neighbouring points coincide, the previous tangent is reused, or +Y at the
            // first point.
            if (tan.m_82556_() < 1e-12) tan = lastTan == null ? new Vec3(0, 1, 0) : lastTan;
            Vec3 s = tan.m_82537_(pts[i].m_82546_(eye));
            s = s.m_82556_() < 1e-12 ? sides(tan.m_82541_())[0] : s.m_82541_();
            // A side that flips between points would twist the strip through itself.
            if (i > 0 && s.m_82526_(side[i - 1]) < 0) s = s.m_82490_(-1); // keep it on one face
            side[i] = s;
            lastTan = tan;
        }
        // width and alpha must have at least pts.length entries.
        for (int i = 0; i + 1 < n; i++) {
            // Segments that are invisible at both ends are skipped.
            if (alpha[i] <= 0f && alpha[i + 1] <= 0f) continue;
            Vec3 a = pts[i], b = pts[i + 1];
            Vec3 wa = side[i].m_82490_(width[i] * 0.5), wb = side[i + 1].m_82490_(width[i + 1] * 0.5);
            quad(pose, vc, a.m_82546_(wa), a, b, b.m_82546_(wb), rgb, 0f, alpha[i], alpha[i + 1], 0f);
            quad(pose, vc, a, a.m_82549_(wa), b.m_82549_(wb), b, rgb, alpha[i], 0f, 0f, alpha[i + 1]);
        }
    }

    /** Convenience: per-point width/alpha from functions of the parameter {@code t} in [0, 1]. */
    static void strip(Matrix4f pose, VertexConsumer vc, Vec3 eye, Vec3[] pts,
                      java.util.function.DoubleUnaryOperator width,
                      java.util.function.DoubleUnaryOperator alpha, int rgb) {
        int n = pts.length;
        float[] w = new float[n];
        float[] a = new float[n];
        for (int i = 0; i < n; i++) {
            // Samples spread evenly over [0, 1]: 5 points give 0, 0.25, 0.5, 0.75 and 1.
            double t = n == 1 ? 0 : (double) i / (n - 1);
            w[i] = (float) width.applyAsDouble(t);
            a[i] = (float) alpha.applyAsDouble(t);
        }
        strip(pose, vc, eye, pts, w, a, rgb);
    }

    /**
     * A disc billboarded to the eye at {@code center}: full alpha at the centre, dimmer at an
     * inner ring and fading to nothing at the rim.
     */
    static void flare(Matrix4f pose, VertexConsumer vc, Vec3 eye, Vec3 center, float radius,
                      int rgb, float alpha) {
        // A zero radius or alpha draws nothing.
        if (radius <= 0 || alpha <= 0) return;
        Vec3 toEye = center.m_82546_(eye);
        // A centre at the eye has no view direction to face.
        if (toEye.m_82556_() < 1e-10) return;
        Vec3[] s = sides(toEye.m_82541_());
        // 14 wedges of about 25.7 degrees each.
        int segments = 14;
        // Radius of the inner ring as a fraction of the whole disc.
        double inner = 0.35;
        // Alpha is full at the centre, 55% at the inner ring and 0 at the rim.
        float body = alpha * 0.55F;
        for (int i = 0; i < segments; i++) {
            double a1 = (double) i * Math.PI * 2.0 / segments;
            double a2 = (double) (i + 1) * Math.PI * 2.0 / segments;
            Vec3 d1 = s[0].m_82490_(Math.cos(a1)).m_82549_(s[1].m_82490_(Math.sin(a1)));
            Vec3 d2 = s[0].m_82490_(Math.cos(a2)).m_82549_(s[1].m_82490_(Math.sin(a2)));
            Vec3 i1 = center.m_82549_(d1.m_82490_(radius * inner));
            Vec3 i2 = center.m_82549_(d2.m_82490_(radius * inner));
            // Inner fan from the centre to the inner ring...
            quad(pose, vc, center, i1, i2, center, rgb, alpha, body, body, alpha);
            // ...and the outer band from the inner ring out to the rim.
            Vec3 o1 = center.m_82549_(d1.m_82490_(radius));
            Vec3 o2 = center.m_82549_(d2.m_82490_(radius));
            quad(pose, vc, i1, o1, o2, i2, rgb, body, 0F, 0F, body);
        }
    }

    /** A small glint: a flare with four thin rays, the horizontal pair longer than the vertical. */
    static void glint(Matrix4f pose, VertexConsumer vc, Vec3 eye, Vec3 center, float len, int rgb, float alpha) {
        if (len <= 0 || alpha <= 0) return;
        // Underneath is a flare of radius 0.55 times len at 80% alpha.
        flare(pose, vc, eye, center, len * 0.55F, rgb, alpha * 0.8F);
        Vec3 toEye = center.m_82546_(eye);
        if (toEye.m_82556_() < 1e-10) return;
        // h is horizontal and across the view; v is perpendicular to both h and the view
        // direction.
        Vec3 h = toEye.m_82537_(new Vec3(0, 1, 0));
        if (h.m_82556_() < 1e-8) h = new Vec3(1, 0, 0); // looking straight up/down
        h = h.m_82541_();
        Vec3 v = h.m_82537_(toEye).m_82541_();
        // The horizontal rays are len long and the vertical ones 0.7 times len. All start 0.07
        // times len wide and taper to 0.
        double long_ = len, short_ = len * 0.7;
        float rim = alpha, fade = alpha * 0.9F;
        float w = len * 0.07F;
        ribbon(pose, vc, eye, center, center.m_82549_(h.m_82490_(long_)), w, 0F, rgb, rim, 0F);
        ribbon(pose, vc, eye, center, center.m_82546_(h.m_82490_(long_)), w, 0F, rgb, rim, 0F);
        ribbon(pose, vc, eye, center, center.m_82549_(v.m_82490_(short_)), w, 0F, rgb, fade, 0F);
        ribbon(pose, vc, eye, center, center.m_82546_(v.m_82490_(short_)), w, 0F, rgb, fade, 0F);
    }

    /** The point {@code d} further from the eye along the view ray through {@code center}. */
    static Vec3 behind(Vec3 center, Vec3 eye, double d) {
        Vec3 toEye = center.m_82546_(eye);
        // A negative d moves toward the eye. A centre at the eye comes back unchanged.
        return toEye.m_82556_() < 1e-8 ? center : center.m_82549_(toEye.m_82541_().m_82490_(d));
    }

    /** Smoothly ramps from 0 at distance {@code near} to 1 at {@code far} from the eye. */
    static float lens(Vec3 at, Vec3 eye, double near, double far) {
        // For example, with near 2 and far 6, a point 4 blocks away gives 0.5.
        return smooth(near, far, at.m_82554_(eye));
    }

}
