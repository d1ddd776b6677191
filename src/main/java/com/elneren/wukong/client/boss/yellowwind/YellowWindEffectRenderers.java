/*
 * Draws the Yellow Wind Sage's four effect entities, each through its own nested renderer that
 * bakes its model from a layer once at construction and rebuilds the pose every frame from the
 * entity's state plus the partial tick. Each render call pushes a pose, rotates, offsets and
 * scales with a negative Y so the model stands upright, submits the model, and pops the pose so
 * nothing leaks to the next entity. The sand trident sinks by its rise value and the thrown
 * trident shifts along its travel direction by state. The Lingji head spins about its middle, and
 * the Fuban's stage picks its emerge amount, tilt, fade and ground shadow.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.FubanEntity;
import com.elneren.wukong.boss.yellowwind.LingjiHeadEntity;
import com.elneren.wukong.boss.yellowwind.SandTridentEntity;
import com.elneren.wukong.boss.yellowwind.ThrownTridentEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renderers for the Yellow Wind Sage's effect entities: the sand trident, the thrown trident, the
 * Lingji head and the Fuban.
 */
final class YellowWindEffectRenderers {

    /** The ground shadow under the Fuban, the same texture the vanilla shadow uses. */
    private static final ResourceLocation SHADOW = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/shadow.png");

    /**
     * Builds a texture location in the wukong namespace under textures/entity/yellow_wind_sage and
     * adds the .png suffix, so tex("x") gives wukong:textures/entity/yellow_wind_sage/x.png.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yellow_wind_sage/" + name + ".png");
    }

    /**
     * The class only holds static helpers and nested renderer types, so it is never instantiated.
     */
    private YellowWindEffectRenderers() {
    }

    // ===== Sand trident =====

    /** A sand trident rising out of the ground as its {@code rise} goes from 0 to 1. */
    static class SandTrident extends EntityRenderer<SandTridentEntity> {

        /** Model scale. */
        static final float SIZE = 0.55F;

        private final TridentModel model;

        SandTrident(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.model = new TridentModel(ctx.m_174023_(TridentModel.LAYER));
        }

        @Override
        public void m_7392_(SandTridentEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // The rise is sampled at the entity's age in ticks plus the partial tick, so it moves
            // smoothly between ticks; at or below zero nothing is drawn.
            float rise = entity.rise(entity.f_19797_ + partialTick);
            if (rise <= 0F) {
                return;
            }
            // Sinks the trident below its resting height until it has fully risen.
            float riseMax = 3.3343751F;
            pose.m_85836_();
            // Yaw, then pitch, are applied before the rise offset, so the sinking moves along the
            // tilted shaft and not straight down.
            pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
            pose.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
            // Fully risen, the offset is 0.328125; at rise 0.5 it is 0.328125 - 0.5 * 3.3343751,
            // about -1.339.
            pose.m_85837_(0, 0.328125F - (1F - rise) * riseMax, 0);
            // The negative Y turns the model right side up at 0.55 of its size.
            pose.m_85841_(SIZE, -SIZE, SIZE);
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TridentModel.SAND_TEXTURE)),
                    light, OverlayTexture.f_118083_, 1, 1, 1, 1);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(SandTridentEntity entity) {
            return TridentModel.SAND_TEXTURE;
        }
    }

    /** The trident in flight, planted in the ground, or stuck in a target. */
    static class ThrownTrident extends EntityRenderer<ThrownTridentEntity> {

        private final TridentModel model;

        ThrownTrident(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.model = new TridentModel(ctx.m_174023_(TridentModel.LAYER));
        }

        @Override
        public void m_7392_(ThrownTridentEntity trident, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            float size = 0.66F;
            // Pitch and yaw are blended from last tick's values by plain linear interpolation.
            float xRot = Mth.m_14179_(partialTick, trident.f_19860_, trident.m_146909_());
            float yRot = Mth.m_14179_(partialTick, trident.f_19859_, trident.m_146908_());
            Vec3 back = Vec3.m_82498_(xRot, yRot); // travel direction
            pose.m_85836_();
            if (trident.isPlanted()) {
                // Planted: lifted 27 * 0.66 / 16 - 0.6 = 0.51375 blocks, with no shift along the
                // travel direction.
                pose.m_85837_(0, 27F * size / 16F - 0.6F, 0);
            } else if (trident.isStuck()) {
                // Stuck: moved 70 * 0.66 / 16 * 0.8 = 2.31 blocks opposite the travel direction.
                Vec3 shift = back.m_82490_(-70F * size / 16F * 0.8F);
                pose.m_85837_(shift.f_82479_, shift.f_82480_, shift.f_82481_);
                // Decaying shiver while stuck.
                float shiver = Mth.m_14031_((trident.f_19797_ + partialTick) * 2.5F)
                        * Math.max(0F, 4F - (trident.f_19797_ + partialTick) * 0.15F);
                // The shiver is added in degrees of pitch; its amplitude starts at 4 and reaches 0
                // at an entity age of about 26.7 ticks, counted from the entity's age and not from
                // the moment it stuck.
                xRot += shiver;
            } else {
                // In flight, pull the model back along its travel direction.
                Vec3 shift = back.m_82490_(-70F * size / 16F * 0.5F);
                // This shift is 70 * 0.66 / 16 * 0.5 = 1.44375 blocks.
                pose.m_85837_(shift.f_82479_, shift.f_82480_, shift.f_82481_);
            }
            // The rotations come after the shift, so the offsets above are in world axes and are
            // not turned with the model.
            pose.m_252781_(Axis.f_252436_.m_252977_(-yRot));
            // +90 so the blade leads.
            pose.m_252781_(Axis.f_252529_.m_252977_(90F + xRot));
            pose.m_85841_(size, -size, size);
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TridentModel.TEXTURE)),
                    light, OverlayTexture.f_118083_, 1, 1, 1, 1);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(ThrownTridentEntity trident) {
            return TridentModel.TEXTURE;
        }
    }

    // ===== Lingji Head =====

    /** The flying Lingji head, drawn full bright; it spins end over end in mode 0. */
    static class LingjiHead extends EntityRenderer<LingjiHeadEntity> {

        private final LingjiHeadModel model;

        LingjiHead(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.model = new LingjiHeadModel(ctx.m_174023_(LingjiHeadModel.LAYER));
        }

        @Override
        public void m_7392_(LingjiHeadEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            float size = 0.79200006F;
            // Yaw is blended with the angle-wrapping interpolation, unlike the thrown trident.
            float yRot = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            float spin = entity.f_19797_ + partialTick;
            pose.m_85836_();
            // Moves up to the head's middle, 11 * 0.792 / 16 = 0.5445 blocks, rotates there and
            // moves back down below, so the spin turns the head about its middle rather than its
            // base.
            pose.m_85837_(0, 11F * size / 16F, 0);
            pose.m_252781_(Axis.f_252436_.m_252977_(180F - yRot));
            if (entity.mode() == 0) {
                // 9 degrees per tick, one full turn every 40 ticks.
                pose.m_252781_(Axis.f_252529_.m_252977_(spin * 9F));
            }
            pose.m_85837_(0, -11F * size / 16F, 0);
            // Negative X and Y turn the model upright and mirror it sideways.
            pose.m_85841_(-size, -size, size);
            // Full bright.
            model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(LingjiHeadModel.TEXTURE)),
                    0xF000F0, OverlayTexture.f_118083_, 1, 1, 1, 1);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(LingjiHeadEntity entity) {
            return LingjiHeadModel.TEXTURE;
        }
    }

    // ===== Fuban =====

    /**
     * The Fuban: emerges in stage 0, hovers in stage 1, tilts forward in stage 2 and fades out in
     * any later stage, casting a ground shadow while it is out.
     */
    static class Fuban extends EntityRenderer<FubanEntity> {

        /** Model scale. */
        static final float SIZE = 2.4F;

        private final FubanModel model;

        Fuban(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.model = new FubanModel(ctx.m_174023_(FubanModel.LAYER));
        }

        /** Never frustum-culled. */
        @Override
        public boolean m_5523_(FubanEntity entity, Frustum frustum,
                                    double camX, double camY, double camZ) {
            return true;
        }

        @Override
        public void m_7392_(FubanEntity entity, float entityYaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            int stage = entity.stage();
            // The stage age already includes the partial tick; the spin uses the total entity age
            // instead.
            float age = entity.stageAge(partialTick);
            float spin = entity.f_19797_ + partialTick;
            float emerge = 1F;
            float pitch = 0F;
            if (stage == 0) {
                // Emerge climbs to at most 0.7 over 32 ticks, e.g. 0.35 at age 16; the pitch
                // starts at -25 and is upright by age 18, e.g. -12.5 at age 9.
                emerge = Mth.m_14036_(age / 32F, 0F, 1F) * 0.7F;
                pitch = -25F * (1F - Mth.m_14036_(age / 18F, 0F, 1F)); // tilt, eased upright
            } else if (stage == 1) {
                // Bobs between 0.7 and 1.0.
                emerge = 0.85F + 0.15F * Mth.m_14031_(spin * 0.4F);
            } else if (stage == 2) {
                pitch = 8F; // forward tilt
            } else {
                // Drops by 0.1 per tick but never below 0.3, which it reaches at age 7; negative
                // stages also land in this branch.
                emerge = Math.max(0.3F, 1F - age / 10F);
            }
            // The emerge value and half the total age go into the model's own pose before any
            // transform is applied.
            model.pose(emerge, spin * 0.5F);
            float dim = 1F;
            if (stage < 0 || stage > 2) {
                // Fade out after the first 10 ticks of the stage.
                dim = Mth.m_14036_(1F - (age - 10F) / 24F, 0F, 1F);
            }
            float bodyYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
            pose.m_85841_(-SIZE, -SIZE, SIZE);
            // The shift comes after the scale, so -0.75 model units becomes 0.75 * 2.4 = 1.8
            // blocks upward once the Y flip applies.
            pose.m_85837_(0, -0.75F, 0);
            // The translucent type is used only while fading; at full opacity the cutout type is
            // kept.
            RenderType bodyType =
                    dim < 0.999F
                            ? RenderType.m_110473_(FubanModel.TEXTURE)
                            : RenderType.m_110458_(FubanModel.TEXTURE);
            // At least light level 10 so the model never renders too dark.
            int bright = Math.max(light, LightTexture.m_109885_(10, 10));
            model.m_7695_(pose, buffers.m_6299_(bodyType), bright, OverlayTexture.f_118083_,
                    1, 1, 1, dim);
            pose.m_85849_();
            // No shadow while fading or during the first 18 ticks of stage 0, while the tilt is
            // still easing upright.
            if (stage == 1 || stage == 2
                    || (stage == 0 && age > 18F)) {
                // Ground shadow, stronger the closer the Fuban is to the ground.
                double below = entity.groundBelow(entity.m_9236_());
                // The gap is the interpolated height above the ground found below the entity.
                double gap = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - below;
                // E.g. a gap of 7 gives 0.5; at the ground it caps at 0.9, and from 14 blocks up
                // it stays at 0.25.
                float shadow = (float) Mth.m_14008_(1 - gap / 14, 0.25, 0.9);
                pose.m_85836_();
                // Drops to the ground and sits 0.03 above it so the quad does not flicker against
                // the block top.
                pose.m_85837_(0, -gap + 0.03, 0);
                // Half-width 4.5, so the square is 9 blocks across, centred under the Fuban.
                float r = 4.5F;
                VertexConsumer sh = buffers.m_6299_(RenderType.m_110485_(SHADOW));
                Fx.texQuad(pose.m_85850_(), sh,
                        new Vec3(-r, 0, -r), new Vec3(r, 0, -r), new Vec3(r, 0, r), new Vec3(-r, 0, r),
                        0, 0, 1, 1, 0xFFFFFF, shadow, shadow, shadow, shadow, 0xF000F0);
                pose.m_85849_();
            }
        }

        @Override
        public ResourceLocation m_5478_(FubanEntity entity) {
            return FubanModel.TEXTURE;
        }
    }

}
