/*
 * Draws the clone with the boss's model and texture as a mob. Two layers are added on top: glowing
 * eyes, and a gold pass that pulses and is blended onto the body each frame. Before the base
 * render runs, render gives the model the frame's partialTick. The overrides control scale,
 * yaw-only turning and whether the body pass happens at all.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 影分身：與本尊同一模型與紋理，另加發光眼睛層與金色微光層。
 */
public class BrokenShellCloneRenderer
        extends MobRenderer<BrokenShellCloneEntity,
        BrokenShellModel<BrokenShellCloneEntity>> {

    public BrokenShellCloneRenderer(EntityRendererProvider.Context context) {
        // A shadow radius of 0.5 is passed to the mob renderer. The model comes from the same
        // baked layer the afterimage uses.
        super(context, new BrokenShellModel<>(
                context.m_174023_(BrokenShellModel.LAYER)), 0.5f);
        m_115326_(new EyesLayer<BrokenShellCloneEntity,
                BrokenShellModel<BrokenShellCloneEntity>>(this) {
            @Override
            public RenderType m_5708_() {
                // The eyes render type blends the EYES texture additively, so the eyes stay lit in
                // the dark.
                return RenderType.m_110488_(BrokenShellRenderer.EYES);
            }
        });

        // 甲衣反光：每幀以金色紋理再畫一次，疊在原紋理上作微光。
        m_115326_(new RenderLayer<BrokenShellCloneEntity,
                BrokenShellModel<BrokenShellCloneEntity>>(this) {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                    BrokenShellCloneEntity clone, float limbSwing, float limbSwingAmount,
                    float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // The shimmer swings between 0.14 and 0.30 with a period of about 12.6 ticks, so
                // the gold pass stays faint.
                float shimmer = 0.22f + 0.08f * Mth.m_14031_(ageInTicks * 0.5f);
                // The gold texture is drawn at full light through the additive eyes type with
                // colour scaled by shimmer, so it brightens the armour without covering the base
                // texture.
                m_117386_().m_7695_(poseStack,
                        buffers.m_6299_(RenderType.m_110488_(BrokenShellRenderer.GOLD_TEXTURE)),
                        15728880, OverlayTexture.f_118083_,
                        shimmer, shimmer, shimmer, 1);
            }
        });
    }

    @Override
    public void m_7392_(BrokenShellCloneEntity clone, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        ((BrokenShellModel<?>) f_115290_).partialTick = partialTick;
        // The partialTick is set first so the model already has this frame's value when the base
        // render poses it and runs the layers.
        super.m_7392_(clone, entityYaw, partialTick, poseStack, buffers, light);
    }

    /** 模型放大 1.2 倍。 */
    @Override
    protected void m_7546_(BrokenShellCloneEntity clone, PoseStack poseStack,
            float partialTick) {
        poseStack.m_85841_(1.2f, 1.2f, 1.2f);
    }

    @Override
    protected void m_7523_(BrokenShellCloneEntity clone, PoseStack poseStack,
            float ageInTicks, float rotationYaw, float partialTick) {
        // This fully replaces the base rotation setup, so only the yaw turn is applied.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - rotationYaw));
    }

    @Override
    public ResourceLocation m_5478_(BrokenShellCloneEntity clone) {
        return BrokenShellRenderer.TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType m_7225_(BrokenShellCloneEntity clone, boolean bodyVisible,
            boolean translucent, boolean glowing) {
        // The translucent and glowing flags are ignored. An invisible clone gets null, so its body
        // pass is skipped while its layers may still draw.
        return bodyVisible
                ? RenderType.m_110458_(BrokenShellRenderer.TEXTURE)
                : null;
    }
}
