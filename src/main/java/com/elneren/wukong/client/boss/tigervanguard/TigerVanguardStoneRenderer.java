package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardStoneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for {@link TigerVanguardStoneEntity}: draws the boss model in its
 * statue pose with the stone texture.
 */
public class TigerVanguardStoneRenderer extends EntityRenderer<TigerVanguardStoneEntity> {

    private final TigerVanguardModel model;

    public TigerVanguardStoneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new TigerVanguardModel(ctx.m_174023_(TigerVanguardModel.LAYER));
        this.f_114477_ = 1.4F;
    }

    @Override
    public void m_7392_(TigerVanguardStoneEntity stone, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - stone.m_146908_()));
        // entity-model space is flipped on X/Y like the live model (feet are -Y there)
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // The uniform 1.12 scale comes after the axis flip. Both factors are positive, so it
        // enlarges the model without undoing the flip.
        poseStack.m_85841_(1.12F, 1.12F, 1.12F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F); // model pivots at y=24; feet on the ground
        // The renderer owns this one model instance, so the statue pose is set again on every
        // frame, just before drawing.
        model.poseStatue();
        model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(TigerVanguardRenderer.STONE)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        // This runs after the pose stack is restored, so the base renderer sees the entity's own
        // transform without the flip, scale or offset.
        super.m_7392_(stone, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(TigerVanguardStoneEntity stone) {
        // This must name the same texture that is bound for drawing above, or the two drift apart.
        return TigerVanguardRenderer.STONE;
    }
}
