/*
 * Builds translucent visual effects (flames, fireballs, halos, bubbles, smoke puffs, ground discs
 * and strips, wind arcs and dashes) out of flat four-corner shapes, each corner carrying its own
 * colour and alpha. Every shape method only queues packed quads into one of two lists, the solid
 * one or the glow one. flush() then writes each list into its own render type and empties both
 * lists. The camera axes are read once in the constructor, so every shape queued afterwards faces
 * that snapshot of the camera.
 */
package com.elneren.wukong.client.boss.quickasfire;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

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

// 手绘视觉原语：把每个效果拆成带颜色/透明度渐变的四边形（软边 = 中心高不透明、
// 边缘完全透明），先攒在列表里，再由 flush() 一次写入缓冲。
final class QuickAsFireArt {
    /**
     * Colours are packed as 0xRRGGBB with no alpha byte; opacity is always passed separately for
     * each corner.
     */
    static final int HOT = 0xfff4b8;
    static final int ORANGE = 0xff8a1c;
    static final int RED = 0xd8300c;
    static final int GLOW = 0xff6a12;
    static final int WIND = 0xe8eef2;
    static final int WIND_SHADE = 0xaeb8c2;
    static final int WIND_GLOW = 0xc8dcf0;

    /**
     * Each entry is one quad of 28 floats (4 vertices × 7) built by quad(); core entries are drawn
     * once, glow entries twice.
     */
    private final List<float[]> core = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();
    /**
     * The camera left axis flattened to the horizontal plane and normalised, falling back to +X.
     * Shapes use it as the side direction whenever a cross product with the view vector
     * degenerates.
     */
    final Vec3 left;
    final Vec3 up = new Vec3(0.0, 1.0, 0.0);
    // 相机屏幕平面的轴：面向镜头的圆形效果在这个平面里展开
    final Vec3 cameraUp;
    // 相机「左」轴的副本 + 视线方向
    final Vec3 cameraLeft;
    /**
     * The view vector used in cross products to find a side direction perpendicular to both a
     * shape's axis and the line of sight.
     */
    final Vec3 look;

    QuickAsFireArt() {
        // Reads the three camera axis vectors once; nothing refreshes them later, so an instance
        // reflects the camera as it was when constructed.
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f l = camera.m_252775_();
        Vector3f u = camera.m_253028_();
        Vector3f f = camera.m_253058_();
        Vec3 flat = new Vec3(l.x(), 0.0, l.z());
        // A squared horizontal length below 1e-4 means the left axis is almost vertical, so
        // normalising it would be unstable.
        left = flat.m_82556_() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : flat.m_82541_();
        this.cameraLeft = new Vec3(l.x(), l.y(), l.z());
        this.cameraUp = new Vec3(u.x(), u.y(), u.z());
        this.look = new Vec3(f.x(), f.y(), f.z());
    }

    // 每个顶点 7 个 float：x,y,z,r,g,b,a
    void coreQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                  int ca, int cb, int cc, int cd,
                  float aa, float ab, float ac, float ad) {
        core.add(quad(a, b, c, d, ca, cb, cc, cd, aa, ab, ac, ad));
    }

    void glowQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                  int ca, int cb, int cc, int cd,
                  float aa, float ab, float ac, float ad) {
        glow.add(quad(a, b, c, d, ca, cb, cc, cd, aa, ab, ac, ad));
    }

    /**
     * Packs the corners in the given order: position cast to float, then r, g and b taken from the
     * packed colour and divided by 255, then alpha clamped to [0, 1]. For example, ORANGE 0xff8a1c
     * becomes r=1.0, g≈0.541, b≈0.110.
     */
    private static float[] quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                                int ca, int cb, int cc, int cd,
                                float aa, float ab, float ac, float ad) {
        Vec3[] p = {a, b, c, d};
        int[] col = {ca, cb, cc, cd};
        float[] al = {aa, ab, ac, ad};
        float[] q = new float[28];
        for (int i = 0; i < 4; i++) {
            q[i * 7] = (float) p[i].f_82479_;
            q[i * 7 + 1] = (float) p[i].f_82480_;
            q[i * 7 + 2] = (float) p[i].f_82481_;
            q[i * 7 + 3] = ((col[i] >> 16) & 255) / 255f;
            q[i * 7 + 4] = ((col[i] >> 8) & 255) / 255f;
            q[i * 7 + 5] = (col[i] & 255) / 255f;
            q[i * 7 + 6] = Mth.m_14036_(al[i], 0f, 1f);
        }
        return q;
    }

    /**
     * Transforms every queued vertex by the given matrix. A buffer is only requested for a list
     * that has entries.
     */
    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        if (!core.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(Types.CORE);
            for (float[] q : core) {
                write(consumer, matrix, q, false);
            }
        }
        if (!glow.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(Types.GLOW);
            for (float[] q : glow) {
                // 正反各一次 = 双面可见，不受剔除影响
                write(consumer, matrix, q, false);
                write(consumer, matrix, q, true);
            }
        }
        // Clearing after writing means a second flush with nothing newly queued writes nothing and
        // does not duplicate quads.
        core.clear();
        glow.clear();
    }

    /**
     * Subclasses RenderType only to reach its protected factory and state shards; the constructor
     * is never called here. Both types use position-colour vertices, quad mode, a 4096 buffer size
     * and sorting. They differ only in the shader and transparency shards, and share the other two
     * shards and the final false flag.
     */
    private static final class Types extends RenderType {
        static final RenderType CORE = m_173215_("wukong_quick_as_fire_core", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(f_173104_)
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110687_(f_110115_)
                .m_110691_(false));
        static final RenderType GLOW = m_173215_("wukong_quick_as_fire_glow", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                .m_173292_(f_173091_)
                .m_110685_(f_110136_)
                .m_110661_(f_110110_)
                .m_110687_(f_110115_)
                .m_110691_(false));

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                      boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }

    /**
     * Emits the four corners with position, colour and alpha. With reversed set, it emits them in
     * the order 3, 2, 1, 0, which flips the winding of the same quad.
     */
    private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            int i = reversed ? 3 - k : k;
            consumer.m_252986_(matrix, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
              .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6])
              .m_5752_();
        }
    }

    // 颜色线性插值（0xRRGGBB）
    static int mix(int a, int b, float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        int r = (int) Mth.m_14179_(t, (a >> 16) & 255, (b >> 16) & 255);
        int g = (int) Mth.m_14179_(t, (a >> 8) & 255, (b >> 8) & 255);
        int bl = (int) Mth.m_14179_(t, a & 255, b & 255);
        return (r << 16) | (g << 8) | bl;
    }

    // 与客户端随机无关的稳定哈希，返回 [0, 1) 内的值
    static double hash(int seed, int i) {
        long h = seed * 0x9E3779B97F4A7C15L + i * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) / 9.007199254740992E15;
    }

    // 火焰舌轮廓：6 个节点 {半宽, 高度比例}，越靠尖越窄。
    // flame() 叠 4 条，根部偏暗、尖部偏亮、尖端透明。
    private static final double[][] TONGUE = {
        {0, 0}, {0.36, 0.05}, {0.50, 0.24}, {0.40, 0.52}, {0.17, 0.80}, {0, 1}
    };

    void flame(Vec3 base, double height, double width, float time, float phase, float alpha) {
        flame(base, this.up, height, width, time, phase, alpha);
    }

    // 沿 dir 长的火焰舌堆。phase 让多团火显得独立。
    void flame(Vec3 base, Vec3 dir, double height, double width, float time, float phase, float alpha) {
        if (alpha <= 0.01f || height <= 0.01) {
            return;
        }
        // 垂直于 dir 与视线的 side：火焰舌宽度沿这个方向展开
        Vec3 side = dir.m_82537_(this.look);
        side = side.m_82556_() < 1.0E-6 ? this.left : side.m_82541_();
        double h = height * (0.84 + 0.16 * Mth.m_14031_(time * 1.3f + phase * 2.1f));
        double sway = Mth.m_14031_(time * 0.7f + phase) * 0.28 * width;
        // 由外到内叠层：暗橙红 → 橙 → 白热内芯；最后一层是外围的微弱辉光
        tongue(base, dir, side, h, width, sway, 0xe8420e, 0xc8200a, 0.62f * alpha, true);
        tongue(base.m_82549_(dir.m_82490_(h * 0.02)), dir, side, h * 0.78, width * 0.68, sway * 0.8, ORANGE, 0xf06010, 0.85f * alpha, true);
        tongue(base.m_82549_(dir.m_82490_(h * 0.03)), dir, side, h * 0.46, width * 0.36, sway * 0.5, HOT, 0xffd060, 0.92f * alpha, true);
        // The halo layer starts 5% of h behind the base, is 1.15× taller and 1.5× wider, and goes
        // to the glow list, so it is drawn from both sides.
        tongue(base.m_82546_(dir.m_82490_(h * 0.05)), dir, side, h * 1.15, width * 1.5, sway, GLOW, RED, 0.10f * alpha, false);
    }

    /**
     * Turns the six TONGUE nodes into five stacked bands from root to tip. Each band edge gets a
     * colour mixed by its height ratio r and an alpha of alpha × (1 − 0.85 r²). At r=0.52 this
     * factor is about 0.770, and the last node is forced to 0.
     */
    private void tongue(Vec3 base, Vec3 dir, Vec3 side, double h, double w, double sway,
                        int rootColor, int tipColor, float alpha, boolean solid) {
        for (int i = 0; i + 1 < TONGUE.length; i++) {
            double[] a = TONGUE[i];
            double[] b = TONGUE[i + 1];
            // [1] 为沿 dir 的高度比例，[0] 为侧向半宽；sway 随高度平方增大
            Vec3 la = base.m_82549_(dir.m_82490_(a[1] * h)).m_82549_(side.m_82490_(a[0] * w + sway * a[1] * a[1]));
            Vec3 ra = base.m_82549_(dir.m_82490_(a[1] * h)).m_82549_(side.m_82490_(-a[0] * w + sway * a[1] * a[1]));
            Vec3 lb = base.m_82549_(dir.m_82490_(b[1] * h)).m_82549_(side.m_82490_(b[0] * w + sway * b[1] * b[1]));
            Vec3 rb = base.m_82549_(dir.m_82490_(b[1] * h)).m_82549_(side.m_82490_(-b[0] * w + sway * b[1] * b[1]));
            int ca = mix(rootColor, tipColor, (float) a[1]);
            int cb = mix(rootColor, tipColor, (float) b[1]);
            float aa = alpha * (float) (1.0 - a[1] * a[1] * 0.85);
            float ab = b[1] >= 1.0 ? 0f : alpha * (float) (1.0 - b[1] * b[1] * 0.85);
            if (solid) {
                coreQuad(la, ra, rb, lb, ca, ca, cb, cb, aa, aa, ab, ab);
            } else {
                glowQuad(la, ra, rb, lb, ca, ca, cb, cb, aa, aa, ab, ab);
            }
        }
    }

    // 火球：白热内芯 + 橙色外壳 + 暗红边 + 软辉光，多相位抖动
    void fireball(Vec3 at, double radius, float time, float phase, float alpha) {
        if (alpha <= 0.01f) return;
        int segments = 10;
        double wobble = 0.12;
        Vec3 l = this.cameraLeft;
        Vec3 u = this.cameraUp;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments + phase;
            double a1 = (i + 1) * 6.2831855F / segments + phase;
            double r0 = radius * (1.0 + wobble * Mth.m_14031_(time * 0.9f + i * 1.7f + phase));
            double r1 = radius * (1.0 + wobble * Mth.m_14031_(time * 0.9f + (i + 1) * 1.7f + phase));
            Vec3 p0 = at.m_82549_(l.m_82490_(Math.cos(a0) * r0)).m_82549_(u.m_82490_(Math.sin(a0) * r0));
            Vec3 p1 = at.m_82549_(l.m_82490_(Math.cos(a1) * r1)).m_82549_(u.m_82490_(Math.sin(a1) * r1));
            Vec3 m0 = at.m_82549_(l.m_82490_(Math.cos(a0) * r0 * 0.5)).m_82549_(u.m_82490_(Math.sin(a0) * r0 * 0.5));
            Vec3 m1 = at.m_82549_(l.m_82490_(Math.cos(a1) * r1 * 0.5)).m_82549_(u.m_82490_(Math.sin(a1) * r1 * 0.5));
            // 内芯：白热中心 → 橙色圈
            coreQuad(at, at, m1, m0, HOT, HOT, ORANGE, ORANGE, 0.9f * alpha, 0.9f * alpha, 0.85f * alpha, 0.85f * alpha);
            // 外壳：橙 → 暗红边缘
            coreQuad(m0, m1, p1, p0, ORANGE, ORANGE, RED, RED, 0.85f * alpha, 0.85f * alpha, 0f, 0f);
            // 软辉光边
            glowQuad(at, at, p1.m_82549_(p1.m_82546_(at).m_82490_(0.5)), p0.m_82549_(p0.m_82546_(at).m_82490_(0.5)),
                GLOW, GLOW, RED, RED, 0.18f * alpha, 0.18f * alpha, 0f, 0f);
        }
    }

    // 面向视线的条带：沿 from→to 方向延伸
    void streak(Vec3 from, Vec3 to, double width, int color, float alphaFrom, float alphaTo, boolean solid) {
        Vec3 path = to.m_82546_(from);
        if (path.m_82556_() < 1.0E-6) return;
        Vec3 side = path.m_82537_(this.look);
        side = side.m_82556_() < 1.0E-6 ? this.left : side.m_82541_();
        Vec3 w = side.m_82490_(width * 0.5);
        if (solid) {
            coreQuad(from.m_82549_(w), from.m_82546_(w), to.m_82546_(w), to.m_82549_(w),
                color, color, color, color, alphaFrom, alphaFrom, alphaTo, alphaTo);
        } else {
            glowQuad(from.m_82549_(w), from.m_82546_(w), to.m_82546_(w), to.m_82549_(w),
                color, color, color, color, alphaFrom, alphaFrom, alphaTo, alphaTo);
        }
    }

    // 面向镜头的圆形光晕：中心往边衰减，软边
    void halo(Vec3 at, double radius, int color, float alpha) {
        int segments = 14;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 p0 = at.m_82549_(this.cameraLeft.m_82490_(Math.cos(a0) * radius)).m_82549_(this.cameraUp.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = at.m_82549_(this.cameraLeft.m_82490_(Math.cos(a1) * radius)).m_82549_(this.cameraUp.m_82490_(Math.sin(a1) * radius));
            glowQuad(at, at, p1, p0, color, color, color, color, alpha, alpha, 0f, 0f);
        }
    }

    // 面向镜头的气泡：淡色内部 + 较亮的边缘环 + 风色辉光；
    // 转角 turn 让边缘上的高光沿轮廓滑动
    void bubble(Vec3 at, double radius, double turn, float alpha) {
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments + turn;
            double a1 = (i + 1) * 6.2831855F / segments + turn;
            Vec3 d0 = this.cameraLeft.m_82490_(Math.cos(a0)).m_82549_(this.cameraUp.m_82490_(Math.sin(a0)));
            Vec3 d1 = this.cameraLeft.m_82490_(Math.cos(a1)).m_82549_(this.cameraUp.m_82490_(Math.sin(a1)));
            // The highlight peaks where a0 equals turn (segment 0, factor 1.0). Half a turn away,
            // at segment 16, cos gives −1 and the factor drops to 0.45.
            float rim = alpha * (0.45f + 0.55f * (float) Math.pow(0.5 + 0.5 * Math.cos(a0 - turn), 2));
            coreQuad(at, at, at.m_82549_(d1.m_82490_(radius * 0.92)), at.m_82549_(d0.m_82490_(radius * 0.92)), WIND_SHADE, WIND_SHADE, WIND, WIND, 0f, 0f, alpha * 0.12f, alpha * 0.12f);
            coreQuad(at.m_82549_(d0.m_82490_(radius * 0.92)), at.m_82549_(d1.m_82490_(radius * 0.92)), at.m_82549_(d1.m_82490_(radius)), at.m_82549_(d0.m_82490_(radius)), WIND, WIND, WIND, WIND, alpha * 0.12f, alpha * 0.12f, rim * 0.7f, rim * 0.7f);
            glowQuad(at.m_82549_(d0.m_82490_(radius * 0.96)), at.m_82549_(d1.m_82490_(radius * 0.96)), at.m_82549_(d1.m_82490_(radius * 1.04)), at.m_82549_(d0.m_82490_(radius * 1.04)), WIND_GLOW, WIND_GLOW, WIND_GLOW, WIND_GLOW, rim * 0.5f, rim * 0.5f, rim * 0.5f, rim * 0.5f);
        }
    }

    // 面向镜头的圆形烟团：中心不透明、边缘透明
    void puff(Vec3 at, double radius, int color, float alpha) {
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 p0 = at.m_82549_(this.cameraLeft.m_82490_(Math.cos(a0) * radius)).m_82549_(this.cameraUp.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = at.m_82549_(this.cameraLeft.m_82490_(Math.cos(a1) * radius)).m_82549_(this.cameraUp.m_82490_(Math.sin(a1) * radius));
            coreQuad(at, at, p1, p0, color, color, color, color, alpha, alpha, 0f, 0f);
        }
    }

    // 地面辉光：略高于地面的水平发光圆盘
    void groundGlow(Vec3 center, double radius, int color, float alpha) {
        int segments = 18;
        Vec3 c = center.m_82520_(0.0, 0.04, 0.0);
        for (int i = 0; i < segments; i++) {
            double a0 = i * 6.2831855F / segments;
            double a1 = (i + 1) * 6.2831855F / segments;
            Vec3 p0 = c.m_82520_(Math.cos(a0) * radius, 0.0, Math.sin(a0) * radius);
            Vec3 p1 = c.m_82520_(Math.cos(a1) * radius, 0.0, Math.sin(a1) * radius);
            coreQuad(c, c, p1, p0, color, color, color, color, alpha, alpha, 0f, 0f);
        }
    }

    // 贴地的条带：中线不透明，两侧渐隐
    void groundStrip(Vec3 from, Vec3 to, double width, int color, float alpha) {
        Vec3 path = to.m_82546_(from);
        Vec3 side = new Vec3(path.f_82481_, 0.0, -path.f_82479_);
        if (side.m_82556_() < 1.0E-6) return;
        side = side.m_82541_().m_82490_(width * 0.5);
        Vec3 a = from.m_82520_(0.0, 0.04, 0.0);
        Vec3 b = to.m_82520_(0.0, 0.04, 0.0);
        coreQuad(a.m_82549_(side), a, b, b.m_82549_(side), color, color, color, color, alpha * 0.15f, alpha, alpha, alpha * 0.15f);
        coreQuad(a, a.m_82546_(side), b.m_82546_(side), b, color, color, color, color, alpha, alpha * 0.15f, alpha * 0.15f, alpha);
    }

    // 沿圆弧的风带（a、b 张成弧所在平面），两端渐隐，内缘带一道风色辉光
    void windArc(Vec3 center, Vec3 a, Vec3 b, double radius, double start, double span,
                 double band, int color, float alpha) {
        int segments = Math.max(6, (int) (span * 6.0));
        Vec3 normal = a.m_82537_(b);
        for (int i = 0; i < segments; i++) {
            double t0 = start + span * i / segments;
            double t1 = start + span * (i + 1) / segments;
            float f0 = (float) Math.sin(Math.PI * i / segments);
            float f1 = (float) Math.sin(Math.PI * (i + 1) / segments);
            Vec3 d0 = a.m_82490_(Math.cos(t0)).m_82549_(b.m_82490_(Math.sin(t0)));
            Vec3 d1 = a.m_82490_(Math.cos(t1)).m_82549_(b.m_82490_(Math.sin(t1)));
            Vec3 i0 = center.m_82549_(d0.m_82490_(radius - band * 0.5));
            Vec3 i1 = center.m_82549_(d1.m_82490_(radius - band * 0.5));
            Vec3 o0 = center.m_82549_(d0.m_82490_(radius + band * 0.5));
            Vec3 o1 = center.m_82549_(d1.m_82490_(radius + band * 0.5));
            // The outer edge switches to WIND_SHADE at 40% of the inner alpha, so each band
            // darkens and thins outward.
            coreQuad(i0, i1, o1, o0, color, color, WIND_SHADE, WIND_SHADE, alpha * f0, alpha * f1, alpha * f1 * 0.4f, alpha * f0 * 0.4f);
            // 内缘辉光：从带的内边缘向内侧的亮弧
            Vec3 e0 = center.m_82549_(d0.m_82490_(radius - band * 0.5)).m_82549_(normal.m_82490_(0.01));
            Vec3 e1 = center.m_82549_(d1.m_82490_(radius - band * 0.5)).m_82549_(normal.m_82490_(0.01));
            Vec3 e2 = center.m_82549_(d1.m_82490_(radius - band * 0.3));
            Vec3 e3 = center.m_82549_(d0.m_82490_(radius - band * 0.3));
            glowQuad(e0, e1, e2, e3, WIND_GLOW, WIND_GLOW, WIND_GLOW, WIND_GLOW, alpha * f0 * 0.35f, alpha * f1 * 0.35f, 0f, 0f);
        }
    }

    // 风的尖梭：核心带 + 外沿辉光
    void windDash(Vec3 from, Vec3 dir, double length, double width, float alpha) {
        if (alpha <= 0.01f) return;
        Vec3 to = from.m_82549_(dir.m_82490_(length));
        Vec3 side = dir.m_82537_(this.look);
        side = side.m_82556_() < 1.0E-6 ? this.left : side.m_82541_();
        Vec3 mid = from.m_82549_(dir.m_82490_(length * 0.7));
        // 核心：两端收尖透明，70% 处最宽、最实
        Vec3 w = side.m_82490_(width * 0.5);
        coreQuad(from, from, mid.m_82546_(w), mid.m_82549_(w), WIND, WIND, WIND, WIND, 0f, 0f, alpha * 0.8f, alpha * 0.8f);
        coreQuad(mid.m_82549_(w), mid.m_82546_(w), to, to, WIND, WIND, WIND, WIND, alpha * 0.8f, alpha * 0.8f, 0f, 0f);
        // 外沿辉光
        Vec3 g = side.m_82490_(width * 1.4);
        glowQuad(from, from, mid.m_82546_(g), mid.m_82549_(g), WIND_GLOW, WIND_GLOW, WIND_GLOW, WIND_GLOW, 0f, 0f, alpha * 0.2f, alpha * 0.2f);
        glowQuad(mid.m_82549_(g), mid.m_82546_(g), to, to, WIND_GLOW, WIND_GLOW, WIND_GLOW, WIND_GLOW, alpha * 0.2f, alpha * 0.2f, 0f, 0f);
    }

    // 单色 core 四边形：a、b 用底部透明度，c、d 用顶部透明度
    void funnelQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alphaBottom, float alphaTop) {
        coreQuad(a, b, c, d, color, color, color, color, alphaBottom, alphaBottom, alphaTop, alphaTop);
    }
}
