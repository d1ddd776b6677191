/*
 * Draws the mantis through MobRenderer with its model, choosing the blood-form or green texture
 * from isBloodForm on each call, scaling by SCALE before rendering and adding EyesLayer. The layer
 * computes one glow level per frame from the entity's death timer, current action and form. It
 * then redraws the model with the EYES render type tinted by that level, or skips drawing when the
 * level is near zero.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisEntity;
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
 * Renderer for {@link EmeraldMantisEntity}: binds the model, swaps between the two skins
 * (green / blood form), scales the body up and adds a glowing-eye layer.
 */
public class EmeraldMantisRenderer extends MobRenderer<EmeraldMantisEntity, EmeraldMantisModel> {

    public static final float SCALE = 1.75f;

    public static final ResourceLocation GREEN =
            tex("emerald_armed_mantis");
    public static final ResourceLocation BLOOD =
            tex("emerald_armed_mantis_blood");

    /** Emissive eye pass; brightness is set per frame by the eye layer. */
    private static final RenderType EYES =
            RenderType.m_110488_(tex("glow_eyes"));

    public EmeraldMantisRenderer(EntityRendererProvider.Context context) {
        // The third argument is MobRenderer's shadow radius.
        super(context, new EmeraldMantisModel(context.m_174023_(EmeraldMantisModel.LAYER)), 1.3F);
        this.m_115326_(new EyesLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "wukong", "textures/entity/emerald_armed_mantis/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(EmeraldMantisEntity mantis) {
        return mantis.isBloodForm() ? BLOOD : GREEN;
    }

    @Override
    protected void m_7546_(EmeraldMantisEntity mantis, PoseStack poseStack, float partialTickTime) {
        // Uniform scale on the pose stack, so the 1.75× size applies to the whole model.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * 眼睛发光层：死亡时渐暗，动作 6 后段渐亮，血色形态下缓慢脉动，其余不发光。
     */
    private static class EyesLayer extends RenderLayer<EmeraldMantisEntity, EmeraldMantisModel> {
        EyesLayer(RenderLayerParent<EmeraldMantisEntity, EmeraldMantisModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers,
                            int packedLight, EmeraldMantisEntity mantis, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float glow;
            if (mantis.f_20919_ > 0) {
                // Dying: the glow fades out as the death timer advances.
                glow = Math.max(0f, 0.8F - (mantis.f_20919_ + partialTick) / 16.0F);
            } else if (mantis.getAction() == 6) {
                // 动作 6：26 tick 后在 10 tick 内亮起
                float age = mantis.actionAge(partialTick);
                // E.g. age 31 gives (31 - 26) / 10 = 0.5, and brightness is full from age 36.
                glow = age < 26 ? 0f : Mth.m_14036_((age - 26) / 10f, 0f, 1f);
            } else if (mantis.isBloodForm()) {
                // Blood form: a slow pulse.
                glow = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 0.3F);
            } else {
                glow = 0f;
            }
            // Glow at or below 0.01 skips the extra draw pass entirely.
            if (glow <= 0.01F) {
                return;
            }
            // glow scales all three colour channels, and alpha is kept at 1.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(EYES),
                    15728880, OverlayTexture.f_118083_, glow, glow, glow, 1.0F);
        }
    }
}
