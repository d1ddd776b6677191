/*
 * Draws fire effects from plain colored quads with per-vertex color and alpha, oriented by the
 * camera vectors read once in the constructor. Shape methods such as flame, ring, disc, thorn and
 * the ground shapes break their geometry into quads. They queue those quads through coreQuad or
 * glowQuad into two lists of packed vertex data. flush writes the solid list and then the glow
 * list, each through its own render type, and empties both, so anything queued before a flush is
 * drawn once. Because the camera vectors are captured at construction, an instance reflects the
 * view at the moment it was created.
 */
package com.elneren.wukong.client.boss.redboy;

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
 * 纯代码画火：用带顶点色与透明度渐变的四边形拼出火焰。
 * 实心层与辉光层分别累积，flush 时一次性提交。
 */
final class FireArt {
    /**
     * Colors are 0xRRGGBB with no alpha byte; transparency is passed separately for each vertex.
     */
    static final int HOT = 0xFFF4B8;
    static final int ORANGE = 0xFF8A1C;
    static final int RED = 0xD8300C;
    static final int GLOW = 0xFF6A12;
    static final int GOLD = 0xFFC23D;
    static final int PALE_GOLD = 0xFFF0B0;

    /**
     * Each entry is one quad of 28 floats: four vertices of x, y, z, r, g, b, a.
     */
    private final List<float[]> core = new ArrayList<>();
    private final List<float[]> glow = new ArrayList<>();
    /**
     * Horizontal and unit length; it is the width direction for tongues and sparks.
     */
    final Vec3 left;
    final Vec3 up = new Vec3(0, 1, 0);
    /**
     * Unlike left, cameraUp and look keep the camera's full tilt.
     */
    final Vec3 cameraUp;
    final Vec3 look;

    FireArt() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f camLeftRaw = camera.m_252775_();
        Vector3f camUpRaw = camera.m_253028_();
        Vector3f camLookRaw = camera.m_253058_();
        // 火舌宽度方向取相机左向在水平面上的投影，火舌始终竖直
        Vec3 flatLeft = new Vec3(camLeftRaw.x(), 0, camLeftRaw.z());
        // When the left vector is nearly vertical, its horizontal projection is close to zero, so
        // +X is used instead of normalizing a near-zero vector.
        this.left = flatLeft.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : flatLeft.m_82541_();
        this.cameraUp = new Vec3(camUpRaw.x(), camUpRaw.y(), camUpRaw.z());
        this.look = new Vec3(camLookRaw.x(), camLookRaw.y(), camLookRaw.z());
    }

    /** 实心火四边形：左下、右下、右上、左上。 */
    void coreQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int colorA, int colorB, int colorC, int colorD,
                  float alphaA, float alphaB, float alphaC, float alphaD) {
        core.add(quad(a, b, c, d, colorA, colorB, colorC, colorD, alphaA, alphaB, alphaC, alphaD));
    }

    /** 辉光四边形。 */
    void glowQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int colorA, int colorB, int colorC, int colorD,
                  float alphaA, float alphaB, float alphaC, float alphaD) {
        glow.add(quad(a, b, c, d, colorA, colorB, colorC, colorD, alphaA, alphaB, alphaC, alphaD));
    }

    private static float[] quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int colorA, int colorB, int colorC,
                                int colorD, float alphaA, float alphaB, float alphaC, float alphaD) {
        Vec3[] points = {a, b, c, d};
        int[] colors = {colorA, colorB, colorC, colorD};
        float[] alphas = {alphaA, alphaB, alphaC, alphaD};
        float[] out = new float[7 * 4];
        for (int i = 0; i < 4; i++) {
            out[i * 7] = (float) points[i].f_82479_;
            out[i * 7 + 1] = (float) points[i].f_82480_;
            out[i * 7 + 2] = (float) points[i].f_82481_;
            // Channels are taken from the 24-bit color and scaled to 0..1; ORANGE 0xFF8A1C gives
            // 1.0, 138/255 ≈ 0.54 and 28/255 ≈ 0.11.
            out[i * 7 + 3] = ((colors[i] >> 16) & 0xFF) / 255F;
            out[i * 7 + 4] = ((colors[i] >> 8) & 0xFF) / 255F;
            out[i * 7 + 5] = (colors[i] & 0xFF) / 255F;
            // Alpha is clamped into 0..1, so callers can pass products of several factors without
            // going out of range.
            out[i * 7 + 6] = Mth.m_14036_(alphas[i], 0F, 1F);
        }
        return out;
    }

    /** 把累积的面片一次性提交并清空。 */
    void flush(MultiBufferSource buffers, Matrix4f matrix) {
        // Solid quads are submitted before glow quads, each list in the order it was queued.
        if (!core.isEmpty()) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_269166_());
            for (float[] q : core) {
                write(consumer, matrix, q, false);
            }
        }
        if (!glow.isEmpty()) {
            // 每个辉光面正反两面都写一遍，避免因绕序剔除而从背面看不见
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
            for (float[] q : glow) {
                write(consumer, matrix, q, false);
                write(consumer, matrix, q, true);
            }
        }
        // Clearing both lists means each flush submits only what was queued since the previous
        // one.
        core.clear();
        glow.clear();
    }

    private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
        for (int k = 0; k < 4; k++) {
            // With reversed set, the vertices go 3, 2, 1, 0, which flips the winding of the same
            // quad.
            int i = reversed ? 3 - k : k;
            consumer.m_252986_(matrix, q[i * 7], q[i * 7 + 1], q[i * 7 + 2])
                    .m_85950_(q[i * 7 + 3], q[i * 7 + 4], q[i * 7 + 5], q[i * 7 + 6])
                    .m_5752_();
        }
    }

    // ---- 火舌 ----

    // 火舌轮廓：每点为 {半宽, 高度} 比例，自根部到焰尖
    private static final double[][] TONGUE = {
            {0.00, 0.00}, {0.36, 0.05}, {0.50, 0.24}, {0.40, 0.52}, {0.17, 0.80}, {0.00, 1.00},
    };

    /** 一根完整的火舌：底部为根、朝上收束成尖；time 驱动摆动，phase 让各根错峰。 */
    void flame(Vec3 base, double height, double width, float time, float phase, float alpha) {
        // Near-invisible or flat flames queue nothing.
        if (alpha <= 0.01f || height <= 0.01) {
            return;
        }
        // The height factor swings between 0.68 and 1.0; with height 2 and a sine of 0, h is 1.68.
        double h = height * (0.84 + 0.16 * Mth.m_14031_(time * 1.3F + phase * 2.1F));
        // sway is the sideways shift at the tip, up to 0.28 × width either way; tongue scales it
        // by the square of the height fraction.
        double sway = Mth.m_14031_(time * 0.7F + phase) * 0.28 * width;
        // 外焰、本体、焰心由大到小嵌套，最后叠一层更大的外缘辉光
        tongue(base, h, width, sway, 0xE8420E, 0xC8200A, 0.62f * alpha, true);
        tongue(base.m_82520_(0, h * 0.02, 0), h * 0.78, width * 0.68, sway * 0.8, ORANGE, 0xF06010, 0.85f * alpha, true);
        tongue(base.m_82520_(0, h * 0.03, 0), h * 0.46, width * 0.36, sway * 0.5, HOT, 0xFFD060, 0.92f * alpha, true);
        tongue(base.m_82492_(0, h * 0.05, 0), h * 1.15, width * 1.5, sway, GLOW, RED, 0.10f * alpha, false);
    }

    private void tongue(Vec3 base, double h, double w, double sway, int rootColor, int tipColor,
                        float alpha, boolean solid) {
        for (int i = 0; i + 1 < TONGUE.length; i++) {
            double[] ptA = TONGUE[i];
            double[] ptB = TONGUE[i + 1];
            // Each outline point sits at its height fraction times h and at plus or minus its
            // half-width fraction times w along left. It is shifted by sway times the height
            // fraction squared, so the root stays put and the tip bends most.
            Vec3 leftA = base.m_82549_(up.m_82490_(ptA[1] * h)).m_82549_(left.m_82490_(ptA[0] * w + sway * ptA[1] * ptA[1]));
            Vec3 rightA = base.m_82549_(up.m_82490_(ptA[1] * h)).m_82549_(left.m_82490_(-ptA[0] * w + sway * ptA[1] * ptA[1]));
            Vec3 leftB = base.m_82549_(up.m_82490_(ptB[1] * h)).m_82549_(left.m_82490_(ptB[0] * w + sway * ptB[1] * ptB[1]));
            Vec3 rightB = base.m_82549_(up.m_82490_(ptB[1] * h)).m_82549_(left.m_82490_(-ptB[0] * w + sway * ptB[1] * ptB[1]));
            int colA = mix(rootColor, tipColor, (float) ptA[1]);
            int colB = mix(rootColor, tipColor, (float) ptB[1]);
            // Alpha falls with the square of height, e.g. 1 − 0.85 × 0.52² ≈ 0.77 at the fourth
            // point; the tip point is forced to 0, so the flame fades out.
            float alphaA = alpha * (float) (1.0 - ptA[1] * ptA[1] * 0.85);
            float alphaB = ptB[1] >= 1.0 ? 0f : alpha * (float) (1.0 - ptB[1] * ptB[1] * 0.85);
            if (solid) {
                // The vertex order is bottom-left, bottom-right, top-right, top-left, as the shape
                // methods expect.
                coreQuad(leftA, rightA, rightB, leftB, colA, colA, colB, colB, alphaA, alphaA, alphaB, alphaB);
            } else {
                glowQuad(leftA, rightA, rightB, leftB, colA, colA, colB, colB, alphaA, alphaA, alphaB, alphaB);
            }
        }
    }

    static int mix(int colorA, int colorB, float t) {
        // t is clamped, so out-of-range values return one of the two end colors.
        t = Mth.m_14036_(t, 0F, 1F);
        // Each channel is interpolated and truncated: mix(ORANGE, PALE_GOLD, 0.45) gives green 138
        // + 0.45 × 102 = 183.9 → 183 and blue 28 + 0.45 × 148 = 94.6 → 94, so 0xFFB75E.
        int red = (int) Mth.m_14179_(t, (colorA >> 16) & 0xFF, (colorB >> 16) & 0xFF);
        int green = (int) Mth.m_14179_(t, (colorA >> 8) & 0xFF, (colorB >> 8) & 0xFF);
        int blue = (int) Mth.m_14179_(t, colorA & 0xFF, colorB & 0xFF);
        return (red << 16) | (green << 8) | blue;
    }

    // ---- 形片 ----

    /** 恒面向相机的方形火花。 */
    void spark(Vec3 at, double size, int color, float alpha) {
        // The square reaches size from at in each direction, so its side is 2 × size; it is built
        // on horizontal left and camera up, and it goes only to the glow layer.
        Vec3 along = left.m_82490_(size);
        Vec3 upOff = cameraUp.m_82490_(size);
        glowQuad(at.m_82549_(along).m_82549_(upOff), at.m_82546_(along).m_82549_(upOff),
                at.m_82546_(along).m_82546_(upOff), at.m_82549_(along).m_82546_(upOff),
                color, color, color, color, alpha, alpha, alpha, alpha);
    }

    /** 恒面向相机的圆形光晕：中心实心、边缘透明，实心层与辉光层各一遍。 */
    void halo(Vec3 at, double radius, int color, float alpha) {
        Vec3 right = left.m_82490_(-1);
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            double angle0 = i * (float) (Math.PI * 2) / segments;
            double angle1 = (i + 1) * (float) (Math.PI * 2) / segments;
            Vec3 rim0 = at.m_82549_(right.m_82490_(Math.cos(angle0) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(angle0) * radius));
            Vec3 rim1 = at.m_82549_(right.m_82490_(Math.cos(angle1) * radius)).m_82549_(cameraUp.m_82490_(Math.sin(angle1) * radius));
            // Each wedge is a quad with two vertices at the center, in effect a triangle. Its
            // center alpha is 0.6 in the solid layer and 0.25 in the glow layer, and both fade to
            // 0 at the rim.
            coreQuad(at, at, rim1, rim0, color, color, color, color, alpha * 0.6F, alpha * 0.6F, 0, 0);
            glowQuad(at, at, rim1, rim0, color, color, color, color, alpha * 0.25F, alpha * 0.25F, 0, 0);
        }
    }

    /** 面向相机的细长光带，可选带一道亮芯。 */
    void streak(Vec3 from, Vec3 to, double width, int color, float alphaFrom, float alphaTo, boolean withCore) {
        Vec3 path = to.m_82546_(from);
        // A zero-length streak has no direction, so it is skipped.
        if (path.m_82556_() < 1.0E-6) {
            return;
        }
        // The cross product with the look vector gives a width direction across the line of sight.
        // When the streak runs along the look direction it is near zero, and left is used instead.
        Vec3 side = path.m_82537_(look);
        side = side.m_82556_() < 1.0E-6 ? left : side.m_82541_();
        Vec3 offset = side.m_82490_(width * 0.5);
        glowQuad(from.m_82549_(offset), from.m_82546_(offset), to.m_82546_(offset), to.m_82549_(offset),
                color, color, color, color, alphaFrom, alphaFrom, alphaTo, alphaTo);
        if (withCore) {
            // The core is 0.32 of the full width. At the from end it is lightened 45% toward
            // PALE_GOLD; at the to end it is plain color with 0.6 of alphaTo.
            Vec3 coreWidth = side.m_82490_(width * 0.16);
            int hot = mix(color, PALE_GOLD, 0.45f);
            coreQuad(from.m_82549_(coreWidth), from.m_82546_(coreWidth), to.m_82546_(coreWidth), to.m_82549_(coreWidth),
                    hot, hot, color, color, alphaFrom, alphaFrom, alphaTo * 0.6F, alphaTo * 0.6F);
        }
    }

    // ---- 形体 ----

    /**
     * 由 axisA、axisB 张成平面上的火焰圆环：内半环红→白芯、外半环白芯→橙，
     * 外加一圈辉光带，并沿环均匀分布若干火舌。
     */
    void ring(Vec3 center, Vec3 axisA, Vec3 axisB, double radius, double band, float time, float turn,
              float alpha, int flames) {
        int segments = 28;
        for (int i = 0; i < segments; i++) {
            double angle0 = i * (float) (Math.PI * 2) / segments + turn;
            double angle1 = (i + 1) * (float) (Math.PI * 2) / segments + turn;
            // The shape is a true circle only when axisA and axisB are unit length and
            // perpendicular; turn rotates the whole ring.
            Vec3 dir0 = axisA.m_82490_(Math.cos(angle0)).m_82549_(axisB.m_82490_(Math.sin(angle0)));
            Vec3 dir1 = axisA.m_82490_(Math.cos(angle1)).m_82549_(axisB.m_82490_(Math.sin(angle1)));
            Vec3 in0 = center.m_82549_(dir0.m_82490_(radius - band));
            Vec3 in1 = center.m_82549_(dir1.m_82490_(radius - band));
            Vec3 out0 = center.m_82549_(dir0.m_82490_(radius + band));
            Vec3 out1 = center.m_82549_(dir1.m_82490_(radius + band));
            Vec3 mid0 = center.m_82549_(dir0.m_82490_(radius));
            Vec3 mid1 = center.m_82549_(dir1.m_82490_(radius));
            // 亮度沿环逐段递增
            float lead = 0.55f + 0.45f * (float) ((double) (i % segments) / segments);
            // The band has two halves. The inner half goes from transparent RED at radius − band
            // to HOT at radius, and the outer half goes back to transparent ORANGE at radius +
            // band, so the centerline is brightest.
            coreQuad(in0, in1, mid1, mid0, RED, RED, HOT, HOT, 0, 0, 0.9f * alpha * lead, 0.9f * alpha * lead);
            coreQuad(mid0, mid1, out1, out0, HOT, HOT, ORANGE, ORANGE, 0.9f * alpha * lead, 0.9f * alpha * lead, 0, 0);
            // 更宽的一圈淡辉光带
            glowQuad(center.m_82549_(dir0.m_82490_(radius - band * 2.5)), center.m_82549_(dir1.m_82490_(radius - band * 2.5)),
                    center.m_82549_(dir1.m_82490_(radius + band * 2.5)), center.m_82549_(dir0.m_82490_(radius + band * 2.5)),
                    GLOW, GLOW, GLOW, GLOW, 0.10f * alpha, 0.10f * alpha, 0.10f * alpha, 0.10f * alpha);
        }
        for (int i = 0; i < flames; i++) {
            double angle = i * (float) (Math.PI * 2) / flames + turn;
            Vec3 at = center.m_82549_(axisA.m_82490_(Math.cos(angle) * radius)).m_82549_(axisB.m_82490_(Math.sin(angle) * radius));
            // Tongues stand along world up whatever the ring's plane, at 0.45 and 0.22 of radius,
            // with phase i × 1.7 so neighbours sway out of step; a flames value of 0 or less adds
            // none.
            flame(at, radius * 0.45, radius * 0.22, time, i * 1.7F, alpha * 0.9F);
        }
    }

    /**
     * 由 axisA、axisB 张成平面上的圆面：放射渐变扇面叠成，中心淡、边沿较亮，
     * 每隔六片一道更亮的纹路，外加一层淡辉光。
     */
    void disc(Vec3 center, Vec3 axisA, Vec3 axisB, double radius, float turn, float alpha) {
        int segments = 24;
        for (int i = 0; i < segments; i++) {
            double angle0 = i * (float) (Math.PI * 2) / segments + turn;
            double angle1 = (i + 1) * (float) (Math.PI * 2) / segments + turn;
            Vec3 rim0 = center.m_82549_(axisA.m_82490_(Math.cos(angle0) * radius)).m_82549_(axisB.m_82490_(Math.sin(angle0) * radius));
            Vec3 rim1 = center.m_82549_(axisA.m_82490_(Math.cos(angle1) * radius)).m_82549_(axisB.m_82490_(Math.sin(angle1) * radius));
            // Segments 0, 6, 12 and 18 get the bright 0.70 rim alpha, and the rest get 0.28.
            float streakA = (i % 6 == 0 ? 0.70F : 0.28F) * alpha;
            coreQuad(center, center, rim1, rim0, ORANGE, ORANGE, RED, RED, 0.05f * alpha, 0.05f * alpha, streakA, streakA);
            glowQuad(center, center, rim1, rim0, GLOW, GLOW, GLOW, GLOW, 0.07f * alpha, 0.07f * alpha, 0.02f * alpha, 0.02f * alpha);
        }
    }

    /** 贴地的圆形光晕。 */
    void groundGlow(Vec3 center, double radius, int color, float alpha) {
        int segments = 20;
        // The glow is raised 0.03 above center and laid flat in the XZ plane.
        Vec3 c = center.m_82520_(0, 0.03, 0);
        for (int i = 0; i < segments; i++) {
            double angle0 = i * (float) (Math.PI * 2) / segments;
            double angle1 = (i + 1) * (float) (Math.PI * 2) / segments;
            Vec3 rim0 = c.m_82520_(Math.cos(angle0) * radius, 0, Math.sin(angle0) * radius);
            Vec3 rim1 = c.m_82520_(Math.cos(angle1) * radius, 0, Math.sin(angle1) * radius);
            // 中心实心、外缘透明
            coreQuad(c, c, rim1, rim0, color, color, color, color, alpha, alpha, 0, 0);
        }
    }

    /** 贴地环带：中线最亮，向内、外两侧渐淡。 */
    void groundRing(Vec3 center, double inner, double outer, int color, float alpha) {
        // Wider rings get more segments: outer 5 gives 30, while any outer below 3.5 stays at 20.
        int segments = Math.max(20, (int) (outer * 6));
        Vec3 c = center.m_82520_(0, 0.03, 0);
        double mid = (inner + outer) * 0.5;
        for (int i = 0; i < segments; i++) {
            double angle0 = i * (float) (Math.PI * 2) / segments;
            double angle1 = (i + 1) * (float) (Math.PI * 2) / segments;
            Vec3 i0 = c.m_82520_(Math.cos(angle0) * inner, 0, Math.sin(angle0) * inner);
            Vec3 i1 = c.m_82520_(Math.cos(angle1) * inner, 0, Math.sin(angle1) * inner);
            Vec3 m0 = c.m_82520_(Math.cos(angle0) * mid, 0, Math.sin(angle0) * mid);
            Vec3 m1 = c.m_82520_(Math.cos(angle1) * mid, 0, Math.sin(angle1) * mid);
            Vec3 o0 = c.m_82520_(Math.cos(angle0) * outer, 0, Math.sin(angle0) * outer);
            Vec3 o1 = c.m_82520_(Math.cos(angle1) * outer, 0, Math.sin(angle1) * outer);
            // The inner half rises from 0.4 to full alpha at the midline, and the outer half falls
            // to 0.25.
            coreQuad(i0, i1, m1, m0, color, color, color, color, alpha * 0.4f, alpha * 0.4f, alpha, alpha);
            coreQuad(m0, m1, o1, o0, color, color, color, color, alpha, alpha, alpha * 0.25f, alpha * 0.25f);
        }
    }

    /** 地面上从 from 指向 to 的软边带状体。 */
    void groundStrip(Vec3 from, Vec3 to, double width, int color, float alpha) {
        Vec3 path = to.m_82546_(from);
        // This is a horizontal perpendicular to the path, (z, 0, −x). A path with no horizontal
        // extent, such as to straight above from, is skipped.
        Vec3 side = new Vec3(path.f_82481_, 0, -path.f_82479_);
        if (side.m_82556_() < 1.0E-6) {
            return;
        }
        side = side.m_82541_().m_82490_(width * 0.5);
        Vec3 a = from.m_82520_(0, 0.03, 0);
        Vec3 b = to.m_82520_(0, 0.03, 0);
        // Two half-strips meet at the centerline at full alpha and drop to 0.2 at the edges; the
        // total width is width.
        coreQuad(a.m_82549_(side), a, b, b.m_82549_(side), color, color, color, color,
                alpha * 0.2f, alpha, alpha, alpha * 0.2f);
        coreQuad(a, a.m_82546_(side), b.m_82546_(side), b, color, color, color, color,
                alpha, alpha * 0.2f, alpha * 0.2f, alpha);
    }

    /** 扁平尖刺：暗红根部→橙→淡金刃尖，外带一层金色辉光。 */
    void thorn(Vec3 base, Vec3 tip, double width, float alpha) {
        Vec3 axis = tip.m_82546_(base);
        if (axis.m_82556_() < 1.0E-6 || alpha <= 0.01f) {
            return;
        }
        Vec3 side = axis.m_82537_(look);
        side = side.m_82556_() < 1.0E-6 ? left : side.m_82541_();
        Vec3 offset = side.m_82490_(width * 0.5);
        // The first 35% of the axis narrows from full width to 0.75 of it, and the rest tapers to
        // the tip.
        Vec3 mid = base.m_82549_(axis.m_82490_(0.35));
        coreQuad(base.m_82549_(offset), base.m_82546_(offset), mid.m_82546_(offset.m_82490_(0.75)), mid.m_82549_(offset.m_82490_(0.75)),
                0xB8360C, 0xB8360C, 0xFF9A22, 0xFF9A22, alpha, alpha, alpha, alpha);
        coreQuad(mid.m_82549_(offset.m_82490_(0.75)), mid.m_82546_(offset.m_82490_(0.75)), tip, tip,
                0xFF9A22, 0xFF9A22, 0xFFF0A0, 0xFFF0A0, alpha, alpha, alpha, alpha);
        // The glow triangle is 3.2 × width at the base and fades to 0 at the tip.
        Vec3 glowOffset = side.m_82490_(width * 1.6);
        glowQuad(base.m_82549_(glowOffset), base.m_82546_(glowOffset), tip, tip,
                GOLD, GOLD, 0xFFE07A, 0xFFE07A, 0.35f * alpha, 0.35f * alpha, 0, 0);
    }
}
