package com.elneren.wukong.client.spell.ashenslumber;

import com.elneren.wukong.spell.form.group3.Group3Puppet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderer for {@link AshenSlumberModel}.
 *
 * <p>The model is drawn at {@link AshenSlumberShape#RENDER_SCALE}. The {@link Burning} layer adds a
 * full-bright glow pass while the puppet is in action 10 or has look flag 8 set.
 */
public class AshenSlumberRenderer extends MobRenderer<Group3Puppet, AshenSlumberModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/ashen_slumber/ashen_slumber.png");

    static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/spells/white.png");

    public AshenSlumberRenderer(EntityRendererProvider.Context context) {
        super(context,
                new AshenSlumberModel(context.m_174023_(AshenSlumberModel.LAYER)),
                // shadow radius
                0.55f);
        // The glow layer is added once, here, so every puppet drawn by this renderer gets the
        // Burning pass.
        this.m_115326_(new Burning(this));
    }

    @Override
    public ResourceLocation m_5478_(Group3Puppet entity) {
        return TEXTURE;
    }

    /** Scales the model down to {@link AshenSlumberShape#RENDER_SCALE}. */
    @Override
    protected void m_7546_(Group3Puppet entity, PoseStack pose, float partialTick) {
        // Keep this factor equal to AshenSlumberShape.RENDER_SCALE (0.82), because the class
        // comment describes the drawn size by that constant.
        pose.m_85841_(0.82f, 0.82f, 0.82f);
    }

    /** Culling is disabled; the entity is always rendered. */
    @Override
    public boolean m_5523_(Group3Puppet entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    /** Emissive glow layer driven by the puppet's action and look flags. */
    private static final class Burning extends RenderLayer<Group3Puppet, AshenSlumberModel> {

        Burning(RenderLayerParent<Group3Puppet, AshenSlumberModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                            final Group3Puppet entity, float limbSwing, float limbSwingAmount,
                            final float partialTick, float ageInTicks, float headYaw, float headPitch) {
            int action = entity.action();
            // The glow draws only in action 10 or while bit 8 of the look flags is set. In every
            // other state the layer adds nothing.
            if (action != 10 && (entity.lookFlags() & 8) == 0) {
                return;
            }

            // Dividing by 20 maps 20 ticks of action age to 1.0. For example, 10 ticks gives 0.5.
            float actionAge = Mth.m_14036_(entity.actionAge(partialTick) / 20.0F, 0.0F, 1.0F);
            float pulse = 0.80F + 0.20F * Mth.m_14031_(ageInTicks * 1.7F)
                    * Mth.m_14031_(ageInTicks * 0.6F + 1.0F);
            // The base brightness rises from 0.15 at actionAge 0 to 0.70 at actionAge 1, and the
            // pulse then scales it.
            float intensity = (0.15F + 0.55F * actionAge) * pulse;
            // Before intensity is applied, the RGB ratio is 1 : 0.42 : 0.10 at actionAge 0 and 1 :
            // 0.82 : 0.40 at actionAge 1. Blue grows with the square of actionAge, so it lags
            // early in the action.
            RenderType emissive = RenderType.m_110488_(WHITE);
            VertexConsumer consumer = buffers.m_6299_(emissive);
            // Full-bright pass; the tint shifts from red toward orange-yellow as the action ages.
            this.m_117386_().m_7695_(
                    pose,
                    consumer,
                    15728640,
                    OverlayTexture.f_118083_,
                    1.00F * intensity,
                    (0.42F + 0.40F * actionAge) * intensity,
                    (0.10F + 0.30F * actionAge * actionAge) * intensity,
                    1.0F);
        }
    }

}
