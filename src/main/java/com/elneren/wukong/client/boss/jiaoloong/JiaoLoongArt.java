/*
 * Collects colored quads for water and foam effects in two lists, then writes them to render
 * buffers in one flush. Shape helpers such as foamRing, disc, foamStrip, puff and spray break each
 * shape into quads with a color and alpha per corner. These quads are usually opaque at a spine or
 * center and fade to zero at the edges, and they are appended through coreQuad or glowQuad. The
 * camera basis captured by the constructor orients the camera-facing shapes. flush sends core
 * quads once to the spray render type and glow quads twice with opposite winding, then empties
 * both lists so the instance can collect again.
 */
package com.elneren.wukong.client.boss.jiaoloong;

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

/** 蛟龙水体特效的绘制工具：先收集四边形，再统一写入缓冲。 */
final class JiaoLoongArt {

    /**
     * Colors are packed as 0xRRGGBB with no alpha byte; alpha is passed separately for each
     * corner.
     */
    static final int FOAM = 0xf4fbff;
    static final int SPRAY = 0xddf0fa;
    static final int WATER = 0xa8d4e6;
    static final int DEEP = 0x07140f;
    /**
     * Render type for core quads; glow quads use a different built-in type chosen in flush.
     */
    static final RenderType SPRAY_TYPE = Types.SPRAY;

    /**
     * Never instantiated; extending RenderType lets this class use the inherited static factory
     * and state fields by their short names.
     */
    private static final class Types extends RenderType {
        /**
         * Quad mode means every four vertices form one face, matching the four-corner records that
         * write emits.
         */
        static final RenderType SPRAY = m_173215_("wukong_jiao_loong_spray",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096,
                false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173104_)
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110691_(false));
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                      boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }

    // 每个元素 px py pz r g b a
    private final List<float[]> core = new ArrayList<>();
    /**
     * Same seven-float-per-corner layout as core; these quads are written in both windings by
     * flush.
     */
    private final List<float[]> glow = new ArrayList<>();

    // 相机的屏幕空间基向量
    final Vec3 left, cameraUp, look;

    /**
     * Copies the main camera's three basis vectors once, so later camera movement does not change
     * an instance already built; puff and spray orient against these copies.
     */
    JiaoLoongArt() {
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = cam.m_252775_();
        Vector3f u = cam.m_253028_();
        Vector3f f = cam.m_253058_();
        left = new Vec3(l.x(), l.y(), l.z());
        cameraUp = new Vec3(u.x(), u.y(), u.z());
        look = new Vec3(f.x(), f.y(), f.z());
    }

    /** 稳定哈希：同一个 seed+index 恒定，返回 [0,1) 内的值。 */
    static double hash(int seed, int i) {
        // Mixes seed and index with multiply and xor-shift steps, so neighboring inputs give
        // unrelated outputs.
        long h = (long) seed * 0x9E3779B97F4A7C15L + (long) i * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // Keeping the top 53 bits and dividing by 2^53 yields a double in [0,1) that never reaches
        // 1.
        return (h >>> 11) / (double) (1L << 53);
    }

    /**
     * Smooth looping noise over count steps with waves random control values. Example: count 20,
     * waves 5, i 6 gives f 1.5, k0 1 and t 0.5, so the result lies halfway between hash(seed,1)
     * and hash(seed,2).
     */
    static double smoothNoise(int seed, int i, int count, int waves) {
        double f = (double) i / count * waves;
        int k0 = (int) Math.floor(f);
        double t = f - k0;
        // Smoothstep easing gives zero slope at each control point, so the curve has no kinks.
        t = t * t * (3 - 2 * t);
        // Wrapping with % waves makes i equal to count land on the same value as i 0, so a closed
        // ring meets itself without a seam.
        double n0 = hash(seed, k0 % waves);
        double n1 = hash(seed, (k0 + 1) % waves);
        return Mth.m_14139_(t, n0, n1);
    }

    /**
     * Example: mixing 0x000000 and 0xffffff at 0.5 gives 127.5 per channel, truncated to 0x7f7f7f;
     * t outside [0,1] is clamped first.
     */
    static int mix(int c1, int c2, float t) {
        t = Mth.m_14036_(t, 0, 1);
        int r = (int) Mth.m_14179_(t, (c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(t, (c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF);
        int b = (int) Mth.m_14179_(t, c1 & 0xFF, c2 & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    // ===== 原语 =====

    /** 核心四边形，四个角独立颜色+透明度。 */
    void coreQuad(Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                  int c1, int c2, int c3, int c4,
                  float a1, float a2, float a3, float a4) {
        core.add(quad(p1, p2, p3, p4, c1, c2, c3, c4, a1, a2, a3, a4));
    }

    /**
     * Same corner order and arguments as coreQuad, but the quad goes to the glow list and is drawn
     * in both windings.
     */
    void glowQuad(Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                  int c1, int c2, int c3, int c4,
                  float a1, float a2, float a3, float a4) {
        glow.add(quad(p1, p2, p3, p4, c1, c2, c3, c4, a1, a2, a3, a4));
    }

    private static float[] quad(Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                                int c1, int c2, int c3, int c4,
                                float a1, float a2, float a3, float a4) {
        Vec3[] p = {p1, p2, p3, p4};
        int[] c = {c1, c2, c3, c4};
        float[] a = {a1, a2, a3, a4};
        // Four corners of seven floats each: position, color split into 0..1 channels, then
        // clamped alpha; FOAM, for example, yields red 0xf4/255, about 0.957.
        float[] q = new float[28];
        for (int i = 0; i < 4; i++) {
            q[i * 7] = (float) p[i].f_82479_;
            q[i * 7 + 1] = (float) p[i].f_82480_;
            q[i * 7 + 2] = (float) p[i].f_82481_;
            q[i * 7 + 3] = ((c[i] >> 16) & 0xFF) / 255f;
            q[i * 7 + 4] = ((c[i] >> 8) & 0xFF) / 255f;
            q[i * 7 + 5] = (c[i] & 0xFF) / 255f;
            q[i * 7 + 6] = Mth.m_14036_(a[i], 0, 1);
        }
        return q;
    }

    boolean isEmpty() {
        return core.isEmpty() && glow.isEmpty();
    }

    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        // With both lists empty nothing is written and no buffer is requested.
        if (!core.isEmpty()) {
            VertexConsumer vc = buffers.m_6299_(SPRAY_TYPE);
            for (float[] q : core) {
                write(vc, matrix, q, false);
            }
        }
        if (!glow.isEmpty()) {
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
            for (float[] q : glow) {
                write(vc, matrix, q, false);
                // The reversed write emits the same corners in opposite order, so each glow quad
                // exists in both windings.
                write(vc, matrix, q, true);
            }
        }
        // Clearing after writing lets the same instance collect the next batch without writing
        // earlier quads again.
        core.clear();
        glow.clear();
    }

    private static void write(VertexConsumer vc, Matrix4f m, float[] q, boolean reverse) {
        for (int k = 0; k < 4; k++) {
            // reverse walks corners 3, 2, 1, 0 instead of 0, 1, 2, 3.
            int i = reverse ? 3 - k : k;
            vc.m_252986_(m, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                    .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6])
                    .m_5752_();
        }
    }

    // ===== 浪环 =====

    /**
     * 同心浪环：内外两缘透明，中线最亮。
     * broken 为真时半径沿圆周起伏，并断成若干段。
     */
    void foamRing(Vec3 center, double inner, double outer, float alpha, int seed, boolean broken) {
        // Near-invisible or near-zero-size rings add nothing.
        if (alpha <= 0.01f || outer <= 0.01) {
            return;
        }
        // Segment count grows with radius: outer 4 gives 36 segments and 8 noise waves, while
        // small rings keep at least 20 and 5.
        int segs = Math.max(20, (int) (outer * 9));
        double mid = (inner + outer) * 0.5;
        // Both arrays hold segs+1 entries sampled at i % segs, so the last entry repeats the first
        // and the ring closes.
        double[] ri = new double[segs + 1];
        float[] dashFade = new float[segs + 1];
        int waves = Math.max(5, (int) (outer * 2.2));
        for (int i = 0; i <= segs; i++) {
            int k = i % segs;
            // When broken, the radius offset spans about ±0.45 of the ring width; otherwise the
            // ring stays round.
            ri[i] = broken ? (smoothNoise(seed, k, segs, waves) - 0.5) * (outer - inner) * 0.9 : 0;
            // Noise below 0.25 maps to zero fade, making gaps, and noise of 0.875 or more gives
            // full strength; unbroken rings use 1 everywhere.
            dashFade[i] = broken ? (float) Mth.m_14008_(
                    (smoothNoise(seed + 31, k, segs, waves + 2) - 0.25) * 1.6, 0, 1) : 1;
        }
        for (int i = 0; i < segs; i++) {
            // A segment is skipped only when both its ends are faded out; a half-faded one fades
            // across its length.
            if (dashFade[i] <= 0 && dashFade[i + 1] <= 0) {
                continue;
            }
            // 6.2831855 is one full turn in radians, split into segs equal steps.
            double a1 = i * 6.2831855F / segs;
            double a2 = (i + 1) * 6.2831855F / segs;
            Vec3 i1 = center.m_82520_(Math.cos(a1) * (inner + ri[i]), 0, Math.sin(a1) * (inner + ri[i]));
            Vec3 i2 = center.m_82520_(Math.cos(a2) * (inner + ri[i + 1]), 0, Math.sin(a2) * (inner + ri[i + 1]));
            Vec3 m1 = center.m_82520_(Math.cos(a1) * (mid + ri[i]), 0, Math.sin(a1) * (mid + ri[i]));
            Vec3 m2 = center.m_82520_(Math.cos(a2) * (mid + ri[i + 1]), 0, Math.sin(a2) * (mid + ri[i + 1]));
            Vec3 o1 = center.m_82520_(Math.cos(a1) * (outer + ri[i]), 0, Math.sin(a1) * (outer + ri[i]));
            Vec3 o2 = center.m_82520_(Math.cos(a2) * (outer + ri[i + 1]), 0, Math.sin(a2) * (outer + ri[i + 1]));
            // Each segment makes two bands sharing the mid line, transparent at the inner and
            // outer edges and brightest at mid.
            float a1m = alpha * dashFade[i], a2m = alpha * dashFade[i + 1];
            // 内缘：水 -> 泡
            coreQuad(i1, i2, m2, m1, FOAM, FOAM, FOAM, FOAM, 0, 0, a2m, a1m);
            // 外缘：泡 -> 水
            coreQuad(m1, m2, o2, o1, FOAM, FOAM, FOAM, FOAM, a1m, a2m, 0, 0);
        }
    }

    /** 水平椭圆盘：中心实，边缘透明，可绕 Y 轴旋转。 */
    void disc(Vec3 center, double rx, double rz, double rotY, int color, float alpha) {
        // Twenty wedges, each a quad with the center repeated, which draws as a triangle from
        // center to rim.
        int segs = 20;
        double c = Math.cos(rotY), s = Math.sin(rotY);
        for (int i = 0; i < segs; i++) {
            double a1 = i * 6.2831855F / segs;
            double a2 = (i + 1) * 6.2831855F / segs;
            // The ellipse is built on its own axes and turned by rotY about Y before being offset
            // from center.
            Vec3 p1 = center.m_82549_(turn(Math.cos(a1) * rx, Math.sin(a1) * rz, c, s));
            Vec3 p2 = center.m_82549_(turn(Math.cos(a2) * rx, Math.sin(a2) * rz, c, s));
            coreQuad(center, center, p2, p1, color, color, color, color, alpha, alpha, 0, 0);
        }
    }

    /**
     * Plain 2D rotation in the XZ plane; y is always 0, so the disc stays flat at the center's
     * height.
     */
    private static Vec3 turn(double x, double z, double c, double s) {
        return new Vec3(x * c - z * s, 0, x * s + z * c);
    }

    /** 水平泡沫带：两缘透明，中脊实。 */
    void foamStrip(Vec3 p1, Vec3 p2, double width, float alpha1, float alpha2) {
        Vec3 dir = p2.m_82546_(p1);
        // Turns the direction a quarter turn in the horizontal plane and drops its y, so a
        // vertical or zero-length segment has no sideways axis and is skipped.
        Vec3 perp = new Vec3(dir.f_82481_, 0, -dir.f_82479_);
        if (perp.m_82556_() < 1.0E-6) {
            return;
        }
        // Each side gets half the width, so the whole strip is width wide with its spine from p1
        // to p2.
        perp = perp.m_82541_().m_82490_(width * 0.5);
        coreQuad(p1.m_82549_(perp), p1, p2, p2.m_82549_(perp),
                FOAM, FOAM, FOAM, FOAM, 0, alpha1, alpha2, 0);
        coreQuad(p1, p1.m_82546_(perp), p2.m_82546_(perp), p2,
                FOAM, FOAM, FOAM, FOAM, alpha1, 0, 0, alpha2);
    }

    /** 涌泡：朝向屏幕的双色圆泡，中心为 inner 色，边缘为 outer 色并透明。 */
    void puff(Vec3 center, double r, int inner, int outer, float alpha) {
        // The circle lies in the plane of the camera's right and up vectors, so it faces the
        // viewer.
        Vec3 a = left.m_82490_(-1);
        Vec3 b = cameraUp;
        int segs = 10;
        for (int i = 0; i < segs; i++) {
            double t1 = i * 6.2831855F / segs;
            double t2 = (i + 1) * 6.2831855F / segs;
            Vec3 p1 = center.m_82549_(a.m_82490_(Math.cos(t1) * r)).m_82549_(b.m_82490_(Math.sin(t1) * r));
            Vec3 p2 = center.m_82549_(a.m_82490_(Math.cos(t2) * r)).m_82549_(b.m_82490_(Math.sin(t2) * r));
            // Alpha falls from the given value at the center to zero at the rim while color blends
            // from inner to outer.
            coreQuad(center, center, p2, p1, inner, inner, outer, outer, alpha, alpha, 0, 0);
        }
    }

    /** 等宽水花丝（两端同宽）。 */
    void streak(Vec3 p1, Vec3 p2, double width, int color, float alphaHead, float alphaTail) {
        spray(p1, p2, width, width, color, alphaHead, alphaTail);
    }

    /**
     * 面向相机的水花丝：宽度从起点过渡到终点，两侧边缘透明，
     * 中线透明度从 alphaHead 过渡到 alphaTail。
     */
    void spray(Vec3 p1, Vec3 p2, double widthHead, double widthTip, int color,
               float alphaHead, float alphaTail) {
        Vec3 dir = p2.m_82546_(p1);
        if (dir.m_82556_() < 1.0E-6) {
            return;
        }
        // Crossing the segment with the look direction gives a side axis perpendicular to both, so
        // the ribbon faces the camera; a segment along the view gives a near-zero cross, and the
        // camera's left axis is used instead.
        Vec3 perp = dir.m_82537_(look);
        perp = perp.m_82556_() < 1.0E-6 ? left : perp.m_82541_();
        // widthHead at p1 and widthTip at p2, each halved per side, give a tapered ribbon.
        Vec3 w1 = perp.m_82490_(widthHead * 0.5), w2 = perp.m_82490_(widthTip * 0.5);
        coreQuad(p1.m_82549_(w1), p1, p2, p2.m_82549_(w2),
                color, color, color, color, 0, alphaHead, alphaTail, 0);
        coreQuad(p1, p1.m_82546_(w1), p2.m_82546_(w2), p2,
                color, color, color, color, alphaHead, 0, 0, alphaTail);
    }

    // ===== 实体半透明渲染 =====

    /**
     * 带纹理、光照与法线的半透明面片，正反两面都写入。
     */
    static void sheet(PoseStack.Pose pose, VertexConsumer vc,
                      Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4,
                      float u1, float v1, float u2, float v2,
                      int color, float a1, float a2, float a3, float a4, int light) {
        // Unlike the batched shapes, writes straight to the caller's consumer with the caller's
        // pose, adding texture, overlay, light and normal.
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        float r = ((color >> 16) & 0xFF) / 255f;
        float gg = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        // The normal comes from the edges p1→p2 and p1→p4; a degenerate quad falls back to
        // straight up.
        Vec3 normal = p2.m_82546_(p1).m_82537_(p4.m_82546_(p1));
        normal = normal.m_82556_() < 1.0E-8 ? new Vec3(0, 1, 0) : normal.m_82541_();
        Vec3[] p = {p1, p2, p3, p4};
        // Corner texture coordinates: p1 (u1,v1), p2 (u2,v1), p3 (u2,v2), p4 (u1,v2).
        float[] uu = {u1, u2, u2, u1};
        float[] vv = {v1, v1, v2, v2};
        float[] aa = {a1, a2, a3, a4};
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                    .m_85950_(r, gg, b, Mth.m_14036_(aa[i], 0, 1))
                    .m_7421_(uu[i], vv[i])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                    .m_5752_();
        }
        // 背面
        for (int i = 3; i >= 0; i--) {
            // The back face repeats the corners in reverse order with the normal negated.
            vc.m_252986_(m, (float) p[i].f_82479_, (float) p[i].f_82480_, (float) p[i].f_82481_)
                    .m_85950_(r, gg, b, Mth.m_14036_(aa[i], 0, 1))
                    .m_7421_(uu[i], vv[i])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, (float) -normal.f_82479_, (float) -normal.f_82480_, (float) -normal.f_82481_)
                    .m_5752_();
        }
    }
}
