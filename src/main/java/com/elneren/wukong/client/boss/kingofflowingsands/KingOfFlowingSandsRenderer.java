/*
 * Renders the boss's main body using a model baked from the model's own layer, one fixed texture
 * and a shadow radius of 0.45.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Main-body renderer; draws the model scaled down by {@link #SCALE}.
 */
public class KingOfFlowingSandsRenderer extends MobRenderer<KingOfFlowingSandsEntity, KingOfFlowingSandsModel> {

    public static final ResourceLocation TEXTURE = KingOfFlowingSandsSonRenderer.tex("king");
    /** Render-only body scale. */
    public static final float SCALE = 0.68f;

    public KingOfFlowingSandsRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new KingOfFlowingSandsModel(ctx.m_174023_(KingOfFlowingSandsModel.LAYER)), 0.45f);
    }

    @Override
    protected void m_7546_(KingOfFlowingSandsEntity king, PoseStack poseStack, float partialTicks) {
        // Shrinks the model uniformly before it is drawn; the shadow radius passed to the
        // constructor is not scaled by it.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation m_5478_(KingOfFlowingSandsEntity king) {
        // The same texture is used for every state, with no per-action swap.
        return TEXTURE;
    }
}
