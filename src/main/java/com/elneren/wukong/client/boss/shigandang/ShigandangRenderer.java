/*
 * Draws the boss model at twice its size with one base texture, then has GlowLayer redraw the same
 * model twice more with eye and seam textures. Each glow pass is tinted by a brightness that
 * pulses with age, and the eye pass fades out once f_20919_ turns positive.
 */
package com.elneren.wukong.client.boss.shigandang;

import com.elneren.wukong.boss.shigandang.ShigandangEntity;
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

public class ShigandangRenderer extends MobRenderer<ShigandangEntity, ShigandangModel> {

    /** Uniform scale applied to the model when drawn. */
    public static final float SCALE = 2.0f;

    public static final ResourceLocation TEXTURE = tex("shigandang");

    /**
     * Each glow pass builds its render type from its own texture, so the one model is drawn over
     * the base skin once per pass.
     */
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType MOLTEN = RenderType.m_110488_(tex("glow"));

    public ShigandangRenderer(EntityRendererProvider.Context context) {
        super(context, new ShigandangModel(context.m_174023_(ShigandangModel.LAYER)), 2.6f);
        // The layer gets this renderer as its parent and reads the model back from it through
        // m_117386_.
        m_115326_(new GlowLayer(this));
    }

    /**
     * Maps a file stem to a png in the boss's texture folder, e.g. tex("eyes") gives
     * wukong:textures/entity/shigandang/eyes.png.
     */
    static ResourceLocation tex(String file) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/shigandang/" + file + ".png");
    }

    @Override
    public ResourceLocation m_5478_(ShigandangEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(ShigandangEntity boss, PoseStack poseStack, float partialTick) {
        // Multiplies every part of the model by SCALE on all three axes.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(ShigandangEntity boss) {
        return 80.0f;
    }

    /**
     * Draws the eyes and the molten seams at full brightness.
     */
    private static class GlowLayer extends RenderLayer<ShigandangEntity, ShigandangModel> {

        GlowLayer(RenderLayerParent<ShigandangEntity, ShigandangModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, ShigandangEntity boss,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // The light dies with him.
            float eyes = boss.f_20919_ > 0
                    ? Math.max(0.0f, 1.0f - boss.f_20919_ / 16.0f)
                    : 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.15f);
            // With f_20919_ at 8 the factor is 1 - 8/16 = 0.5; from 16 on it clamps to 0 and this
            // pass is skipped.
            if (eyes > 0.0f) {
                m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES),
                        15728880, OverlayTexture.f_118083_, eyes, eyes, eyes, 1.0f);
            }

            float glow = boss.limbGlow(partialTick);
            // The 0.01 cutoff skips the seam pass when limbGlow is near zero; otherwise glow
            // scales a faster flicker (0.9 per tick against 0.15 for the eyes) into one grey tint.
            if (glow > 0.01f) {
                float pulse = glow * (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.9f));
                m_117386_().m_7695_(poseStack, buffers.m_6299_(MOLTEN),
                        15728880, OverlayTexture.f_118083_, pulse, pulse, pulse, 1.0f);
            }
        }
    }
}
