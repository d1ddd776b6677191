/*
 * Draws the brood with its model and texture and adds a glowing eyes layer. It lowers the whole
 * render by the entity's interpolated sunk amount, between a pose push and pop so that the offset
 * does not leak into later renders.
 */
package com.elneren.wukong.client.boss.centipedeguai;

import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiBroodEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class CentipedeGuaiBroodRenderer extends MobRenderer<CentipedeGuaiBroodEntity, CentipedeGuaiBroodModel> {
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/centipede_guai/brood.png");
    static final ResourceLocation EYES = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/centipede_guai/brood_eyes.png");

    private static final RenderType EYES_TYPE = RenderType.m_110488_(EYES);

    public CentipedeGuaiBroodRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the layer registered under CentipedeGuaiBroodModel.LAYER; 0.35F
        // is the shadow radius.
        super(context, new CentipedeGuaiBroodModel(context.m_174023_(CentipedeGuaiBroodModel.LAYER)), 0.35F);
        m_115326_(new EyesLayer<>(this) {
            @Override
            public RenderType m_5708_() {
                return EYES_TYPE;
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(CentipedeGuaiBroodEntity brood) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(CentipedeGuaiBroodEntity brood, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // Pushed here and popped after the base render so the downward shift applies only to this
        // brood; a sunk value of 1 lowers it by 0.7.
        poseStack.m_85836_();
        //sink into the ground by the sunk amount
        poseStack.m_85837_(0, -brood.sunk(partialTick) * 0.7, 0);
        super.m_7392_(brood, entityYaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }

    @Override
    protected float m_6441_(CentipedeGuaiBroodEntity brood) {
        // A constant zero for every brood, replacing the base renderer's value for this angle.
        return 0;
    }
}
