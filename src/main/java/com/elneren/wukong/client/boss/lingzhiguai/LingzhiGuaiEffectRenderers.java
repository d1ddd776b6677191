/*
 * Draws the boss's cap projectile, the ground sprouts and the caps that grow on a victim, each by
 * placing copies of the shared cap mesh through drawCap. None of them keep per-frame state. Sizes,
 * rise, pulse and tint come from the entity's tick age plus the partial tick, and each scatter
 * layout comes from a RandomSource seeded by the entity id, so an entity gets the same layout
 * every frame. Every draw pushes and pops the pose, so transforms never leak between caps or back
 * to the caller.
 */
package com.elneren.wukong.client.boss.lingzhiguai;

import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiCapEntity;
import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiGrowthEntity;
import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiSproutEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The three non-boss renderers. They don't animate joints, they only place copies
 * of the shared cap mesh according to the entity's own age.
 */
final class LingzhiGuaiEffectRenderers {
    private static final ResourceLocation TEXTURE = LingzhiGuaiRenderer.TEXTURE;

    /**
     * Draws the cap model once at the current pose, scaled uniformly by scale and tinted by r, g,
     * b at full alpha with no overlay. Callers set the strips before calling.
     */
    static void drawCap(LingzhiGuaiCapModel model, PoseStack poseStack, MultiBufferSource buffers,
                        int light, float scale, float r, float g, float b) {
        poseStack.m_85836_();
        // Flip X and Y into model space, as living renderers do.
        poseStack.m_85841_(-scale, -scale, scale);
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(TEXTURE)),
                light, OverlayTexture.f_118083_, r, g, b, 1.0F);
        // This pop matches the push above, so the scale does not carry into the caller's later
        // draws.
        poseStack.m_85849_();
    }

    // ---- Cap projectile ----

    static final class Cap extends EntityRenderer<LingzhiGuaiCapEntity> {
        private final LingzhiGuaiCapModel model;

        Cap(EntityRendererProvider.Context context) {
            super(context);
            model = new LingzhiGuaiCapModel(context.m_174023_(LingzhiGuaiCapModel.LAYER));
            // Shadow radius 0.4 under the flying cap; the sprout and growth renderers set it to
            // zero.
            this.f_114477_ = 0.4F;
        }

        @Override
        public void m_7392_(LingzhiGuaiCapEntity cap, float entityYaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            // Adding the partial tick keeps the spin smooth between ticks; at tick 10 the cap has
            // turned 470 degrees, just over one lap.
            float life = cap.f_19797_ + partialTick;
            poseStack.m_85836_();
            // Lift slightly, then spin about Y at 47 degrees per tick and rock about X by up to 8
            // degrees either way.
            poseStack.m_85837_(0.0, 0.1, 0.0);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(life * 47.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(8.0F * Mth.m_14031_(life * 0.3F)));
            // The strips are shown fully flung (fling 1) and wobble with the same age.
            model.strips(true, 1.0F, life);
            drawCap(model, poseStack, buffers, light, 1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
            // The base renderer runs after the pop, so it sees the entity's untransformed pose.
            super.m_7392_(cap, entityYaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(LingzhiGuaiCapEntity cap) {
            return TEXTURE;
        }
    }

    // ---- Sprout caps ----

    static final class Sprout extends EntityRenderer<LingzhiGuaiSproutEntity> {
        private final LingzhiGuaiCapModel model;

        Sprout(EntityRendererProvider.Context context) {
            super(context);
            model = new LingzhiGuaiCapModel(context.m_174023_(LingzhiGuaiCapModel.LAYER));
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(LingzhiGuaiSproutEntity sprout, float entityYaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = sprout.f_19797_ + partialTick;
            // Nothing is drawn after tick 27; by tick 26 the warning has already reached 1.
            if (age > 27.0F) {
                return;
            }
            // Grow in over the first 14 ticks, easing out; warn from tick 18 on.
            float grow = Mth.m_14036_(age / 14.0F, 0.0F, 1.0F);
            // Ease-out: at age 7, grow is 0.5 before this line and 0.75 after it.
            grow = 1.0F - (1.0F - grow) * (1.0F - grow);
            // The warning ramps from 0 at tick 18 to 1 at tick 26.
            float warn = Mth.m_14036_((age - 18.0F) / 8.0F, 0.0F, 1.0F);
            // At full warning the pulse adds 25% size plus an 8% oscillation, so it ranges from
            // 1.17 to 1.33.
            float pulse = 1.0F + warn * 0.25F + warn * 0.08F * Mth.m_14031_(age * 2.2F);

            float radius = sprout.radius();
            // About 4.5 caps per block of radius, never fewer than 4. Radius 2 gives 9; radius 0.5
            // gives round(2.25) = 2, which is raised to 4.
            int count = Math.max(4, Math.round(radius * 4.5F));
            // Seeding by the entity id rebuilds the same layout every frame; without a fixed seed
            // the caps would reshuffle on each frame.
            RandomSource random = RandomSource.m_216335_(sprout.m_19879_() * 31L);

            // Sprout caps are drawn without their strips.
            model.strips(false, 0.0F, 0.0F);

            for (int i = 0; i < count; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                // The square root of a uniform number spreads the caps evenly over the disk area
                // instead of bunching them at the centre, and caps stay within 85% of the radius.
                double dist = Math.sqrt(random.m_188500_()) * radius * 0.85;
                float capScale = 0.22F + random.m_188501_() * 0.22F;
                // A random per-cap delay so they don't all pop out in the same frame.
                float delay = random.m_188501_() * 0.35F;
                // Each cap starts growing once grow passes its delay and still reaches 1 when grow
                // does. For example, delay 0.3 and grow 0.65 give 0.35 / 0.7 = 0.5.
                float g = Mth.m_14036_((grow - delay) / (1.0F - delay), 0.0F, 1.0F);
                float yaw = random.m_188501_() * 360.0F;
                // Slight random tilt.
                float tilt = -20.0F + random.m_188501_() * 40.0F;
                // The skip comes after all the random draws, so every cap uses the same numbers
                // each frame and later caps keep their places while earlier ones are still hidden.
                if (g <= 0.0F) {
                    continue;
                }

                poseStack.m_85836_();
                // Each cap is placed on the ground disk, then turned and tilted about its own
                // spot.
                poseStack.m_85837_(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(tilt));
                // Rise as it grows.
                poseStack.m_85837_(0.0, (0.05 + capScale * 0.55) * g, 0.0);

                // Final size is the random base (0.22 to 0.44) times the cap's own growth and the
                // warning pulse.
                float s = capScale * g * pulse;
                // Tint towards red as the warning builds.
                float tint = 1.0F - warn * 0.15F;
                // Red stays at 1 while green and blue drop to 0.85 at full warning.
                drawCap(model, poseStack, buffers, light, s, 1.0F, tint, tint);
                poseStack.m_85849_();
            }
        }

        @Override
        public ResourceLocation m_5478_(LingzhiGuaiSproutEntity sprout) {
            return TEXTURE;
        }
    }

    // ---- Growth caps on the victim ----

    static final class Growth extends EntityRenderer<LingzhiGuaiGrowthEntity> {
        private final LingzhiGuaiCapModel model;

        Growth(EntityRendererProvider.Context context) {
            super(context);
            model = new LingzhiGuaiCapModel(context.m_174023_(LingzhiGuaiCapModel.LAYER));
            this.f_114477_ = 0.0F;
        }

        /**
         * Culling follows the victim, because the caps are drawn around the victim rather than
         * around this entity; with no victim, nothing is drawn.
         */
        @Override
        public boolean m_5523_(LingzhiGuaiGrowthEntity growth, Frustum frustum,
                               double camX, double camY, double camZ) {
            LivingEntity victim = growth.victim();
            if (victim == null) {
                return false;
            }
            Minecraft mc = Minecraft.m_91087_();
            // Hidden from the victim's own first-person view.
            if (victim == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_()) {
                return false;
            }
            // The mesh is drawn around the victim, so cull by the victim's box.
            return frustum.m_113029_(victim.m_20191_().m_82400_(0.5));
        }

        @Override
        public void m_7392_(LingzhiGuaiGrowthEntity growth, float entityYaw, float partialTick,
                            PoseStack poseStack, MultiBufferSource buffers, int light) {
            LivingEntity victim = growth.victim();
            if (victim == null) {
                return;
            }
            float age = growth.f_19797_ + partialTick;
            // The caps grow in over 30 ticks, and the warning ramps from tick 78 to tick 90.
            float grow = Mth.m_14036_(age / 30.0F, 0.0F, 1.0F);
            float warn = Mth.m_14036_((age - 78.0F) / 12.0F, 0.0F, 1.0F); // red pulse
            // Offset from this entity's interpolated position to the victim's, so the
            // caps ride the victim.
            Vec3 lag = victim.m_20318_(partialTick).m_82546_(growth.m_20318_(partialTick));
            // Body yaw is interpolated between the victim's previous and current values for this
            // partial tick.
            float bodyYaw = Mth.m_14189_(partialTick, victim.f_20884_, victim.f_20883_);
            float w = victim.m_20205_();
            float h = victim.m_20206_();
            // The seed fixes the places of the 16 caps from frame to frame. As with the sprouts,
            // all random draws happen before the skip, so the sequence stays aligned.
            RandomSource random = RandomSource.m_216335_(growth.m_19879_() * 17L);

            model.strips(false, 0.0F, 0.0F);
            poseStack.m_85836_();
            poseStack.m_85837_(lag.f_82479_, lag.f_82480_, lag.f_82481_);
            // Body-relative rotation so the caps stay fixed on the victim.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
            for (int i = 0; i < 16; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                // Height falls between 12% and 92% of the victim's height.
                double up = (0.12 + random.m_188500_() * 0.8) * h;
                float capScale = 0.24F + random.m_188501_() * 0.2F;
                // A cap with delay 0.5 starts when grow is 0.5 (tick 15) and is full at tick 30.
                float delay = random.m_188501_() * 0.5F;
                float g = Mth.m_14036_((grow - delay) / (1.0F - delay), 0.0F, 1.0F);
                // Lean lies between -60 and -90 degrees.
                float lean = -60.0F - random.m_188501_() * 30.0F;
                if (g <= 0.0F) {
                    continue;
                }
                // Just outside the victim's hitbox in the horizontal plane.
                double out = w * 0.5 + 0.02;
                poseStack.m_85836_();
                // The ring radius is half the victim's width plus 0.02; for a width of 0.6, the
                // caps sit 0.32 from the centre.
                poseStack.m_85837_(Math.cos(angle) * out, up, Math.sin(angle) * out);
                // Yaw follows the cap's angle around the body, so the lean below is applied
                // relative to the cap's place on the ring.
                poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(-angle) - 90.0F));
                // Lean away from the body.
                poseStack.m_252781_(Axis.f_252529_.m_252977_(lean));
                // At full warning the size swings between 1.2 and 1.4 times the grown size.
                float s = capScale * g * (1.0F + warn * 0.3F + warn * 0.1F * Mth.m_14031_(age * 2.0F));
                // Green and blue drop to 0.8 at full warning.
                float tint = 1.0F - warn * 0.2F;
                drawCap(model, poseStack, buffers, light, s, 1.0F, tint, tint);
                poseStack.m_85849_();
            }
            // This pop matches the push before the loop that applied the victim offset and body
            // yaw.
            poseStack.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(LingzhiGuaiGrowthEntity growth) {
            return TEXTURE;
        }
    }

    /**
     * The class has no instances; it only groups the renderers and drawCap.
     */
    private LingzhiGuaiEffectRenderers() {
    }
}
