/*
 * Draws the red-tides fire entity from quads it builds every frame. Fire-sprite flames go to one
 * buffer and a ground glow disc goes to a custom translucent buffer. Style 1 is a short-lived ring
 * whose flames sit on a swelling circle. Every other style scatters flames over a disc and fades
 * out as t nears getLife(). Flame placement and sizes come from hash() seeded by the entity id, so
 * each entity keeps the same layout across frames while only the time-driven terms animate.
 */
package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.form.RedTidesFireEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** 流火：样式 1 是一圈短暂升起的火圈；其余是持续燃烧、逐渐熄灭的火堆；都用火纹理的交叉面片加地面光晕。 */
public class RedTidesFireRenderer extends EntityRenderer<RedTidesFireEntity> {

    /**
     * UP lifts a flame base to its top. FLAT_A and FLAT_B are the x and z axes that span the
     * horizontal glow disc.
     */
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static final Vector3f FLAT_A = new Vector3f(1, 0, 0);
    private static final Vector3f FLAT_B = new Vector3f(0, 0, 1);
    /**
     * Packed light given to every flame vertex in place of the caller's packedLight, so the flames
     * ignore the light passed to render().
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public RedTidesFireRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void m_7392_(RedTidesFireEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // f_19797_ plus partialTick gives the continuous time t that every fade, sway and texture
        // frame below reads.
        float t = entity.f_19797_ + partialTick;
        float radius = entity.getRadius();
        // The seed is derived only from the entity's id, so the same entity gets the same flame
        // layout every frame. Multiplying by 31 spreads neighbouring ids apart before they reach
        // hash().
        int seed = entity.m_19879_() * 31;
        VertexConsumer solid = buffer.m_6299_(Sheets.m_110790_());
        VertexConsumer glow = buffer.m_6299_(Glow.GLOW);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        if (entity.getStyle() == 1) {
            // The first ratio, t/3, is 1 at t = 3. The second, (16 - t)/9, is 1 at t = 7 and 0 at
            // t = 16. Once g is not positive, the early return skips all drawing.
            float g = Mth.m_14036_(t / 3f, 0f, 1f) * Mth.m_14036_((16f - t) / 9f, 0f, 1f);
            if (g <= 0f) return;
            glow(pose, glow, new Vector3f(0f, .06f, 0f), radius * 1.7f, 0xFF4A08, .75f * g);
            // swell is 0.65 at t = 0 and 1.0 at t = 5, so the ring spreads outward as it appears.
            float swell = 0.65f + 0.35f * Mth.m_14036_(t / 5f, 0f, 1f);
            // The flame count grows with radius, and the int cast truncates: radius 2 gives 6 + 8
            // = 14 flames, and radius 0.5 gives 8.
            int flames = 6 + (int) (radius * 4f);
            for (int i = 0; i < flames; i++) {
                // Each flame gets an equal slice of the circle, shifted by up to half a slice.
                // Adding seed as an angle starts each entity's ring at a different rotation.
                float ang = ((i + 0.5f * hash(seed + i * 17)) * 6.2831855f / flames + seed);
                // Before swell, the distance lies between 1 + 0.1(radius - 1) and radius. For
                // radius 3 that is 1.2 to 3.
                float dist = (1f + (radius - 1f) * (0.1f + 0.9f * hash(seed + i * 5))) * swell;
                Vector3f base = new Vector3f(Mth.m_14089_(ang) * dist, 0f, Mth.m_14031_(ang) * dist);
                float w = 0.5f + 0.4f * hash(seed + i * 11);
                float h = (0.6f + 0.7f * hash(seed + i * 3)) * g;
                // Adding t/2 to the index advances the texture frame every two ticks, offset per
                // flame so neighbours flicker out of step.
                flame(poseStack.m_85850_(), solid, base, w, h, ang, 2, i + (int) (t / 2f));
            }
            return;
        }

        // This has the same fade shape as the ring but longer: the rise spans six ticks, and
        // (getLife() - t)/20 reaches zero at t = getLife().
        float g = Mth.m_14036_(t / 6f, 0f, 1f) * Mth.m_14036_((entity.getLife() - t) / 20f, 0f, 1f);
        if (g <= 0f) return;
        glow(pose, glow, new Vector3f(0f, .05f, 0f), radius * 1.2f, 0xFF3A08, .6f * g);
        // Radius 2 gives 3 + 6 = 9 flames.
        int flames = 3 + (int) (radius * 3f);
        for (int i = 0; i < flames; i++) {
            float ang = hash(seed + i * 7) * 6.2831855f;
            // Taking the square root of the hash pushes distances outward, spreading flames over
            // the disc's area instead of crowding them at the centre.
            float dist = (float) Math.sqrt(hash(seed + i * 13)) * radius;
            // sway runs between 0.35 and 1.05, with a per-flame speed and phase, so each flame's
            // height changes on its own.
            float sway = 0.7f + 0.35f * Mth.m_14031_(t * (0.7f + 0.2f * hash(seed + i)) + i * 2.1f);
            Vector3f base = new Vector3f(Mth.m_14089_(ang) * dist, 0f, Mth.m_14031_(ang) * dist);
            float h = (0.55f + 0.5f * hash(seed + i * 3)) * sway * g;
            // Width is fixed at 0.7 here. Frames advance every three ticks, slower than in the
            // ring.
            flame(poseStack.m_85850_(), solid, base, 0.7f, h, ang, 2, i + (int) (t / 3f));
        }
    }

    /** 整数哈希，映射到 [0, 1)。 */
    private static float hash(int n) {
        // Integer mixing in which the multiplications may overflow and wrap; that wrapping is part
        // of the scrambling.
        n = (n << 13) ^ n;
        n = n * (n * n * 15731 + 789221) + 1376312589;
        // Clearing the sign bit keeps the value non-negative, and 2147483648 is one past the
        // largest value left.
        return (n & 0x7fffffff) / 2147483648f;
    }

    /** 一簇火：几张互成角度的纵向面板，都贴火纹理；帧错开让它像在往上烧。 */
    private static void flame(PoseStack.Pose pose, VertexConsumer buf, Vector3f base, float width, float height,
                              float yaw, int planes, int frame) {
        // Even and odd frames switch between two sprites, so stepping frame alternates the
        // texture.
        TextureAtlasSprite sprite = (frame & 1) == 0 ? ModelBakery.f_119219_.m_119204_() : ModelBakery.f_119220_.m_119204_();
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        Vector3f top = new Vector3f(UP).mul(height).add(base);
        for (int i = 0; i < planes; i++) {
            // Planes are spread over half a turn. With planes = 2 the panels are 90 degrees apart
            // and form a cross seen from above.
            float a = yaw + i * (float) Math.PI / planes;
            Vector3f side = new Vector3f(Mth.m_14089_(a), 0, Mth.m_14031_(a)).mul(width * 0.5f);
            Vector3f bl = new Vector3f(base).sub(side);
            Vector3f br = new Vector3f(base).add(side);
            Vector3f tr = new Vector3f(top).add(side);
            Vector3f tl = new Vector3f(top).sub(side);
            // Mirroring u on alternate panels and frames varies the flame shape without needing
            // more sprites.
            boolean flip = ((i + frame) & 1) == 1;
            float l = flip ? u1 : u0, r = flip ? u0 : u1;
            // Each panel is written twice, the second time in reverse order, so it shows from both
            // sides.
            vertex(buf, m, n, bl, l, v1); vertex(buf, m, n, br, r, v1);
            vertex(buf, m, n, tr, r, v0); vertex(buf, m, n, tl, l, v0);
            vertex(buf, m, n, tl, l, v0); vertex(buf, m, n, tr, r, v0);
            vertex(buf, m, n, br, r, v1); vertex(buf, m, n, bl, l, v1);
        }
    }

    private static void vertex(VertexConsumer buf, Matrix4f m, Matrix3f n, Vector3f p, float u, float v) {
        // Every face gets a straight-up normal, passed through n so it follows the pose rotation.
        buf.m_252986_(m, p.x, p.y, p.z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0, 1, 0).m_5752_();
    }

    /** 地面光晕：中心不透明、边缘透明的一圈扇面。 */
    private static void glow(Matrix4f m, VertexConsumer buf, Vector3f center, float radius, int rgb, float alpha) {
        // Unpacks 0xRRGGBB into 0..1 channels. For example, 0xFF4A08 gives 1.0, about 0.29 and
        // about 0.03.
        float r = (rgb >> 16 & 255) / 255f, gg = (rgb >> 8 & 255) / 255f, b = (rgb & 255) / 255f;
        int segs = 16;
        for (int i = 0; i < segs; i++) {
            float a0 = 6.2831855f * i / segs, a1 = 6.2831855f * (i + 1) / segs;
            Vector3f p0 = new Vector3f(FLAT_A).mul(Mth.m_14089_(a0) * radius).add(new Vector3f(FLAT_B).mul(Mth.m_14031_(a0) * radius)).add(center);
            Vector3f p1 = new Vector3f(FLAT_A).mul(Mth.m_14089_(a1) * radius).add(new Vector3f(FLAT_B).mul(Mth.m_14031_(a1) * radius)).add(center);
            // The centre is written twice per wedge because the glow type takes quads. The
            // repeated vertex collapses each quad into a triangle whose alpha falls from alpha at
            // the centre to 0 at the rim.
            buf.m_252986_(m, center.x, center.y, center.z).m_85950_(r, gg, b, alpha).m_5752_();
            buf.m_252986_(m, p0.x, p0.y, p0.z).m_85950_(r, gg, b, 0f).m_5752_();
            buf.m_252986_(m, p1.x, p1.y, p1.z).m_85950_(r, gg, b, 0f).m_5752_();
            buf.m_252986_(m, center.x, center.y, center.z).m_85950_(r, gg, b, alpha).m_5752_();
        }
    }

    @Override
    public ResourceLocation m_5478_(RedTidesFireEntity entity) { return TextureAtlas.f_118259_; }

    /** 光晕用的半透明、叠加发光的渲染类型。 */
    private static final class Glow extends RenderType {
        /**
         * Built once as a static, using QUADS mode, which is why glow() emits four vertices per
         * wedge.
         */
        static final RenderType GLOW = m_173215_("wukong_red_tides_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256 * 16, false, true,
                CompositeState.m_110628_().m_173292_(f_173091_).m_110687_(f_110115_)
                        .m_110685_(f_110136_).m_110661_(f_110110_).m_110691_(false));
        private Glow(String n, VertexFormat f, VertexFormat.Mode m, int s, boolean c, boolean cls, Runnable su, Runnable cl) {
            super(n, f, m, s, c, cls, su, cl);
        }
    }
}
