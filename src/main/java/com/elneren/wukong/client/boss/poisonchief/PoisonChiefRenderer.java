/*
 * Draws the chief as a mob model scaled up by SCALE, with a shadow size and a glow pass that
 * depend on the entity's state. The constructor builds the model from PoisonChiefModel.LAYER and
 * attaches SacGlowLayer. That layer reads the current action and its age from the entity and takes
 * the strongest sac value. Scaled by a breathing wave, that value tints a second draw of the same
 * model with the glow texture.
 */
package com.elneren.wukong.client.boss.poisonchief;

import com.elneren.wukong.boss.poisonchief.PoisonChiefEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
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

/** Mob renderer + a sac-glow overlay driven by the current action. */
public class PoisonChiefRenderer extends MobRenderer<PoisonChiefEntity, PoisonChiefModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/poison_chief/poison_chief.png");
    /**
     * Built once from the glow texture and reused on every frame by SacGlowLayer.
     */
    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/poison_chief/sac_glow.png"));

    /**
     * Uniform model scale, which also serves as the shadow radius while the chief is awake.
     */
    public static final float SCALE = 2.0f;

    public PoisonChiefRenderer(EntityRendererProvider.Context ctx) {
        // The trailing 2.0f is only the initial shadow radius; the render method overwrites it on
        // every frame.
        super(ctx, new PoisonChiefModel(ctx.m_174023_(PoisonChiefModel.LAYER)), 2.0f);
        m_115326_(new SacGlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(PoisonChiefEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(PoisonChiefEntity entity, PoseStack poseStack, float partialTick) {
        // Scales all three axes equally, so the model keeps its proportions at twice its authored
        // size.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected void m_7523_(PoisonChiefEntity entity, PoseStack poseStack, float ageInTicks,
                           float rotationYaw, float partialTick) {
        // Yaw only; no death roll.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    /** Smaller shadow while dormant. */
    @Override
    public void m_7392_(PoisonChiefEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight) {
        // Gives 1.4 when dormant and 2.0 otherwise, and is written before every render so the
        // radius follows state changes at once.
        float base = entity.isDormant() ? 1.4f : SCALE;
        this.f_114477_ = base;
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /** Full-bright glow pass over the model, its strength taken from the current action's sac swell. */
    private static class SacGlowLayer extends RenderLayer<PoisonChiefEntity, PoisonChiefModel> {

        SacGlowLayer(RenderLayerParent<PoisonChiefEntity, PoisonChiefModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            PoisonChiefEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (entity.f_20919_ > 0) return; // no glow on a corpse
            int action = entity.getAction();
            float age = entity.actionAge(partialTick);
            // Takes the largest of the top reading and both wrist readings, so one swollen sac is
            // enough to light the whole pass.
            float swell = Math.max(PoisonChiefEntity.topSacs(action, age),
                    Math.max(PoisonChiefEntity.wristSacs(action, age, true),
                             PoisonChiefEntity.wristSacs(action, age, false)));
            // Near-zero swell skips the extra draw entirely.
            if (swell <= 0.02f) return;
            // The 0.25 swing around 0.75 keeps the factor between 0.5 and 1.0 for a unit-amplitude
            // wave, so the glow never falls below half of swell.
            float breath = 0.75f + 0.25f * Mth.m_14031_(ageInTicks * 0.8f);
            // Example: swell 0.8 and breath 0.9 give 0.72, used as the red, green and blue
            // multipliers.
            float vis = swell * breath;
            VertexConsumer consumer = buffers.m_6299_(GLOW);
            // Alpha stays at 1; only the colour tint carries the strength.
            this.m_117386_().m_7695_(poseStack, consumer, 0xF000F0, OverlayTexture.f_118083_, vis, vis, vis, 1.0f);
        }
    }
}
