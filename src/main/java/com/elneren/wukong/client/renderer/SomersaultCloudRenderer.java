/*
 * Draws the cloud entity with its own model and texture. Each frame the pose stack is turned to
 * the interpolated yaw, flipped into model space and lowered, and the model is animated from the
 * entity's age. It is then drawn with a fixed light value instead of the level's light at that
 * spot.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.client.model.SomersaultCloudModel;
import com.elneren.wukong.entity.SomersaultCloudEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class SomersaultCloudRenderer extends EntityRenderer<SomersaultCloudEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/somersault_cloud.png");

    private final SomersaultCloudModel<SomersaultCloudEntity> model;

    public SomersaultCloudRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new SomersaultCloudModel<>(context.m_174023_(SomersaultCloudModel.LAYER));
        this.f_114477_ = 0.6f;
    }

    @Override
    public void m_7392_(SomersaultCloudEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Interpolating from the previous tick's yaw keeps the turn smooth between ticks.
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // Flip into model space and move the model origin down to the entity.
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);

        // Age plus partial tick gives a continuous animation clock, so motion does not step once
        // per tick.
        this.model.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTicks, 0.0F, 0.0F);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // The fixed packed light, the same 0xF000F0 the staff renderers use, replaces the
        // packedLight argument.
        this.model.m_7695_(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
        // This runs after the pop, so the base renderer sees the pose stack without the flip and
        // offset.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SomersaultCloudEntity entity) {
        return TEXTURE;
    }
}
