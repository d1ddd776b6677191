/*
 * Renders the boss through NonAbleModel and sets its overall scale, shadow and whole-body
 * rotations from its state. size gives 1.1 when free and eases from 1.0 to 1.1 during action 13.
 * That value scales the pose and the shadow, and it sets the flip pivot. smooth eases every
 * action-timed rotation, and handGlow sets both whether GlowLayer draws and how bright it is.
 */
package com.elneren.wukong.client.boss.nonable;

import com.elneren.wukong.boss.nonable.NonAbleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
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

public class NonAbleRenderer extends MobRenderer<NonAbleEntity, NonAbleModel> {
    public static final ResourceLocation TEXTURE = tex("non_able");
    private static final RenderType GLOW = RenderType.m_110488_(tex("glow"));

    public NonAbleRenderer(EntityRendererProvider.Context ctx) {
        // The 0.8 is rescaled by size in m_7546_.
        super(ctx, new NonAbleModel(ctx.m_174023_(NonAbleModel.LAYER)), 0.8f);
        this.m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String n) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/non_able/" + n + ".png");
    }

    @Override
    public ResourceLocation m_5478_(NonAbleEntity e) {
        return TEXTURE;
    }

    /**
     * Example for action 13: u runs from tick 15 to 56, so at tick 35.5 u is 0.5 and the size is
     * 1.05.
     */
    static float size(NonAbleEntity e, float pt) {
    if (e.isFree()) {
        return 1.10f;
    }
    if (e.getAction() == 13) {
        // Grows smoothly from 1.0 to 1.1 during the action.
        float u = smooth((e.actionAge(pt) - 15f) / 41f);
        return 1f + (1.10f - 1f) * u;
    }
    return 1f;
}

    @Override
    protected void m_7546_(NonAbleEntity e, PoseStack pose, float pt) {
        float s = size(e, pt);
        pose.m_85841_(s, s, s);
        // Keeps the shadow in proportion to the model scale.
        this.f_114477_ = 0.8f * s;
    }

    @Override
    protected void m_7523_(NonAbleEntity e, PoseStack pose, float ageInTicks, float rotYaw, float pt) {
        super.m_7523_(e, pose, ageInTicks, rotYaw, pt);
        // No extra rotation while f_20919_ is positive.
        if (e.f_20919_ > 0) return;
        float a = e.actionAge(pt);
        switch (e.getAction()) {
            // Action 2 makes one spin over ticks 4 to 18, and action 3 makes two spins over ticks
            // 10 to 27.
            case 2 -> spin(pose, smooth((a - 4f) / 14f), 1);
            case 3 -> spin(pose, smooth((a - 10f) / 17f), 2);
            case 6 -> {
                float z = smooth(a / 12f);
                if (z > 0f && z < 1f) {
                    // Full flip about a pivot raised with the current size.
                    float pivotY = 1.3f * size(e, pt);
                    pose.m_252880_(0f, pivotY, 0f);
                    pose.m_252781_(Axis.f_252529_.m_252977_(-360f * z));
                    pose.m_252880_(0f, -pivotY, 0f);
                }
            }
            case 8 -> {
                // Two back-to-back single spins, over ticks 15 to 27 and 28 to 40.
                spin(pose, smooth((a - 15f) / 12f), 1);
                spin(pose, smooth((a - 28f) / 12f), 1);
            }
            case 11 -> spin(pose, smooth(a / 9f), 1);
            case 20 -> spin(pose, smooth((a - 3f) / 12f), 1);
            default -> {}
        }
    }

    private static void spin(PoseStack pose, float u, int times) {
        // Outside the open interval the pose is left untouched, so the model returns to rest
        // exactly at both ends.
        if (u > 0f && u < 1f) {
            pose.m_252781_(Axis.f_252436_.m_252977_(-360f * times * u));
        }
    }

    /**
     * Clamps first, so inputs before the start give 0 and inputs after the end give 1. For
     * example, 0.25 maps to 0.15625 and 0.5 to 0.5.
     */
    private static float smooth(float u) {
        u = Mth.m_14036_(u, 0f, 1f);
        return u * u * (3f - 2f * u);
    }

    /** Strength of the glow pass for the current action (0 = unlit). */
    static float handGlow(NonAbleEntity e, float pt) {
        float a = e.actionAge(pt);
        if (e.getAction() == 26) {
            // Fades in over ticks 8 to 16, then flickers between 0.7 and 1.0.
            return Mth.m_14036_((a - 8f) / 8f, 0f, 1f) * (0.85f + 0.15f * Mth.m_14031_(a * 1.4f));
        }
        if (e.getAction() == 27) {
            return Mth.m_14036_(1f - (a - 3f) / 8f, 0f, 1f); // fades out
        }
        return 0f;
    }

    /** Emissive pass using a separate glow texture. */
    private static class GlowLayer extends RenderLayer<NonAbleEntity, NonAbleModel> {
        GlowLayer(RenderLayerParent<NonAbleEntity, NonAbleModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource bufs,
                           int light, NonAbleEntity e, float limbSwing, float limbSwingAmount,
                           float pt, float ageInTicks, float netHeadYaw, float headPitch) {
            float s = handGlow(e, pt);
            // Skips drawing at near-zero strength and whenever f_20919_ is nonzero.
            if (s <= 0.01f || e.f_20919_ != 0) return;
            // Redraws the model with GLOW at a fixed light of 0xF00000. The colour is scaled by s,
            // with blue reduced most for a warm tint.
            m_117386_().m_7695_(pose, bufs.m_6299_(GLOW), 0xF00000,
    OverlayTexture.f_118083_,
                    s, s * 0.96f, s * 0.82f, 1f);
        }
    }
}
