package com.elneren.wukong.client.boss.blackbear;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Hand-built fire and glow geometry for the black bear: flame quads textured with the vanilla
 * fire sprites, colour-only glow discs and rings, and the render types they draw with.
 */
final class FireArt {

    private FireArt() {
    }

    /**
     * A flame rising from {@code base} along {@code up}, {@code width} wide and {@code height}
     * tall, built as {@code planes} two-sided quads fanned about {@code up}.
     */
    static void flame(PoseStack.Pose pose, VertexConsumer vc, Vector3f base, Vector3f up,
            float width, float height, float spin, int planes, int flicker) {

        // An even flicker picks the first sprite and an odd one the second.
        TextureAtlasSprite sprite = (flicker & 1) == 0
                ? ModelBakery.f_119219_.m_119204_()
                : ModelBakery.f_119220_.m_119204_();
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();

        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();

        // up is not normalised, so the flame's height is height times its length. renderWind
        // passes (0,1,0).
        Vector3f tip = new Vector3f(up).mul(height).add(base);

        for (int p = 0; p < planes; p++) {
            // The planes fan over half a turn because each is two-sided. Two planes sit 90° apart.
            float a = spin + p * (float) Math.PI / planes;
            Vector3f side = sideways(up, a).mul(width * 0.5F);

            Vector3f bl = new Vector3f(base).sub(side);
            Vector3f br = new Vector3f(base).add(side);
            Vector3f tr = new Vector3f(tip).add(side);
            Vector3f tl = new Vector3f(tip).sub(side);

            // Mirror the texture on alternating planes and frames.
            float ul = (p + flicker & 1) == 1 ? u1 : u0;
            float ur = (p + flicker & 1) == 1 ? u0 : u1;

            vertex(vc, m, n, bl, ul, v1);
            vertex(vc, m, n, br, ur, v1);
            vertex(vc, m, n, tr, ur, v0);
            vertex(vc, m, n, tl, ul, v0);

            // The same quad with reversed winding, so both sides have a front face.
            vertex(vc, m, n, tl, ul, v0);
            vertex(vc, m, n, tr, ur, v0);
            vertex(vc, m, n, br, ur, v1);
            vertex(vc, m, n, bl, ul, v1);
        }
    }

    /**
     * A two-sided sheet of flame: {@code width} wide, standing {@code height} above the origin
     * of the given pose.
     */
    static void sheet(PoseStack.Pose pose, VertexConsumer vc, float width, float height, int flicker) {

        TextureAtlasSprite sprite = (flicker & 1) == 0
                ? ModelBakery.f_119219_.m_119204_()
                : ModelBakery.f_119220_.m_119204_();
        // Bit 0 picks the sprite and bit 1 mirrors it, so four consecutive frames give four looks.
        boolean flip = (flicker & 2) != 0;
        float u0 = flip ? sprite.m_118410_() : sprite.m_118409_();
        float u1 = flip ? sprite.m_118409_() : sprite.m_118410_();
        float v0 = sprite.m_118411_();
        float v1 = sprite.m_118412_();

        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();

        float w = width * 0.5F;
        // The bottom edge sits on the pose origin. flameAt lowers that origin to place the sheet.
        Vector3f bl = new Vector3f(-w, 0, 0);
        Vector3f br = new Vector3f(w, 0, 0);
        Vector3f tr = new Vector3f(w, height, 0);
        Vector3f tl = new Vector3f(-w, height, 0);

        vertex(vc, m, n, bl, u0, v1);
        vertex(vc, m, n, br, u1, v1);
        vertex(vc, m, n, tr, u1, v0);
        vertex(vc, m, n, tl, u0, v0);

        // And the back face.
        vertex(vc, m, n, tl, u0, v0);
        vertex(vc, m, n, tr, u1, v0);
        vertex(vc, m, n, br, u1, v1);
        vertex(vc, m, n, bl, u0, v1);
    }

    /** A unit vector perpendicular to {@code up}, rotated about it by {@code angle}. */
    static Vector3f sideways(Vector3f up, float angle) {
        // The reference must not be near parallel to up, or the cross product collapses and
        // normalize yields NaN. So an up with |y| > 0.9 crosses X instead of Y. A zero up still
        // gives NaN.
        Vector3f ref = Math.abs(up.y) > 0.9F
                ? new Vector3f(1, 0, 0)
                : new Vector3f(0, 1, 0);
        Vector3f s1 = new Vector3f(up).cross(ref).normalize();
        // For a unit up, s1 and s2 are unit and perpendicular, so the result is unit for any
        // angle. With up (0,1,0), angle 0 gives (0,0,-1).
        Vector3f s2 = new Vector3f(up).cross(s1).normalize();
        return s1.mul(Mth.m_14089_(angle)).add(s2.mul(Mth.m_14031_(angle)));
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, Vector3f p, float u, float v) {
        // Every flame vertex is opaque white at FULL_BRIGHT, so the sprite's colours show
        // unchanged by surrounding light.
        vc.m_252986_(m, p.x, p.y, p.z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0, 1, 0).m_5752_();
    }

    /**
     * This is a compile-time constant, so it is already set for vertex even though it is declared
     * below its use.
     */
    static final int FULL_BRIGHT = 0x00F000F0;

    // === colour-only vertex helpers, for the glows ==========================================================

    /** Colour-only glow quads, and textured quads for the wind puffs. */
    static final RenderType GLOW = GlowType.GLOW;
    /**
     * Both fields copy GlowType's statics, so the two types are built when FireArt is first
     * initialised.
     */
    static final RenderType SMOKE = GlowType.SMOKE;

    /**
     * A two-sided disc of {@code k} segments in the plane of {@code right} and {@code fwd}:
     * {@code alpha} at the centre, fading to nothing at the rim.
     */
    static void glow(Matrix4f m, VertexConsumer vc, Vector3f c, Vector3f right, Vector3f fwd,
            float size, int rgb, float alpha) {

        // The high byte of rgb is ignored. 0x336699 gives 0.2, 0.4 and 0.6.
        float r = ((rgb >> 16) & 0xFF) / 255F;
        float g = ((rgb >> 8) & 0xFF) / 255F;
        float b = (rgb & 0xFF) / 255F;

        // Each segment is a quad with the centre written twice, so QUADS mode draws a triangle.
        // The colour fades from alpha at the centre to 0 at the rim.
        int k = 16;
        for (int i = 0; i < k; i++) {
            float a0 = (float) Math.PI * 2 * i / k;
            float a1 = (float) Math.PI * 2 * (i + 1) / k;

            Vector3f p0 = new Vector3f(right).mul(Mth.m_14089_(a0) * size)
                    .add(new Vector3f(fwd).mul(Mth.m_14031_(a0) * size)).add(c);
            Vector3f p1 = new Vector3f(right).mul(Mth.m_14089_(a1) * size)
                    .add(new Vector3f(fwd).mul(Mth.m_14031_(a1) * size)).add(c);

            // Only position and colour are written, matching GLOW's colour-only vertex format.
            vc.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, b, alpha).m_5752_();

            // And the back face.
            vc.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, b, alpha).m_5752_();
            vc.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, c.x, c.y, c.z).m_85950_(r, g, b, alpha).m_5752_();
        }
    }

    /**
     * A two-sided ring of light in the plane of {@code u} and {@code v}: solid at {@code size},
     * fading out over {@code width} to both sides.
     */
    static void ring(Matrix4f m, VertexConsumer vc, Vector3f centre, Vector3f u, Vector3f v,
            float size, float width, int rgb, float alpha) {

        float r = ((rgb >> 16) & 0xFF) / 255F;
        float g = ((rgb >> 8) & 0xFF) / 255F;
        float b = (rgb & 0xFF) / 255F;

        int k = 24;
        for (int i = 0; i < k; i++) {
            float a0 = (float) Math.PI * 2 * i / k;
            float a1 = (float) Math.PI * 2 * (i + 1) / k;

            // One band fades inward, the other outward.
            for (int band = 0; band < 2; band++) {
                // If width exceeds size, the inner edge radius goes negative and point mirrors it
                // through the centre, so the inner band crosses over.
                float edge = band == 0 ? size - width : size + width;
                Vector3f p0 = point(centre, u, v, a0, size);
                Vector3f p1 = point(centre, u, v, a1, size);
                Vector3f e1 = point(centre, u, v, a1, edge);
                Vector3f e0 = point(centre, u, v, a0, edge);

                vc.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, g, b, alpha).m_5752_();
                vc.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, g, b, alpha).m_5752_();
                vc.m_252986_(m, e1.x, e1.y, e1.z).m_85950_(r, g, b, 0).m_5752_();
                vc.m_252986_(m, e0.x, e0.y, e0.z).m_85950_(r, g, b, 0).m_5752_();

                // The same quad reversed, for the other side.
                vc.m_252986_(m, e0.x, e0.y, e0.z).m_85950_(r, g, b, 0).m_5752_();
                vc.m_252986_(m, e1.x, e1.y, e1.z).m_85950_(r, g, b, 0).m_5752_();
                vc.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, g, b, alpha).m_5752_();
                vc.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, g, b, alpha).m_5752_();
            }
        }
    }

    private static Vector3f point(Vector3f c, Vector3f u, Vector3f v, float a, float size) {
        return new Vector3f(u).mul(Mth.m_14089_(a) * size)
                .add(new Vector3f(v).mul(Mth.m_14031_(a) * size)).add(c);
    }

    /**
     * Subclasses {@code RenderType} only to reach its protected factory and state shards.
     */
    private static final class GlowType extends RenderType {

        /** Colour-only quads, two-sided, without depth writes. */
        static final RenderType GLOW = m_173215_("wukong_black_bear_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        /** Textured, lit quads for the wind puffs. */
        static final RenderType SMOKE = m_173215_("wukong_black_bear_wind",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 2048, true, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173066_)
                        .m_173290_(new RenderStateShard.TextureStateShard(ResourceLocation.fromNamespaceAndPath(
                                "wukong", "textures/entity/black_bear_guai/wind.png"), false, false))
                        .m_110685_(f_110139_)
                        .m_110661_(f_110110_)
                        .m_110671_(f_110152_)
                        .m_110677_(f_110154_)
                        .m_110687_(f_110115_)
                        .m_110691_(true));

        /**
         * Nothing calls this. It exists only because RenderType has no no-argument constructor to
         * inherit.
         */
        private GlowType(String name, VertexFormat fmt, VertexFormat.Mode mode, int buf, boolean crumb,
                boolean sort, Runnable enable, Runnable disable) {
            super(name, fmt, mode, buf, crumb, sort, enable, disable);
        }
    }
}
