/*
 * Draws the four king entity types with one renderer. Each king's kind(), 0 to 3, indexes a
 * texture and a matching glow render type, both built once in the static block. The model is
 * scaled by SCALE before drawing, and a second layer redraws it with the glow texture. The hurt
 * flash is hidden by zeroing the king's f_20916_ counter around the base render call and restoring
 * it afterwards.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingEntity;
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

// Renders any of the four kings, picking texture and glow mask by the king's kind.
public class HeavenlyKingRenderer extends MobRenderer<HeavenlyKingEntity, HeavenlyKingModel> {
    // Uniform scale applied to the king model.
    public static final float SCALE = 2.5F;

    /**
     * The index in this array is the value kind() must return for that king; each name goes to
     * HeavenlyKingsMonkeyRenderer.tex once as is and once with "_glow" appended.
     */
    private static final String[] NAMES = {"dhritarashtra", "virudhaka", "virupaksha", "vaishravana"};
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[4];
    private static final RenderType[] GLOWS = new RenderType[4];
    static {
        for (int i = 0; i < 4; i++) {
            TEXTURES[i] = HeavenlyKingsMonkeyRenderer.tex(NAMES[i]);
            GLOWS[i] = RenderType.m_110488_(HeavenlyKingsMonkeyRenderer.tex(NAMES[i] + "_glow"));
        }
    }

    public HeavenlyKingRenderer(EntityRendererProvider.Context context) {
        // The model is baked from HeavenlyKingModel.LAYER, which HeavenlyKingsClient registers,
        // and 1.6F is the shadow radius MobRenderer takes.
        super(context, new HeavenlyKingModel(context.m_174023_(HeavenlyKingModel.LAYER)), 1.6F);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HeavenlyKingEntity king) {
        // kind() must be 0 to 3, since any other value runs past the four-entry array.
        return TEXTURES[king.kind()];
    }

    @Override
    protected void m_7546_(HeavenlyKingEntity king, PoseStack poseStack, float partialTick) {
        // The scale is applied on every frame to the pose stack, which the base renderer uses to
        // draw both the model and the glow layer.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(HeavenlyKingEntity king) {
        return 0.0F;
    }

    @Override
    protected boolean m_6512_(HeavenlyKingEntity king) {
        return false;
    }

    @Override
    public void m_7392_(HeavenlyKingEntity king, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        int hurtTime = king.f_20916_; // hide the red hurt flash while drawing
        king.f_20916_ = 0;
        super.m_7392_(king, entityYaw, partialTick, poseStack, buffers, packedLight);
        // Restoring the saved value right after drawing means only the drawing sees zero, and game
        // logic keeps the real counter.
        king.f_20916_ = hurtTime;
    }

    private static class GlowLayer extends RenderLayer<HeavenlyKingEntity, HeavenlyKingModel> {
        GlowLayer(RenderLayerParent<HeavenlyKingEntity, HeavenlyKingModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, HeavenlyKingEntity king,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
            // Alive, the glow pulses slowly; dead, it fades out along the action clock.
            float glow = king.m_6084_() ? 0.85F + 0.1F * Mth.m_14031_(ageInTicks * 0.15F)
                : Math.max(0.0F, 0.9F - king.actionAge(partialTick) / 40.0F);
            // Alive, glow swings between 0.75 and 0.95. Dead, at actionAge 18 it is 0.9 − 0.45 =
            // 0.45, and it reaches 0 at 36. The same value scales red, green and blue, so the glow
            // dims toward black while alpha stays 1.
            m_117386_().m_7695_(poseStack, buffers.m_6299_(GLOWS[king.kind()]), 15728640,
                OverlayTexture.f_118083_, glow, glow, glow, 1.0F);
        }
    }
}
