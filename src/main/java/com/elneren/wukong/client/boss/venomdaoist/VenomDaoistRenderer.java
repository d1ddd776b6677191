/*
 * Draws the Venom Daoist in one of three forms chosen each frame from the entity's state: a
 * separate cocoon model with its own additive glow pass, nothing at all, or the normal model
 * followed by an eye-glow layer. The shadow size is one shared field, so each branch sets it
 * before drawing or returning.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class VenomDaoistRenderer extends MobRenderer<VenomDaoistEntity, VenomDaoistModel> {

    public static final ResourceLocation TEXTURE = tex("venom_daoist");
    private static final ResourceLocation COCOON = tex("cocoon");
    /** Eye overlay — additive glow from the emissive auxiliary layer. */
    private static final RenderType EYES = RenderType.m_110488_(tex("glow"));
    /** Additive glow pass for the cocoon. */
    private static final RenderType COCOON_GLOW = RenderType.m_110488_(tex("cocoon_glow"));
    private final VenomDaoistCocoonModel cocoonModel;

    public VenomDaoistRenderer(EntityRendererProvider.Context context) {
        super(context, new VenomDaoistModel(context.m_174023_(VenomDaoistModel.LAYER)), 0.8f);
        this.cocoonModel = new VenomDaoistCocoonModel(context.m_174023_(VenomDaoistCocoonModel.LAYER));
        this.m_115326_(new GlowLayer(this));
    }

    /**
     * Maps a short name to a PNG in the wukong namespace; for example "cocoon" becomes
     * textures/entity/venom_daoist/cocoon.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/venom_daoist/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(VenomDaoistEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(VenomDaoistEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Cocoon form: draw the cocoon model alone, with a larger shadow.
        if (entity.isCocoon()) {
            this.f_114477_ = 1.0f;
            this.renderCocoon(entity, partialTicks, poseStack, buffer, packedLight);
            return;
        }
        // Hidden: draw nothing and drop the shadow.
        if (entity.isHidden()) {
            this.f_114477_ = 0.0f;
            return;
        }
        // The normal shadow is set on every frame because the cocoon and hidden branches overwrite
        // the same field and would otherwise leave it at 1.0 or 0.
        this.f_114477_ = 0.8f;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void renderCocoon(VenomDaoistEntity entity, float partialTicks, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight) {
        // The saved matrix state is restored at the end, so the rotation, flip and shift below
        // don't carry into later rendering.
        poseStack.m_85836_();
        // Face the entity's body yaw.
        float yaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        // Blending the two body yaw values by partialTicks smooths the turn between ticks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        // Flip into model space and shift by the model's origin offset.
        poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
        poseStack.m_252880_(0.0f, -1.501f, 0.0f);
        // Age includes the partial tick so the cocoon animation and glow pulse advance smoothly;
        // the model gets zero limb swing and head angles.
        float age = entity.f_19797_ + partialTicks;
        this.cocoonModel.m_6973_(entity, 0.0f, 0.0f, age, 0.0f, 0.0f);
        int hurtOverlay = LivingEntityRenderer.m_115338_(entity, 0.0f);
        this.cocoonModel.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(COCOON)),
                packedLight, hurtOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        // With the sine in [-1, 1], the base glow breathes between 0.4 and 0.7.
        float glow = 0.55f + 0.15f * Mth.m_14031_(age * 0.08f);
        // Action 1 brightens the glow over its first ten ticks.
        if (entity.getAction() == 1) {
            // The boost stacks on the pulse and is capped at 1: five ticks in, it adds 0.225, so a
            // base of 0.55 becomes 0.775; from about 13.3 ticks on, the sum always reaches the
            // cap.
            glow = Math.min(1.0f, glow
                    + entity.actionAge(partialTicks)
                    / 10.0f * 0.45f);
        }
        // The glow pass reuses the posed cocoon model and scales its colour, not alpha, by glow.
        this.cocoonModel.m_7695_(poseStack, buffer.m_6299_(COCOON_GLOW),
                15_728_640, OverlayTexture.f_118083_, glow, glow, glow, 1.0f);
        poseStack.m_85849_();
    }

    /**
     * Eye overlay — a second pass over the daoist's model with the additive eyes render type, so the
     * glow texture pulses on top of the body. Skipped while the entity is dying.
     */
    private static class GlowLayer extends RenderLayer<VenomDaoistEntity, VenomDaoistModel> {
        GlowLayer(RenderLayerParent<VenomDaoistEntity, VenomDaoistModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight,
                            VenomDaoistEntity entity, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (entity.f_20919_ > 0) {
                return;
            }
            // The flicker stays between 0.7 and 1.0 and tints the parent model, which has already
            // been posed for this frame.
            float flicker = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.3f);
            this.m_117386_().m_7695_(pose, buffer.m_6299_(EYES),
                    15_728_640, OverlayTexture.f_118083_, flicker, flicker, flicker, 1.0f);
        }
    }
}
