/*
 * Draws Guangmou's snake from its own model layer and texture, scaled up evenly before each draw.
 */
package com.elneren.wukong.client.boss.guangmou;

import com.elneren.wukong.boss.guangmou.GuangmouSnakeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders Guangmou's snake. */
public class GuangmouSnakeRenderer extends MobRenderer<GuangmouSnakeEntity, GuangmouSnakeModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/guangmou/guangmou_snake.png");

    /**
     * Applied on all three axes, so a part 10 model pixels long draws as 18.5.
     */
    private static final float SCALE = 1.85F;

    public GuangmouSnakeRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, smaller than Guangmou's 0.7.
        super(context, new GuangmouSnakeModel(context.m_174023_(GuangmouSnakeModel.LAYER)), 0.4F);
    }

    @Override
    protected void m_7546_(GuangmouSnakeEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * A flip angle of 0 keeps the snake upright while it dies instead of tipping it onto its side.
     */
    @Override
    protected float m_6441_(GuangmouSnakeEntity entity) {
        return 0;
    }

    @Override
    public ResourceLocation m_5478_(GuangmouSnakeEntity entity) {
        return TEXTURE;
    }
}
