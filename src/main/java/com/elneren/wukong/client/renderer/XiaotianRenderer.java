/*
 * Draws the Xiaotian hound with one fixed texture and an extra eyes layer that renders a second
 * glow texture through its own render type. The same 1.3 factor is applied on all three axes of
 * the pose stack for every hound.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.client.model.XiaotianModel;
import com.elneren.wukong.entity.XiaotianEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class XiaotianRenderer extends MobRenderer<XiaotianEntity, XiaotianModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/xiaotian.png");
    /**
     * Built once when the class loads and handed back by the eyes layer below, so every hound
     * shares this one render type.
     */
    private static final RenderType EYES = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/xiaotian_glow.png"));

    public XiaotianRenderer(EntityRendererProvider.Context context) {
        // The 0.7 is the shadow radius for MobRenderer, and the model is baked from one of
        // Minecraft's own model layers.
        super(context, new XiaotianModel(context.m_174023_(ModelLayers.f_171221_)), 0.7f);
        m_115326_(new EyesLayer<XiaotianEntity, XiaotianModel>(this) {
            @Override
            public RenderType m_5708_() {
                return EYES;
            }
        });
    }

    @Override
    protected void m_7546_(XiaotianEntity hound, PoseStack poseStack, float partialTick) {
        // The same 1.3 factor goes on x, y and z, so proportions stay the same.
        poseStack.m_85841_(1.3f, 1.3f, 1.3f);
    }

    @Override
    public ResourceLocation m_5478_(XiaotianEntity hound) {
        // Every hound gets the same texture whatever its state.
        return TEXTURE;
    }
}
