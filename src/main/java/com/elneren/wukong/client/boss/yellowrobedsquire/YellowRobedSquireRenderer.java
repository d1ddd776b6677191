/*
 * Draws the squire entity with MobRenderer, using its base texture and a 1.3 shadow radius. A glow
 * layer then draws the same model again with the glow texture at fixed light. The layer is added
 * in the constructor, so it runs on every render after the base model. The weapon renderer reuses
 * TEXTURE and SHINE so that weapons match the boss.
 */
package com.elneren.wukong.client.boss.yellowrobedsquire;

import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class YellowRobedSquireRenderer extends MobRenderer<YellowRobedSquireEntity, YellowRobedSquireModel> {

    /**
     * This is public so other renderers can bind the same body texture.
     */
    public static final ResourceLocation TEXTURE = tex("yellow_robed_squire");
    static final RenderType SHINE =
            RenderType.m_110488_(tex("glow"));

    public YellowRobedSquireRenderer(EntityRendererProvider.Context context) {
        super(context, new YellowRobedSquireModel(context.m_174023_(YellowRobedSquireModel.LAYER)), 1.3F);
        m_115326_(new GlowLayer(this));
    }

    /**
     * For example, tex("glow") resolves to wukong:textures/entity/yellow_robed_squire/glow.png;
     * the name is inserted as given, with no checks.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellow_robed_squire/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(YellowRobedSquireEntity squire) {
        return TEXTURE;
    }

    // Highlight pass: re-submits the model with the glow texture over the base, pulsing
    // with age; skipped while the squire is dying.
    private static class GlowLayer extends RenderLayer<YellowRobedSquireEntity, YellowRobedSquireModel> {
        GlowLayer(RenderLayerParent<YellowRobedSquireEntity, YellowRobedSquireModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, YellowRobedSquireEntity squire,
                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (squire.f_20919_ > 0) {
                return;
            }
            // The same factor goes into red, green and blue, so the glow dims and brightens
            // without changing hue, and alpha stays 1. Driving the factor from ageInTicks keeps
            // the pulse smooth between ticks.
            float shine = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 0.3F);
            // Fixed packed light so the glow does not depend on the world light level.
            m_117386_().m_7695_(poseStack, buffers.m_6299_(SHINE), 15728640, OverlayTexture.f_118083_, shine, shine, shine, 1.0F);
        }
    }

    @Override
    public void m_7392_(YellowRobedSquireEntity squire, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // This passes through unchanged; the glow layer runs inside this call as part of
        // MobRenderer's layer pass.
        super.m_7392_(squire, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
