/*
 * Draws the creature entity: it rises out of the ground, faces the entity's interpolated yaw, and
 * is scaled and flipped into world space before the model is animated and drawn. The model's
 * animation is fed the frame-interpolated tick count, with zero limb and head values. Everything
 * is wrapped in one pose push and pop.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.RockGuaiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class RockGuaiRenderer extends EntityRenderer<RockGuaiEntity> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/stone_vanguard/rock_guai.png");
    private static final float SCALE = 1.35F;

    private final RockGuaiModel model;

    public RockGuaiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new RockGuaiModel(ctx.m_174023_(RockGuaiModel.LAYER));
        // Radius of the shadow drawn under the creature.
        this.f_114477_ = 0.45F;
    }

    @Override
    public void m_7392_(RockGuaiEntity guai, float yRot, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        float ticks = guai.f_19797_ + partialTicks;
        poseStack.m_85836_();
        // Emergence: rise from below the ground over the first 8 ticks.
        float rise = Mth.m_14036_(ticks / 8.0F, 0.0F, 1.0F);
        // Ease-out curve r(2 − r). At tick 4, r = 0.5 becomes 0.75, so the model sits 0.25 × 1.8 =
        // 0.45 below its final height. At tick 0 it is 1.8 below.
        rise = rise * (2.0F - rise);
        poseStack.m_252880_(0.0F, -(1.0F - rise) * 1.8F, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partialTicks, guai.f_19859_, guai.m_146908_())));
        // Negative X and Y turn the model's downward-growing coordinates into world orientation.
        // The scale is applied before the shift below, so that shift is in model units.
        poseStack.m_85841_(-SCALE, -SCALE, SCALE);
        // The model's ground line at y = 24 pixels is 1.5 units. Shifting by −1.501 and then
        // scaling by −1.35 puts the feet 0.00135 above the entity's origin.
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        this.model.m_6973_(guai, 0.0F, 0.0F, ticks, 0.0F, 0.0F);
        this.model.m_7695_(poseStack,
                buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(guai, yRot, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(RockGuaiEntity guai) {
        return TEXTURE;
    }
}
