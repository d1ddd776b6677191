/*
 * Draws the giant Shigandang boss with a model built from GiantShigandangModel.LAYER, adding a
 * glow pass and a sinking effect on death. m_7392_ computes the model's sink offset from the death
 * counter. It then zeroes the entity's death and hurt counters around the super call and puts them
 * back afterwards. The GlowLayer redraws the model with the glow texture at a pulsing tint until
 * brokenCount() reaches 6.
 */
package com.elneren.wukong.client.boss.giantshigandang;

import com.elneren.wukong.boss.giantshigandang.GiantShigandangEntity;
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
 * 石敢当渲染器。
 */
public class GiantShigandangRenderer extends MobRenderer<GiantShigandangEntity, GiantShigandangModel> {

    /**
     * Returned by m_5478_ for every entity, so all instances share one base texture.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/giant_shigandang/giant_shigandang.png");

    /** 发光层。 */
    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/giant_shigandang/giant_shigandang_glow.png"));

    /**
     * The model gets its parts from ctx.m_174023_ with the model's own LAYER, and the registered
     * GlowLayer reuses that same model for its pass.
     */
    public GiantShigandangRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GiantShigandangModel(ctx.m_174023_(GiantShigandangModel.LAYER)), 7f);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(GiantShigandangEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(GiantShigandangEntity boss, PoseStack pose, float partialTick) {
        pose.m_85841_(4f, 4f, 4f);
    }

    /** 不画阴影。 */
    @Override
    protected float m_6441_(GiantShigandangEntity boss) {
        return 0f;
    }

    /**
     * 死亡时让模型逐渐下沉；渲染期间暂时清零死亡与受伤计时，渲染后恢复。
     */
    @Override
    public void m_7392_(GiantShigandangEntity boss, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Both values are saved first so they can be written back after the super call.
        int realDeath = boss.f_20919_;
        // The sink reads the saved realDeath. For example, realDeath 45 with partialTick 0 gives
        // (45 − 20) / 50 = 0.5, times 14 = 7. The argument is negative before tick 20 and reaches
        // 1 at tick 70, and the 0f and 1f passed to m_14036_ bound it.
        int realHurt = boss.f_20916_;
        ((GiantShigandangModel) f_115290_).sink = realDeath > 0
                ? Mth.m_14036_((realDeath + partialTick - 20f) / 50f, 0f, 1f) * 14f : 0f;
        // Zeroed only while super.m_7392_ runs; the game logic keeps the real counters.
        boss.f_20919_ = 0;
        boss.f_20916_ = 0;
        // The finally block restores the counters even if super throws, so the entity is never
        // left with zeroed counters.
        try {
            super.m_7392_(boss, entityYaw, partialTick, pose, buffers, packedLight);
        } finally {
            boss.f_20919_ = realDeath;
            boss.f_20916_ = realHurt;
        }
    }

    /**
     * 发光层：按时间脉动亮度，击碎六处后不再显示。
     */
    private static class GlowLayer
            extends RenderLayer<GiantShigandangEntity, GiantShigandangModel> {

        GlowLayer(RenderLayerParent<GiantShigandangEntity, GiantShigandangModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                           GiantShigandangEntity boss, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // A brokenCount of 6 or more skips the layer entirely.
            int level = boss.brokenCount();
            if (level >= 6) {
                return;
            }
            // The same value feeds red, green and blue, so only brightness changes over
            // ageInTicks.
            float glow = 0.70f + 0.18f * Mth.m_14031_(ageInTicks * 0.09f);
            // Action 15 replaces the pulse with a higher base of 0.82 and a faster rate of 0.25
            // instead of 0.09.
            if (boss.getAction() == 15) {
                glow = 0.82f + 0.12f * Mth.m_14031_(ageInTicks * 0.25f);
            }
            // 15728880：满亮度光照
            m_117386_().m_7695_(pose, buffers.m_6299_(GLOW),
                    15728880, OverlayTexture.f_118083_, glow, glow, glow, 1f);
        }
    }
}
