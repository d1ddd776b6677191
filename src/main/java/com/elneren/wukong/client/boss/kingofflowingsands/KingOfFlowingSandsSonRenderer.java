/*
 * Draws the boss with the model baked from KingOfFlowingSandsSonModel.LAYER and one fixed texture.
 * It adds a single extra layer that redraws the same model with a render type built from the
 * eyes_red texture. That layer draws only while the entity is berserk and its f_20919_ is 0, and
 * its brightness pulses with ageInTicks.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsSonEntity;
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

public class KingOfFlowingSandsSonRenderer extends MobRenderer<KingOfFlowingSandsSonEntity, KingOfFlowingSandsSonModel> {
    public static final ResourceLocation TEXTURE = tex("second_prince");
    /**
     * Built once, statically, by wrapping the eyes texture with RenderType.m_110488_.
     */
    private static final RenderType RED_EYES = RenderType.m_110488_(tex("eyes_red"));

    public KingOfFlowingSandsSonRenderer(EntityRendererProvider.Context context) {
        // 1.4F is the shadow size MobRenderer takes; the eyes layer is registered once here.
        super(context, new KingOfFlowingSandsSonModel(context.m_174023_(KingOfFlowingSandsSonModel.LAYER)), 1.4F);
        m_115326_(new EyesLayer(this));
    }

    /**
     * For example, "eyes_red" resolves to
     * wukong:textures/entity/king_of_flowing_sands/eyes_red.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/king_of_flowing_sands/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(KingOfFlowingSandsSonEntity entity) {
        // Same texture for every entity and state; only the eyes layer varies.
        return TEXTURE;
    }

    /** Glowing red eyes while berserk and not dying. */
    private static class EyesLayer extends RenderLayer<KingOfFlowingSandsSonEntity, KingOfFlowingSandsSonModel> {
        EyesLayer(RenderLayerParent<KingOfFlowingSandsSonEntity, KingOfFlowingSandsSonModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource bufferSource, int light,
                           KingOfFlowingSandsSonEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Returns without drawing unless the entity is berserk and f_20919_ is 0.
            if (!entity.isBerserk() || entity.f_20919_ > 0) return;
            // glow ranges 0.7 to 1.0, repeating every 2π / 0.25 ≈ 25 ticks. It is fed equally to
            // the three colour channels, with alpha fixed at 1.
            float glow = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 0.25F);
            m_117386_().m_7695_(pose, bufferSource.m_6299_(RED_EYES), 15728640,
                    OverlayTexture.f_118083_, glow, glow, glow, 1.0F);
        }
    }
}
