/*
 * Draws a wave entity as flat translucent geometry, choosing between two shapes each frame by the
 * entity's style. The render entry turns the tick count plus the partial tick into a fractional
 * age and passes it to one of two static builders. Each builder computes a fade from that age and
 * returns before drawing anything once the fade reaches zero. The crescent pushes and pops its own
 * pose, while the ring draws in the caller's pose: textured quads go through the shared quad
 * helper, and a glow band goes into a second buffer.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Wave effects drawn as flat translucent sheets.
 *  <ul>
 *    <li><b>style 1:</b> an expanding textured ring with a glowing crest,
 *        fading out once it has spread to its reach.</li>
 *    <li><b>any other style:</b> a tilted glowing crescent that fades in and
 *        out over its short life.</li>
 *  </ul> */
public class ZhuBajieWaveRenderer extends EntityRenderer<ZhuBajieWaveEntity> {

    public ZhuBajieWaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(ZhuBajieWaveEntity entity) {
        return ZhuBajieArt.TAR;
    }

    @Override
    public boolean m_5523_(ZhuBajieWaveEntity entity, Frustum clip,
                           double camX, double camY, double camZ) {
        // Cull against the entity's culling box.
        return clip.m_113029_(entity.m_6921_());
    }

    @Override
    public void m_7392_(ZhuBajieWaveEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource source, int light) {
        // Adding the partial tick keeps the animation smooth between ticks rather than stepping
        // once per tick.
        float age = entity.f_19797_ + partial;
        if (entity.style() == 1) {
            earthPlane(entity, age, pose, source, light);
        } else {
            tidalCrescent(entity, age, pose, source);
        }
    }

    // ── Crescent: a tilted glowing arc ──────────────────────────

    private static void tidalCrescent(ZhuBajieWaveEntity entity, float age, PoseStack pose, MultiBufferSource source) {
        // The fade ramps in over the first 2 ticks and out between ticks 11 and 15. At age 1 it is
        // 0.5 × 1 = 0.5, at age 13 it is 1 × (15 − 13) / 4 = 0.5, and from age 15 on it is 0.
        float fade = Mth.m_14036_(age / 2.0F, 0.0F, 1.0F) * Mth.m_14036_((15.0F - age) / 4.0F, 0.0F, 1.0F);
        if (fade <= 0.0F) return;

        // The early return above happens before this push, so every push here is matched by the
        // pop at the end.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        pose.m_252880_(0.0F, 0.9F, 0.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(entity.tilt()));

        // The matrix is taken after the yaw, lift and tilt, so all arc vertices below are given in
        // the arc's local frame.
        Matrix4f mat = pose.m_85850_().m_252922_();
        int segments = 16;
        float radius = 1.9F;
        // Two shells: a wide outer sheet and a thinner bright core.
        for (int shell = 0; shell < 2; shell++) {
            VertexConsumer vc = source.m_6299_(ZhuBajieArt.GLOW);
            int rgb = shell == 0 ? 0xE8441A : 0xFFC888;
            float height = shell == 0 ? 0.42F : 0.16F;
            float alpha = (shell == 0 ? 0.8F : 0.9F) * fade;
            for (int i = 0; i < segments; i++) {
                // The parameter t runs from −1 to 1 across the arc. Scaled by 1.25, the arc spans
                // ±1.25 radians, and the parabola 1 − t² gives full height at the centre and zero
                // at the horns.
                float t0 = -1f + 2f * i / segments;
                float t1 = -1f + 2f * (i + 1) / segments;
                float a0 = t0 * 1.25f, a1 = t1 * 1.25f;
                float h0 = height * (1f - t0 * t0), h1 = height * (1f - t1 * t1);
                // Subtracting 0.7 from the cosine pulls the arc back. The centre sits at z = 0.3 ×
                // 1.9 ≈ 0.57, and the horns sit near z ≈ (0.315 − 0.7) × 1.9 ≈ −0.73.
                float x0 = Mth.m_14031_(a0) * radius, z0 = (Mth.m_14089_(a0) - 0.7f) * radius;
                float x1 = Mth.m_14031_(a1) * radius, z1 = (Mth.m_14089_(a1) - 0.7f) * radius;
                // Face — taller at centre, tapering to the horns.
                ZhuBajieArt.vertex(vc, mat, x0, h0, z0, rgb, alpha * (1f - t0 * t0 * 0.7f));
                // Each segment writes two four-vertex quads, the face and then the skirt. Face
                // alpha drops to 30% at the horns, where t² = 1.
                ZhuBajieArt.vertex(vc, mat, x0, -h0, z0, rgb, alpha * (1f - t0 * t0 * 0.7f));
                ZhuBajieArt.vertex(vc, mat, x1, -h1, z1, rgb, alpha * (1f - t1 * t1 * 0.7f));
                ZhuBajieArt.vertex(vc, mat, x1, h1, z1, rgb, alpha * (1f - t1 * t1 * 0.7f));
                // Trailing skirt fading to nothing behind the arc.
                ZhuBajieArt.vertex(vc, mat, x0, 0, z0, rgb, alpha * 0.5f);
                // The far skirt edge is drawn 10% narrower and 0.9 further back with zero alpha,
                // so it blends away.
                ZhuBajieArt.vertex(vc, mat, x0 * 0.9f, 0, z0 - 0.9f, rgb, 0f);
                ZhuBajieArt.vertex(vc, mat, x1 * 0.9f, 0, z1 - 0.9f, rgb, 0f);
                ZhuBajieArt.vertex(vc, mat, x1, 0, z1, rgb, alpha * 0.5f);
            }
        }
        pose.m_85849_();
    }

    // ── Ring: an expanding textured ridge ───────────────────────

    private static void earthPlane(ZhuBajieWaveEntity entity, float age, PoseStack pose, MultiBufferSource source, int light) {
        float maxRadius = entity.reach();
        float r = (float) entity.ringRadius(age);
        // Ticks left before the ring has finished spreading, plus a short hold.
        float edge = (float) Math.ceil((maxRadius - 1.5) / 0.5) + 4.0f;
        float left = edge - age;
        float alpha = Mth.m_14036_(left / 6.0f, 0f, 1f);
        if (alpha <= 0f) return;

        // With this formula the ridge is 1.6 at the centre and 1.4 × 0.3 + 0.2 = 0.62 once r
        // equals the reach.
        float frac = r / maxRadius;
        // Crest height shrinks as the ring spreads towards its reach.
        float ridge = 1.4f * (1f - frac * 0.7f) + 0.2f;

        PoseStack.Pose last = pose.m_85850_();
        Matrix4f mat = last.m_252922_();
        Matrix3f nrm = last.m_252943_();
        VertexConsumer vc = source.m_6299_(RenderType.m_110473_(ZhuBajieArt.TAR));
        int segments = 72;
        // Multiplying by alpha also flattens the crest as the ring fades.
        float rise = ridge * alpha;

        // The inner lip sits 0.7 inside the crest radius, and the outer rim is 0.5 outside it.
        float inner = r - 0.7f;
        for (int i = 0; i < segments; i++) {
            float a0 = 6.2831855F * i / segments;
            float a1 = 6.2831855F * (i + 1) / segments;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            // This wobble varies the crest height by ±12% with seven bumps around the ring, and
            // the bumps drift as age advances.
            float host0 = 1.0f + 0.12f * Mth.m_14031_(a0 * 7.0f + age * 0.5f);
            float host1 = 1.0f + 0.12f * Mth.m_14031_(a1 * 7.0f + age * 0.5f);
            float out = r + 0.5f;
            // U wraps once around the full ring. The quad helper sets v to 1 at the first edge and
            // 0 at the second.
            float u0 = i / (float) segments;
            float u1 = (i + 1) / (float) segments;
            // Sloped face from the inner lip up to the crest.
            quad(vc, mat, nrm,
                    c0 * inner, 0.05f, s0 * inner,
                    c1 * inner, 0.05f, s1 * inner,
                    c1 * r, rise * host1, s1 * r,
                    c0 * r, rise * host0, s0 * r,
                    u0, u1, light, 0.9f * alpha, c0, s0);
            // Outer slope from the crest down to the rim.
            quad(vc, mat, nrm,
                    c0 * r, rise * host0, s0 * r,
                    c1 * r, rise * host1, s1 * r,
                    c1 * out, 0.05f, s1 * out,
                    c0 * out, 0.05f, s0 * out,
                    u0, u1, light, 0.9f * alpha, c0, s0);
        }

        // Glow band along the crest, fading out towards its outer edge.
        VertexConsumer glow = source.m_6299_(ZhuBajieArt.GLOW);
        // The glow band recomputes the same wobble, so it follows the crest exactly, 0.02 above
        // it.
        int rgb = 0x9CA4B0;
        for (int i = 0; i < segments; i++) {
            float a0 = 6.2831855F * i / segments;
            float a1 = 6.2831855F * (i + 1) / segments;
            float host0 = 1.0f + 0.12f * Mth.m_14031_(a0 * 7.0f + age * 0.5f);
            float host1 = 1.0f + 0.12f * Mth.m_14031_(a1 * 7.0f + age * 0.5f);
            float y0 = rise * host0 + 0.02f, y1 = rise * host1 + 0.02f;
            // The inner edge sits 0.10 inside the crest at 35% of alpha, and the outer edge 0.10
            // outside it at zero alpha, giving a soft outward falloff.
            ZhuBajieArt.vertex(glow, mat, Mth.m_14089_(a0) * (r - 0.10f), y0, Mth.m_14031_(a0) * (r - 0.10f), rgb, 0.35f * alpha);
            ZhuBajieArt.vertex(glow, mat, Mth.m_14089_(a1) * (r - 0.10f), y1, Mth.m_14031_(a1) * (r - 0.10f), rgb, 0.35f * alpha);
            ZhuBajieArt.vertex(glow, mat, Mth.m_14089_(a1) * (r + 0.10f), y1, Mth.m_14031_(a1) * (r + 0.10f), rgb, 0f);
            ZhuBajieArt.vertex(glow, mat, Mth.m_14089_(a0) * (r + 0.10f), y0, Mth.m_14031_(a0) * (r + 0.10f), rgb, 0f);
        }
    }

    /**
     * Emits four white vertices in the order given, with v = 1 on the first two and v = 0 on the
     * last two. All four share one normal, (nx, 0.6, nz) passed through the normal matrix, so each
     * segment is shaded by the direction at its starting angle.
     */
    private static void quad(VertexConsumer c, Matrix4f m, Matrix3f n,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float u0, float u1, int light, float alpha, float nx, float nz) {
        c.m_252986_(m, x0, y0, z0).m_85950_(1f, 1f, 1f, alpha).m_7421_(u0, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, 0.6f, nz).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_85950_(1f, 1f, 1f, alpha).m_7421_(u1, 1f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, 0.6f, nz).m_5752_();
        c.m_252986_(m, x2, y2, z2).m_85950_(1f, 1f, 1f, alpha).m_7421_(u1, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, 0.6f, nz).m_5752_();
        c.m_252986_(m, x3, y3, z3).m_85950_(1f, 1f, 1f, alpha).m_7421_(u0, 0f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, 0.6f, nz).m_5752_();
    }
}
