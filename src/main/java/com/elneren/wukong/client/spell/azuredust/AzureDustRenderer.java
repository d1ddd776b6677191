/*
 * Draws the Group3Puppet with the azure dust model and texture, scaled uniformly by
 * AzureDustShape.RENDER_SCALE before the model is drawn. The constructor builds the model from the
 * baked LAYER and attaches a Glow layer. Each frame, that layer reads the puppet's look flags and
 * action and redraws the whole model, or only its knobs, with a pulsing tint through a render type
 * built on the WHITE texture.
 */
package com.elneren.wukong.client.spell.azuredust;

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

public class AzureDustRenderer extends MobRenderer<Group3Puppet, AzureDustModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/azure_dust/azure_dust.png");
    /**
     * Texture for the Glow layer's render type; TEXTURE is used only for the base pass.
     */
    static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/spells/white.png");

    public AzureDustRenderer(EntityRendererProvider.Context ctx) {
        // 0.6F is the shadow radius handed to MobRenderer.
        super(ctx, new AzureDustModel(ctx.m_174023_(AzureDustModel.LAYER)), 0.6F);
        m_115326_(new Glow(this));
    }

    @Override
    public ResourceLocation m_5478_(Group3Puppet puppet) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(Group3Puppet puppet, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(AzureDustShape.RENDER_SCALE, AzureDustShape.RENDER_SCALE, AzureDustShape.RENDER_SCALE);
    }

    @Override
    public boolean m_5523_(Group3Puppet puppet, Frustum camera, double x, double y, double z) {
        // Returns true for every frustum and position, so culling never skips the puppet.
        return true;
    }

    /**
     * Emissive pass: a pulsing warm glow over the whole model during actions 5 and 6
     * when the look-flag level is above zero, and pulsing knobs while look flag 0x10 is set.
     */
    private static final class Glow extends RenderLayer<Group3Puppet, AzureDustModel> {
        Glow(RenderLayerParent<Group3Puppet, AzureDustModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, Group3Puppet puppet,
                            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            int flags = puppet.lookFlags();
            // Bits 5 and 6 of the flags give a level from 0 to 3; flags 0x60 gives 3 and 0x20
            // gives 1.
            int severity = (flags >> 5) & 3;
            boolean ram = puppet.action() == 5 || puppet.action() == 6;
            VertexConsumer out = buffer.m_6299_(RenderType.m_110488_(WHITE));
            if (ram && severity > 0) {
                // Since the sine lies in -1..1, p swings between 0.5 and 1.0. Level 1 gives an
                // alpha factor of 0.09 to 0.18, and levels 2 and 3 share 0.275 to 0.55. The factor
                // scales red, green and blue alike, so a weaker pulse is also darker, while the
                // last argument stays 1.
                float p = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 0.9F);
                float a = (severity >= 2 ? 0.55F : 0.18F) * p;
                m_117386_().m_7695_(pose, out, 0xF00000, OverlayTexture.f_118083_, 1.0F * a, 0.72F * a, 0.25F * a, 1.0F);
            }
            if ((flags & 0x10) != 0) {
                // This is a slower pulse with a wider swing: p runs 0.2 to 1.0, so the factor runs
                // 0.09 to 0.45. It ignores action and level, so both passes can draw in the same
                // frame.
                float p = 0.6F + 0.4F * Mth.m_14031_(ageInTicks * 0.25F);
                float a = 0.45F * p;
                m_117386_().renderKnobs(pose, out, 0xF00000, OverlayTexture.f_118083_, 1.0F * a, 0.78F * a, 0.4F * a, 1.0F);
            }
        }
    }
}
