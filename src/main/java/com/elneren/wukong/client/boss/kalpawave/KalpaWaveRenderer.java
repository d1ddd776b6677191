/*
 * Draws the boss at twice model size with an added glow layer. During action 1, formed() drives a
 * growth effect: nothing is drawn at first, then the model scales up from a point above the entity
 * while an inherited renderer field is set to SCALE times formed. GlowLayer reads the same
 * formed() value and draws eye glow, pulsing veins while empowered, and a red tint while forming,
 * each as an extra pass over the already posed model.
 */
package com.elneren.wukong.client.boss.kalpawave;

import com.elneren.wukong.boss.kalpawave.KalpaWaveEntity;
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

public class KalpaWaveRenderer extends MobRenderer<KalpaWaveEntity, KalpaWaveModel> {

    public static final ResourceLocation TEXTURE = tex("kalpa_wave");
    private static final RenderType EYES = RenderType.m_110488_(tex("glow"));
    private static final RenderType VEINS = RenderType.m_110488_(tex("veins"));
    private static final RenderType BLOOD_TINT = RenderType.m_110473_(TEXTURE);
    public static final float SCALE = 2.0F;

    public KalpaWaveRenderer(EntityRendererProvider.Context context) {
        // SCALE is passed to the parent constructor as well as applied in the scale hook below.
        super(context, new KalpaWaveModel(context.m_174023_(KalpaWaveModel.LAYER)), SCALE);
        this.m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/captain_kalpa_wave/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(KalpaWaveEntity boss) {
        return TEXTURE;
    }

    // Render the model at double size.
    @Override
    protected void m_7546_(KalpaWaveEntity boss, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(KalpaWaveEntity boss) {
        return 0;
    }

    /**
     * How far the boss has formed: during action 1 this stays 0 for the first
     * 12 ticks and then rises to 1 over 34 ticks; otherwise it is 1.
     */
    static float formed(KalpaWaveEntity boss, float partialTick) {
        // For example, age 29 gives (29 - 12) / 34 = 0.5.
        if (boss.getAction() != 1) return 1F;
        float age = boss.actionAge(partialTick);
        return Mth.m_14036_((age - 12F) / 34F, 0F, 1F);
    }

    @Override
    public void m_7392_(KalpaWaveEntity boss, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        float formed = formed(boss, partialTick);
        this.f_114477_ = SCALE * formed;
        // Returns before the parent render, so nothing is drawn, the glow layer included, while
        // formed is 0.
        if (formed <= 0F) return;

        if (formed < 1F) {
            // Grow the model out of a point 4.4 blocks up, eased; the scale
            // never drops below 0.08.
            float sf = formed * formed * (3F - 2F * formed);
            float s = 0.08F + 0.92F * sf;
            // The push/pop pair keeps the temporary scale from leaking into later rendering.
            // Moving up, scaling, then moving back down makes the growth centre on the point 4.4
            // up.
            poseStack.m_85836_();
            poseStack.m_85837_(0, 4.4, 0);
            poseStack.m_85841_(s, s, s);
            poseStack.m_85837_(0, -4.4, 0);
            super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
            poseStack.m_85849_();
        } else {
            super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
        }
    }

    private static class GlowLayer extends RenderLayer<KalpaWaveEntity, KalpaWaveModel> {

        GlowLayer(RenderLayerParent<KalpaWaveEntity, KalpaWaveModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            KalpaWaveEntity boss, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            KalpaWaveModel model = m_117386_();

            // The glow fades out over the first 15 ticks of death.
            float fade = boss.f_20919_ > 0 ? Math.max(0F, 1F - boss.f_20919_ / 15F) : 1F;

            int action = boss.getAction();
            // Full brightness in actions 1 and 5. Otherwise the glow flickers between 0.65 and
            // 0.85 before the fade applies.
            float eyes = (action == 1 || action == 5
                    ? 1F : 0.75F + 0.10F * Mth.m_14031_(ageInTicks * 0.2F)) * fade;
            model.m_7695_(poseStack, buffers.m_6299_(EYES), 0xF00000,
                    OverlayTexture.f_118083_, eyes, eyes, eyes, 1F);

            if (boss.isEmpowered() && boss.f_20919_ == 0) {
                // Ranges from 0.2 to 1.0. The veins are skipped while dying.
                float pulse = 0.6F + 0.4F * Mth.m_14031_(ageInTicks * 0.3F);
                model.m_7695_(poseStack, buffers.m_6299_(VEINS), 0xF00000,
                        OverlayTexture.f_118083_, pulse, pulse, pulse, 1F);
            }

            // Red tint while the boss is still forming, weakening as it forms.
            float formed = KalpaWaveRenderer.formed(boss, partialTick);
            if (formed < 1F) {
                // Alpha drops from 1 toward 0.4 as formed nears 1. The layer only runs once formed
                // is above 0, so the value stays below 1.
                float blood = 1F - formed * 0.6F;
                model.m_7695_(poseStack, buffers.m_6299_(BLOOD_TINT), 0xF000F0,
                        OverlayTexture.f_118083_, 0.85F, 0.05F, 0.05F,
                        blood);
            }
        }
    }
}
