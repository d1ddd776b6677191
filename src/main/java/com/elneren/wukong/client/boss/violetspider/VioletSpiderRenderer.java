/*
 * Draws the violet spider boss at a fixed scale and adds a layer that can re-draw the same model
 * up to four more times with glow textures. Each glow's strength comes from the spider's current
 * action number and its age in that action. A trapezoid ramp shapes it, so an effect fades in,
 * holds and fades out at ticks set per action. The layer calls clawGlow, eyeGlow and shine every
 * frame and skips any pass whose value is at or below 0.01.
 */
package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderEntity;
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
 * Renders the violet spider, plus an additive glow layer that re-draws the
 * model for the claw, eye and whole-body sheen effects of certain actions.
 */
public class VioletSpiderRenderer
        extends MobRenderer<VioletSpiderEntity, VioletSpiderModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/violet_spider/violet_spider.png");

    private static final RenderType CLAW_GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath(
                    "wukong", "textures/entity/violet_spider/glow.png"));
    private static final RenderType EYE_GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath(
                    "wukong", "textures/entity/violet_spider/eyes.png"));
    private static final RenderType SHINE = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath(
                    "wukong", "textures/entity/violet_spider/aura.png"));

    /** Uniform render scale. */
    public static final float SCALE = 2.4F;

    public VioletSpiderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VioletSpiderModel(ctx.m_174023_(VioletSpiderModel.LAYER)),
                2.8F);
        // GlowLayer takes this renderer as its parent, so its extra passes re-draw this renderer's
        // model.
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(VioletSpiderEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(VioletSpiderEntity entity, PoseStack poseStack,
                           float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(VioletSpiderEntity entity) {
        return 0f;    // No death flip.
    }

    /** Claw glow intensity for the current action. */
    static float clawGlow(VioletSpiderEntity spider, float partialTick) {
        float t = spider.actionAge(partialTick);
        // Each case gives in, full, hold and out ticks. For actions 3 and 4 the claws reach full
        // glow at tick 5, hold to 40 and are dark after 41, e.g. t = 2 gives 0.4 and t = 40.5
        // gives 0.5. Unlisted actions never glow.
        switch (spider.getAction()) {
            case 3, 4 -> {
                return ramp(t, 0, 5, 40, 41);
            }
            case 5 -> {
                // With in and full both 0 there is no rise: the glow is 1 from tick 0 to 4 and
                // falls to 0 by tick 12, e.g. 0.5 at tick 8.
                return ramp(t, 0, 0, 4, 12);
            }
            case 24 -> {
                return ramp(t, 0, 5, 51, 59);
            }
            case 2 -> {
                return ramp(t, 1, 6, 42, 48);
            }
            case 8 -> {
                return ramp(t, 2, 8, 22, 28);
            }
            case 9 -> {
                return ramp(t, 2, 8, 18, 24);
            }
            case 16 -> {
                return ramp(t, 2, 8, 30, 38);
            }
            case 17 -> {
                return ramp(t, 8, 14, 22, 28);
            }

            default -> {
                return 0f;
            }
        }
    }

    /** Eye glow intensity for the current action; off otherwise. */
    static float eyeGlow(VioletSpiderEntity spider, float partialTick) {
        float t = spider.actionAge(partialTick);
        switch (spider.getAction()) {
            case 21 -> {
                return ramp(t, 2, 12, 41, 50);
            }
            case 22 -> {
                return ramp(t, 0, 0, 0, 8);
            }
            default -> {
                return 0f;
            }
        }
    }

    /**
     * The whole-model sheen, used by actions 21 (with a slight pulse) and
     * 22 (at half strength).
     */
    static float shine(VioletSpiderEntity spider, float partialTick) {
        if (spider.getAction() == 21) {
            float t = spider.actionAge(partialTick);
            float rise = ramp(t, 2, 14, 41, 48);
            // The ramp is scaled by 0.9 plus 0.1 times Mth.m_14031_ of the age, so it is exactly
            // 0.9 × rise wherever that term is zero.
            return rise * (0.9f + 0.1f * net.minecraft.util.Mth.m_14031_(t * 1.1f));
        }
        if (spider.getAction() == 22) {
            // Dimmer sheen at half strength.
            return 0.5f * ramp(spider.actionAge(partialTick), 0, 0, 0, 6);
        }
        return 0f;
    }

    /**
     * Trapezoid envelope: 0 before {@code in}, rises to 1 at {@code full},
     * holds until {@code hold}, then falls back to 0 at {@code out}.
     */
    private static float ramp(float t, float in, float full, float hold, float out) {
        // Values at t = out are 0 whenever out − hold is at least 1, since the last line then
        // reaches zero there.
        if (t < in || t > out) return 0f;
        // Math.max(1f, ...) stops a zero-length span such as in = full = 0 from dividing by zero;
        // a span shorter than one tick is treated as one tick long.
        if (t < full) return (t - in) / Math.max(1f, full - in);
        if (t <= hold) return 1f;
        return 1f - (t - hold) / Math.max(1f, out - hold);
    }

    private static class GlowLayer
            extends RenderLayer<VioletSpiderEntity, VioletSpiderModel> {

        GlowLayer(RenderLayerParent<VioletSpiderEntity, VioletSpiderModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers,
                            int packedLight,
                            VioletSpiderEntity spider,
                            float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            // Nothing is drawn while f_20919_ is positive, even if a ramp is still live.
            if (spider.f_20919_ > 0) return;
            float claws = clawGlow(spider, partialTick);
            // The 0.01 cut-off avoids an extra model draw for actions that return 0 and for ramps
            // that have nearly faded.
            if (claws > 0.01f) {
                // The pulse fills the three repeated arguments with 1 as the last, and the fixed
                // light value stands in for packedLight; claws 0.5 with a zero oscillation term
                // gives 0.4.
                float pulse = claws * (0.8f + 0.2f * Mth.m_14031_(ageInTicks * 0.9f));
                this.m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(CLAW_GLOW),
                        0xF00000, OverlayTexture.f_118083_,
                        pulse, pulse, pulse, 1f);
            }
            float eyes = eyeGlow(spider, partialTick);
            if (eyes > 0.01f) {
                // Eyes oscillate faster (1.7 against 0.9 per tick) around a higher base, 0.85 ×
                // eyes when the oscillation term is zero.
                float pulse = eyes * (0.85f + 0.15f * Mth.m_14031_(ageInTicks * 1.7f));
                this.m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(EYE_GLOW),
                        0xF00000, OverlayTexture.f_118083_,
                        pulse, pulse, pulse, 1f);
            }

            float shine = shine(spider, partialTick);
            if (shine > 0.01f) {
                // Whole-body sheen, then a slightly enlarged, dimmer halo pass.
                this.m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(SHINE),
                        0xF00000, OverlayTexture.f_118083_,
                        shine, shine, shine, 1f);
                // Offset, scale and reverse offset enlarge the halo by 7% about a point 0.85 units
                // up rather than the origin; the matching call after the pass keeps the change out
                // of later drawing.
                poseStack.m_85836_();
                poseStack.m_252880_(0, 0.85f, 0);
                poseStack.m_85841_(1.07f, 1.07f, 1.07f);
                poseStack.m_252880_(0, -0.85f, 0);
                // The halo is 55% of the sheen, e.g. shine 0.5 gives 0.275.
                float bloom = shine * 0.55f;
                this.m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(SHINE),
                        0xF00000, OverlayTexture.f_118083_,
                        bloom, bloom, bloom, 1f);
                poseStack.m_85849_();
            }
        }
    }
}
