/*
 * Renders the sprout with its model, a fixed texture and a 0.45 shadow size. The model is lowered
 * by the depth that OldGinsengSproutEntity.sunk gives for the action and age, and a fading root
 * ring is drawn early in action 1.
 */
package com.elneren.wukong.client.boss.oldginseng;

import com.elneren.wukong.boss.oldginseng.OldGinsengSproutEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class OldGinsengSproutRenderer extends MobRenderer<OldGinsengSproutEntity, OldGinsengSproutModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/old_ginseng_guai/ginsengling.png");

    public OldGinsengSproutRenderer(EntityRendererProvider.Context context) {
        super(context, new OldGinsengSproutModel(context.m_174023_(OldGinsengSproutModel.LAYER)), 0.45F);
    }

    @Override
    public ResourceLocation m_5478_(OldGinsengSproutEntity sprout) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(OldGinsengSproutEntity sprout, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Sink the model into the ground by the depth of the current action
        float age = sprout.actionAge(partialTick);
        float sunk = OldGinsengSproutEntity.sunk(sprout.getAction(), age);
        // The downward offset sits between m_85836_ and m_85849_, and the ring below is drawn only
        // after that pair closes.
        poseStack.m_85836_();
        poseStack.m_85837_(0, -sunk, 0);
        super.m_7392_(sprout, entityYaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();

        // Fading ring of roots during the first ticks of action 1
        if (sprout.getAction() == 1 && age < 14.0F) {
            // fade falls from 1 at age 0 to 0.5 at age 7 and toward 0 near age 14, so the ring's
            // 0.5 argument becomes 0.25 at age 7.
            float fade = 1.0F - age / 14.0F;
            // The first argument is m_19879_() times 13, so it stays the same for one sprout as
            // long as that value does.
            OldGinsengRenderer.rootRing(sprout.m_19879_() * 13L, 0.6, 6, 0.5 * fade, poseStack, buffers, light);
        }
    }
}
