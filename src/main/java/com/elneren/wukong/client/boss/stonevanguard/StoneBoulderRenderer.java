/*
 * Draws a thrown boulder that tumbles and spins as it flies. The pose is lifted, turned to the
 * entity's yaw, then rotated by amounts that grow with the frame-interpolated tick count, and
 * finally scaled before the shared boulder model is drawn.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.StoneBoulderEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class StoneBoulderRenderer extends EntityRenderer<StoneBoulderEntity> {

    private static final float SIZE = 1.6F;

    private final BoulderModel model;

    public StoneBoulderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new BoulderModel(ctx.m_174023_(BoulderModel.LAYER));
        // Radius of the shadow drawn under the boulder.
        this.f_114477_ = 0.7F;
    }

    @Override
    public void m_7392_(StoneBoulderEntity boulder, float yRot, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        float ticks = boulder.f_19797_ + partialTicks;
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.7F, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(boulder.m_146908_()));
        // Tumble along the flight axis (not world X/Z) and spin in place.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(ticks * 14.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(ticks * 5.0F));
        poseStack.m_85841_(SIZE, SIZE, SIZE);
        this.model.m_7695_(poseStack,
                buffer.m_6299_(this.model.m_103119_(BoulderModel.TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(boulder, yRot, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(StoneBoulderEntity boulder) {
        return BoulderModel.TEXTURE;
    }
}
