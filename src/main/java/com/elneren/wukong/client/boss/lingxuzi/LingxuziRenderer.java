/*
 * Draws Lingxuzi with LingxuziModel, scaled up on all three axes, and adds one layer that redraws
 * the model with the eyes texture. The brightness of the eye layer depends on the current action
 * and on how long the boss has been dying.
 */
package com.elneren.wukong.client.boss.lingxuzi;

import com.elneren.wukong.boss.lingxuzi.LingxuziEntity;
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

/**
 * Renders Lingxuzi scaled up by {@link #SCALE}, with glowing eyes.
 */
public class LingxuziRenderer extends MobRenderer<LingxuziEntity, LingxuziModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/lingxuzi/lingxuzi.png");
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/lingxuzi/eyes.png"));

    public static final float SCALE = 1.85f;

    public LingxuziRenderer(EntityRendererProvider.Context context) {
        // Bakes the model from LingxuziModel.LAYER, the layer LingxuziClient registers, so that
        // registration must happen before this renderer is built.
        super(context, new LingxuziModel(context.m_174023_(LingxuziModel.LAYER)), 2.2f);
        m_115326_(new EyesLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(LingxuziEntity wolf) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(LingxuziEntity wolf, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(LingxuziEntity wolf) {
        return 90f; // dies on its side
    }

    /** Fullbright eyes: they pulse during some actions and fade out while dying. */
    private static class EyesLayer extends RenderLayer<LingxuziEntity, LingxuziModel> {
        EyesLayer(RenderLayerParent<LingxuziEntity, LingxuziModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight,
                            LingxuziEntity wolf, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            int action = wolf.getAction();
            // Only these four action ids make the eyes pulse; every other action keeps a steady
            // 0.8.
            boolean glaring = action == 23
                    || action == 1
                    || action == 9
                    || action == 24;

            // The sine lies in -1..1, so the pulsing strength swings between 0.70 and 1.00, and
            // 0.6 per tick sets how fast it pulses.
            float strength = glaring
                    ? 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.6f) // pulsing glare
                    : 0.8f;

            // Fade out over the first 20 ticks of death.
            if (wolf.f_20919_ > 0) {
                // The factor is 0.5 at f_20919_ = 10 and is clamped to 0 from 20 on, so the eyes
                // go fully dark instead of turning negative.
                strength *= Math.max(0f, 1f - wolf.f_20919_ / 20f);
            }

            // strength is passed as red, green and blue with alpha 1, so it dims the eye texture
            // evenly rather than tinting it.
            m_117386_().m_7695_(pose, buffers.m_6299_(EYES), 15728640,
                    OverlayTexture.f_118083_, strength, strength, strength, 1f);
        }
    }
}
