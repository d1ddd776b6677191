/*
 * Builds a flattened, spiked half-shell out of four-vertex quads and writes it into render
 * buffers, using a separate texture for each part. dome works in the current pose and emits the
 * outer surface, an optional glowing overlay, an inner wall with inward normals, a rim with studs,
 * and ten spikes. ball draws one dome, then pushes the pose, rotates it and draws a second dome
 * before popping. Every part gets its positions and normals from the shared polar helpers point
 * and normalAt, so changing DEPTH reshapes the spikes and the surfaces together.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 顶掉底的壳体渲染。
 * <p>
 * 圆顶 = 外壳面 + 内壁面 + 口沿 + 口沿疙瘩 + 棘刺；满球 = 两个圆顶，第二个绕 Y 转 180° 再绕 Z 转 36°。
 * 贴图：{@code shell/inside/rim/spike/shell_glow .png}。
 */
public final class TopTakesBottomShellArt {
    /**
     * Builds a texture location in the wukong namespace; for example, "spike" becomes
     * wukong:textures/entity/top_takes_bottom/spike.png.
     */
    private static ResourceLocation tex(String n) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/top_takes_bottom/" + n + ".png");
    }
    private static final ResourceLocation SHELL = tex("shell");
    private static final ResourceLocation INSIDE = tex("inside");
    private static final ResourceLocation RIM = tex("rim");
    private static final ResourceLocation SPIKE = tex("spike");
    private static final RenderType GLOW = RenderType.m_110488_(tex("shell_glow"));

    /* ============== 形体网格 ============== */
    private static final int LON = 24;   // 经线段数(每 15°)
    /**
     * Nine 10° rings span 90°, so a dome covers pole to equator only; with LON the grid has 9 × 24
     * = 216 quads per surface.
     */
    private static final int LAT = 9;    // 纬线段数(每 10°，从极点到赤道)
    /** 圆顶压缩系数：z 轴半径 = r*DEPTH。 */
    private static final float DEPTH = 0.9f;
    /**
     * 棘刺表（极角°, 周向°）：两环各五根。
     */
    private static final float[][] SPIKES = {
            {34f, 0f}, {34f, 72f}, {34f, 144f}, {34f, 216f}, {34f, 288f},      // 第一环
            {66f, 36f}, {66f, 108f}, {66f, 180f}, {66f, 252f}, {66f, 324f}     // 第二环
    };
    /** 口沿疙瘩数量。 */
    private static final int STUDS = 12;
    /** 口沿贴图 v 分界：外侧环带 0→RIM_BAND，底面 RIM_BAND→RIM_FACE。 */
    private static final float RIM_BAND = 0.55f;
    /**
     * The rim underside ends at v 0.9, just below the 0.91–0.99 strip that stud samples, so both
     * can share the rim texture without overlapping.
     */
    private static final float RIM_FACE = 0.9f;

    /**
     * 画一面圆顶(以圆顶圆心为原点)：外壳面 + 内壁面 + 口沿 + 口沿疙瘩 + 棘刺。
     *
     * @param glow 发光强度 [0,1]：大于 0.02 时叠加发光薄壳，大于 0.3 时内壁满亮。
     */
    public static void dome(PoseStack ps, MultiBufferSource buffers, float r, int light, float glow) {
        // The matrices are read once, so every part of this dome uses the same transform, and the
        // caller must set up the pose before calling.
        PoseStack.Pose p = ps.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();

        // 外壳面。
        VertexConsumer outside = buffers.m_6299_(RenderType.m_110458_(SHELL));
        surface(outside, m, n, r, light, false, 255);

        // 发光薄壳：半径略大 0.4%，灰度随 glow 增强。
        if (glow > 0.02f) {
            // Maps glow to a grey level; for example, glow 0.5 gives (int) 127.5 = 127, and the
            // clamp keeps values above 1 at 255.
            int g = Mth.m_14045_((int) (glow * 255f), 0, 255);
            surfaceGlow(buffers.m_6299_(GLOW), m, n, r * 1.004f, g);
        }

        // 内壁面：法向朝圆心，glow 足够强时满亮。
        VertexConsumer inside = buffers.m_6299_(RenderType.m_110458_(INSIDE));
        // The wall sits at 0.93r inside the shell, and its normals point toward the centre. When
        // glow is above 0.3, the code's full-bright light value replaces the passed light.
        surface(inside, m, n, r * 0.93f, glow > 0.3f ? 15728880 : light, true, 255);

        // 口沿与一圈疙瘩。
        VertexConsumer rim = buffers.m_6299_(RenderType.m_110458_(RIM));
        rim(rim, m, n, r, light);
        for (int k = 0; k < STUDS; k++) {
            // The half-step offset places the twelve studs at 15°, 45°, 75° and so on, midway
            // between rim segment seams that fall every 15°.
            float phi = (k + 0.5f) * 6.2831855F / STUDS;
            stud(rim, m, n, r, phi, light);
        }

        // 棘刺。
        VertexConsumer spike = buffers.m_6299_(RenderType.m_110458_(SPIKE));
        for (float[] s : SPIKES) {
            // The table stores degrees, and the factor converts them to radians; for example, 72°
            // becomes about 1.2566.
            spike(spike, m, n, r, s[0] * 0.017453292F, s[1] * 0.017453292F, light);
        }
    }

    /**
     * 满球：一个圆顶，加上绕 Y 转 180° 再绕 Z 转 36° 的第二个圆顶。
     */
    public static void ball(PoseStack ps, MultiBufferSource buffers, float r, int light, float glow) {
        dome(ps, buffers, r, light, glow);
        // Pushing first keeps the two rotations from leaking into the caller's pose; the pop on
        // the last line undoes them.
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(180f));
        // Because the Z turn is multiplied after the Y turn, it spins the second dome about its
        // own axis before the flip is applied.
        ps.m_252781_(Axis.f_252403_.m_252977_(36f));
        dome(ps, buffers, r, light, glow);
        ps.m_85849_();
    }

    /* ============== 形体构造(theta=极角，0 为极点；phi=周向) ============== */

    private static Vector3f point(float r, float theta, float phi) {
        float s = Mth.m_14031_(theta);
        // Points lie on an ellipsoid whose z radius is DEPTH·r. theta 0 gives the pole (0, 0,
        // 0.9r), and theta π/2 with phi 0 gives the equator point (r, 0, 0).
        return new Vector3f(r * s * Mth.m_14089_(phi), r * s * Mth.m_14031_(phi), r * Mth.m_14089_(theta) * DEPTH);
    }

    /** 表面外法向(水平 ∝ sinθ，竖直 ∝ cosθ/DEPTH)，inward 取反(朝圆心)。 */
    private static Vector3f normalAt(float theta, float phi, boolean inward) {
        float s = Mth.m_14031_(theta);
        // The z term is divided by DEPTH, which follows the gradient of the flattened ellipsoid,
        // so normals stay perpendicular to the squashed surface. They are normalized before any
        // flip.
        Vector3f v = new Vector3f(s * Mth.m_14089_(phi), s * Mth.m_14031_(phi), Mth.m_14089_(theta) / DEPTH).normalize();
        return inward ? v.negate() : v;
    }

    private static void surface(VertexConsumer buffer, Matrix4f m, Matrix3f n, float r,
                                int light, boolean inward, int alpha) {
        // Texture coordinates follow the grid linearly: u wraps once around the circumference and
        // v runs from 0 at the pole to 1 at the rim.
        for (int i = 0; i < LAT; i++) {
            float t0 = i * 1.5707964F / LAT;
            float t1 = (i + 1) * 1.5707964F / LAT;
            float v0 = i / (float) LAT;
            float v1 = (i + 1) / (float) LAT;
            for (int j = 0; j < LON; j++) {
                float p0 = j * 6.2831855F / LON;
                float p1 = (j + 1) * 6.2831855F / LON;
                float u0 = j / (float) LON;
                float u1 = (j + 1) / (float) LON;
                // 四边形顶点顺序：(t0,p0)→(t1,p0)→(t1,p1)→(t0,p1)。
                vertex(buffer, m, n, point(r, t0, p0), normalAt(t0, p0, inward), u0, v0, light, 255, alpha);
                vertex(buffer, m, n, point(r, t1, p0), normalAt(t1, p0, inward), u0, v1, light, 255, alpha);
                vertex(buffer, m, n, point(r, t1, p1), normalAt(t1, p1, inward), u1, v1, light, 255, alpha);
                vertex(buffer, m, n, point(r, t0, p1), normalAt(t0, p1, inward), u1, v0, light, 255, alpha);
            }
        }
    }

    /**
     * 发光薄壳：与外壳面同一网格，顶点灰度 g 表示发光强度。
     */
    private static void surfaceGlow(VertexConsumer buffer, Matrix4f m, Matrix3f n, float r, int g) {
        // This repeats the grid loop of surface, so if LAT, LON or the angle mapping changes, both
        // loops must stay in step or the glow will not line up with the shell.
        for (int i = 0; i < LAT; i++) {
            float t0 = i * 1.5707964F / LAT;
            float t1 = (i + 1) * 1.5707964F / LAT;
            float v0 = i / (float) LAT;
            float v1 = (i + 1) / (float) LAT;
            for (int j = 0; j < LON; j++) {
                float p0 = j * 6.2831855F / LON;
                float p1 = (j + 1) * 6.2831855F / LON;
                float u0 = j / (float) LON;
                float u1 = (j + 1) / (float) LON;
                glowVertex(buffer, m, n, point(r, t0, p0), u0, v0, g);
                glowVertex(buffer, m, n, point(r, t1, p0), u0, v1, g);
                glowVertex(buffer, m, n, point(r, t1, p1), u1, v1, g);
                glowVertex(buffer, m, n, point(r, t0, p1), u1, v0, g);
            }
        }
    }

    /**
     * 口沿：外侧竖直环带(v 0→RIM_BAND，法向水平朝外) + 朝 -Z 的底面环(v RIM_BAND→RIM_FACE)。
     */
    private static void rim(VertexConsumer buffer, Matrix4f m, Matrix3f n, float r, int light) {
        // The rim is a ring from 0.92r to 1.03r. It runs from 0.07r above the dome's edge plane
        // down to 0.05r below it, so it covers the seam where the outer shell and the inner wall
        // end.
        float outer = r * 1.03f;
        float inner = r * 0.92f;
        float back = r * 0.07f;
        float front = -r * 0.05f;
        for (int j = 0; j < LON; j++) {
            float p0 = j * 6.2831855F / LON;
            float p1 = (j + 1) * 6.2831855F / LON;
            float u0 = j / (float) LON;
            float u1 = (j + 1) / (float) LON;
            float c0 = Mth.m_14089_(p0), s0 = Mth.m_14031_(p0);
            float c1 = Mth.m_14089_(p1), s1 = Mth.m_14031_(p1);
            // 外侧环带：法向水平朝外。
            Vector3f n0 = new Vector3f(c0, s0, 0f);
            Vector3f n1 = new Vector3f(c1, s1, 0f);
            // Outer band quad: the back edge takes v 0 and the front edge takes RIM_BAND, across
            // one 15° segment.
            vertex(buffer, m, n, new Vector3f(outer * c0, outer * s0, back), n0, u0, 0f, light, 255, 255);
            vertex(buffer, m, n, new Vector3f(outer * c0, outer * s0, front), n0, u0, RIM_BAND, light, 255, 255);
            vertex(buffer, m, n, new Vector3f(outer * c1, outer * s1, front), n1, u1, RIM_BAND, light, 255, 255);
            vertex(buffer, m, n, new Vector3f(outer * c1, outer * s1, back), n1, u1, 0f, light, 255, 255);
            // 底面：法向 -Z，从外沿到内沿。
            Vector3f nf = new Vector3f(0f, 0f, -1f);
            // The underside lies flat at z = front and spans from 1.03r in to 0.92r, past the
            // 0.93r inner wall.
            vertex(buffer, m, n, new Vector3f(outer * c0, outer * s0, front), nf, u0, RIM_BAND, light, 255, 255);
            vertex(buffer, m, n, new Vector3f(inner * c0, inner * s0, front), nf, u0, RIM_FACE, light, 255, 255);
            vertex(buffer, m, n, new Vector3f(inner * c1, inner * s1, front), nf, u1, RIM_FACE, light, 255, 255);
            vertex(buffer, m, n, new Vector3f(outer * c1, outer * s1, front), nf, u1, RIM_BAND, light, 255, 255);
        }
    }

    /**
     * 一颗口沿疙瘩：贴在口沿外缘、向外收窄的四棱台，顶面朝外。
     */
    private static void stud(VertexConsumer buffer, Matrix4f m, Matrix3f n, float r, float phi, int light) {
        // The stud base sits on the rim's outer face at 1.03r, raised 0.01r in z. The top lies
        // 0.045r farther out, and the square shrinks from half-width 0.05r to 0.028r.
        float reach = r * 1.03f;
        Vector3f out = new Vector3f(Mth.m_14089_(phi), Mth.m_14031_(phi), 0f);
        Vector3f along = new Vector3f(-Mth.m_14031_(phi), Mth.m_14089_(phi), 0f);
        Vector3f zAxis = new Vector3f(0, 0, 1);
        float mid = r * 0.01f;
        Vector3f base = new Vector3f(out).mul(reach).add(0, 0, mid);
        Vector3f top = new Vector3f(out).mul(reach + r * 0.045f).add(0, 0, mid);
        float w0 = r * 0.05f;
        float w1 = r * 0.028f;
        Vector3f[] ring0 = ring(base, along, zAxis, w0);
        Vector3f[] ring1 = ring(top, along, zAxis, w1);
        float v0 = 0.91f;
        float v1 = 0.99f;
        for (int k = 0; k < 4; k++) {
            int k2 = (k + 1) % 4;
            // The midpoint of a base edge minus the base centre gives that side's direction in the
            // tangent–z plane; adding out·w0 tilts the normal outward to match the narrowing
            // frustum.
            Vector3f faceN = new Vector3f(ring0[k]).add(ring0[k2]).mul(0.5f).sub(base)
                    .add(new Vector3f(out).mul(w0)).normalize();
            vertex(buffer, m, n, ring0[k], faceN, k / 4f, v1, light, 255, 255);
            vertex(buffer, m, n, ring1[k], faceN, k / 4f, v0, light, 255, 255);
            vertex(buffer, m, n, ring1[k2], faceN, (k + 1) / 4f, v0, light, 255, 255);
            vertex(buffer, m, n, ring0[k2], faceN, (k + 1) / 4f, v1, light, 255, 255);
        }
        // The cap quad closes the outer end of the stud; its normal is the plain outward
        // direction.
        vertex(buffer, m, n, ring1[0], out, 0, v0, light, 255, 255);
        vertex(buffer, m, n, ring1[1], out, 0.25f, v0, light, 255, 255);
        vertex(buffer, m, n, ring1[2], out, 0.5f, v1, light, 255, 255);
        vertex(buffer, m, n, ring1[3], out, 0.75f, v1, light, 255, 255);
    }

    /**
     * 一根棘刺：沿表面法向伸出、向极点方向弯的三段渐细四棱锥，最后收成尖点。
     * 根部 v=1，尖端 v=0；u 绕一圈。
     */
    private static void spike(VertexConsumer buffer, Matrix4f m, Matrix3f n, float r, float theta, float phi, int light) {
        // The root is sunk to 0.99r so it starts inside the shell. The max clamp makes towardPole
        // aim at the pole whenever theta is below 0.3 rad.
        Vector3f base = point(r * 0.99f, theta, phi);
        Vector3f axis = normalAt(theta, phi, false);
        Vector3f towardPole = point(r, Math.max(0f, theta - 0.3f), phi).sub(point(r, theta, phi)).normalize();
        Vector3f side = new Vector3f(axis).cross(towardPole).normalize();
        // side and fwd form an orthonormal frame around axis, with fwd lying in the plane of axis
        // and towardPole, so each ring's square is aligned with the bend.
        Vector3f fwd = new Vector3f(side).cross(axis).normalize();
        // For r = 1, the tip lies 0.323 out along the normal and 0.211 toward the pole, so the
        // spike bends more the farther out it goes.
        float len = r * 0.34f;
        // 三个截面中心与尖点：越往外越偏向极点。
        Vector3f mid = new Vector3f(base).add(new Vector3f(axis).mul(len * 0.45f)).add(new Vector3f(towardPole).mul(len * 0.06f));
        Vector3f upper = new Vector3f(base).add(new Vector3f(axis).mul(len * 0.78f)).add(new Vector3f(towardPole).mul(len * 0.24f));
        Vector3f tip = new Vector3f(base).add(new Vector3f(axis).mul(len * 0.95f)).add(new Vector3f(towardPole).mul(len * 0.62f));
        Vector3f[] ring0 = ring(base, side, fwd, r * 0.07f);
        Vector3f[] ring1 = ring(mid, side, fwd, r * 0.045f);
        Vector3f[] ring2 = ring(upper, side, fwd, r * 0.024f);
        for (int k = 0; k < 4; k++) {
            int k2 = (k + 1) % 4;
            // The normal of each face comes from the base ring only and is reused for both upper
            // segments and the tip triangle.
            Vector3f faceN = new Vector3f(ring0[k]).add(ring0[k2]).mul(0.5f).sub(base).normalize();
            // v drops from 1 at the root to 0.6 at the middle, then to 0.28 at the upper ring. The
            // ring half-widths are 0.07r, 0.045r and 0.024r.
            quad(buffer, m, n, ring0[k], ring1[k], ring1[k2], ring0[k2], faceN, k, 1f, 0.6f, light);
            quad(buffer, m, n, ring1[k], ring2[k], ring2[k2], ring1[k2], faceN, k, 0.6f, 0.28f, light);
            vertex(buffer, m, n, ring2[k], faceN, k / 4f, 0.28f, light, 255, 255);
            vertex(buffer, m, n, tip, faceN, (k + 0.5f) / 4f, 0f, light, 255, 255);
            // 两个顶点都取尖点，四边形退化为三角形。
            vertex(buffer, m, n, tip, faceN, (k + 0.5f) / 4f, 0f, light, 255, 255);
            vertex(buffer, m, n, ring2[k2], faceN, (k + 1) / 4f, 0.28f, light, 255, 255);
        }
    }

    /** 四边形 a,b,c,d：列 k 占贴图宽 1/4，a、d 取 vLow，b、c 取 vHigh。 */
    private static void quad(VertexConsumer buffer, Matrix4f m, Matrix3f n, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                             Vector3f normal, int k, float vLow, float vHigh, int light) {
        // Each of the four faces spans a quarter of the texture width; for example, k = 2 covers u
        // 0.5 to 0.75.
        vertex(buffer, m, n, a, normal, k / 4f, vLow, light, 255, 255);
        vertex(buffer, m, n, b, normal, k / 4f, vHigh, light, 255, 255);
        vertex(buffer, m, n, c, normal, (k + 1) / 4f, vHigh, light, 255, 255);
        vertex(buffer, m, n, d, normal, (k + 1) / 4f, vLow, light, 255, 255);
    }

    /** 四点环：center 沿 side、fwd、-side、-fwd 各偏移 w。 */
    private static Vector3f[] ring(Vector3f center, Vector3f side, Vector3f fwd, float w) {
        // Consecutive entries, taken cyclically, form the square's edges; stud and spike rely on
        // this order when they pair k with (k+1) % 4.
        return new Vector3f[]{
                new Vector3f(center).add(new Vector3f(side).mul(w)),
                new Vector3f(center).add(new Vector3f(fwd).mul(w)),
                new Vector3f(center).add(new Vector3f(side).mul(-w)),
                new Vector3f(center).add(new Vector3f(fwd).mul(-w))};
    }

    /**
     * 带法线顶点。
     *
     * @param shade 顶点灰度。
     * @param alpha 顶点 alpha。
     */
    private static void vertex(VertexConsumer buffer, Matrix4f m, Matrix3f n, Vector3f p, Vector3f normal,
                               float u, float v, int light, int shade, int alpha) {
        // Writes the position through m, a grey colour with alpha, the texture coordinates, the
        // default overlay, the packed light and the normal through n, then ends the vertex. Every
        // caller in this class passes a shade of 255.
        buffer.m_252986_(m, p.x(), p.y(), p.z()).m_6122_(shade, shade, shade, alpha)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, normal.x(), normal.y(), normal.z()).m_5752_();
    }

    /** 发光薄壳专用顶点：满亮光照，灰度 g 表示强度，法向固定朝 +Y。 */
    private static void glowVertex(VertexConsumer buffer, Matrix4f m, Matrix3f n, Vector3f p, float u, float v, int g) {
        // Ignores scene light and uses the same full-bright value as the glowing inner wall. The
        // normal is fixed at +Y rather than following the surface, so the glow's shading does not
        // depend on where the shell faces.
        buffer.m_252986_(m, p.x(), p.y(), p.z()).m_6122_(g, g, g, 255)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(n, 0f, 1f, 0f).m_5752_();
    }

    /**
     * A private constructor, because the class only holds static drawing helpers.
     */
    private TopTakesBottomShellArt() {
    }
}
