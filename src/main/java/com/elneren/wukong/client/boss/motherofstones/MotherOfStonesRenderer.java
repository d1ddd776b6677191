/*
 * Draws the boss through MobRenderer with MotherOfStonesModel, the base texture, a uniform scale
 * of SCALE and a shadow radius of 2.8, and adds a glow layer. On each frame the layer asks glow
 * for a brightness based on whether the boss is dying or which action it is running. It then
 * redraws the parent model with the glow render type, tinted by that value.
 */
package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renderer with an emissive glow overlay layer. */
public class MotherOfStonesRenderer extends MobRenderer<MotherOfStonesEntity, MotherOfStonesModel> {

    /** Uniform render scale applied to the model. */
    public static final float SCALE = 2.0f;

    public static final ResourceLocation TEXTURE = tex("mother_of_stones");
    /**
     * Both textures come from tex, so "glow" resolves to textures/entity/mother_of_stones/glow.png
     * in the wukong namespace.
     */
    private static final RenderType GLOW = RenderType.m_110488_(tex("glow"));

    public MotherOfStonesRenderer(EntityRendererProvider.Context context) {
        super(context, new MotherOfStonesModel(context.m_174023_(MotherOfStonesModel.LAYER)), 2.8f);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/mother_of_stones/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(MotherOfStonesEntity mother) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(MotherOfStonesEntity mother, PoseStack poseStack, float partialTickTime) {
        // Runs on each render, so every part of the model is drawn at twice its size.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(MotherOfStonesEntity mother) {
        return 0;
    }

    /** Glow level: fades out while dying, otherwise depends on the current action. */
    static float glow(MotherOfStonesEntity mother, float partialTicks, float ageInTicks) {
        // Dying overrides the action: a counter of 9 with no partial tick gives (1 - 9/18) * 0.8 =
        // 0.4, and the value reaches 0 at 18.
        if (mother.f_20919_ > 0) {
            return Math.max(0f, 1 - (mother.f_20919_ + partialTicks) / 18f) * 0.8f;
        }
        float age = mother.actionAge(partialTicks);
        return switch (mother.getAction()) {
            // Rises from 0.45 by 1/30 per action tick and reaches the upper limit of 1 near age
            // 16.5, then pulses by up to 10 percent.
            case 2 ->
                    Mth.m_14036_(0.45f + age / 30f, 0f, 1f)
                            * (0.9f + 0.1f * Mth.m_14031_(ageInTicks * 0.8f));
            // Stays near full glow only for action ages strictly between 6 and 30, and is a flat
            // 0.75 otherwise.
            case 3 ->
                    age > 6 && age < 30 ? 0.95f + 0.05f * Mth.m_14031_(ageInTicks * 1.1f) : 0.75f;
            case 1 ->
                    0.45f + 0.15f * Mth.m_14031_(ageInTicks * 0.05f);
            default ->
                    0.7f + 0.12f * Mth.m_14031_(ageInTicks * 0.08f);
        };
    }

    private static class GlowLayer
            extends RenderLayer<MotherOfStonesEntity, MotherOfStonesModel> {

        GlowLayer(RenderLayerParent<MotherOfStonesEntity, MotherOfStonesModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                           MotherOfStonesEntity mother, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float glow = MotherOfStonesRenderer.glow(mother, partialTick, ageInTicks);
            // Skipping near-zero glow means nothing is drawn once the death fade ends. The fixed
            // packed light replaces packedLight, so world light does not dim the layer.
            if (glow > 0.01f) {
                VertexConsumer consumer = buffers.m_6299_(GLOW);
                this.m_117386_().m_7695_(poseStack, consumer, 0xF000F0, OverlayTexture.f_118083_,
                        glow, glow, glow, 1f);
            }
        }
    }
}
