/*
 * Renders the boss through LingzhiGuaiModel with the boss texture. Each frame it first sets the
 * shadow radius and sinks the model by a depth that depends on the current action, then hands off
 * to the standard mob rendering. It also turns off the death flip in herb form.
 */
package com.elneren.wukong.client.boss.lingzhiguai;

import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LingzhiGuaiRenderer extends MobRenderer<LingzhiGuaiEntity, LingzhiGuaiModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/nine_capped_lingzhi_guai/nine_capped_lingzhi_guai.png");

    public LingzhiGuaiRenderer(EntityRendererProvider.Context context) {
        // Shadow radius 0.6 is only the starting value, because render sets it again on every
        // frame.
        super(context, new LingzhiGuaiModel(context.m_174023_(LingzhiGuaiModel.LAYER)), 0.6F);
    }

    @Override
    public ResourceLocation m_5478_(LingzhiGuaiEntity guai) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(LingzhiGuaiEntity guai, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Smaller shadow in herb form.
        this.f_114477_ = guai.isHerb() ? 0.45F : 0.6F;
        // Sink the model into the ground by the current action's depth.
        float sunk = LingzhiGuaiEntity.sunk(guai.getAction(), guai.actionAge(partialTick));
        // The push and pop keep the sink offset confined to this entity's draw.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, -sunk, 0.0);
        super.m_7392_(guai, entityYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }

    /**
     * No death flip in herb form.
     */
    @Override
    protected float m_6441_(LingzhiGuaiEntity guai) {
        // Returning 0 keeps the herb upright while it dies instead of tipping it over.
        return guai.isHerb() ? 0.0F : super.m_6441_(guai);
    }
}
