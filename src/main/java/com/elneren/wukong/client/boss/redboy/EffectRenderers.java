/*
 * Draws Red Boy's effect entities through one template. Effect's render method makes a fresh
 * FireArt and calls the subclass's draw with the fractional age in ticks. It then flushes the
 * queued shapes with the current pose matrix, so each subclass only places shapes relative to the
 * entity's origin. fade and heading are shared helpers. Most draws return early once alpha or rise
 * falls to 0.01 or below. Entity ids feed phase offsets and patterns, so neighbouring effects
 * differ while each stays stable across frames.
 */
package com.elneren.wukong.client.boss.redboy;

import com.elneren.wukong.boss.redboy.RedBoyCloneEntity;
import com.elneren.wukong.boss.redboy.RedBoyFirePatchEntity;
import com.elneren.wukong.boss.redboy.RedBoyFireStreakEntity;
import com.elneren.wukong.boss.redboy.RedBoyFlameEntity;
import com.elneren.wukong.boss.redboy.RedBoyThornsEntity;
import com.elneren.wukong.boss.redboy.RedBoyThrownBladeEntity;
import com.elneren.wukong.boss.redboy.RedBoyThrownSpearEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Red Boy's effect entities, all drawn with {@link FireArt} in the entity's own space: the flame
 * cone, wave and breath, the burning patch, the running fire streak, the thorn blades, the
 * hovering fire clones, and the thrown blade and spear.
 */
final class EffectRenderers {

    /** Fades in over {@code in} ticks and out over the last {@code out} ticks of a life. */
    static float fade(float age, float life, float in, float out) {
        // Both factors are clamped to 0..1. For example, age 1, in 2 gives 0.5 while fading in;
        // with life 20, out 6, age 17 gives 0.5 while fading out.
        return Mth.m_14036_(age / in, 0.0F, 1.0F) * Mth.m_14036_((life - age) / out, 0.0F, 1.0F);
    }

    /** The horizontal direction of a yaw in degrees. */
    static Vec3 heading(float yaw) {
        // With the pitch at zero, the result is a horizontal unit vector pointing along the yaw.
        return Vec3.m_82498_(0.0F, yaw);
    }

    /** Base for the effect renderers: no shadow, and the block atlas (the quads carry no UVs). */
    abstract static class Effect<T extends Entity> extends EntityRenderer<T> {

        Effect(EntityRendererProvider.Context context) {
            super(context);
            // A zero shadow radius means no effect casts a shadow.
            this.f_114477_ = 0.0F;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return TextureAtlas.f_118259_;
        }

        /** Draws the art queued by {@link #draw} and flushes it in the entity's space. */
        @Override
        public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
                            MultiBufferSource buffers, int light) {
            FireArt art = new FireArt();
            // The age passed to draw is the tick count plus the partial tick, so every subclass
            // animates smoothly between ticks.
            draw(art, entity, entity.f_19797_ + partialTick, partialTick);
            art.flush(buffers, poseStack.m_85850_().m_252922_());
            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        }

        abstract void draw(FireArt art, T entity, float age, float partialTick);
    }

    /** Cone, wave or breath: tongues of flame fanned over the covered arc out to the front. */
    static class Flame extends Effect<RedBoyFlameEntity> {
        Flame(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyFlameEntity flame, float age, float partialTick) {
            float alpha = fade(age, flame.life(), 2.0F, 6.0F);
            if (alpha <= 0.01F) return;
            // front is how far the fire has reached at this age.
            double front = flame.front(age);
            // A wave fills only a band WAVE_DEPTH deep behind its front, never starting below
            // zero; the other styles fill from 0.3 out to the front.
            double near = flame.style() == RedBoyFlameEntity.WAVE
                    ? Math.max(0.0, front - RedBoyFlameEntity.WAVE_DEPTH) : 0.3;
            float half = flame.halfAngle();
            // Every 12 degrees of half-angle adds a ray on each side. Half-angle 30 gives (int)
            // 2.5 × 2 + 1 = 5 rays; anything under 12 gives a single centre ray.
            int rays = Math.max(1, (int) (half / 12.0F) * 2 + 1);
            int id = flame.m_19879_();
            for (int r = 0; r < rays; r++) {
                // Rays are spread evenly from -half to +half. With 5 rays and half-angle 30 they
                // sit at -30, -15, 0, 15 and 30 degrees.
                float off = rays == 1 ? 0.0F : -half + 2.0F * half * r / (rays - 1);
                Vec3 dir = heading(flame.yaw() + off);
                // Tongues are placed every 0.8 blocks along each ray.
                for (double d = near; d < front; d += 0.8) {
                    // Size grows from 0.5 at the origin to 1.0 at the range. The max keeps a range
                    // under 1 from dividing by a tiny number.
                    double size = 0.5 + 0.5 * (d / Math.max(1.0, flame.range()));
                    art.flame(dir.m_82490_(d), 0.9 * size, 0.4 * size, age, (float) (r * 1.3 + d * 2.1 + id), alpha);
                }
            }
            // Breath adds a glowing streak at height 0.5 along the heading, bright at the mouth
            // and dim at the front.
            if (flame.style() == RedBoyFlameEntity.BREATH) {
                Vec3 dir = heading(flame.yaw());
                art.streak(new Vec3(0, 0.5, 0), dir.m_82490_(front).m_82520_(0, 0.5, 0), 0.9, FireArt.GLOW,
                        0.8F * alpha, 0.2F * alpha, true);
            }
        }
    }

    /** A burning circle on the ground. */
    static class Patch extends Effect<RedBoyFirePatchEntity> {
        Patch(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyFirePatchEntity patch, float age, float partialTick) {
            float alpha = fade(age, patch.life(), 4.0F, 10.0F);
            if (alpha <= 0.01F) return;
            double radius = patch.radius();
            // The glow covers the whole circle, and the orange ring spans its outer 30%.
            art.groundGlow(Vec3.f_82478_, radius, FireArt.GLOW, 0.45F * alpha);
            art.groundRing(Vec3.f_82478_, radius * 0.7, radius, FireArt.ORANGE, 0.6F * alpha);
            int id = patch.m_19879_();
            int tongues = 3 + (int) (radius * 3.0);
            for (int k = 0; k < tongues; k++) {
                // Spread by the golden angle, farther out for later tongues.
                double th = k * 2.399963 + id;
                // The golden-angle turn with a square-root distance gives each tongue an equal
                // share of the area. For radius 1 there are 6 tongues, the first about 0.245 from
                // the centre and the last about 0.814.
                double r = radius * Math.sqrt((k + 0.5) / tongues) * 0.85;
                // Adding the id to both angle and phase makes each patch's pattern differ from its
                // neighbours'.
                art.flame(new Vec3(Math.cos(th) * r, 0.02, Math.sin(th) * r), 0.6, 0.3, age, k * 1.7F + id, 0.85F * alpha);
            }
        }
    }

    /** Fire running along the ground, leaving a burning strip behind it. */
    static class Streak extends Effect<RedBoyFireStreakEntity> {
        Streak(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyFireStreakEntity streak, float age, float partialTick) {
            // The streak uses its type's fixed LIFE, fading in over 2 ticks and out over the last
            // 6.
            float alpha = fade(age, RedBoyFireStreakEntity.LIFE, 2.0F, 6.0F);
            if (alpha <= 0.01F) return;
            // Trail points are stored in world coordinates and are shifted into the entity's space
            // by the interpolated position.
            Vec3 at = streak.m_20318_(partialTick);
            Vec3 last = Vec3.f_82478_;
            int i = 0;
            for (double[] p : streak.trail) {
                Vec3 next = new Vec3(p[0] - at.f_82479_, p[1] - at.f_82480_, p[2] - at.f_82481_);
                // Older points burn lower and fainter.
                float a = alpha * (1.0F - i / 24.0F);
                // Opacity drops by 1/24 per older point, so the point at i = 12 draws at half
                // alpha.
                art.groundStrip(last, next, 0.9, FireArt.GLOW, 0.6F * a);
                // Only every third point gets a flame, each shorter than the last, starting at
                // 0.7.
                if (i % 3 == 0) art.flame(next, 0.7 * (1.0F - i / 30.0F), 0.3, age, i * 1.3F, a);
                last = next;
                i++;
            }
            // The head of the streak has the tallest flame and a glow around it.
            art.flame(Vec3.f_82478_, 1.2, 0.45, age, streak.m_19879_(), alpha);
            art.halo(new Vec3(0, 0.4, 0), 0.7, FireArt.GLOW, 0.4F * alpha);
        }
    }

    /**
     * The blade wall: while warning, the ground glows red where it will burst; then fiery blades
     * stand up, hold for STAND ticks and sink back over SINK ticks.
     */
    static class Thorns extends Effect<RedBoyThornsEntity> {
        Thorns(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyThornsEntity thorns, float age, float partialTick) {
            float warning = thorns.warning();
            double inner = thorns.inner();
            double outer = thorns.outer();
            boolean ring = thorns.shape() == RedBoyThornsEntity.RING;
            Vec3 dir = heading(thorns.yaw());
            // side is the heading rotated a quarter turn in the horizontal plane, at right angles
            // to it.
            Vec3 side = new Vec3(dir.f_82481_, 0, -dir.f_82479_);
            // During the warning the ground mark brightens from 0.25 toward 0.6. The max keeps a
            // zero warning from dividing by zero.
            if (age < warning) {
                float a = 0.25F + 0.35F * (age / Math.max(1.0F, warning));
                if (ring) {
                    art.groundRing(Vec3.f_82478_, inner, outer, FireArt.RED, a);
                } else {
                    // A line-shaped wall is marked by a strip 1.2 wide from inner to outer along
                    // the heading.
                    art.groundStrip(dir.m_82490_(inner), dir.m_82490_(outer), 1.2, FireArt.RED, a);
                }
                return;
            }
            float t = age - warning;
            // Up at once, held, then sunk back into the ground.
            float rise = t < RedBoyThornsEntity.STAND ? Mth.m_14036_(t / 2.0F, 0.0F, 1.0F)
                    : 1.0F - Mth.m_14036_((t - RedBoyThornsEntity.STAND) / RedBoyThornsEntity.SINK, 0.0F, 1.0F);
            // rise reaches 1 within 2 ticks of the warning ending (0.5 after one tick). It holds
            // until STAND ticks, then falls back to 0 over SINK ticks, after which nothing is
            // drawn.
            if (rise <= 0.01F) return;
            int id = thorns.m_19879_();
            if (ring) {
                double mid = (inner + outer) * 0.5;
                // Blades sit about 0.8 blocks apart around the middle circle, with at least six.
                // For example, mid 2 gives (int) (12.57 / 0.8) = 15.
                int count = Math.max(6, (int) (mid * 6.2831855 / 0.8));
                for (int k = 0; k < count; k++) {
                    double th = k * 6.2831855 / count;
                    Vec3 out = new Vec3(Math.cos(th), 0, Math.sin(th));
                    Vec3 base = out.m_82490_(mid);
                    // Heights cycle through five steps from 1.2 to 1.8 via (k × 7 + id) % 5, all
                    // scaled by rise.
                    double h = (1.2 + 0.6 * ((k * 7 + id) % 5) / 4.0) * rise;
                    // Each blade leans 0.25 outward from its base to its tip.
                    art.thorn(base, base.m_82549_(out.m_82490_(0.25)).m_82520_(0, h, 0), 0.35, rise);
                }
            } else {
                // Blades stand every 0.7 blocks from inner to outer.
                for (double d = inner; d <= outer; d += 0.7) {
                    int k = (int) (d / 0.7);
                    // A side offset of -0.3, 0 or +0.3, chosen from (k × 5 + id) % 3, staggers the
                    // line.
                    Vec3 base = dir.m_82490_(d).m_82549_(side.m_82490_(((k * 5 + id) % 3 - 1) * 0.3));
                    double h = (1.2 + 0.6 * ((k * 7 + id) % 5) / 4.0) * rise;
                    art.thorn(base, base.m_82549_(dir.m_82490_(0.2)).m_82520_(0, h, 0), 0.35, rise);
                }
            }
        }
    }

    /** A fire clone: a burning figure hovering, flaring while it aims, streaking as it dives. */
    static class Clone extends Effect<RedBoyCloneEntity> {
        Clone(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyCloneEntity clone, float age, float partialTick) {
            Vec3 core = new Vec3(0, 0.6, 0);
            // since counts ticks, with the partial tick, from the start of the clone's current
            // state.
            float since = clone.f_19797_ + partialTick - clone.stateStart;
            // While aiming, flare ramps from 0 to 1 across AIM_TICKS and then stays at 1; in other
            // states it is 0.
            float flare = clone.state() == RedBoyCloneEntity.AIM
                    ? Mth.m_14036_(since / RedBoyCloneEntity.AIM_TICKS, 0.0F, 1.0F) : 0.0F;
            // Folding the form into the seed gives clones of different forms different flicker.
            int seed = clone.m_19879_() + clone.form() * 31;
            art.halo(core, 0.9 + 0.5 * flare, FireArt.GLOW, 0.35F + 0.3F * flare);
            for (int k = 0; k < 4; k++) {
                // Four flames stand at quarter turns on a circle of radius 0.15, rotated by the
                // seed.
                double th = k * 1.5707964 + seed;
                Vec3 base = new Vec3(Math.cos(th) * 0.15, 0.0, Math.sin(th) * 0.15);
                art.flame(base, 1.2 + 0.4 * flare, 0.35, age, k * 2.3F + seed, 0.9F);
            }
            art.spark(core, 0.25 + 0.2 * flare, FireArt.HOT, 0.9F);
            if (clone.state() == RedBoyCloneEntity.DIVE) {
                Vec3 motion = clone.m_20184_();
                if (motion.m_82556_() > 1.0E-4) {
                    // While diving, a streak points back along three ticks' worth of motion and
                    // fades to zero. It is skipped when the clone is nearly still.
                    art.streak(core, core.m_82546_(motion.m_82490_(3.0)), 0.7, FireArt.ORANGE, 0.8F, 0.0F, true);
                }
            }
        }
    }

    /** The thrown blade: a hot glint with a fading trail, or a glowing blade stuck in the ground. */
    static class Blade extends Effect<RedBoyThrownBladeEntity> {
        Blade(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyThrownBladeEntity blade, float age, float partialTick) {
            Vec3 center = new Vec3(0, 0.2, 0);
            // The blade's direction comes from its interpolated pitch and yaw.
            Vec3 dir = Vec3.m_82498_(blade.m_5686_(partialTick), blade.m_5675_(partialTick));
            if (blade.isStuck()) {
                // Stuck at a slant, cooling over the ticks since it hit.
                float cool = blade.stuckAt < 0 ? 1.0F
                        : 1.0F - Mth.m_14036_((blade.f_19797_ + partialTick - blade.stuckAt) / 40.0F, 0.0F, 0.7F);
                // When stuckAt is negative the blade stays fully bright. Otherwise it dims over 40
                // ticks, clamped so it never falls below 0.3; 20 ticks after the hit it is at 0.5.
                // The shaft runs from 0.5 behind the centre to 0.3 ahead of it.
                art.streak(center.m_82546_(dir.m_82490_(0.5)), center.m_82549_(dir.m_82490_(0.3)), 0.18,
                        FireArt.GOLD, cool, cool, true);
                art.halo(center, 0.4, FireArt.GLOW, 0.3F * cool);
                return;
            }
            art.streak(center.m_82546_(dir.m_82490_(0.45)), center.m_82549_(dir.m_82490_(0.45)), 0.2,
                    FireArt.PALE_GOLD, 1.0F, 1.0F, true);
            Vec3 at = blade.m_20318_(partialTick);
            Vec3 last = center;
            int i = 0;
            for (Vec3 p : blade.trail) {
                // Trail points are world positions, moved into the entity's space and raised to
                // the blade's centre height.
                Vec3 next = p.m_82546_(at).m_82549_(center);
                // Trail opacity falls by 0.06 per older point, so the point at i = 5 draws at 0.3.
                float a = 0.6F * (1.0F - i / 10.0F);
                art.streak(last, next, 0.25, FireArt.GLOW, a, a * 0.7F, false);
                last = next;
                i++;
            }
        }
    }

    /**
     * The thrown spear: a burning shaft along its flight; whirling flat while it spins; upright
     * while it rises and plunges.
     */
    static class Spear extends Effect<RedBoyThrownSpearEntity> {
        /**
         * The spear's shaft length in blocks; tip and butt each sit half of it from the centre.
         */
        private static final double LENGTH = 2.6;

        Spear(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        void draw(FireArt art, RedBoyThrownSpearEntity spear, float age, float partialTick) {
            float since = spear.f_19797_ + partialTick - spear.phaseStart;
            Vec3 center = new Vec3(0, 0.2, 0);
            Vec3 axis;
            switch (spear.phase()) {
                case RedBoyThrownSpearEntity.SPIN -> {
                    // While spinning, the shaft lies flat at height 0.9 and turns 0.9 radians per
                    // tick, over a ground ring from 0.4 to 0.55 of the length.
                    double th = since * 0.9;
                    axis = new Vec3(Math.cos(th), 0, Math.sin(th));
                    center = new Vec3(0, 0.9, 0);
                    art.groundRing(Vec3.f_82478_, LENGTH * 0.4, LENGTH * 0.55, FireArt.ORANGE, 0.5F);
                }
                case RedBoyThrownSpearEntity.FINAL -> axis = new Vec3(0, 1, 0);
                default -> {
                    Vec3 motion = spear.m_20184_();
                    // In flight the shaft points along the motion, falling back to upright when
                    // nearly still so the normalisation stays safe from near-zero lengths.
                    axis = motion.m_82556_() < 1.0E-4 ? new Vec3(0, 1, 0) : motion.m_82541_();
                }
            }
            Vec3 tip = center.m_82549_(axis.m_82490_(LENGTH * 0.5));
            Vec3 butt = center.m_82546_(axis.m_82490_(LENGTH * 0.5));
            art.streak(butt, tip, 0.16, FireArt.RED, 1.0F, 1.0F, true);
            art.spark(tip, 0.25, FireArt.PALE_GOLD, 0.9F);
            for (int k = 0; k < 3; k++) {
                // Three flames sit along the shaft at 30%, 55% and 80% of its length from the
                // butt.
                art.flame(butt.m_82549_(axis.m_82490_(LENGTH * (0.3 + 0.25 * k))), 0.5, 0.2, age, k * 1.9F, 0.8F);
            }
        }
    }

    private EffectRenderers() {}
}
