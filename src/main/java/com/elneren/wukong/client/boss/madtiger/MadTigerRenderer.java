/*
 * Draws the Mad Tiger with a MadTigerModel baked from MadTigerModel.LAYER, scaled up by SCALE.
 * GlowLayer adds a second pass that redraws the same model with the eyes texture, except when
 * f_20919_ is above zero.
 */
package com.elneren.wukong.client.boss.madtiger;

import com.elneren.wukong.boss.madtiger.MadTigerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class MadTigerRenderer extends MobRenderer<MadTigerEntity, MadTigerModel> {

    /** Render scale. */
    public static final float SCALE = 1.27f;
    public static final ResourceLocation TEXTURE = tex("mad_tiger");
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));

    public MadTigerRenderer(EntityRendererProvider.Context context) {
        // 1.7f is MobRenderer's shadow radius.
        super(context, new MadTigerModel(context.m_174023_(MadTigerModel.LAYER)), 1.7f);
        this.m_115326_(new GlowLayer(this));
    }

    /**
     * For example, tex("eyes") gives wukong:textures/entity/mad_tiger/eyes.png, so both textures
     * live in the same folder.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/mad_tiger/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(MadTigerEntity tiger) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(MadTigerEntity tiger, PoseStack poseStack, float partialTick) {
        // Applied to the pose stack before the model and its layers are drawn, so the glow pass
        // comes out at the same 1.27 size.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /** Draws the eye map fullbright so the eyes glow in the dark. */
    private static class GlowLayer extends RenderLayer<MadTigerEntity, MadTigerModel> {
        GlowLayer(RenderLayerParent<MadTigerEntity, MadTigerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            MadTigerEntity tiger, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (tiger.f_20919_ > 0) return; // no glow while dying
            // Redraws the model as posed this frame into the EYES buffer, using the fixed light
            // value and full white colour instead of the light passed in.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES),
                    15728640, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
    }
}
