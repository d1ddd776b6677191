package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardTornadoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the tornado as a generated, swaying funnel: a cone that widens
 * toward the top, wobbled per-segment, twisted as it climbs, and drawn
 * translucent in three layers.
 */
public class TigerVanguardTornadoRenderer extends EntityRenderer<TigerVanguardTornadoEntity> {

    private static final ResourceLocation TORNADO = TigerVanguardRenderer.tex("tornado");
    private static final int RINGS = 12;
    private static final int SIDES = 16;

    public TigerVanguardTornadoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.8F;
    }

    @Override
    public void m_7392_(TigerVanguardTornadoEntity e, float yaw, float partial,
                       PoseStack ps, MultiBufferSource buf, int light) {
        float t = e.age() + partial;
        // Vertical progress: quick whirl-in, hold, whirl-out over the last 10 ticks.
        float grow = Mth.m_14036_(t / 7.0F, 0.15F, 1.0F);
        // pout is 1 until t=81 and falls to 0 at t=91. For example, t=86 gives 0.5, and every
        // alpha below is scaled by it.
        float pout = Mth.m_14036_((91.0F - t) / 10.0F, 0.0F, 1.0F);
        // grow reaches 1 at t=7, and its 0.15 floor keeps the first frame from being flat. Height
        // is 0.69 at t=0, 4.6 from t=7 to t=81, and settles at 2.76 once pout reaches 0.
        float height = 4.6F * grow * (0.6F + 0.4F * pout);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(TORNADO));
        // Outer sheath (slower, wider, dimmer), the main funnel, then a tighter, faster core.
        funnel(ps, vc, t * 0.8F + 31.0F, height * 1.03F, 1.14F, 0.25F, 122, 8, 12, (int) (95 * pout));
        // Truncating to int makes alpha exactly 0 once pout hits 0. The phase offsets 31 and 13
        // keep the layers from wobbling in step.
        funnel(ps, vc, t,                height,         1.00F, 0.32F, 104, 4, 8, (int) (235 * pout));
        funnel(ps, vc, t * 1.7F + 13.0F, height * 0.92F, 0.60F, 0.55F, 70,  2, 6, (int) (240 * pout));
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }

    /**
     * One whirling funnel layer: a RINGS x SIDES cone, each ring gently
     * wobbled and twisted with time and height.
     */
    private static void funnel(PoseStack ps, VertexConsumer vc, float t, float height, float maxR,
                               float twist, int r, int g, int b, int alpha) {
        PoseStack.Pose pose = ps.m_85850_();
        Matrix4f mat = pose.m_252922_();
        Matrix3f nor = pose.m_252943_();
        int full = 0xF000F0; // fullbright

        for (int a = 0; a < RINGS; a++) {
            // The column is cut into 12 equal bands. For example, height 4.6 gives about 0.383 per
            // band.
            float y0 = height * a / RINGS;
            float y1 = height * (a + 1) / RINGS;
            for (int s = 0; s < SIDES; s++) {
                // Angles are in radians over 16 sides, 22.5° each. At s=15, c1 reaches 2π and
                // lands on the same point as c=0, so the seam closes.
                float c0 = 6.2831855F * s / SIDES;
                float c1 = 6.2831855F * (s + 1) / SIDES;
                float[] p00 = point(t, y0, c0, height, maxR, twist);
                float[] p01 = point(t, y0, c1, height, maxR, twist);
                float[] p11 = point(t, y1, c1, height, maxR, twist);
                float[] p10 = point(t, y1, c0, height, maxR, twist);

                // u wraps the texture twice around the funnel, v runs up the column.
                float u0 = s / (float) SIDES * 2.0F;
                float u1 = (s + 1) / (float) SIDES * 2.0F;
                // height is never zero here. Its minimum is 4.6*0.15*0.6*0.92 ≈ 0.38, for the core
                // layer.
                float v0 = y0 / height;
                float v1 = y1 / height;
                // The corners go around the quad as (y0,c0), (y0,c1), (y1,c1), (y1,c0), which
                // keeps the winding the same for every face.
                vertex(vc, mat, nor, p00, u0, v0, r, g, b, alpha, full);
                vertex(vc, mat, nor, p01, u1, v0, r, g, b, alpha, full);
                vertex(vc, mat, nor, p11, u1, v1, r, g, b, alpha, full);
                vertex(vc, mat, nor, p10, u0, v1, r, g, b, alpha, full);
            }
        }
    }

    /** Local point of the column at height y, angle c: cone radius, wobble, twist, sway. */
    private static float[] point(float t, float y, float c, float height, float maxR, float twist) {
        // This guard keeps u finite if a caller passes zero height, though this renderer never
        // does.
        float u = height <= 0.0F ? 0.0F : y / height;
        // Profile: narrow base widening toward the top.
        float prof = 0.42F + 0.75F * u * u + 0.18F * u;
        // prof runs from 0.42 at the base to 1.35 at the top. The sine term wobbles the radius by
        // ±8%, so the main funnel's top radius ranges from 1.24 to 1.46.
        float r = prof * maxR * (1.0F + 0.08F * Mth.m_14031_(t * 0.5F + y * 2.0F));
        // The twist advances with time at the layer's rate and adds 0.6 rad per block of height,
        // so upper rings lead lower ones.
        float ang = c + t * twist + y * 0.6F;
        // the spout bends further toward the top
        float swayX = Mth.m_14031_(t * 0.17F + y * 0.7F) * 0.35F * u;
        // Sway is multiplied by u, so the base stays anchored and the top drifts at most 0.35 in
        // each of x and z.
        float swayZ = Mth.m_14089_(t * 0.13F + y * 0.5F) * 0.35F * u;
        float x = Mth.m_14089_(ang) * r + swayX;
        float z = Mth.m_14031_(ang) * r + swayZ;
        return new float[] {x, y, z};
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nor, float[] p,
                               float u, float v, int r, int g, int b, int a, int light) {
        // Every vertex gets the same upward normal whatever way its face points, plus the overlay
        // constant and the light value passed in.
        vc.m_252986_(mat, p[0], p[1], p[2])
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nor, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TigerVanguardTornadoEntity e) {
        return TORNADO;
    }
}
