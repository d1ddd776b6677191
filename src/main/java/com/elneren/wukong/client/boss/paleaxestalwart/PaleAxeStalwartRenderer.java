/*
 * Draws the boss with its hierarchical model and a fixed texture. While the boss is kneeling, the
 * death and hurt timers are hidden from one render call and this class's m_6441_ returns zero, so
 * the kneeling boss is drawn without those effects.
 */
package com.elneren.wukong.client.boss.paleaxestalwart;

import com.elneren.wukong.boss.paleaxestalwart.PaleAxeStalwartEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class PaleAxeStalwartRenderer extends MobRenderer<PaleAxeStalwartEntity, PaleAxeStalwartModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/pale_axe_stalwart/pale_axe_stalwart.png");

    public PaleAxeStalwartRenderer(EntityRendererProvider.Context context) {
        // The last argument, 1.3, is the shadow radius passed to MobRenderer.
        super(context, new PaleAxeStalwartModel(context.m_174023_(PaleAxeStalwartModel.LAYER)), 1.3f);
    }

    @Override
    public ResourceLocation m_5478_(PaleAxeStalwartEntity boss) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(PaleAxeStalwartEntity boss, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // While kneeling, draw without the death and hurt effects by clearing their timers for this frame.
        if (boss.isKneeling() && (boss.f_20919_ > 0 || boss.f_20916_ > 0)) {
            int death = boss.f_20919_;
            int hurt = boss.f_20916_;
            boss.f_20919_ = 0;
            boss.f_20916_ = 0;
            // The timers are restored right after drawing so the entity keeps its real state, and
            // the return prevents a second draw.
            super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
            boss.f_20919_ = death;
            boss.f_20916_ = hurt;
            return;
        }
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    protected float m_6441_(PaleAxeStalwartEntity boss) {
        // Kneeling forces zero here instead of whatever the superclass computes.
        return boss.isKneeling() ? 0f : super.m_6441_(boss);
    }
}
