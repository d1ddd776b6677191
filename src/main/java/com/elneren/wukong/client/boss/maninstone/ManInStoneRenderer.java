/*
 * Draws the boss at double scale, lowered into the ground by a depth taken from the death timer or
 * from the entity's current action. The shadow shrinks as the body sinks. An extra layer redraws
 * the model with a glow texture, whose brightness depends on the action code and fades out during
 * death.
 */
package com.elneren.wukong.client.boss.maninstone;

import com.elneren.wukong.boss.maninstone.ManInStoneEntity;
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

public class ManInStoneRenderer extends MobRenderer<ManInStoneEntity, ManInStoneModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/man_in_stone/man_in_stone.png");
    /**
     * A second texture drawn over the model by GlowLayer.
     */
    private static final RenderType GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/man_in_stone/man_in_stone_glow.png"));
    /** model scale */
    public static final float SCALE = 2.0f;
    /** base ground shadow radius */
    private static final float SHADOW = 1.6f;

    public ManInStoneRenderer(EntityRendererProvider.Context context) {
        // Parts are baked from the model's layer, and SHADOW is the radius used when fully
        // surfaced.
        super(context, new ManInStoneModel(context.m_174023_(ManInStoneModel.LAYER)), SHADOW);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(ManInStoneEntity e) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(ManInStoneEntity e, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /** how far the body is sunk into the ground */
    static float depth(ManInStoneEntity e, float partialTick) {
        if (e.f_20919_ > 0) {
            // Sinking starts 10 ticks after death and reaches 4.6 over the next 38 ticks. A death
            // time of 29 gives (29 - 10) / 38 = 0.5, so 2.3.
            return 4.6f * Mth.m_14036_((e.f_20919_ + partialTick - 10f) / 38f, 0f, 1f);
        }
        // While alive, the depth comes from the entity's action and action age.
        return ManInStoneEntity.depth(e.getAction(), e.actionAge(partialTick));
    }

    @Override
    public void m_7392_(ManInStoneEntity e, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float depth = depth(e, partialTick);
        // A depth of 1 halves the shadow to 0.8, and a depth of 2 or more removes it.
        this.f_114477_ = SHADOW * Math.max(0f, 1f - depth / 2f); // shadow grows as he surfaces
        // The push and pop keep the downward shift out of anything drawn after this entity. The
        // shift comes before the scale applied inside super, so depth is not doubled.
        pose.m_85836_();
        pose.m_85837_(0.0, -depth, 0.0);
        super.m_7392_(e, entityYaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    /** no death flip */
    @Override
    protected float m_6441_(ManInStoneEntity e) {
        return 0.0f;
    }

    /** emissive glow layer */
    private static class GlowLayer extends RenderLayer<ManInStoneEntity, ManInStoneModel> {
        GlowLayer(RenderLayerParent<ManInStoneEntity, ManInStoneModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, ManInStoneEntity e,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            int action = e.getAction();
            float age = e.actionAge(partialTick);
            float glow = 0.65f + 0.12f * Mth.m_14031_(ageInTicks * 0.1f);
            // Action 6 brightens from 0.7 to 1.0 over 46 ticks with a ±0.1 flicker. An age of 23
            // gives 0.85 ± 0.1.
            if (action == 6) glow = 0.7f + 0.3f * Mth.m_14036_(age / 46f, 0f, 1f) + 0.1f * Mth.m_14031_(ageInTicks * 0.9f);
            else if (action == 9 || action == 10
                    || action == 7) glow = 0.95f;
            else if (action == 11 || action == 4) glow = 0.8f + 0.2f * Mth.m_14031_(ageInTicks * 0.6f);
            // Fades linearly over 30 death ticks, so 15 ticks halves it. After that the max keeps
            // it at zero.
            if (e.f_20919_ > 0) glow *= Math.max(0f, 1f - e.f_20919_ / 30f);
            // Action 6 can reach 1.1, so the glow is capped before being used as a colour.
            glow = Math.min(1f, glow);
            // Uses a fixed light value instead of the light argument, so the brightness comes only
            // from glow, applied equally to red, green and blue.
            this.m_117386_().m_7695_(pose,
                    buffers.m_6299_(GLOW), 0xF00000, OverlayTexture.f_118083_,
                    glow, glow, glow, 1f);
        }
    }
}
