/*
 * Draws the Duskveil with the model baked from DuskveilModel.LAYER, one fixed texture, a uniform
 * 1.65 scale and a 90 degree death tip-over. A GlowLayer adds a full-bright eye pass and, in the
 * second phase or under a Blood Moon, a pulsing blood pass, both fading out over the first 20
 * ticks of death.
 */
package com.elneren.wukong.client.boss.duskveil;

import com.elneren.wukong.boss.duskveil.DuskveilEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class DuskveilRenderer extends MobRenderer<DuskveilEntity, DuskveilModel> {

    /** Uniform render scale of the model. */
    public static final float SCALE = 1.65F;

    private static final ResourceLocation TEXTURE = tex("duskveil");
    private static final RenderType EYES = RenderType.m_110488_(tex("glow"));
    private static final RenderType BLOOD = RenderType.m_110488_(tex("blood"));

    public DuskveilRenderer(EntityRendererProvider.Context context) {
        // The 2.0 is the shadow radius, given in unscaled units while the model itself is scaled
        // by SCALE.
        super(context, new DuskveilModel(context.m_174023_(DuskveilModel.LAYER)), 2.0F);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/the_duskveil/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(DuskveilEntity veil) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(DuskveilEntity veil, PoseStack poseStack, float partialTick) {
        // Scales the pose stack before the model draws, so every bone and layer grows together.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(DuskveilEntity veil) {
        return 90F;
    }

    private static class GlowLayer extends RenderLayer<DuskveilEntity, DuskveilModel> {

        GlowLayer(RenderLayerParent<DuskveilEntity, DuskveilModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                          DuskveilEntity veil, float limbSwing, float limbSwingAmount,
                          float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Fade the glow out over the death animation.
            float fade = veil.f_20919_ > 0 ? Math.max(0F, 1F - (veil.f_20919_ / 20F)) : 1F;

            boolean two = veil.isSecondPhase();
            // Steady at full in the second phase; before that it breathes between 0.40 and 0.70.
            float eyes = (two ? 1F : 0.55F + 0.15F * Mth.m_14031_(ageInTicks * 0.2F)) * fade;
            // 15728880 is the packed maximum light, so this pass ignores world lighting.
            m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES), 15728880,
                    OverlayTexture.f_118083_, eyes, eyes, eyes, 1F);

            // Blood overlay in the second phase or under a Blood Moon; half as
            // bright outside the second phase.
            if (two || veil.bloodMoon()) {
                // Pulses between 0.30 and 1.0, then halves outside the second phase, giving 0.15
                // to 0.5.
                float pulse = (0.65F + 0.35F * Mth.m_14031_(ageInTicks * 0.25F)) * fade
                        * (two ? 1F : 0.5F);
                m_117386_().m_7695_(poseStack, buffers.m_6299_(BLOOD), 15728880,
                        OverlayTexture.f_118083_, pulse, pulse, pulse, 1F);
            }
        }
    }
}
