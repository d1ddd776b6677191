/*
 * Draws the Apramana Bat boss as its model scaled by 1.25 with a gold overlay layer on top. The
 * overlay's strength comes from the current action and its age. During action 20 it also draws a
 * mist cone from the mouth. To do this it rebuilds the living-entity pose by hand and walks the
 * model's bone chain down to the head.
 */
package com.elneren.wukong.client.boss.apramanabat;

import com.elneren.wukong.boss.apramanabat.ApramanaBatEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renderer: scaled bat model, a gold overlay layer for the gold actions, and
 *  the breath mist cone drawn from the head. */
public class ApramanaBatRenderer extends MobRenderer<ApramanaBatEntity, ApramanaBatModel> {

    public static final ResourceLocation TEXTURE = tex("apramana_bat");
    /**
     * Separate render type for the gold overlay, drawn over the base skin by GoldLayer.
     */
    private static final RenderType GOLD = RenderType.m_234338_(tex("guard"));

    public ApramanaBatRenderer(EntityRendererProvider.Context ctx) {
        // The third argument is the shadow radius.
        super(ctx, new ApramanaBatModel(ctx.m_174023_(ApramanaBatModel.LAYER)), 1.3f);
        this.m_115326_(new GoldLayer(this));
    }

    @Override
    protected void m_7546_(ApramanaBatEntity entity, PoseStack pose, float partialTick) {
        // The breath pass calls this again so the cone matches the scaled model.
        pose.m_85841_(1.25f, 1.25f, 1.25f);
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/apramana_bat/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(ApramanaBatEntity entity) {
        return TEXTURE;
    }

    /** Gold overlay strength for the current action: fades in, holds, or fades
     *  out depending on the action; zero for all other actions. */
    static float goldness(ApramanaBatEntity entity, float partialTick) {
        // Ramps are in ticks of action age. For example, action 22 at age 3 gives 0.5; action 23
        // at age 4 gives 0.5; action 25 reaches zero at age 10.
        final float age = entity.actionAge(partialTick);
        return switch (entity.getAction()) {
            case 22 -> Mth.m_14036_(age / 6f, 0f, 1f);
            case 23 -> Mth.m_14036_(1f - age / 8f, 0f, 1f);
            case 24 -> 1f;
            case 25 -> Mth.m_14036_(1f - age / 10f, 0f, 1f);
            default -> 0f;
        };
    }

    @Override
    public void m_7392_(ApramanaBatEntity entity, float yaw, float partialTick, PoseStack pose,
                      MultiBufferSource buffer, int light) {
        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
        // The breath is drawn after the model so it uses the same buffers. It only draws while
        // f_20919_ is zero.
        if (entity.getAction() == 20 && entity.f_20919_ == 0) {
            renderBreath(entity, partialTick, pose, buffer);
        }
    }

    /** Breath mist cone from the head, growing in and fading out with the action. */
    private void renderBreath(ApramanaBatEntity entity, float partialTick, PoseStack pose,
                               MultiBufferSource buffer) {
        final float age = entity.actionAge(partialTick);
        final float grow = Mth.m_14036_(age / 6f, 0f, 1f);
        // The fade falls to zero as age reaches the action's length. With 3 ticks left it is 0.5.
        final float fade = Mth.m_14036_((ApramanaBatEntity.LENGTH[20] - age) / 6f, 0f, 1f);
        final float alpha = grow * fade;
        if (alpha <= 0.01f) {
            return;
        }
        final ApramanaBatModel model = this.m_7200_();
        // These steps repeat the living renderer's own setup: turn by 180 minus the body yaw, flip
        // X and Y, scale, then drop by 1.501. Only then do bone transforms land where the model
        // was drawn.
        final float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        pose.m_85841_(-1f, -1f, 1f);
        this.m_7546_(entity, pose, partialTick);
        pose.m_252880_(0f, -1.501f, 0f);
        // Walk the model chain to the head bone and cone out from the mouth.
        model.m_142109_().m_104299_(pose);
        model.whole.m_104299_(pose);
        model.hips.m_104299_(pose);
        model.belly.m_104299_(pose);
        model.chest.m_104299_(pose);
        model.neck.m_104299_(pose);
        model.head.m_104299_(pose);
        // Offset from the head pivot to the mouth, then a slight 8-degree tilt.
        pose.m_252880_(0f, -0.15F, -0.3875f);
        pose.m_252781_(Axis.f_252529_.m_252977_(-8f));
        final float scale = 1.25f;
        // Dividing by the 1.25 already in the pose gives 7 blocks of length at full grow. At grow
        // 0.5 the local length is 2.8, which is 3.5 blocks.
        final float length = 7.0f / scale * grow;
        final float width = 2.8f / scale * grow;
        final VertexConsumer vc = buffer.m_6299_(MIST);
        FrostArt.mistCone(pose, vc, length, width, age, fade, 0x00C8E6FA);
        pose.m_85849_();
    }

    private static final RenderType MIST = RenderType.m_110473_(tex("mist"));

    private static class GoldLayer extends RenderLayer<ApramanaBatEntity, ApramanaBatModel> {
        GoldLayer(RenderLayerParent<ApramanaBatEntity, ApramanaBatModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, ApramanaBatEntity entity,
                          float limbSwing, float limbSwingAmount, float partialTick,
                          float ageInTicks, float netHeadYaw, float headPitch) {
            final float gold = goldness(entity, partialTick);
            // Nothing is drawn when the overlay is faint or once f_20919_ is above zero.
            if (gold <= 0.01f || entity.f_20919_ > 0) {
                return;
            }
            // The tint oscillates around 0.9 with ageInTicks.
            final float shimmer = 0.9f + 0.1f * Mth.m_14031_(ageInTicks * 0.5f);
            // The parent model is drawn again with the gold texture, its tint set by shimmer and
            // its alpha by goldness.
            this.m_117386_().m_7695_(pose, buffer.m_6299_(GOLD), light,
                    OverlayTexture.f_118083_, shimmer, shimmer, shimmer, gold);
        }
    }
}
