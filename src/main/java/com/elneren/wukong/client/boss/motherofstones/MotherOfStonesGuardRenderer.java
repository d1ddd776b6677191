/*
 * Draws a guard with the model, texture and scale of its variant, picked on each render from
 * isPoisestone. Both variant models are baked up front. The active one is swapped into the
 * renderer's model field just before the base render, so the glow layer draws whichever model was
 * picked. A poisestone guard also gets an extra overlay pass whose brightness follows its action.
 */
package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesGuardEntity;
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

/**
 * Guard renderer for both variants. Only the poisestone guard carries the glow overlay.
 */
public class MotherOfStonesGuardRenderer extends MobRenderer<MotherOfStonesGuardEntity, MotherOfStonesGuardModel> {
    private static final ResourceLocation PALE = MotherOfStonesRenderer.tex("palestone");
    private static final ResourceLocation POISE = MotherOfStonesRenderer.tex("poisestone");
    private static final RenderType POISE_GLOW =
            RenderType.m_110488_(MotherOfStonesRenderer.tex("poisestone_glow"));

    private static final float PALE_SCALE = 0.75f;
    private static final float POISE_SCALE = 0.72f;

    // The model is swapped per render based on the variant.
    private final MotherOfStonesGuardModel paleModel;
    private final MotherOfStonesGuardModel poiseModel;

    public MotherOfStonesGuardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MotherOfStonesGuardModel(ctx.m_174023_(MotherOfStonesGuardModel.PALE_LAYER),
                MotherOfStonesShapes.paleBones()), 0.6f);
        // The base constructor already stored the pale model, so it is read back rather than baked
        // twice.
        this.paleModel = (MotherOfStonesGuardModel) this.f_115290_;
        this.poiseModel = new MotherOfStonesGuardModel(ctx.m_174023_(MotherOfStonesGuardModel.POISE_LAYER),
                MotherOfStonesShapes.poiseBones());
        // The glow layer takes its model from this parent renderer, so it follows the swap made in
        // m_7392_.
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public void m_7392_(MotherOfStonesGuardEntity guard, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // This must run before the base render, which draws with this field; because it is set on
        // every render, one guard's variant never carries over to the next.
        this.f_115290_ = guard.isPoisestone() ? this.poiseModel : this.paleModel;
        super.m_7392_(guard, yaw, pt, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(MotherOfStonesGuardEntity guard) {
        return guard.isPoisestone() ? POISE : PALE;
    }

    @Override
    protected void m_7546_(MotherOfStonesGuardEntity guard, PoseStack pose, float pt) {
        // Uniform scale on all three axes: the poisestone guard is drawn slightly smaller, at 0.72
        // against 0.75.
        float s = guard.isPoisestone() ? POISE_SCALE : PALE_SCALE;
        pose.m_85841_(s, s, s);
    }

    private static class GlowLayer extends RenderLayer<MotherOfStonesGuardEntity, MotherOfStonesGuardModel> {
        GlowLayer(RenderLayerParent<MotherOfStonesGuardEntity, MotherOfStonesGuardModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                            MotherOfStonesGuardEntity guard, float limbSwing, float limbSwingAmount,
                            float pt, float ageInTicks, float netHeadYaw, float headPitch) {
            // Skips pale guards and any guard whose f_20919_ is above zero.
            if (!guard.isPoisestone() || guard.f_20919_ > 0) return;

            // By default the brightness pulses between 0.45 and 0.75.
            float glow = 0.6f + 0.15f * Mth.m_14031_(ageInTicks * 0.1f); // slow pulse
            if (guard.getAction() == 3
                    && guard.actionAge(pt) < 20f) glow = 1.0f; // brief flare at the start of action 3
            else if (guard.getAction() == 7) glow = 0.2f; // dimmed
            // The same value on all three colour channels scales the overlay texture's brightness,
            // with alpha held at 1.
            this.m_117386_().m_7695_(pose, buffers.m_6299_(POISE_GLOW),
                    15728880, OverlayTexture.f_118083_, glow, glow, glow, 1f);
        }
    }
}
