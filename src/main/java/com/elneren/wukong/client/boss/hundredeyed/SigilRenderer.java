/*
 * Draws a SigilEntity as two flat, tinted squares of the sigil texture lying on a horizontal
 * plane. On each frame it derives fade-in, fade-out, charge and radius from the entity's age and
 * life, then scales the entity's color by the resulting brightness. It emits both layers under a
 * pose that spins about the vertical axis, turning the inner layer further between the two. The
 * pose is pushed before the rotations and popped before the base renderer runs, so the spin
 * affects only these vertices.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.SigilEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SigilRenderer extends EntityRenderer<SigilEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/hundred_eyed_daoist_master/sigil.png");
    /**
     * Built once from TEXTURE and shared by every frame; m_5478_ reports the same TEXTURE.
     */
    private static final RenderType TYPE = RenderType.m_110488_(TEXTURE);

    public SigilRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(SigilEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // Spinning sigil on the ground: two counter-rotating quads, fading in and out,
        // brighter as the sigil ages.
        float age = e.f_19797_ + pt;
        // Worked case with life 40. At age 2, inFade is 0.5, outFade is 1 and charge is 0.05, so
        // before the wobble term brightness is 0.5 × (0.55 + 0.0225) ≈ 0.29, and radius is 0.925
        // of e.radius(). At age 38.5, past the 37 threshold, outFade drops to 0.5.
        float life = e.life();
        float inFade = Math.min(1f, age / 4f);                        // spawn-in
        float outFade = age > life - 3f ? Math.max(0f, (life - age) / 3f) : 1f; // fade out over the last ticks
        float charge = Mth.m_14036_(age / life, 0f, 1f);              // brighter toward end of life
        float brightness = inFade * outFade * (0.55f + 0.45f * charge) * (0.9f + 0.1f * Mth.m_14031_(age * 0.8f));
        float radius = e.radius() * (0.85f + 0.15f * inFade);         // swells in while fading in

        int c = e.color();
        // Only the low 24 bits of color are read, as 8-bit red, green and blue; for example
        // 0x3366FF gives 0.2, 0.4 and 1.0 before scaling. Alpha stays 1, so fading comes only from
        // darkening these channels.
        float r = ((c >> 16) & 0xFF) / 255f * brightness;
        float gcol = ((c >> 8) & 0xFF) / 255f * brightness;
        float b = (c & 0xFF) / 255f * brightness;

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(age * 2.5f)); // spin around world up

        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        VertexConsumer vc = buf.m_6299_(TYPE);

        // Two nested quads, the inner one smaller and counter-rotating.
        for (int layer = 0; layer < 2; layer++) {
            // The inner layer is 0.62 of the outer half-width: with a radius of 2 the quads span
            // ±2 and ±1.24.
            float rr = (layer == 0 ? radius : radius * 0.62f);
            // Heights of 0.02 and 0.03 lift each layer above the entity's origin plane and apart
            // from each other, so the two layers never sit at the same depth.
            float yQuad = 0.02f + layer * 0.01f;
            // quad on the XZ plane, emitted in both windings so it shows from above and below
            vertex(vc, mat, nrm, -rr, yQuad, -rr, 0f, 0f, r, gcol, b);
            vertex(vc, mat, nrm, -rr, yQuad, rr, 0f, 1f, r, gcol, b);
            vertex(vc, mat, nrm, rr, yQuad, rr, 1f, 1f, r, gcol, b);
            vertex(vc, mat, nrm, rr, yQuad, -rr, 1f, 0f, r, gcol, b);
            vertex(vc, mat, nrm, rr, yQuad, -rr, 1f, 0f, r, gcol, b);
            vertex(vc, mat, nrm, rr, yQuad, rr, 1f, 1f, r, gcol, b);
            vertex(vc, mat, nrm, -rr, yQuad, rr, 0f, 1f, r, gcol, b);
            vertex(vc, mat, nrm, -rr, yQuad, -rr, 0f, 0f, r, gcol, b);
            // Stacks on the first spin, so the inner layer turns at a net −3.5 × age. The rotation
            // applied after the last layer draws nothing and is discarded by the pop.
            pose.m_252781_(Axis.f_252436_.m_252977_(-age * 6f)); // counter-spin
            // Re-read so that the next layer's vertices use the rotated matrix.
            mat = pose.m_85850_().m_252922_();
        }
        pose.m_85849_();
        // Called after the pop, so whatever the base renderer draws uses the unrotated pose.
        super.m_7392_(e, yaw, pt, pose, buf, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm, float x, float y, float z,
                               float u, float v, float r, float g, float b) {
        // Uses the fixed light value 15728880 in place of the light argument, so shading does not
        // follow the entity's light level. The normal points straight up.
        vc.m_252986_(mat, x, y, z).m_85950_(r, g, b, 1f).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nrm, 0f, 1f, 0f).m_5752_();
    }

    /**
     * Returns the same location that TYPE was built from.
     */
    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(SigilEntity e) {
        return TEXTURE;
    }
}
