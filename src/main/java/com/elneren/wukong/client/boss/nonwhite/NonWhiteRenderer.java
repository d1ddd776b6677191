/*
 * Draws the NonWhite boss with one fixed texture, adds an eased flip or spin on top of the
 * standard body rotation for actions 2, 15, 18 and 22, and overlays an eyes pass and a tinted
 * blades pass through GlowLayer. Both the extra rotation and the glow passes are skipped while the
 * entity's f_20919_ is above zero. The rotation angle comes from the action id and actionAge
 * passed through smooth, and the blade tint comes from bladeGlow.
 */
package com.elneren.wukong.client.boss.nonwhite;

import com.elneren.wukong.boss.nonwhite.NonWhiteEntity;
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

/**
 * Renderer with a glowing eyes/blades layer and per-action procedural flips.
 */
public class NonWhiteRenderer extends MobRenderer<NonWhiteEntity, NonWhiteModel> {

    public static final ResourceLocation TEXTURE = tex("non_white");

    /**
     * Built once from the eyes and blades textures and reused by every GlowLayer call.
     */
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType BLADES = RenderType.m_110488_(tex("blades"));

    public NonWhiteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new NonWhiteModel(ctx.m_174023_(NonWhiteModel.LAYER)), 0.7F);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        // For example, tex("eyes") resolves to wukong:textures/entity/non_white/eyes.png.
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/non_white/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(NonWhiteEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7523_(NonWhiteEntity entity, PoseStack pose, float anim,
            float bodyYRot, float partialTick) {
        // The standard body rotation is applied first, so the flips below rotate the
        // already-turned body.
        super.m_7523_(entity, pose, anim, bodyYRot, partialTick);

        if (entity.f_20919_ > 0) return;

        int action = entity.getAction();
        float age = entity.actionAge(partialTick);
        switch (action) {
            // Backward flip pivoting 0.65 above the feet over ages 2 to 12; at age 7, (7 - 2) / 10
            // = 0.5 eases to 0.5, giving -180 degrees.
            case 2 -> flip(pose, 0.65F,
                    -360F * smooth((age - 2F) / 10F));
            case 15 -> flip(pose, 1.1F,
                    360F * smooth((age - 1F) / 12F));
            case 18 -> {
                float t = smooth((age - 24F) / 7F);
                // Rotating only strictly inside the spin leaves the pose untouched before and
                // after it, where 0 and -360 degrees look identical anyway.
                if (t > 0F && t < 1F) {
                    pose.m_252781_(Axis.f_252436_.m_252977_(-360F * t));
                }
            }
            case 22 -> flip(pose, 1.1F,
                    360F * smooth((age - 1F) / 10F));
            default -> {
            }
        }
    }

    private static void flip(PoseStack pose, float height, float degrees) {
        // Before an action's start the angle is 0 and after its end it is a full turn, so both
        // cases leave the pose alone.
        if (degrees == 0F || Math.abs(degrees) >= 360F) return;
        // Shifting up, rotating and shifting back makes the pivot sit height above the origin
        // rather than at the feet.
        pose.m_252880_(0F, height, 0F);
        pose.m_252781_(Axis.f_252529_.m_252977_(degrees));
        pose.m_252880_(0F, -height, 0F);
    }

    private static float smooth(float t) {
        t = net.minecraft.util.Mth.m_14036_(t, 0F, 1F);
        // Clamps to 0..1, then eases as 3t^2 - 2t^3; t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
        return t * t * (3F - 2F * t);
    }

    /** Blades glow dimmer in actions 0 and 16, brighter otherwise, with a slow pulse. */
    static float bladeGlow(NonWhiteEntity entity, float anim) {
        float base = (entity.getAction() == 0
                || entity.getAction() == 16) ? 0.55F : 0.85F;
        // The sine adds plus or minus 0.12, so the result ranges from 0.43 to 0.67 or from 0.73 to
        // 0.97.
        return base + 0.12F * net.minecraft.util.Mth.m_14031_(anim * 0.25F);
    }

    private static class GlowLayer extends RenderLayer<NonWhiteEntity, NonWhiteModel> {
        GlowLayer(RenderLayerParent<NonWhiteEntity, NonWhiteModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                NonWhiteEntity entity, float limbSwing, float limbSwingAmount,
                float partialTick, float anim, float yaw, float headPitch) {
            if (entity.f_20919_ > 0) return;
            NonWhiteModel model = m_117386_();

            // Eyes use a fixed light value and a 0.9 grey tint, ignoring the light passed in.
            model.m_7695_(pose, buffers.m_6299_(EYES), 15728640,
                    OverlayTexture.f_118083_, 0.9F, 0.9F, 0.9F, 1F);

            float g = bladeGlow(entity, anim);
            if (entity.isPoison()) {
                // Poison-phase blades burn green.
                model.m_7695_(pose, buffers.m_6299_(BLADES), 15728640,
                        OverlayTexture.f_118083_, 0.32F * g, 0.95F * g, 0.22F * g, 1F);
            } else {
                // g scales all three colour channels while alpha stays 1; g = 0.85 gives 0.527,
                // 0.7225, 0.85.
                model.m_7695_(pose, buffers.m_6299_(BLADES), 15728640,
                        OverlayTexture.f_118083_, 0.62F * g, 0.85F * g, 1F * g, 1F);
            }
        }
    }
}
