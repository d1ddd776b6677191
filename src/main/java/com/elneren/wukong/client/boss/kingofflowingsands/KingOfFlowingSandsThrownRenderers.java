/*
 * Draws a thrown stone and a thrown mace with two small renderers that have no entity model class;
 * each bakes one named part from a shared prop layer. Each frame, render pushes the pose, lifts
 * the part and spins it by tick count plus partial tick, draws it with the packed light and no
 * overlay, then pops. Only after that does it call the base render, so the base render sees the
 * unchanged pose. The spin angles grow linearly with age, so the parts keep turning for the
 * entity's whole life.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsMaceEntity;
import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsStoneEntity;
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

/** In-flight renderers for the thrown stone and mace, both spinning as they fly. */
public final class KingOfFlowingSandsThrownRenderers {

    /**
     * This is only a holder for the two nested renderers and is never instantiated.
     */
    private KingOfFlowingSandsThrownRenderers() {}

    /** The thrown stone, tumbling on several axes. */
    public static class Stone extends EntityRenderer<KingOfFlowingSandsStoneEntity> {
        private static final ResourceLocation TEXTURE = KingOfFlowingSandsSonRenderer.tex("stone");
        private final ModelPart rock;

        public Stone(EntityRendererProvider.Context ctx) {
            super(ctx);
            // The part is baked once per renderer, and its name must match a child in the STONE
            // layer or the lookup throws.
            this.rock = ctx.m_174023_(KingOfFlowingSandsProps.STONE).m_171324_("rock");
            // This is the shadow radius in blocks, smaller than the mace's 0.4.
            this.f_114477_ = 0.15F;
        }

        @Override
        public void m_7392_(KingOfFlowingSandsStoneEntity stone, float yaw, float partial, PoseStack pose,
                MultiBufferSource buf, int light) {
            pose.m_85836_();
            // Oriented to the stone's heading, plus a tumbling spin.
            float t = stone.f_19797_ + partial;
            pose.m_85837_(0, 0.2, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(stone.m_146908_()));
            // Pitch gains 24 degrees per tick on top of the heading pitch: at tick 10 with partial
            // 0.5, t is 10.5 and the extra pitch is 252 degrees, while the roll below adds 13 per
            // tick, 136.5 here.
            pose.m_252781_(Axis.f_252529_.m_252977_(stone.m_146909_() + t * 24.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(t * 13.0F));
            pose.m_85841_(1.1F, 1.1F, 1.1F);
            this.rock.m_104301_(pose, buf.m_6299_(RenderType.m_110458_(TEXTURE)), light, OverlayTexture.f_118083_);
            pose.m_85849_();
            super.m_7392_(stone, yaw, partial, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(KingOfFlowingSandsStoneEntity stone) {
            return TEXTURE;
        }
    }

    /** The thrown mace, spinning through the air. */
    public static class Mace extends EntityRenderer<KingOfFlowingSandsMaceEntity> {
        private final ModelPart mace;

        public Mace(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.mace = ctx.m_174023_(KingOfFlowingSandsProps.MACE).m_171324_("mace");
            this.f_114477_ = 0.4F;
        }

        @Override
        public void m_7392_(KingOfFlowingSandsMaceEntity mace, float yaw, float partial, PoseStack pose,
                MultiBufferSource buf, int light) {
            pose.m_85836_();
            // Partial ticks keep the spin smooth between ticks instead of stepping once per tick.
            float age = mace.f_19797_ + partial;
            pose.m_85837_(0, 0.6, 0);
            // The angle is negated, so the mace turns opposite to a positive Y rotation, and 40
            // degrees per tick makes one full turn every 9 ticks.
            pose.m_252781_(Axis.f_252436_.m_252977_(-age * 40.0F)); // a thrown mace spins fast
            pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
            // This shift comes after the rotations, so it runs along the rolled axis and places
            // the spin pivot 0.875 blocks from the part's origin.
            pose.m_85837_(0, -0.875, 0);
            this.mace.m_104301_(pose,
                    buf.m_6299_(RenderType.m_110458_(KingOfFlowingSandsSonRenderer.TEXTURE)),
                    light, OverlayTexture.f_118083_);
            pose.m_85849_();
            super.m_7392_(mace, yaw, partial, pose, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(KingOfFlowingSandsMaceEntity mace) {
            return KingOfFlowingSandsSonRenderer.TEXTURE;
        }

        @Override
        public boolean m_5523_(KingOfFlowingSandsMaceEntity mace, Frustum frustum, double x, double y, double z) {
            return true; // never frustum-culled
        }
    }
}
