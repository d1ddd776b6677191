/*
 * Holds two entity renderers for the prince's projectiles, each baking one part from a
 * SecondPrinceProps layer. Both render calls follow the same order: push the pose, transform by an
 * age made of tick count plus partial tick so the motion runs smoothly between ticks, draw the
 * part, pop, then hand over to the parent renderer. The stone uses its own texture; the mace
 * borrows the boss texture and declares itself always in view.
 */
package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceMaceEntity;
import com.elneren.wukong.boss.secondprince.SecondPrinceStoneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** 二王子投掷物（石弹、狼牙棒）的渲染器。 */
public final class SecondPrinceThrownRenderers {
    /** 石弹：沿朝向翻滚旋转。 */
    public static class Stone extends EntityRenderer<SecondPrinceStoneEntity> {
        private static final ResourceLocation TEXTURE = SecondPrinceRenderer.tex("stone");
        private final ModelPart rock;

        public Stone(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.rock = ctx.m_174023_(SecondPrinceProps.STONE).m_171324_("rock");
            this.f_114477_ = 0.15f;
        }

        @Override
        public void m_7392_(SecondPrinceStoneEntity stone, float entityYaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            poseStack.m_85836_();
            // Adding partialTick keeps the spin continuous between ticks; at 20.5 the X tumble
            // below is already 492 degrees.
            float age = stone.f_19797_ + partialTick;
            poseStack.m_85837_(0.0, 0.2, 0.0);
            // The rotations compose in order, each in the frame left by the previous: first facing
            // yaw, then pitch plus 24 degrees a tick (one full tumble every 15 ticks), then 13
            // degrees a tick about Z.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(stone.m_146908_()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(stone.m_146909_() + age * 24f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 13f));
            poseStack.m_85841_(1.1f, 1.1f, 1.1f);
            rock.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                    packedLight, OverlayTexture.f_118083_);
            // Popping before the parent call leaves that call with the untransformed pose.
            poseStack.m_85849_();
            super.m_7392_(stone, entityYaw, partialTick, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(SecondPrinceStoneEntity stone) {
            return TEXTURE;
        }
    }

    /** 狼牙棒：放倒后绕竖直轴旋转，借用本体贴图。 */
    public static class Mace extends EntityRenderer<SecondPrinceMaceEntity> {
        private final ModelPart mace;

        public Mace(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.mace = ctx.m_174023_(SecondPrinceProps.MACE).m_171324_("mace");
            this.f_114477_ = 0.4f;
        }

        @Override
        public void m_7392_(SecondPrinceMaceEntity entity, float entityYaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            poseStack.m_85836_();
            float age = entity.f_19797_ + partialTick;
            poseStack.m_85837_(0.0, 0.6, 0.0);
            // Spins -40 degrees a tick about the vertical axis, a full turn in 9 ticks.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-age * 40));
            // Tips the upright mace onto its side before the offset below.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
            // This offset runs along the model's own y axis after the tilt, so the lying mace is
            // shifted along its length and turns about a point 0.875 from its origin.
            poseStack.m_85837_(0.0, -0.875, 0.0);
            mace.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110458_(SecondPrinceRenderer.TEXTURE)),
                    packedLight, OverlayTexture.f_118083_);
            poseStack.m_85849_();
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(SecondPrinceMaceEntity entity) {
            return SecondPrinceRenderer.TEXTURE;
        }

        /** 始终渲染，不做视锥剔除。 */
        @Override
        public boolean m_5523_(SecondPrinceMaceEntity entity, Frustum frustum, double camX, double camY, double camZ) {
            return true;
        }
    }

    private SecondPrinceThrownRenderers() {
    }
}
