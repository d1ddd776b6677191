package com.elneren.wukong.client.boss.nonpure;

import com.elneren.wukong.boss.nonpure.NonPureEntity;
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
 * Non-Pure renderer: half-size model with an emissive glow layer shown while the
 * ring is up.
 */
public class NonPureRenderer extends MobRenderer<NonPureEntity, NonPureModel> {
    public static final ResourceLocation TEXTURE = tex("non_pure");

    private static final RenderType GLOW = RenderType.m_110488_(tex("glow"));

    public NonPureRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new NonPureModel(context.m_174023_(NonPureModel.LAYER)), 0.95f);
        m_115326_(new GlowLayer(this));
    }

    /**
     * For example, tex("glow") gives wukong:textures/entity/non_pure/glow.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/non_pure/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(NonPureEntity entity) {
        return TEXTURE;
    }

    // Model is drawn at half scale.
    @Override
    protected void m_7546_(NonPureEntity entity, PoseStack poseStack, float partialTickTime) {
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
    }

    /** Emissive glow pass, shown while the ring is up and the entity is alive. */
    private static class GlowLayer extends RenderLayer<NonPureEntity, NonPureModel> {
        GlowLayer(RenderLayerParent<NonPureEntity, NonPureModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, NonPureEntity entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // No glow while dying or when the ring is not shown.
            if (entity.f_20919_ > 0 || !entity.ringShown(partialTick)) return;
            // Brightness pulses between 0.5 and 1.0.
            float pulse = 0.75f + 0.25f * Mth.m_14031_(ageInTicks * 0.6f);
            // 0x00F00000 packs sky light 15 with block light 0. The pulse scales only the colour
            // while alpha stays 1. Since age is multiplied by 0.6, one pulse lasts about 10.5
            // ticks.
            this.m_117386_().m_7695_(poseStack, buffer.m_6299_(GLOW), 0x00F00000, OverlayTexture.f_118083_,
                    pulse, pulse, pulse, 1.0f);
        }
    }
}
