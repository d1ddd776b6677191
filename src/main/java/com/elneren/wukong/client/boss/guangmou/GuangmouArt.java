/*
 * Builds quad geometry for the boss's light effects. disc, ring, band and leaf each unpack a
 * 0xRRGGBB color into floats, compute positions with point or inline trigonometry, and write four
 * vertices per quad into the caller's VertexConsumer under the caller's pose. GLOW and VEIL are
 * created once, when the class loads, through the nested Types subclass.
 */
package com.elneren.wukong.client.boss.guangmou;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 光目 Boss 光效所用的无贴图 RenderType 与几何绘制方法。
 *
 * <p>均使用 {@code QUADS} 模式配 position_color 顶点格式；
 * 每个面由调用方写入 4 个顶点。</p>
 */
final class GuangmouArt {

    /**
     * Holds only static members, so no instances are made.
     */
    private GuangmouArt() {}

    /**
     * 辉光用的 RenderType（无贴图、不写深度、不剔除背面）。
     */
    static final RenderType GLOW = Types.GLOW;

    /**
     * 纱罩用的 RenderType（无贴图、不写深度、不剔除背面）。
     */
    static final RenderType VEIL = Types.VEIL;

    /**
     * Subclasses RenderType only so that the protected factory m_173215_ and the protected state
     * constants can be reached; GLOW and VEIL differ only in the arguments passed to m_173292_ and
     * m_110685_.
     */
    private static final class Types extends RenderType {
        static final RenderType GLOW = m_173215_(
                "wukong_guangmou_glow", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                .m_173292_(RenderType.f_173091_)
                .m_110687_(RenderType.f_110115_)
                .m_110685_(RenderType.f_110136_)
                .m_110661_(f_110110_)
                .m_110691_(false));
        static final RenderType VEIL = m_173215_(
                "wukong_guangmou_veil", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                .m_173292_(RenderType.f_173104_)
                .m_110687_(RenderType.f_110115_)
                .m_110685_(RenderType.f_110139_)
                .m_110661_(f_110110_)
                .m_110691_(false));

        /**
         * Only forwards to the super constructor; nothing in this file calls it.
         */
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload,
                      Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        }
    }

    /**
     * 位于 {@code axis} 与 {@code up} 张成的平面上、圆心在 {@code center} 的圆盘：
     * 中心透明度 {@code centerAlpha}，边沿 {@code edgeAlpha}。
     */
    static void disc(Matrix4f pose, VertexConsumer vc, Vector3f center, Vector3f axis,
                     Vector3f up, float radius, int color, float centerAlpha, float edgeAlpha) {
        // The top byte of color is ignored and alpha comes from separate parameters; for example
        // 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0.
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // 18 slices of 2π/18 radians (20°) each, so the last slice, i = 17, ends at 2π.
        int slices = 18;
        for (int i = 0; i < slices; i++) {
            float a0 = 6.2831855F * i / slices;
            float a1 = 6.2831855F * (i + 1) / slices;
            Vector3f p0 = point(center, axis, up, a0, radius);
            Vector3f p1 = point(center, axis, up, a1, radius);
            // Each quad is the triangle center, p0, p1, so alpha blends from centerAlpha at the
            // middle to edgeAlpha at the rim.
            vc.m_252986_(pose, center.x, center.y, center.z).m_85950_(red, green, blue, centerAlpha).m_5752_();
            vc.m_252986_(pose, p0.x, p0.y, p0.z).m_85950_(red, green, blue, edgeAlpha).m_5752_();
            vc.m_252986_(pose, p1.x, p1.y, p1.z).m_85950_(red, green, blue, edgeAlpha).m_5752_();
            // 尾角用重复的中心——保持 4 个顶点
            vc.m_252986_(pose, center.x, center.y, center.z).m_85950_(red, green, blue, centerAlpha).m_5752_();
        }
    }

    /** 以 {@code center} 为圆心的环：沿半径羽化（双带）。*/
    static void ring(Matrix4f pose, VertexConsumer vc, Vector3f center, Vector3f axis,
                     Vector3f up, float radius, float width, int color, float alpha) {
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // 28 slices, each writing two quads, so one ring emits 28 × 2 × 4 = 224 vertices.
        int slices = 28;
        for (int i = 0; i < slices; i++) {
            float a0 = 6.2831855F * i / slices;
            float a1 = 6.2831855F * (i + 1) / slices;
            // 内缘及外缘各一条带，在环的两侧渐散
            for (int band = 0; band < 2; band++) {
                // Band 0 is the inner strip, clamped at 0 so a width larger than the radius stops
                // at the center instead of crossing it; for example radius 1 and width 0.3 give
                // strips 0.7–1.0 and 1.0–1.3.
                float r0 = band == 0 ? Math.max(0F, radius - width) : radius + width;
                Vector3f p0a = point(center, axis, up, a0, r0);
                Vector3f p1a = point(center, axis, up, a1, r0);
                Vector3f p1b = point(center, axis, up, a1, radius);
                Vector3f p0b = point(center, axis, up, a0, radius);
                // The two vertices at radius carry alpha and the two at r0 carry 0, so each strip
                // fades away from the ring line.
                vc.m_252986_(pose, p0b.x, p0b.y, p0b.z).m_85950_(red, green, blue, alpha).m_5752_();
                vc.m_252986_(pose, p1b.x, p1b.y, p1b.z).m_85950_(red, green, blue, alpha).m_5752_();
                vc.m_252986_(pose, p1a.x, p1a.y, p1a.z).m_85950_(red, green, blue, 0F).m_5752_();
                vc.m_252986_(pose, p0a.x, p0a.y, p0a.z).m_85950_(red, green, blue, 0F).m_5752_();
            }
        }
    }

    /**
     * 半径 {@code radius} 处、从 {@code y} 到 {@code y + height} 的一段圆柱面幕：
     * 底边沿弧按正弦包络取 {@code alpha}，顶边略向外扩并羽化至透明；
     * 弧从 {@code startAngle} 起，跨 {@code arcAngle} 弧度。
     */
    static void band(Matrix4f pose, VertexConsumer vc, float y, float radius, float height,
                     float startAngle, float arcAngle, int color, float alpha) {
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // 12 segments with t stepping by 1/12; for example segment 3 spans t 0.25 to 0.333, which
        // is startAngle + 0.25·arcAngle to startAngle + 0.333·arcAngle.
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            float t0 = (float) i / segments;
            float t1 = (float) (i + 1) / segments;
            // The envelope takes t·π, so the middle of the arc (t = 0.5) gets π/2 and the two ends
            // get 0 and π.
            float a0 = alpha * Mth.m_14031_(t0 * 3.1415927F);
            float a1 = alpha * Mth.m_14031_(t1 * 3.1415927F);
            float ang0 = startAngle + arcAngle * t0;
            float ang1 = startAngle + arcAngle * t1;
            // Positions lie around the pose origin in the x–z plane, and no center is added, so
            // the caller's pose must place the band.
            float x0 = Mth.m_14089_(ang0) * radius, z0 = Mth.m_14031_(ang0) * radius;
            float x1 = Mth.m_14089_(ang1) * radius, z1 = Mth.m_14031_(ang1) * radius;
            vc.m_252986_(pose, x0, y, z0).m_85950_(red, green, blue, a0).m_5752_();
            vc.m_252986_(pose, x1, y, z1).m_85950_(red, green, blue, a1).m_5752_();
            // Scaling x and z by 1.08 pushes the top edge outward from the origin by 8% of the
            // radius, and its alpha is 0.
            vc.m_252986_(pose, x1 * 1.08F, y + height, z1 * 1.08F).m_85950_(red, green, blue, 0F).m_5752_();
            vc.m_252986_(pose, x0 * 1.08F, y + height, z0 * 1.08F).m_85950_(red, green, blue, 0F).m_5752_();
        }
    }

    /** 位于 {@code at}、朝向 {@code heading} 的菱形叶片。*/
    static void leaf(Matrix4f pose, VertexConsumer vc, Vector3f at, float heading,
                     float bend, float size, int color, float alpha) {
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // d points along heading and w is perpendicular to it in the x–z plane, since (c, s)·(−s,
        // c) = 0; w is 0.30 of d's scale, so the leaf spans 2·size along d and 0.6·size across.
        float dx = Mth.m_14089_(heading) * size;
        float dz = Mth.m_14031_(heading) * size;
        float wx = -Mth.m_14031_(heading) * size * 0.30F;
        float wz = Mth.m_14089_(heading) * size * 0.30F;
        // The back tip drops by bend·size and the front tip rises by the same amount while the
        // side points stay at at.y; a bend of 0 gives a flat diamond.
        float by = bend * size;
        // Vertices run back tip, side, front tip, other side, tracing the outline in order as a
        // quad needs.
        vc.m_252986_(pose, at.x - dx, at.y - by, at.z - dz).m_85950_(red, green, blue, alpha).m_5752_();
        vc.m_252986_(pose, at.x + wx, at.y, at.z + wz).m_85950_(red, green, blue, alpha).m_5752_();
        vc.m_252986_(pose, at.x + dx, at.y + by, at.z + dz).m_85950_(red, green, blue, alpha).m_5752_();
        vc.m_252986_(pose, at.x - wx, at.y, at.z - wz).m_85950_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Returns a new vector center + axis·m_14089_(angle)·radius + up·m_14031_(angle)·radius. axis
     * and up are copied first because JOML mul and add change the receiver, so the caller's
     * vectors stay unchanged; a radius of 0 returns a copy of center.
     */
    static Vector3f point(Vector3f center, Vector3f axis, Vector3f up,
                          float angle, float radius) {
        return new Vector3f(axis).mul(Mth.m_14089_(angle) * radius)
                .add(new Vector3f(up).mul(Mth.m_14031_(angle) * radius))
                .add(center);
    }
}
