/*
 * Draws the earth wolf scaled by 1.7 and adds two extra passes over the same posed model. The
 * first is a pulsing full-bright rage overlay while isEnraged() holds. The second is an enlarged,
 * scrolling aura shell whose strength comes from aura() for the current action and its age.
 * Neither extra pass draws while f_20919_ is above zero.
 */
package com.elneren.wukong.client.boss.earthwolf;

import com.elneren.wukong.boss.earthwolf.EarthWolfEntity;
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

public class EarthWolfRenderer extends MobRenderer<EarthWolfEntity, EarthWolfModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/earth_wolf/earth_wolf.png");

    private static final RenderType RAGE = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/earth_wolf/rage.png"));

    /** Scrolling texture for the aura shell drawn by {@link AuraLayer}. */
    private static final ResourceLocation AURA =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/earth_wolf/aura.png");

    /** Model scale. */
    public static final float SCALE = 1.7f;

    public EarthWolfRenderer(EntityRendererProvider.Context ctx) {
        // The 1.6 passed to the superclass is the shadow radius.
        super(ctx, new EarthWolfModel(ctx.m_174023_(EarthWolfModel.LAYER)), 1.6f);
        m_115326_(new RageLayer(this));
        m_115326_(new AuraLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(EarthWolfEntity entity) { return TEXTURE; }

    @Override
    protected void m_7546_(EarthWolfEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(EarthWolfEntity entity) { return 90.0F; }

    /** Full-bright aura shell, slightly enlarged, tinted and faded by the current action. */
    private static class AuraLayer extends RenderLayer<EarthWolfEntity, EarthWolfModel> {
        AuraLayer(RenderLayerParent<EarthWolfEntity, EarthWolfModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, EarthWolfEntity wolf,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            float intensity = EarthWolfRenderer.aura(wolf, partialTick);
            // The small threshold skips the whole draw once a fade has all but reached zero.
            if (intensity <= 0.01f || wolf.f_20919_ > 0) return;

            // texture scroll offset grows with age so the aura keeps moving
            float u = ageInTicks * 0.01f;
            poseStack.m_85836_();
            poseStack.m_252880_(0f, -0.06f, 0f);
            // The shell is shifted by -0.06 and enlarged by 6% so it sits just outside the skin.
            // Both changes are confined between m_85836_ and m_85849_, so later layers do not
            // inherit them.
            poseStack.m_85841_(1.06f, 1.06f, 1.06f);
            ((EarthWolfModel) m_117386_()).m_7695_(poseStack,
                    buffers.m_6299_(RenderType.m_110436_(AURA, u, -u * 3f)),
                    0xF00000, OverlayTexture.f_118083_,
                    intensity, intensity * 0.85f, intensity * 0.7f, 1f);
            poseStack.m_85849_();
        }
    }

    /** Full-bright pulsing rage overlay while enraged. */
    private static class RageLayer extends RenderLayer<EarthWolfEntity, EarthWolfModel> {
        RageLayer(RenderLayerParent<EarthWolfEntity, EarthWolfModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, EarthWolfEntity wolf,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // not drawn while dying
            if (!wolf.isEnraged() || wolf.f_20919_ > 0) return;
            // The pulse swings between 0.5 and 1.0 brightness, repeating about every 25 ticks (2π
            // / 0.25).
            float pulse = 0.75f + 0.25f * Mth.m_14031_(ageInTicks * 0.25f);
            m_117386_().m_7695_(poseStack,
                    buffers.m_6299_(RAGE), 0xF00000, OverlayTexture.f_118083_,
                    pulse, pulse, pulse, 1f);
        }
    }

    /** Aura strength for the current action and its age. */
    static float aura(EarthWolfEntity wolf, float partial) {
        float age = wolf.actionAge(partial);
        return switch (wolf.getAction()) {
            // Fades in over the first 8 ticks and out between ticks 18 and 28, capped at 0.8. For
            // example, age 4 gives 0.5 × 1 × 0.8 = 0.4, and age 23 gives 1 × 0.5 × 0.8 = 0.4.
            case 6 -> Mth.m_14036_(age / 8f, 0f, 1f)
                    * Mth.m_14036_((28f - age) / 10f, 0f, 1f) * 0.8f;
            // Ramps up to full strength over 10 ticks and then holds.
            case 16 -> Mth.m_14036_(age / 10f, 0f, 1f);
            case 17 -> 1f;
            case 18, 20 ->
                    Mth.m_14036_(1f - age / 10f, 0f, 1f);
            // Zero here makes AuraLayer skip drawing for every other action.
            default -> 0f;
        };
    }
}
