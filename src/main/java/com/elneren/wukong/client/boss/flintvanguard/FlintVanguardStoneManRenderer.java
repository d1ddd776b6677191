/*
 * Draws the stone man scaled 1.3 times, with a glow layer that sways in brightness and brightens
 * at the start of a slam. While the entity reports rising, render sinks the whole draw into the
 * ground and lets it climb out over its first 20 ticks of age, scaling the shadow to match. The
 * push and pop around the base render keep that offset from leaking into later draws.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardStoneMan;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Renders the stone man scaled up, with a full-bright glow layer. */
public class FlintVanguardStoneManRenderer extends MobRenderer<FlintVanguardStoneMan, FlintVanguardStoneManModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_vanguard/stone_man.png");
    private static final RenderType GLOW = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/flint_vanguard/stone_man_glow.png"));

    public static final float SCALE = 1.3F;

    public FlintVanguardStoneManRenderer(EntityRendererProvider.Context context) {
        // 0.8F is the starting shadow radius; render sets it again on every call.
        super(context, new FlintVanguardStoneManModel(context.m_174023_(FlintVanguardStoneManModel.LAYER)), 0.8F);
        this.m_115326_(new RenderLayer<FlintVanguardStoneMan, FlintVanguardStoneManModel>(this) {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                               FlintVanguardStoneMan man, float limbSwing, float limbSwingAmount,
                               float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                float slam = man.slamAge(partialTick);
                // The flare adds 0.25 for the first 16 ticks of a slam.
                float flare = slam >= 0.0F && slam < 16.0F ? 0.25F : 0.0F;
                // Without a flare the brightness sways between 0.6 and 0.9; with it the range is
                // 0.85 to 1.15, clamped to 1.
                float f = Mth.m_14036_(0.75F + 0.15F * Mth.m_14031_(ageInTicks * 0.6F) + flare, 0.0F, 1.0F);
                this.m_117386_().m_7695_(poseStack, buffers.m_6299_(GLOW), 15728880,
                        OverlayTexture.f_118083_, f, f, f, 1.0F);
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(FlintVanguardStoneMan man) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(FlintVanguardStoneMan man, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(FlintVanguardStoneMan man, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        if (man.rising()) {
            // Rises smoothly out of the ground over the first 20 ticks; the shadow grows with it.
            float f = Mth.m_14036_((man.f_19797_ + partialTick) / 20.0F, 0.0F, 1.0F);
            poseStack.m_85837_(0.0, -(1.0F - f * f * (3.0F - 2.0F * f)) * 2.4, 0.0);
            this.f_114477_ = 0.8F * f;
        } else {
            // Set again when not rising, since the rising branch leaves a smaller radius behind.
            this.f_114477_ = 0.8F;
        }
        super.m_7392_(man, entityYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.m_85849_();
    }
}
