/*
 * Draws a short-lived ghost copy of the Non-Void model that fades out over 14 ticks. Each frame
 * the shared model is reset, posed from the animation tied to the afterimage's action, then drawn
 * twice, as a ghost body and a shine pass, both faded by the same alpha.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidAfterimageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public class NonVoidAfterimageRenderer extends EntityRenderer<NonVoidAfterimageEntity> {
    /**
     * One model instance serves every afterimage, so its pose is cleared before each draw.
     */
    private final NonVoidModel model;
    /**
     * Scratch vector reused by the keyframe sampler instead of a new one per frame.
     */
    private final Vector3f cache = new Vector3f();

    public NonVoidAfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new NonVoidModel(context.m_174023_(NonVoidModel.LAYER));
    }

    @Override
    public void m_7392_(NonVoidAfterimageEntity afterimage, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = afterimage.f_19797_ + partialTick;
        // Fade is linear: at age 7 alpha is 0.5, and from age 14 the clamp gives 0 and nothing is
        // drawn.
        float alpha = Mth.m_14036_(1.0F - age / 14.0F, 0.0F, 1.0F);
        if (alpha <= 0.0F) {
            return;
        }
        this.model.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        AnimationDefinition animation = NonVoidAnimations.forAction(afterimage.action());
        if (animation != null) {
            // Ticks become milliseconds at 50 per tick.
            KeyframeAnimations.m_232319_(this.model, animation, (long) (afterimage.age() * 50.0F), 1.0F, this.cache);
        }
        this.model.hang(afterimage.f_19797_, 0.0F, 0.0F, true);
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - afterimage.m_146908_()));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        // Offset grows by 0.02 per tick of age, so at age 10 the ghost is shifted 0.2 in model
        // space.
        poseStack.m_252880_(0.0F, -age * 0.02F, 0.0F);
        this.model.m_7695_(poseStack, buffer.m_6299_(NonVoidRenderer.GHOST_BODY),
                0x00F000F0, OverlayTexture.f_118083_, 0.9f, 0.95f, 1.0f, 0.8f * alpha);
        // The shine pass carries the fade in its colour, not its alpha.
        this.model.m_7695_(poseStack, buffer.m_6299_(NonVoidRenderer.SHINE),
                0x00F00000, OverlayTexture.f_118083_, 0.18f * alpha, 0.18f * alpha, 0.22f * alpha, 1.0f);
        poseStack.m_85849_();
        super.m_7392_(afterimage, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(NonVoidAfterimageEntity afterimage) {
        return NonVoidRenderer.GHOST;
    }
}
