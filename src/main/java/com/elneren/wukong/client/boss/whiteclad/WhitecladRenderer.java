/*
 * Draws the boss at half scale with its model. Each frame it first writes the model's spearInHand
 * from the entity, then sets a shadow radius by form and fades it out during action 27. The whole
 * entity is skipped during action 28. An extra layer redraws the model with eye and pulsing
 * spear-glow textures.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladNobleEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class WhitecladRenderer extends MobRenderer<WhitecladNobleEntity, WhitecladModel> {

    public static final ResourceLocation TEXTURE = tex("whiteclad_noble");
    /**
     * Both glow textures come from the same folder as the main texture, through tex.
     */
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType SPEAR_GLOW = RenderType.m_110488_(tex("spear_glow"));
    public static final float SCALE = 0.5F;

    public WhitecladRenderer(EntityRendererProvider.Context ctx) {
        // The 0.5 passed here is only the starting shadow radius; m_7392_ overwrites it every
        // frame.
        super(ctx, new WhitecladModel(ctx.m_174023_(WhitecladModel.LAYER)), 0.5F);
        this.m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/whiteclad_noble/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(WhitecladNobleEntity entity) {
        return TEXTURE;
    }

    // Not rendered at all during action 28
    @Override
    public boolean m_5523_(WhitecladNobleEntity entity, Frustum camera,
                           double camX, double camY, double camZ) {
        // Returning false here skips the entity no matter what the parent check says.
        return entity.getAction() != 28 && super.m_5523_(entity, camera, camX, camY, camZ);
    }

    @Override
    protected void m_7546_(WhitecladNobleEntity entity, PoseStack pose, float partialTick) {
        // Uniform 0.5 scale applied to the pose before the model is drawn.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * spearInHand is set before the parent render, because both the model's m_6973_ and GlowLayer
     * read it during that call.
     */
    @Override
    public void m_7392_(WhitecladNobleEntity entity, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        ((WhitecladModel) f_115290_).spearInHand = !entity.isSpearOut();
        f_114477_ = entity.isSerpent() ? 0.9F : 0.5F;
        // Shadow fades out during action 27
        if (entity.getAction() == 27) {
            // The factor stays 1 until actionAge 6, then falls linearly to 0 at 12, e.g. half the
            // radius at age 9.
            f_114477_ *= 1.0F - Mth.m_14036_((entity.actionAge(partialTick) - 6.0F) / 6.0F, 0.0F, 1.0F);
        }
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
    }


    private static class GlowLayer extends RenderLayer<WhitecladNobleEntity, WhitecladModel> {
        GlowLayer(RenderLayerParent<WhitecladNobleEntity, WhitecladModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, WhitecladNobleEntity entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netYaw, float headPitch) {
            // No glow is drawn while f_20919_ is above 0.
            if (entity.f_20919_ > 0) return;
            WhitecladModel model = (WhitecladModel) this.m_117386_();

            // The eyes texture is drawn over the full model with a fixed light value and 0.9
            // colour.
            model.m_7695_(pose, buffers.m_6299_(EYES), 0xF00000, OverlayTexture.f_118083_, 0.9f, 0.9f, 0.9f, 1.0F);
            // Pulsing spear glow in serpent form
            if (entity.isSerpent() && model.spearInHand) {
                // pulse swings between 0.5 and 1.0, one cycle about every 25 ticks, and is used as
                // all three colour channels.
                float pulse = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 0.25F);
                model.m_7695_(pose, buffers.m_6299_(SPEAR_GLOW), 0xF00000, OverlayTexture.f_118083_, pulse, pulse, pulse, 1.0F);
            }
        }
    }

}
