/*
 * Renders the boss at twice model size with no death tilt. A layer draws the already posed model
 * again in up to two emissive passes, one for legs and one for the body. Each pass has a
 * brightness between 0 and 1 that is picked from the current action and its age through a
 * trapezoid ramp. A pass is skipped while its brightness is at or below 0.01.
 */
package com.elneren.wukong.client.boss.secondsister;

import com.elneren.wukong.boss.secondsister.SecondSisterEntity;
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

public class SecondSisterRenderer extends MobRenderer<SecondSisterEntity, SecondSisterModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/second_sister/second_sister.png");

    /** Emissive overlay for the legs. */
    private static final RenderType LEG_GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/second_sister/glow.png"));
    /** Emissive aura over the body. */
    private static final RenderType BODY_GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/second_sister/aura.png"));

    public static final float SCALE = 2.0f;

    public SecondSisterRenderer(EntityRendererProvider.Context context) {
        // 2.4 is the shadow radius.
        super(context, new SecondSisterModel(context.m_174023_(SecondSisterModel.LAYER)), 2.4f);
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(SecondSisterEntity spider) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(SecondSisterEntity spider, PoseStack poseStack, float partialTick) {
        // Scaling here enlarges everything drawn afterwards from this pose, including both glow
        // passes.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /** No flip-over on death. */
    @Override
    protected float m_6441_(SecondSisterEntity spider) {
        // A flip angle of 0 keeps the dying body upright.
        return 0f;
    }

    /** Per-action leg glow ramp; dark for any other action. */
    static float legGlow(SecondSisterEntity spider, float partialTick) {
        float t = spider.actionAge(partialTick);
        return switch (spider.getAction()) {
            // For action 1 at age 16, the ramp gives (16-15)/2 = 0.5, which times 0.8 is 0.4.
            case 1 -> ramp(t, 15, 17, 21, 35) * 0.8f;
            case 6 -> ramp(t, 6, 12, 30, 36);
            case 18 -> ramp(t, 4, 10, 34, 40);
            case 19 -> ramp(t, 6, 12, 20, 26);
            default -> 0f;
        };
    }

    /** A pulsing aura during action 1. */
    static float bodyGlow(SecondSisterEntity spider, float t) {
        // The second argument is the partial tick and is passed on to actionAge.
        if (spider.getAction() != 1) return 0f;
        float a = spider.actionAge(t);
        // At full ramp, the sine term swings the aura between 0.24 and 0.44.
        return ramp(a, 0, 6, 15, 29) * (0.34f + 0.10f * Mth.m_14031_(a * 1.3f));
    }

    /**
     * The ramp is 0 outside in..out. It rises linearly from in to full, holds at 1 until hold,
     * then falls linearly to out. The Math.max(1, ...) treats any edge shorter than one tick as
     * one tick long, which also avoids dividing by zero.
     */
    private static float ramp(float t, float in, float full, float hold, float out) {
        if (t < in || t > out) return 0f;
        if (t < full) return (t - in) / Math.max(1f, full - in);
        if (t <= hold) return 1f;
        // For example, with hold 21 and out 35, age 28 gives 1 - 7/14 = 0.5.
        return 1f - (t - hold) / Math.max(1f, out - hold);
    }

    private static class GlowLayer extends RenderLayer<SecondSisterEntity, SecondSisterModel> {
        GlowLayer(RenderLayerParent<SecondSisterEntity, SecondSisterModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            SecondSisterEntity spider, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // The layer runs after the model has been posed, so both passes reuse the current
            // frame's leg and body pose.
            float legs = legGlow(spider, partialTick);
            if (legs > 0.01f) {
                // Pulse the leg glow.
                float pulse = legs * (0.8f + 0.2f * Mth.m_14031_(ageInTicks * 0.9f));
                // The pulse scales red, green and blue equally. It swings between 0.6 and 1.0
                // times the ramp value.
                m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(SecondSisterRenderer.LEG_GLOW), 0xF00000, OverlayTexture.f_118083_,
                        pulse, pulse, pulse, 1f);
            }
            float body = bodyGlow(spider, partialTick);
            if (body > 0.01f) {
                m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(SecondSisterRenderer.BODY_GLOW), 0xF00000, OverlayTexture.f_118083_,
                        body, body, body, 1f);
            }
        }
    }
}
