/*
 * Draws the effect entities of the Quick as Fire fight. The ground fire, gust and tornado each
 * build a fresh QuickAsFireArt every frame and queue shapes relative to the entity's origin. They
 * then flush everything once with the current pose matrix before handing on to the base renderer.
 * Those three share fade, which multiplies a fade-in ramp by a fade-out ramp and skips drawing
 * below 0.01 alpha. The husk instead draws its own instance of the fire head's model, tinted dark
 * for the draw and set back to white afterwards.
 */
package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireFlameEntity;
import com.elneren.wukong.boss.quickasfire.QuickAsFireGustEntity;
import com.elneren.wukong.boss.quickasfire.QuickAsFireHuskEntity;
import com.elneren.wukong.boss.quickasfire.QuickAsFireTornadoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The effects the two heads leave behind, drawn with {@link QuickAsFireArt}: a patch of ground
 * fire (flying as a fireball once Fast as Wind draws it in), a gust of wind, a tornado, and the
 * husk of Quick as Fire's head, tipped over and charred.
 */
final class QuickAsFireEffectRenderers {

    /** Fades in over the first ticks of a life and out over its last ones. */
    private static float fade(float age, float life, float in, float out) {
        // Each factor is clamped to 0..1. For example, age 2, life 40, in 4, out 10 gives 0.5 × 1
        // = 0.5, and age 35 gives 1 × 0.5 = 0.5. Once age passes life the second factor is 0, so
        // the effect vanishes.
        return Mth.m_14036_(age / in, 0.0F, 1.0F) * Mth.m_14036_((life - age) / out, 0.0F, 1.0F);
    }

    static class Flame extends EntityRenderer<QuickAsFireFlameEntity> {

        Flame(EntityRendererProvider.Context context) {
            super(context);
            // A zero shadow radius means the effect casts no shadow.
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(QuickAsFireFlameEntity flame, float yaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            // The tick count plus the partial tick gives a fractional age, so the flicker moves
            // smoothly between ticks.
            float age = flame.f_19797_ + partialTick;
            QuickAsFireArt art = new QuickAsFireArt();
            // The entity id seeds every hash below, so each patch looks different yet keeps the
            // same layout from frame to frame.
            int seed = flame.m_19879_();
            // A positive flight value selects the fireball drawing; at zero or below, the ground
            // patch is drawn instead.
            float flight = flame.flight(partialTick);
            if (flight > 0.0F) {
                // Drawn in: a fireball with a fading trail of where it has been.
                art.fireball(new Vec3(0, 0.3, 0), 0.45, age, seed, 1.0F);
                // Trail points are stored in world coordinates. Subtracting the interpolated
                // position moves them into the entity's space, and the extra 0.3 lifts them to the
                // fireball's height.
                Vec3 at = flame.m_20318_(partialTick);
                Vec3 last = new Vec3(0, 0.3, 0);
                int i = 0;
                for (double[] p : flame.trail) {
                    Vec3 next = new Vec3(p[0] - at.f_82479_, p[1] - at.f_82480_ + 0.3, p[2] - at.f_82481_);
                    // Alpha drops by 0.7/14 per older point and width by 0.5/16, so the trail
                    // thins and fades toward its tail. For example, the point at i = 7 draws at
                    // alpha 0.35 and width about 0.28.
                    float a = 0.7F * (1.0F - i / 14.0F);
                    art.streak(last, next, 0.5 * (1.0F - i / 16.0F), QuickAsFireArt.GLOW, a, a * 0.8F, false);
                    // Each segment joins the previous point to this one; the first starts at the
                    // fireball's centre.
                    last = next;
                    i++;
                }
            } else {
                // The patch fades in over 4 ticks and out over its last 10, using the entity's own
                // life.
                float alpha = fade(age, flame.life(), 4.0F, 10.0F);
                if (alpha <= 0.01F) return;
                double radius = flame.radius();
                // The glow reaches 20% past the patch radius, at half the tongues' strength.
                art.groundGlow(Vec3.f_82478_, radius * 1.2, QuickAsFireArt.GLOW, 0.5F * alpha);
                // A few tongues spread over the patch, more on a wider one.
                int tongues = 3 + (int) (radius * 3);
                for (int k = 0; k < tongues; k++) {
                    // Separate hash inputs (k, k + 30, k + 60) give each tongue an independent
                    // angle, distance and height. The number of tongues grows with the radius:
                    // radius 1.5 gives 3 + 4 = 7.
                    double th = QuickAsFireArt.hash(seed, k) * 6.2831854820251465;
                    // Distances stay within 80% of the radius. The square root pushes them toward
                    // the rim rather than bunching tongues at the centre.
                    double r = Math.sqrt(QuickAsFireArt.hash(seed, k + 30)) * radius * 0.8;
                    Vec3 base = new Vec3(Math.cos(th) * r, 0.02, Math.sin(th) * r);
                    double h = 0.5 + 0.6 * QuickAsFireArt.hash(seed, k + 60);
                    // The phase k × 1.7 + seed keeps neighbouring tongues flickering out of step.
                    art.flame(base, h, 0.35, age, k * 1.7F + seed, 0.9F * alpha);
                }
            }
            // The flush must come after every shape is queued; it uses the pose matrix as it
            // stands at this point.
            art.flush(buffers, poseStack.m_85850_().m_252922_());
            super.m_7392_(flame, yaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(QuickAsFireFlameEntity flame) {
            return TextureAtlas.f_118259_;
        }
    }

    static class Gust extends EntityRenderer<QuickAsFireGustEntity> {

        Gust(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(QuickAsFireGustEntity gust, float yaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            float age = gust.f_19797_ + partialTick;
            // The gust uses the fixed LIFE of its type rather than a per-entity life: 3 ticks in,
            // 8 out.
            float alpha = fade(age, QuickAsFireGustEntity.LIFE, 3.0F, 8.0F);
            if (alpha <= 0.01F) return;
            QuickAsFireArt art = new QuickAsFireArt();
            // The ball is centred at half the entity's height.
            Vec3 center = new Vec3(0, gust.m_20206_() * 0.5, 0);
            Vec3 motion = gust.m_20184_();
            // back is the unit vector opposite the motion. When the squared speed is under 1.0E-6
            // it falls back to -Z, so the normalisation never divides by a near-zero length.
            Vec3 back = motion.m_82556_() < 1.0E-6 ? new Vec3(0, 0, -1) : motion.m_82541_().m_82490_(-1);
            // The bubble's phase advances at 0.35 per tick.
            art.bubble(center, 0.55, age * 0.35, alpha);
            // Streaks of wind trailing behind the ball.
            for (int k = 0; k < 3; k++) {
                // Three hash values, each shifted by -0.5 and scaled by 0.6, offset each dash's
                // start from the centre. The dash lengths step through 1.2, 1.6 and 2.0.
                Vec3 off = new Vec3(QuickAsFireArt.hash(gust.m_19879_(), k) - 0.5, QuickAsFireArt.hash(gust.m_19879_(), k + 9) - 0.5,
                        QuickAsFireArt.hash(gust.m_19879_(), k + 17) - 0.5).m_82490_(0.6);
                art.windDash(center.m_82549_(off), back, 1.2 + 0.4 * k, 0.18, 0.8F * alpha);
            }
            art.flush(buffers, poseStack.m_85850_().m_252922_());
            super.m_7392_(gust, yaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(QuickAsFireGustEntity gust) {
            return TextureAtlas.f_118259_;
        }
    }

    static class Tornado extends EntityRenderer<QuickAsFireTornadoEntity> {

        /**
         * The funnel has eight vertical slices and sixteen angular sides; only every other side
         * gets a quad.
         */
        private static final int RINGS = 8;
        private static final int SIDES = 16;

        Tornado(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(QuickAsFireTornadoEntity tornado, float yaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            float age = tornado.age() + partialTick;
            // The tornado fades in over 6 ticks and out over the last 10 of its fixed LIFE.
            float alpha = fade(age, QuickAsFireTornadoEntity.LIFE, 6.0F, 10.0F);
            if (alpha <= 0.01F) return;
            QuickAsFireArt art = new QuickAsFireArt();
            // A funnel that widens upward, each ring turning faster than the one below.
            for (int ring = 0; ring < RINGS; ring++) {
                // Each ring covers one eighth of HEIGHT, from y0 at its bottom edge to y1 at its
                // top.
                double y0 = QuickAsFireTornadoEntity.HEIGHT * ring / RINGS;
                double y1 = QuickAsFireTornadoEntity.HEIGHT * (ring + 1) / RINGS;
                double r0 = radius(ring);
                double r1 = radius(ring + 1);
                // Ring 0 turns at 0.25 radians per tick and ring 7 at 0.53. Each quad's top edge
                // uses the next ring's rate, so it meets the ring above and the funnel visibly
                // twists.
                double turn0 = age * (0.25 + 0.04 * ring);
                double turn1 = age * (0.25 + 0.04 * (ring + 1));
                // Opacity falls with height, from 0.35 × alpha at the base to 0.175 × alpha at the
                // top.
                float a0 = alpha * 0.35F * (1.0F - 0.5F * ring / RINGS);
                float a1 = alpha * 0.35F * (1.0F - 0.5F * (ring + 1) / RINGS);
                // Stepping by two draws eight of the sixteen sides, leaving gaps that show the
                // spin.
                for (int s = 0; s < SIDES; s += 2) {
                    double t0 = s * 6.2831854820251465 / SIDES;
                    double t1 = (s + 1) * 6.2831854820251465 / SIDES;
                    art.funnelQuad(
                            new Vec3(Math.cos(t0 + turn0) * r0, y0, Math.sin(t0 + turn0) * r0),
                            new Vec3(Math.cos(t1 + turn0) * r0, y0, Math.sin(t1 + turn0) * r0),
                            new Vec3(Math.cos(t1 + turn1) * r1, y1, Math.sin(t1 + turn1) * r1),
                            new Vec3(Math.cos(t0 + turn1) * r1, y1, Math.sin(t0 + turn1) * r1),
                            ring % 2 == 0 ? QuickAsFireArt.WIND : QuickAsFireArt.WIND_SHADE, a0, a1);
                }
                // A half-turn arc sits just outside each ring's base and sweeps 1.3 times as fast
                // as the ring.
                art.windArc(new Vec3(0, y0, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), r0 + 0.1, turn0 * 1.3, Math.PI,
                        0.2, QuickAsFireArt.WIND, alpha * 0.6F);
            }
            art.flush(buffers, poseStack.m_85850_().m_252922_());
            super.m_7392_(tornado, yaw, partialTick, poseStack, buffers, light);
        }

        private static double radius(int ring) {
            // The radius grows linearly with ring index: 0.45 × RADIUS at the base and 1.45 ×
            // RADIUS at the top edge of ring 7 (index 8).
            return QuickAsFireTornadoEntity.RADIUS * (0.45 + 1.0 * ring / RINGS);
        }

        @Override
        public ResourceLocation m_5478_(QuickAsFireTornadoEntity tornado) {
            return TextureAtlas.f_118259_;
        }
    }

    /** The husk: Quick as Fire's head at rest, charred dark, tipping onto its side and rolling. */
    static class Husk extends EntityRenderer<QuickAsFireHuskEntity> {

        /**
         * The husk keeps its own model instance, so its tint and reset pose touch nothing else.
         */
        private final QuickAsFireModel model;

        Husk(EntityRendererProvider.Context context) {
            super(context);
            this.model = new QuickAsFireModel(context.m_174023_(QuickAsFireModel.LAYER));
            // Unlike the other effects, the husk casts a shadow of radius 1.2.
            this.f_114477_ = 1.2F;
        }

        @Override
        public void m_7392_(QuickAsFireHuskEntity husk, float yaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            // This push is paired with the pop after drawing, so none of the rotations leak to
            // later renderers.
            poseStack.m_85836_();
            // The body yaw is interpolated between the previous and current tick.
            float bodyYaw = Mth.m_14189_(partialTick, husk.f_20884_, husk.f_20883_);
            // Stood on the ground like the living head, then tipped a quarter turn onto its side
            // about the head's centre, and rolled about the axis it lies along.
            float center = QuickAsFireShapes.FIRE_CENTER_Y / 16.0F * QuickAsFireRenderer.SCALE;
            // Vertices meet these transforms from the last back to the first. They are lowered by
            // center so the head's centre sits at the origin, rolled about X by spin, tipped up to
            // a quarter turn about Z by tip, raised again, and finally turned to face the body
            // yaw.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
            poseStack.m_252880_(0.0F, center, 0.0F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F * husk.tip(partialTick)));
            poseStack.m_252781_(Axis.f_252529_.m_252961_(husk.spin(partialTick)));
            poseStack.m_252880_(0.0F, -center, 0.0F);
            // The negative X and Y scale flips the model's Y-down pixel space upright; the
            // standard living-entity renderer uses the same flip and 1.501 offset.
            poseStack.m_85841_(-QuickAsFireRenderer.SCALE, -QuickAsFireRenderer.SCALE, QuickAsFireRenderer.SCALE);
            poseStack.m_252880_(0.0F, -1.501F, 0.0F);
            // Every part goes back to its layer pose, because the husk applies no animation and
            // the parts otherwise keep whatever pose was last set.
            model.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
            // The darkening tint multiplies into every vertex colour during this draw.
            model.tint(0.42F, 0.38F, 0.36F);
            model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(QuickAsFireRenderer.TEXTURE)), light,
                    OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
            // The tint is set back to white so later draws of this model are not darkened.
            model.tint(1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
            super.m_7392_(husk, yaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(QuickAsFireHuskEntity husk) {
            return QuickAsFireRenderer.TEXTURE;
        }
    }

    private QuickAsFireEffectRenderers() {}
}
