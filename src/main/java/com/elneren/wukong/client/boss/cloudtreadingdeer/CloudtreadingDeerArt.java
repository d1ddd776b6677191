/*
 * Collects colored quads for the boss effects into a body list and a glow list, then writes them
 * all out in one flush. Shape methods (tornado, gust, puff, bloodBall, pool) compute corner
 * positions around a given center and store quads through bodyQuad, glowQuad or quad. They can
 * call each other: gust builds on streak, and bloodBall builds on puff. flush emits each stored
 * quad twice, forward and reversed, and then empties both lists. The camera vectors are copied
 * once in the constructor, so every shape an instance builds is oriented to that snapshot; the
 * renderers create a new instance for each render call.
 */
package com.elneren.wukong.client.boss.cloudtreadingdeer;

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
 * Immediate-mode quad emitter for the boss effects. Colored quads are
 * collected into a body pass and a glow pass, oriented against the current
 * camera vectors, and each quad is written with both windings so it stays
 * visible from either side.
 */
final class CloudtreadingDeerArt {
    /**
     * Each color is packed as three 8-bit channels, highest byte first, as mix and quad read them.
     * None carries alpha, which is given separately for each vertex.
     */
    static final int SNOW = 0xF2F6FA;
    static final int FROST = 0xC8D8E6;
    static final int MIST = 0xA4B4C4;
    static final int BLOOD = 0x6E0A0A;
    static final int BLOOD_DARK = 0x2A0404;
    static final int BLOOD_HI = 0xB82018;

    /**
     * Each entry is a 28-float array from quad. Shape methods fill these lists, and only flush
     * empties them.
     */
    private final List<float[]> body = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();
    final Vec3 look;
    final Vec3 left;
    final Vec3 up;

    /**
     * Copies three camera direction vectors into Vec3 fields. Shapes built later by this instance
     * keep using this snapshot even if the camera moves.
     */
    CloudtreadingDeerArt() {
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = cam.m_253058_();
        Vector3f le = cam.m_252775_();
        Vector3f up = cam.m_253028_();
        this.look = new Vec3(l.x(), l.y(), l.z());
        this.left = new Vec3(le.x(), le.y(), le.z());
        this.up = new Vec3(up.x(), up.y(), up.z());
    }

    /**
     * Deterministic value in [0,1): the same (a, b) always gives the same result, so an entity id
     * and an index pick the same variation every frame. The int arguments are widened to long
     * before multiplying, so the products wrap in 64 bits. The top 53 bits are divided by 2^53, so
     * the largest possible result is (2^53-1)/2^53, which is below 1.
     */
    static double hash(int a, int b) {
        long h = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) / (double) (1L << 53);
    }

    /**
     * Splits both colors into three 8-bit channels, combines each pair with t through
     * Mth.m_14179_, truncates to int and repacks them in the same byte order. For example, SNOW
     * splits into 242, 246 and 250.
     */
    static int mix(int c0, int c1, float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        int r = (int) Mth.m_14179_(t, c0 >> 16 & 255, c1 >> 16 & 255);
        int g = (int) Mth.m_14179_(t, c0 >> 8 & 255, c1 >> 8 & 255);
        int b = (int) Mth.m_14179_(t, c0 & 255, c1 & 255);
        return r << 16 | g << 8 | b;
    }

    /**
     * The first two corners take color ca and the last two take cb, so any gradient runs from the
     * a-b edge to the c-d edge. Alpha is set per corner.
     */
    void bodyQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, float aa, float ab, float ac,
                  float ad) {
        body.add(quad(a, b, c, d, ca, ca, cb, cb, aa, ab, ac, ad));
    }

    void glowQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, float aa, float ab, float ac,
                  float ad) {
        glow.add(quad(a, b, c, d, ca, ca, cb, cb, aa, ab, ac, ad));
    }

    /**
     * Vertex i occupies q[i*7] through q[i*7+6]: position, three color channels scaled to 0..1,
     * then alpha. For example, vertex 2 starts at index 14, and a channel value of 242 is stored
     * as 242/255, about 0.949.
     */
    private static float[] quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                int ca, int cb, int cc, int cd,
                                float aa, float ab, float ac, float ad) {
        Vec3[] pos = {a, b, c, d};
        int[] col = {ca, cb, cc, cd};
        float[] vis = {aa, ab, ac, ad};
        float[] q = new float[28];
        for (int i = 0; i < 4; i++) {
            q[i * 7] = (float) pos[i].f_82479_;
            q[i * 7 + 1] = (float) pos[i].f_82480_;
            q[i * 7 + 2] = (float) pos[i].f_82481_;
            q[i * 7 + 3] = (col[i] >> 16 & 255) / 255f;
            q[i * 7 + 4] = (col[i] >> 8 & 255) / 255f;
            q[i * 7 + 5] = (col[i] & 255) / 255f;
            q[i * 7 + 6] = Mth.m_14036_(vis[i], 0f, 1f);
        }
        return q;
    }

    /**
     * Returns true only when neither list holds a quad.
     */
    boolean isEmpty() {
        return body.isEmpty() && glow.isEmpty();
    }

    /**
     * Writes the body pass first, then the glow pass. A consumer is requested only for a list that
     * has quads. Each quad goes out in both vertex orders. Clearing the lists afterwards stops a
     * later flush from emitting the same quads again.
     */
    void flush(MultiBufferSource buffer, Matrix4f pose) {
        if (!body.isEmpty()) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_269166_());
            for (float[] q : body) {
                write(consumer, pose, q, false);
                write(consumer, pose, q, true);
            }
        }
        if (!glow.isEmpty()) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());
            for (float[] q : glow) {
                write(consumer, pose, q, false);
                write(consumer, pose, q, true);
            }
        }
        body.clear();
        glow.clear();
    }

    /**
     * With reversed set, the vertices are visited 3, 2, 1, 0 instead of 0, 1, 2, 3, which flips
     * the winding. Each vertex passes position with the pose matrix, then its four color floats,
     * then m_5752_.
     */
    private static void write(VertexConsumer c, Matrix4f pose, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            int i = reversed ? 3 - k : k;
            c.m_252986_(pose, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                    .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6])
                    .m_5752_();
        }
    }

    // ---- tornado: ribbon rings twisting up a widening funnel ----

    void tornado(Vec3 base, double height, double bottom, double top, float t, int id,
                 float alpha) {
        // A nearly invisible funnel adds nothing at all.
        if (alpha <= 0.01f) return;
        int rings = 14;
        int segments = 18;
        for (int ring = 0; ring < rings; ring++) {
            double b0 = ring / (double) rings;
            double b1 = (ring + 1) / (double) rings;
            // The square of the height fraction is passed with bottom and top. At ring 7 of 14, b0
            // is 0.5, so 0.25 is passed.
            double r0 = Mth.m_14139_(b0 * b0, bottom, top);
            double r1 = Mth.m_14139_(b1 * b1, bottom, top);
            double y0 = b0 * height;
            double y1 = b1 * height;
            // Sway is multiplied by the height fraction. Ring 0 therefore never sways, and the top
            // ring sways by up to 0.35 along x.
            double sway0 = Math.sin(t * 0.15 + b0 * 4.0 + id) * 0.35 * b0;
            double sway1 = Math.sin(t * 0.15 + b1 * 4.0 + id) * 0.35 * b1;
            // Each ring spins at a rate between 0.35 and 0.45 per time unit, set by the hash, and
            // starts 0.7 rad further round than the ring below it.
            double spin = t * (0.35 + 0.1 * hash(id, ring)) + ring * 0.7;
            for (int s = 0; s < segments; s++) {
                // The cast binds before %, so the offset (int)(t*0.25)%3 is added to s. It changes
                // every 4 time units and cycles through 0, 1 and 2; at t=9, for example, it is 2.
                // This reshuffles which segments are skipped.
                double vis = hash(id + ring * 31, s + (int) (t * 0.25) % 3);
                if (vis < 0.22) continue; // cloud banks break the funnel into streaks
                double a0 = spin + s * 6.2831855f / segments;
                double a1 = spin + (s + 1) * 6.2831855f / segments;
                Vec3 p00 = base.m_82520_(Math.cos(a0) * r0 + sway0, y0, Math.sin(a0) * r0);
                Vec3 p01 = base.m_82520_(Math.cos(a1) * r0 + sway0, y0, Math.sin(a1) * r0);
                // The upper corners are rotated 0.25 rad past the lower ones, so each strip leans
                // and the rings look twisted.
                Vec3 p11 = base.m_82520_(Math.cos(a1 + 0.25) * r1 + sway1, y1,
                        Math.sin(a1 + 0.25) * r1);
                Vec3 p10 = base.m_82520_(Math.cos(a0 + 0.25) * r1 + sway1, y1,
                        Math.sin(a0 + 0.25) * r1);
                // atan2 gives the horizontal angle of look. facing is 1.0 when a segment's angle
                // matches it and 0.1 when it is opposite.
                float facing = (float) (0.55 + 0.45 * Math.cos(a0 - Math.atan2(
                        this.look.f_82481_, this.look.f_82479_)));
                int col = mix(MIST, SNOW, facing);
                // Alpha scales from 0.2 to 0.45 by visibility and from 1 down to 0.5 by height.
                // For example, vis 0.6 at the base gives 0.35 times alpha.
                float a = alpha * (float) (0.2 + 0.25 * vis) * (float) (1 - 0.5 * b0);
                // The upper edge is drawn at 80% of the lower edge's alpha.
                bodyQuad(p00, p01, p11, p10, col, col, a, a, a * 0.8f, a * 0.8f);
            }
        }
        // central ribbon column winding up through the funnel
        for (int i = 0; i < 6; i++) {
            // Six streaks climb to 0.8 of the height. Their width starts at bottom*0.9 and grows
            // by 0.8*u0, up to about 0.67 extra at u0 = 5/6.
            double u0 = i / 6.0;
            double u1 = (i + 1) / 6.0;
            Vec3 a = base.m_82520_(Math.sin(t * 0.2 + u0 * 3) * 0.2, u0 * height * 0.8,
                    Math.cos(t * 0.2 + u0 * 3) * 0.2);
            Vec3 b = base.m_82520_(Math.sin(t * 0.2 + u1 * 3) * 0.2, u1 * height * 0.8,
                    Math.cos(t * 0.2 + u1 * 3) * 0.2);
            streak(a, b, bottom * 0.9 + u0 * 0.8, SNOW, alpha * 0.25f, true);
        }
    }

    /** Camera-facing ribbon between two points; width is in world units. */
    void streak(Vec3 a, Vec3 b, double width, int color, float alpha, boolean addBloom) {
        Vec3 dir = b.m_82546_(a);
        // Zero-length or nearly invisible segments are skipped.
        if (dir.m_82556_() < 1.0E-6 || alpha <= 0.01f) return;
        Vec3 viewSide = dir.m_82537_(this.look);
        // If the side vector from m_82537_ degenerates, with m_82556_ under 1.0E-6, the camera's
        // left vector is used instead, so the ribbon still has width.
        if (viewSide.m_82556_() < 1.0E-6) {
            viewSide = this.left;
        } else {
            viewSide = viewSide.m_82541_();
        }
        // hw is half the width. The bloom quad extends to 1.4 times hw at 30% alpha, so a width of
        // 0.22 gives offsets of 0.11 and 0.154.
        Vec3 hw = viewSide.m_82490_(width * 0.5);
        bodyQuad(a.m_82549_(hw), a.m_82546_(hw), b.m_82546_(hw), b.m_82549_(hw),
                color, color, alpha, alpha, alpha, alpha);
        if (addBloom) {
            glowQuad(a.m_82549_(hw.m_82490_(1.4)), a.m_82546_(hw.m_82490_(1.4)),
                    b.m_82546_(hw.m_82490_(1.4)), b.m_82549_(hw.m_82490_(1.4)),
                    color, color, alpha * 0.3f, alpha * 0.3f, alpha * 0.3f, alpha * 0.3f);
        }
    }

    // ---- gust arcs ----

    void gust(Vec3 center, Vec3 dir, float t, boolean blood, float alpha) {
        dir = dir.m_82541_();
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // horizontal, perpendicular to travel
        Vec3 vert = new Vec3(0, 1, 0);
        int head = blood ? BLOOD : SNOW;
        int tail = blood ? BLOOD_DARK : FROST;
        // The three arcs are phase-shifted by a third of a turn each.
        for (int arc = 0; arc < 3; arc++) {
            Vec3 prev = null;
            // Eleven points give ten streaks. The first point only seeds prev.
            for (int i = 0; i <= 10; i++) {
                double fwd = i * 0.35;
                // Each point steps 0.35 back along -dir, reaching 3.5 at i=10. Its phase drops by
                // 0.55 per step and its radius grows by 0.06, so the arc spirals as it trails.
                double off = t * 0.9 + arc * 6.2831855f / 3.0 - i * 0.55;
                double radius = 0.5 + i * 0.06;
                Vec3 point = center.m_82546_(dir.m_82490_(fwd))
                        .m_82549_(side.m_82490_(Math.cos(off) * radius))
                        .m_82549_(vert.m_82490_(0.9 + Math.sin(off) * radius * 0.8));
                if (prev != null) {
                    // Alpha fades linearly with i. The last streak keeps 1/11 of alpha, and then
                    // 0.8 of that. Only non-blood gusts add bloom.
                    float a = alpha * (1f - i / 11f);
                    streak(prev, point, 0.22, mix(head, tail, i / 10f), a * 0.8f, !blood);
                }
                prev = point;
            }
        }
    }

    // ---- puffs: N-gon sheet spanning the camera vectors ----

    void puff(Vec3 center, double radius, int inner, int outer, float alpha, boolean addBloom) {
        // Twelve wedges, each a quad whose first two corners are both center, form a fan in the
        // left/up plane. Rim alpha is 0, so each wedge fades outward.
        int sides = 12;
        for (int i = 0; i < sides; i++) {
            double a0 = i * 6.2831855f / sides;
            double a1 = (i + 1) * 6.2831855f / sides;
            Vec3 p0 = center.m_82549_(left.m_82490_(Math.cos(a0) * radius)).m_82549_(up.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(left.m_82490_(Math.cos(a1) * radius)).m_82549_(up.m_82490_(Math.sin(a1) * radius));
            body.add(quad(center, center, p1, p0, inner, inner, outer, outer,
                    alpha, alpha, 0, 0));
            if (addBloom) {
                glow.add(quad(center, center, p1, p0, inner, inner, outer, outer,
                        alpha * 0.3f, alpha * 0.3f, 0, 0));
            }
        }
    }

    /**
     * Puffs go into the body list in call order: halo, then core, then highlight, then drops. Only
     * the highlight adds glow.
     */
    void bloodBall(Vec3 center, double r, float t, int id, float alpha) {
        // quivering globule: dark halo, red core, bright highlight, three satellite drops
        puff(center, r * 1.35, BLOOD_DARK, BLOOD_DARK, alpha * 0.45f, false);
        puff(center, r, BLOOD, BLOOD_DARK, alpha * 0.95f, false);
        Vec3 hot = center.m_82549_(left.m_82490_(r * 0.3)).m_82549_(up.m_82490_(r * 0.35));
        puff(hot, r * 0.35, BLOOD_HI, BLOOD, alpha * 0.8f, true);
        // The drops circle at 1.5r horizontally and bob at 1.3 times the angle rate. Adding id to
        // the angle gives each ball its own phase.
        for (int i = 0; i < 3; i++) {
            double ang = t * 0.4 + i * 6.2831855f / 3.0 + id;
            Vec3 drop = center.m_82520_(Math.cos(ang) * r * 1.5, Math.sin(ang * 1.3) * r * 0.6,
                    Math.sin(ang) * r * 1.5);
            puff(drop, r * 0.18, BLOOD, BLOOD_DARK, alpha * 0.9f, false);
        }
    }

    // ---- blood pool: dark-red fan disc with clotted bright flecks ----

    void pool(Vec3 center, double maxR, float t, int id, float alpha) {
        int segments = 24;
        Vec3 c = center.m_82520_(0, 0.04, 0);
        // The array holds segments+1 radii. Because of i % segments, radius[24] equals radius[0],
        // so the ragged edge closes without a seam.
        double[] radius = new double[segments + 1];
        for (int i = 0; i <= segments; i++) {
            // Each edge radius lies between 0.82 and 1.0 of maxR.
            radius[i] = maxR * (0.82 + 0.18 * hash(id, i % segments));
        }
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855f / segments;
            double a1 = (i + 1) * 6.2831855f / segments;
            Vec3 e0 = c.m_82520_(Math.cos(a0) * radius[i], 0, Math.sin(a0) * radius[i]);
            Vec3 e1 = c.m_82520_(Math.cos(a1) * radius[i + 1], 0, Math.sin(a1) * radius[i + 1]);
            Vec3 m0 = c.m_82520_(Math.cos(a0) * radius[i] * 0.75, 0.005, Math.sin(a0) * radius[i] * 0.75);
            Vec3 m1 = c.m_82520_(Math.cos(a1) * radius[i + 1] * 0.75, 0.005, Math.sin(a1) * radius[i + 1] * 0.75);
            // Each segment has two parts. An inner wedge runs from c to 75% of the edge radius in
            // solid BLOOD, 0.005 higher than c. An outer band reaches the edge, darkening to
            // BLOOD_DARK as alpha falls from 0.85 to 0.6.
            body.add(quad(c, c, m1, m0, BLOOD, BLOOD, BLOOD, BLOOD,
                    alpha * 0.85f, alpha * 0.85f, alpha * 0.85f, alpha * 0.85f));
            body.add(quad(m0, m1, e1, e0, BLOOD, BLOOD, BLOOD_DARK, BLOOD_DARK,
                    alpha * 0.85f, alpha * 0.85f, alpha * 0.6f, alpha * 0.6f));
        }
        // clotted bright flecks catching the light, slowly drifting
        for (int i = 0; i < 4; i++) {
            // Fleck angle and distance come from the hash, with distance up to 0.6 maxR. The angle
            // drifts by t*0.01. The flecks sit 0.012 above c, above the disc layers.
            double ang = hash(id, i + 40) * 6.2831854820251465 + t * 0.01;
            double dist = maxR * 0.6 * hash(id, i + 50);
            Vec3 fleck = c.m_82520_(Math.cos(ang) * dist, 0.012, Math.sin(ang) * dist);
            // Each fleck is an axis-aligned rectangle 2s by 0.8s, which is 0.24 by 0.096 of maxR.
            double s = maxR * 0.12;
            body.add(quad(fleck.m_82520_(-s, 0, -s * 0.4), fleck.m_82520_(s, 0, -s * 0.4),
                    fleck.m_82520_(s, 0, s * 0.4), fleck.m_82520_(-s, 0, s * 0.4),
                    BLOOD_HI, BLOOD_HI, BLOOD_HI, BLOOD_HI,
                    alpha * 0.5f, alpha * 0.5f, alpha * 0.5f, alpha * 0.5f));
        }
    }
}
