/*
 * Draws the three Chen Loong effect entities from procedural geometry built by the ChenLoongArt
 * helpers. Each frame reseeds a RandomSource from the entity id, its tick count and the partial
 * tick doubled and truncated. The random bolts therefore hold steady within each half tick and
 * change twice per tick. Camera-facing glows are drawn inside a save/restore of the pose, so the
 * rotation does not leak into the geometry drawn before them.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.elneren.wukong.boss.chenloong.ChenLoongBolt;
import com.elneren.wukong.boss.chenloong.ChenLoongCloud;
import com.elneren.wukong.boss.chenloong.ChenLoongOrb;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renderers for the Chen Loong effect entities.
 * Inner classes extend EntityRenderer<T> directly since these are not LivingEntity subclasses.
 */
public final class ChenLoongEffectRenderers {

    private ChenLoongEffectRenderers() {}

    /**
     * The bolt's kind picks between two looks: kind 0 draws a ground pool and ring that build up
     * to the strike, and any other kind draws a fading burst of arcs.
     */
    public static class BoltRenderer extends EntityRenderer<ChenLoongBolt> {

        public BoltRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(ChenLoongBolt bolt, float yaw, float pt,
                            PoseStack pose, MultiBufferSource buf, int light) {
            // Fractional age lets the charge-up and the fade move smoothly between ticks.
            float age = bolt.f_19797_ + pt;
            // Seeded from entity id, age and partial tick so the flicker does not
            // jump wildly between render frames.
            RandomSource rng = RandomSource.m_216335_(bolt.m_19879_() * 13L
                    + bolt.f_19797_ * 5L + (long) (pt * 2f));
            VertexConsumer lines = buf.m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_85850_().m_252922_();

            float r = bolt.radius();
            if (bolt.kind() == 0) {
                // p runs from 0 at spawn to 1 once age reaches fuse; e.g. fuse 20 at age 10 gives
                // 0.5.
                float p = Mth.m_14036_(age / bolt.fuse(), 0f, 1f);
                // The ground pool and ring brighten as the strike nears.
                ChenLoongArt.pool(m, lines, Vec3.f_82478_, r, ChenLoongArt.BLUE, 0.15f + 0.4f * p);
                // The ring widens from 85% of the radius to the full radius as p goes from 0 to 1,
                // and its alpha rises from 0.35 to 1.
                ChenLoongArt.ring(m, lines, rng, Vec3.f_82478_,
                        r * (0.85 + 0.15 * p), 0.08f, 0.35f + 0.65f * p);
                // Filaments coming down from above, more often as the strike nears.
                if (p > 0.65f && rng.m_188501_() < p) {
                    Vec3 top = new Vec3(rng.m_188583_() * 0.3, 4.0 + rng.m_188500_() * 3.0,
                            rng.m_188583_() * 0.3);
                    ChenLoongArt.drawBolt(m, lines, rng, top,
                            new Vec3(0, 1.5 + rng.m_188500_() * 2.0, 0), 0.05f, 0.5f * p);
                }
            } else {
                // fade stays 1 until 6 ticks before fuse and then falls to 0 at fuse; e.g. 3 ticks
                // left gives 0.5.
                float fade = Mth.m_14036_((bolt.fuse() - age) / 6f, 0f, 1f);
                // Random arcs across the burst, fading out.
                for (int i = 0; i < 4; i++) {
                    Vec3 dir = new Vec3(rng.m_188583_(), rng.m_188583_(), rng.m_188583_()).m_82541_();
                    // Normalised Gaussian vectors give random directions, so each arc joins two
                    // random points on a sphere of 0.8× the radius and cuts across the burst.
                    ChenLoongArt.drawBolt(m, lines, rng, dir.m_82490_(r * 0.8),
                            new Vec3(rng.m_188583_(), rng.m_188583_(), rng.m_188583_()).m_82541_().m_82490_(r * 0.8),
                            0.05f, fade);
                }
                // Camera-facing glow at the burst centre.
                pose.m_85836_();
                pose.m_252781_(f_114476_.m_253208_());
                // The wide blue halo is emitted before the small white core.
                ChenLoongArt.glow(pose.m_85850_().m_252922_(), lines, r * 1.2f, ChenLoongArt.BLUE, 0.45f * fade);
                ChenLoongArt.glow(pose.m_85850_().m_252922_(), lines, r * 0.4f, ChenLoongArt.WHITE, 0.7f * fade);
                pose.m_85849_();
            }
        }

        @Override
        public ResourceLocation m_5478_(ChenLoongBolt entity) {
            return TextureAtlas.f_118259_;
        }
    }

    public static class OrbRenderer extends EntityRenderer<ChenLoongOrb> {

        public OrbRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(ChenLoongOrb orb, float yaw, float pt,
                            PoseStack pose, MultiBufferSource buf, int light) {
            // Multipliers 7 and 3 differ from the bolt renderer's, but the pattern still changes
            // twice per tick.
            RandomSource rng = RandomSource.m_216335_(orb.m_19879_() * 7L
                    + orb.f_19797_ * 3L + (long) (pt * 2f));
            VertexConsumer lines = buf.m_6299_(RenderType.m_110502_());
            Matrix4f m = pose.m_85850_().m_252922_();
            // Short arcs flickering out from the core.
            Vec3 center = new Vec3(0, 0.3, 0);
            for (int i = 0; i < 2; i++) {
                Vec3 dir = new Vec3(rng.m_188583_(), rng.m_188583_(), rng.m_188583_()).m_82541_();
                // Each arc runs from the core outward, 0.35 to 0.65 long, in a random direction.
                ChenLoongArt.drawBolt(m, lines, rng, center,
                        center.m_82549_(dir.m_82490_(0.35 + rng.m_188500_() * 0.3)), 0.035f, 0.9f);
            }
            // Pulsing camera-facing glow at the core.
            pose.m_85836_();
            // Moving to the core height before rotating centres the glow on the arcs' starting
            // point.
            pose.m_85837_(0, 0.3, 0);
            pose.m_252781_(f_114476_.m_253208_());
            // pulse swings between 0.7 and 1.0 at 0.8 radians per tick, a period of about 7.9
            // ticks.
            float pulse = 0.85f + 0.15f * Mth.m_14031_((orb.f_19797_ + pt) * 0.8f);
            ChenLoongArt.glow(pose.m_85850_().m_252922_(), lines, 0.6f * pulse, ChenLoongArt.BLUE, 0.65f);
            ChenLoongArt.glow(pose.m_85850_().m_252922_(), lines, 0.25f * pulse, ChenLoongArt.WHITE, 1f);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(ChenLoongOrb entity) {
            return TextureAtlas.f_118259_;
        }
    }

    public static class CloudRenderer extends EntityRenderer<ChenLoongCloud> {

        public CloudRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void m_7392_(ChenLoongCloud cloud, float yaw, float pt,
                            PoseStack pose, MultiBufferSource buf, int light) {
            float age = cloud.f_19797_ + pt;
            // grow ramps with age over 6 ticks, but the 0.3 floor means a fresh cloud starts at
            // 30% size; age/6 only passes 0.3 after 1.8 ticks.
            float grow = Mth.m_14036_(age / 6f, 0.3f, 1f);

            // Circling, spinning cloud puffs that grow in over the first ticks.
            VertexConsumer clouds = buf.m_6299_(ChenLoongArt.CLOUD);
            int lobes = 9;
            for (int i = 0; i < lobes; i++) {
                // seq drives both the orbit angle and the spin: lobes sit 0.7 radians apart and
                // each advances 0.12 radians per tick.
                float seq = age * 0.12f + i * 0.7f;
                // The orbit radius cycles 0.3, 0.55, 0.8 by i%3; the height gets an extra 0.2 on
                // odd lobes on top of a ±0.15 bob.
                float rr = (0.3f + (i % 3) * 0.25f) * grow;
                pose.m_85836_();
                pose.m_252880_(Mth.m_14089_(seq) * rr,
                        0.2f + Mth.m_14031_(seq * 1.7f) * 0.15f + (i % 2) * 0.2f,
                        Mth.m_14031_(seq) * rr);
                // The camera-facing rotation comes before the Z spin, so the spin turns the puff
                // within the view plane.
                pose.m_252781_(f_114476_.m_253208_());
                pose.m_252781_(Axis.f_252403_.m_252961_(seq)); // spin in the plane
                // Puff sizes cycle 1.2, 1.45, 1.7, 1.95 by i%4, all scaled by grow.
                ChenLoongArt.puff(pose.m_85850_(), clouds, (1.2f + (i % 4) * 0.25f) * grow, 0.9f, light);
                pose.m_85849_();
            }

            // Short bolts sparking downward from inside the cloud.
            RandomSource rng = RandomSource.m_216335_(cloud.m_19879_() * 11L
                    + cloud.f_19797_ * 5L + (long) (pt * 2f));
            VertexConsumer lines = buf.m_6299_(RenderType.m_110502_());
            // Read after every push in the loop has been popped, so m is the entity's base matrix.
            Matrix4f m = pose.m_85850_().m_252922_();
            for (int i = 0; i < 3; i++) {
                // Bolt starts cluster near the centre at about 0.3 height and scale with grow;
                // each end lies 0.3 to 1.1 lower.
                Vec3 from = new Vec3(rng.m_188583_() * 0.5, 0.3 + rng.m_188583_() * 0.2,
                        rng.m_188583_() * 0.5).m_82490_(grow);
                Vec3 to = from.m_82520_(rng.m_188583_() * 0.6,
                        -0.3 - rng.m_188500_() * 0.8, rng.m_188583_() * 0.6);
                ChenLoongArt.drawBolt(m, lines, rng, from, to, 0.04f, 0.9f);
            }
            pose.m_85836_();
            pose.m_85837_(0, 0.3, 0);
            pose.m_252781_(f_114476_.m_253208_());
            // The glow appears in about half of the half-tick windows, which makes it flicker.
            if (rng.m_188501_() < 0.5f) {
                ChenLoongArt.glow(pose.m_85850_().m_252922_(), lines, 1.1f * grow, ChenLoongArt.BLUE, 0.35f);
            }
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(ChenLoongCloud entity) {
            return TextureAtlas.f_118259_;
        }
    }
}
