/*
 * Builds lightning and glow geometry in world space as coloured quads, queues them and draws them
 * in one pass. Callers add shapes through stroke, bolt, the ball and ground helpers and
 * groundRing. All of these reduce to add, which packs each quad into the glow or core list
 * depending on the solid flag. flush then writes every queued quad front and back to one render
 * type per list and empties both lists. The billboard axes are read from the camera once, in the
 * constructor, so balls face the camera as it was at construction.
 */
package com.elneren.wukong.client.boss.langliguhhbaw;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class ThunderArt {
    /**
     * Colours are packed 0xRRGGBB with no alpha byte; every shape takes its opacity as a separate
     * float.
     */
    static final int GOLD = 0xFFC23D;
    static final int DEEP_GOLD = 0xFFAE1A;
    static final int PALE = 0xFFF2B8;
    static final int WHITE = 0xFFFBEA;

    /**
     * Each entry is one quad of 28 floats from add; glow holds non-solid quads, core holds solid
     * ones, until flush clears both.
     */
    private final List<float[]> glow = new ArrayList<>();
    private final List<float[]> core = new ArrayList<>();
    /**
     * Camera left and up vectors copied at construction, used as the plane of glowBall and
     * coreBall discs.
     */
    final Vec3 left;
    final Vec3 up;

    ThunderArt() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        this.left = new Vec3(l.x(), l.y(), l.z());
        this.up = new Vec3(u.x(), u.y(), u.z());
    }

    /**
     * Draws a ribbon of the given width as two crossed quads along the two perpendicular
     * directions from sides, so it keeps visible width from most viewing angles. Segments with
     * squared length under 1e-6 or alpha at most 0.01 add nothing.
     */
    void stroke(Vec3 a, Vec3 b, double width, int color, float alpha, boolean solid) {
        Vec3 path = b.m_82546_(a);
        if (path.m_82556_() < 1.0e-6 || alpha <= 0.01F) {
            return;
        }

        for (Vec3 side : sides(path.m_82541_())) {
            Vec3 off = side.m_82490_(width * 0.5);
            add(solid, a.m_82546_(off), a.m_82549_(off), b.m_82549_(off), b.m_82546_(off), color, alpha, alpha, alpha, alpha);
        }
    }

    void bolt(RandomSource random, Vec3 from, Vec3 to, double width, float alpha, int depth, boolean withCore) {
        Vec3 path = to.m_82546_(from);
        double length = path.m_82553_();
        if (length < 1.0e-3 || alpha <= 0.01F) {
            return;
        }

        Vec3[] sides = sides(path.m_82541_());
        // One segment per half unit, at least three: length 4 gives 8 segments, length 1 gives
        // max(3, 2) = 3. Jitter grows with length and caps at 0.9: length 4 gives 0.08 + 0.32 =
        // 0.40.
        int segments = Math.max(3, (int) Math.ceil(length / 0.5));
        double jag = Math.min(0.9, 0.08 + length * 0.08);
        Vec3 previous = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 point = from.m_82549_(path.m_82490_((double) i / segments));
            // The last point is left unjittered so the bolt ends exactly at the target.
            if (i < segments) {
                point = point
                        .m_82549_(sides[0].m_82490_((random.m_188500_() - 0.5) * 2.0 * jag))
                        .m_82549_(sides[1].m_82490_((random.m_188500_() - 0.5) * 2.0 * jag));
            }

            // Every segment is drawn twice: a wide, faint halo at 2.6 times the width, then the
            // narrow bright line on top.
            stroke(previous, point, width * 2.6, GOLD, alpha * 0.45F, false);
            if (withCore) {
                stroke(previous, point, width, mix(DEEP_GOLD, WHITE, 0.45F), alpha * 0.95F, true);
            } else {
                stroke(previous, point, width, PALE, alpha * 0.9F, false);
            }

            // Occasionally fork a thinner, fainter branch off the main bolt
            if (depth > 0 && i < segments && random.m_188501_() < 0.35F) {
                // The branch heads in a random sideways direction plus a forward push of 0.6 along
                // the bolt, normalised, and spans 20 to 45 percent of the parent length. Each
                // level cuts depth by one, width to 60 percent and alpha to 80 percent, so
                // recursion ends at depth 0 or once alpha falls to 0.01.
                Vec3 out = sides[random.m_188503_(2)].m_82490_((random.m_188500_() - 0.5) * 2.0)
                        .m_82549_(path.m_82541_().m_82490_(0.6));
                Vec3 end = point.m_82549_(out.m_82541_().m_82490_(length * (0.2 + random.m_188500_() * 0.25)));
                bolt(random, point, end, width * 0.6, alpha * 0.8F, depth - 1, withCore);
            }
            previous = point;
        }
    }

    /**
     * Alpha fades from the given value at the centre to zero at the rim.
     */
    void glowBall(Vec3 center, double radius, int color, float alpha) {
        disc(center, left, up, radius, color, alpha, 0.0F, false);
    }

    /**
     * Rim keeps 60 percent of the centre alpha, giving a harder edge than glowBall.
     */
    void coreBall(Vec3 center, double radius, int color, float alpha) {
        disc(center, left, up, radius, color, alpha, alpha * 0.6F, true);
    }

    /**
     * Lies flat in the horizontal XZ plane, independent of the camera.
     */
    void groundDisc(Vec3 center, double radius, int color, float alphaMiddle, float alphaEdge, boolean solid) {
        disc(center, new Vec3(1, 0, 0), new Vec3(0, 0, 1), radius, color, alphaMiddle, alphaEdge, solid);
    }

    void groundRing(Vec3 center, double radius, double width, int color, float alpha, boolean solid) {
        // Each of the 32 steps adds one quad spanning from radius minus half the width to radius
        // plus half the width.
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 i0 = center.m_82520_(Math.cos(a0) * (radius - width * 0.5), 0, Math.sin(a0) * (radius - width * 0.5));
            Vec3 i1 = center.m_82520_(Math.cos(a1) * (radius - width * 0.5), 0, Math.sin(a1) * (radius - width * 0.5));
            Vec3 o0 = center.m_82520_(Math.cos(a0) * (radius + width * 0.5), 0, Math.sin(a0) * (radius + width * 0.5));
            Vec3 o1 = center.m_82520_(Math.cos(a1) * (radius + width * 0.5), 0, Math.sin(a1) * (radius + width * 0.5));
            add(solid, i0, i1, o1, o0, color, alpha, alpha, alpha, alpha);
        }
    }

    /**
     * Fan of 16 wedges, each a quad whose first and last corners are both the centre. The middle
     * alpha sits on the centre corners and the edge alpha on the rim. Nothing is added when both
     * alphas are at most 0.01.
     */
    private void disc(Vec3 center, Vec3 axisA, Vec3 axisB, double radius, int color, float alphaMiddle, float alphaEdge, boolean solid) {
        if (alphaMiddle <= 0.01F && alphaEdge <= 0.01F) {
            return;
        }

        int segments = 16;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 p0 = center.m_82549_(axisA.m_82490_(Math.cos(a0) * radius)).m_82549_(axisB.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(axisA.m_82490_(Math.cos(a1) * radius)).m_82549_(axisB.m_82490_(Math.sin(a1) * radius));
            add(solid, center, p0, p1, center, color, alphaMiddle, alphaEdge, alphaEdge, alphaMiddle);
        }
    }

    // Packs a quad as 4 vertices of 7 floats each: x, y, z, r, g, b, a
    private void add(boolean solid, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float aa, float ab, float ac, float ad) {
        Vec3[] p = {a, b, c, d};
        float[] al = {aa, ab, ac, ad};
        float[] q = new float[28];
        for (int i = 0; i < 4; i++) {
            q[i * 7] = (float) p[i].f_82479_;
            q[i * 7 + 1] = (float) p[i].f_82480_;
            q[i * 7 + 2] = (float) p[i].f_82481_;
            q[i * 7 + 3] = ((color >> 16) & 0xFF) / 255.0F;
            q[i * 7 + 4] = ((color >> 8) & 0xFF) / 255.0F;
            q[i * 7 + 5] = (color & 0xFF) / 255.0F;
            // Alpha is clamped to 0..1 here; the colour channels come from bytes and are already
            // in range.
            q[i * 7 + 6] = Mth.m_14036_(al[i], 0.0F, 1.0F);
        }

        (solid ? core : glow).add(q);
    }

    /**
     * A buffer is requested only for a non-empty list. Clearing both lists afterwards keeps quads
     * from being drawn again on the next flush.
     */
    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        if (!glow.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
            for (float[] q : glow) {
                write(consumer, matrix, q, false);
                write(consumer, matrix, q, true);
            }
        }

        if (!core.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_269166_());
            for (float[] q : core) {
                write(consumer, matrix, q, false);
                write(consumer, matrix, q, true);
            }
        }

        glow.clear();
        core.clear();
    }

    // Writing the quad in reverse order as well makes it visible from both sides
    private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            // The reversed pass emits corners 3, 2, 1, 0.
            int i = reversed ? 3 - k : k;
            consumer.m_252986_(matrix, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                    .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6])
                    .m_5752_();
        }
    }

    static Vec3[] sides(Vec3 axis) {
        // When the axis is nearly vertical, crossing with the Y axis would give a near-zero
        // vector, so the X axis is used instead.
        Vec3 up = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 first = axis.m_82537_(up).m_82541_();
        // Perpendicular to both the axis and first, so the two results and the axis form an
        // orthogonal frame.
        Vec3 second = axis.m_82537_(first).m_82541_();
        return new Vec3[]{first, second};
    }

    static int mix(int color, int other, float amount) {
        // Per-channel linear blend, truncated. For mix(DEEP_GOLD, WHITE, 0.45): red stays 255;
        // green gives 174*0.55 + 251*0.45 = 208.65, so 208; blue gives 26*0.55 + 234*0.45 = 119.6,
        // so 119; the result is 0xFFD077.
        int red = (int) (((color >> 16) & 0xFF) * (1.0F - amount) + ((other >> 16) & 0xFF) * amount);
        int green = (int) (((color >> 8) & 0xFF) * (1.0F - amount) + ((other >> 8) & 0xFF) * amount);
        int blue = (int) ((color & 0xFF) * (1.0F - amount) + (other & 0xFF) * amount);
        return (red << 16) | (green << 8) | blue;
    }
}
