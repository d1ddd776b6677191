/*
 * Draws the spear, bolt, orb and wave effect entities by sending glowing shapes through the shared
 * art helpers into one vertex buffer per frame. Each renderer works in fractional ticks (the
 * entity's tick counter plus partialTicks). It turns world positions into offsets from the
 * entity's interpolated position before drawing. It seeds a RandomSource from the entity id, the
 * tick counter and partialTicks doubled, so the jitter stays fixed within each half tick. Each
 * renderer calls the base render method only after its own geometry is queued.
 */
package com.elneren.wukong.client.boss.kangjinstar;

import com.elneren.wukong.boss.kangjinstar.KangJinStarBoltEntity;
import com.elneren.wukong.boss.kangjinstar.KangJinStarOrbEntity;
import com.elneren.wukong.boss.kangjinstar.KangJinStarSpearEntity;
import com.elneren.wukong.boss.kangjinstar.KangJinStarWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The four VFX entities' visuals, drawn entirely with glowing geometry
 *  (see {@link KangJinStarArt}). */
final class KangJinStarEffectRenderers {
    /**
     * Being private, this constructor means no instance can be made from outside the class; only
     * the nested renderers and the static orb helper are used.
     */
    private KangJinStarEffectRenderers() {}

    /**
     * Packed 24-bit RGB with no alpha byte; every helper call passes its alpha as a separate
     * float.
     */
    private static final int C_CORE = 0xF2F8FF;
    private static final int C_DEEP = 0x8CC4FF;

    /**
     * Shared by all four renderers: it returns true from the culling override whatever the camera
     * is, and it supplies one fixed texture location.
     */
    private abstract static class Base<T extends Entity> extends EntityRenderer<T> {
        Base(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
            // The culling test is skipped because the drawn shapes reach past the entity's
            // bounding box.
            return true;   // geometry extends past the bounding box
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            // The helpers draw glowing geometry rather than a per-entity texture, so a single
            // shared atlas location is returned.
            return TextureAtlas.f_118259_;
        }
    }

    /** Spear: waiting at its start point, in flight, or landed. */
    static class Spear extends Base<KangJinStarSpearEntity> {
        Spear(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(KangJinStarSpearEntity e, float yaw, float partialTicks,
                           PoseStack stack, MultiBufferSource buf, int light) {
            // Fractional tick time, used by all the timing below. For example, tick 10 with
            // partialTicks 0.7 gives t = 10.7.
            float t = e.f_19797_ + partialTicks;
            Vec3 origin = e.m_20318_(partialTicks);
            // (long)(partialTicks * 2) is 0 or 1, so the seed changes twice per tick. For example,
            // id 4, tick 10 and partial 0.7 give 52 + 50 + 1 = 103.
            RandomSource random = RandomSource.m_216335_(
                    (long) e.m_19879_() * 13L + e.f_19797_ * 5L + (long) (partialTicks * 2));
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            Matrix4f pose = stack.m_85850_().m_252922_();

            Vec3 dir = e.pointing();
            // Shaft thickness by kind; any kind not listed uses 0.095.
            float radius = switch (e.kind()) {
                case 2 -> 0.13F;
                case 3 -> 0.24F;
                case 4 -> 0.07F;
                default -> 0.095F;
            };
            float full = e.length();
            float scale = 1.0F;
            Vec3 tip;

            // There are three phases in order: waiting at the start point, flying, then landed.
            // Each phase sets tip and may shrink scale, full and radius before the shaft is drawn.
            if (e.waiting(t)) {
                // Held point, bobbing slightly, growing in over the first ticks.
                tip = e.from().m_82520_(0, 0.06 * Math.sin(t * 0.4 + e.m_19879_()), 0);
                // Grows in over the first 5 ticks with a floor of 0.05. At t = 2, wake is 0.4, so
                // length and radius shrink to 40% and the orb core is 0.25 + 0.08 = 0.33.
                float wake = Mth.m_14036_(t / 5.0F, 0.05F, 1.0F);
                full *= wake;
                radius *= wake;
                float near = 0.25F + 0.2F * wake;
                KangJinStarEffectRenderers.orb(f_114476_, stack, vc,
                        e.from().m_82546_(origin), near, 0.6F);
            } else if (!e.landed(t)) {
                // Streaking shot with a comet trail.
                tip = e.tip(t);
                // The trail reaches from 2.2 to 0.6 spear lengths behind the tip, so it trails
                // behind the shaft rather than overlapping it, and it widens to 2.5 times the
                // shaft radius.
                Vec3 backPos = tip.m_82546_(dir.m_82490_(full * 2.2)).m_82546_(origin);
                Vec3 tailPos = tip.m_82546_(dir.m_82490_(full * 0.6)).m_82546_(origin);
                KangJinStarArt.taper(pose, vc, backPos, tailPos, 0.0F, radius * 2.5F,
                        C_DEEP, 0.35F);
            } else {
                // Spear standing in the ground, lingering then fading out.
                float over = t - e.launchTick() - e.travel();
                float left = e.stay() - over;
                scale = Mth.m_14036_(left / 6.0F, 0.0F, 1.0F);
                // The tip is pushed past the target along the flight direction to look embedded.
                // The depth is a quarter of the length but at most 0.7, so a length of 2 sinks
                // 0.5.
                double sink = Math.min(0.7, full * 0.25);
                tip = e.to().m_82549_(dir.m_82490_(sink));

                // Impact flash for the first 3 ticks after landing, shrinking from 1.5 to 0.3.
                if (over < 3.0F) {
                    KangJinStarEffectRenderers.orb(f_114476_, stack, vc,
                            e.to().m_82546_(origin), 0.3F + 1.2F * (1.0F - over / 3.0F), 1.0F);
                }
                if (e.kind() == 1) {
                    // Crackling ring and disc on the impact ground, plus bolts to its edge.
                    Vec3 impact = e.to().m_82546_(origin);
                    // The impact decorations share one flickering alpha, which is also scaled by
                    // the fade.
                    float alpha = scale * (0.5F + 0.3F * random.m_188501_());
                    KangJinStarArt.ring(pose, vc, random, impact.m_82520_(0, 0.02, 0),
                            e.radius(), 0.05F, alpha);
                    KangJinStarArt.disc(pose, vc, impact, e.radius(), C_DEEP, 0.18F * scale);
                    for (int k = 0; k < 2; k++) {
                        double a = random.m_188500_() * Math.PI * 2;
                        double d = e.radius() * (0.4 + random.m_188500_() * 0.6);
                        KangJinStarArt.drawBolt(pose, vc, random,
                                impact.m_82520_(0, 0.6, 0),
                                impact.m_82520_(Math.cos(a) * d, 0.05, Math.sin(a) * d),
                                0.035F, alpha);
                    }
                }
            }

            // Spear shaft, ending at the tip.
            Vec3 shaftTip = tip.m_82546_(origin);
            // The shaft always spans exactly full back from the tip, so the waiting-phase shrink
            // and the landed sink both move it.
            KangJinStarArt.javelin(pose, vc, random, shaftTip.m_82546_(dir.m_82490_(full)),
                    shaftTip, radius, scale);
            super.m_7392_(e, yaw, partialTicks, stack, buf, light);
        }
    }

    static class Bolt extends Base<KangJinStarBoltEntity> {
        Bolt(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(KangJinStarBoltEntity e, float yaw, float partialTicks,
                           PoseStack stack, MultiBufferSource buf, int light) {
            float t = e.f_19797_ + partialTicks;
            RandomSource random = RandomSource.m_216335_(
                    (long) e.m_19879_() * 11L + e.f_19797_ * 3L + (long) (partialTicks * 2));
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            Matrix4f pose = stack.m_85850_().m_252922_();
            float radius = e.radius();
            int fuse = e.fuse();
            Vec3 center = Vec3.f_82478_;

            // Before the fuse runs out it draws a telegraph; after that it draws the strike. prog
            // goes from 0 to 1 over the fuse.
            if (t < fuse) {
                float prog = Mth.m_14036_(t / fuse, 0.0F, 1.0F);
                if (e.kind() == 0) {
                    // Telegraph: two rings close in + a bright center washes in.
                    double shrink = 2.2 - 1.2 * prog;
                    KangJinStarArt.ring(pose, vc, random, center, radius * shrink,
                            0.06F, 0.4F + 0.5F * prog);
                    KangJinStarArt.ring(pose, vc, random, center, radius, 0.035F,
                            0.25F + 0.35F * prog);
                    KangJinStarArt.disc(pose, vc, center, radius * (0.4 + 0.6 * prog),
                            C_CORE, 0.15F + 0.45F * prog);
                } else {
                    // Other kinds: pulsing disc with a sparking rim.
                    float pulse = 0.5F + 0.5F * Mth.m_14031_(t * 1.4F);
                    KangJinStarArt.disc(pose, vc, center, radius, C_DEEP,
                            0.2F + 0.3F * prog * pulse);
                    KangJinStarArt.ring(pose, vc, random, center, radius, 0.05F, 0.4F + 0.4F * prog);
                    // Adds a spark on about half the seeds, which gives flicker because the seed
                    // changes every half tick.
                    if (random.m_188503_(2) == 0) {
                        double a = random.m_188500_() * Math.PI * 2;
                        KangJinStarArt.drawBolt(pose, vc, random, center.m_82520_(0, 0.05, 0),
                                center.m_82520_(Math.cos(a) * radius, 0.05, Math.sin(a) * radius),
                                0.03F, 0.6F);
                    }
                }
            } else {
                // The strike: flash, expanding rim, fading out.
                float sinceStrike = t - fuse;
                // The strike fades out linearly over 8 ticks while its ring grows by 0.15 radius
                // per tick. At 4 ticks the ring is 1.6 times the radius and fade is 0.5.
                float fade = 1.0F - Mth.m_14036_(sinceStrike / 8.0F, 0.0F, 1.0F);
                KangJinStarArt.disc(pose, vc, center, radius * 1.1, C_DEEP, 0.35F * fade);
                KangJinStarArt.ring(pose, vc, random, center, radius * (1.0 + sinceStrike * 0.15),
                        0.07F, 0.7F * fade);
                if (sinceStrike < 3) {
                    KangJinStarEffectRenderers.orb(f_114476_, stack, vc,
                            center.m_82520_(0, 0.5, 0), radius * 1.2F, fade);
                }
                for (int k = 0; k < 2; k++) {
                    double a = random.m_188500_() * Math.PI * 2;
                    double d = radius * (0.6 + random.m_188500_() * 0.6);
                    KangJinStarArt.drawBolt(pose, vc, random, center.m_82520_(0, 0.1, 0),
                            center.m_82520_(Math.cos(a) * d, 0.05, Math.sin(a) * d),
                            0.04F, fade);
                }
            }
            super.m_7392_(e, yaw, partialTicks, stack, buf, light);
        }
    }

    static class Orb extends Base<KangJinStarOrbEntity> {
        Orb(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(KangJinStarOrbEntity e, float yaw, float partialTicks,
                           PoseStack stack, MultiBufferSource buf, int light) {
            float t = e.f_19797_ + partialTicks;
            // The owner is looked up by id each frame. If it is not found, null is passed on in
            // place of the owner position.
            Entity owner = e.m_9236_().m_6815_(e.ownerId());
            Vec3 at = e.where(t, owner == null ? null : owner.m_20318_(partialTicks));
            Vec3 origin = e.m_20318_(partialTicks);
            Vec3 local = at.m_82546_(origin);
            RandomSource random = RandomSource.m_216335_(
                    (long) e.m_19879_() * 7L + e.f_19797_ * 5L + (long) (partialTicks * 2));
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            Matrix4f pose = stack.m_85850_().m_252922_();

            // Grows in over 6 ticks from a floor of 0.1, which scales both the pulsing core (0.62
            // ± 0.08) and the bolt reach.
            float grow = Mth.m_14036_(t / 6.0F, 0.1F, 1.0F);
            KangJinStarEffectRenderers.orb(f_114476_, stack, vc, local,
                    (0.62F + 0.08F * Mth.m_14031_(t * 1.3F)) * grow, 1.0F);
            // Three bolts go out from the core in random directions, each reaching 0.6 to 1.1
            // times grow.
            for (int i = 0; i < 3; i++) {
                KangJinStarArt.drawBolt(pose, vc, random, local,
                        local.m_82549_(KangJinStarArt.randomUnit(random)
                                .m_82490_((0.6 + random.m_188500_() * 0.5) * grow)),
                        0.04F, 0.9F);
            }
            if (e.launched()) {
                // A short trail behind the orb, and the ground mark at its target.
                Vec3 tail = e.where(t - 2, null).m_82546_(origin);
                KangJinStarArt.taper(pose, vc, tail, local, 0.0F, 0.35F,
                        C_DEEP, 0.4F);
                Vec3 mark = e.target().m_82546_(origin);
                // Flight progress from 0 to 1. It shrinks the target ring from 3.52 (2.2 * 1.6)
                // down to 2.2 and brightens it from 0.3 to 0.7 alpha.
                float dwell = Mth.m_14036_((t - e.launchTick()) / e.travel(), 0.0F, 1.0F);
                KangJinStarArt.ring(pose, vc, random, mark, 2.2 * (1.6 - 0.6 * dwell),
                        0.04F, 0.3F + 0.4F * dwell);
            }
            super.m_7392_(e, yaw, partialTicks, stack, buf, light);
        }
    }

    static class Wave extends Base<KangJinStarWaveEntity> {
        Wave(EntityRendererProvider.Context ctx) { super(ctx); }

        @Override
        public void m_7392_(KangJinStarWaveEntity e, float yaw, float partialTicks,
                           PoseStack stack, MultiBufferSource buf, int light) {
            float t = e.f_19797_ + partialTicks;
            float r = e.radius(t);
            // Once the edge is at full reach the ring dims.
            float headroom = r >= e.reach() - 0.5F ? 0.5F : 1.0F;
            RandomSource random = RandomSource.m_216335_(
                    (long) e.m_19879_() * 19L + e.f_19797_ * 5L + (long) (partialTicks * 2));
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            Matrix4f pose = stack.m_85850_().m_252922_();
            Vec3 local = new Vec3(0, 0.05, 0);

            KangJinStarArt.ring(pose, vc, random, local, r, 0.12F, headroom);
            // The inner ring sits 0.5 inside the edge, never below 0.2, so it stays drawable while
            // r is small.
            KangJinStarArt.ring(pose, vc, random, local, Math.max(0.2, r - 0.5), 0.06F,
                    0.5F * headroom);
            // A few forks leaping up from the ring's edge.
            int forks = 3 + (int) (r * 0.8F);
            for (int i = 0; i < forks; i++) {
                double a = random.m_188500_() * Math.PI * 2;
                Vec3 p = local.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
                // Each fork leans 0.4 radians round from its start angle, 0.8 outward, and rises
                // 0.3 to 0.9.
                Vec3 q = p.m_82520_(Math.cos(a + 0.4) * 0.8, 0.3 + random.m_188500_() * 0.6,
                        Math.sin(a + 0.4) * 0.8);
                KangJinStarArt.drawBolt(pose, vc, random, p, q, 0.04F, 0.8F * headroom);
            }
            super.m_7392_(e, yaw, partialTicks, stack, buf, light);
        }
    }

    /** Bright core sprite + soft outer corona, billboarded to the camera. */
    static void orb(EntityRenderDispatcher dispatcher, PoseStack stack, VertexConsumer vc,
                    Vec3 local, float coreSize, float alpha) {
        // The push and pop keep the translate and camera rotation local to this orb, so the
        // caller's pose is unchanged afterwards.
        stack.m_85836_();
        stack.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
        // Rotating by the dispatcher's camera orientation turns the sprites to face the viewer.
        stack.m_252781_(dispatcher.m_253208_());
        Matrix4f pose = stack.m_85850_().m_252922_();
        // Drawn in two layers: a wide dim halo at 1.7 times coreSize and 35% alpha, then a bright
        // core at 0.65 times and 85% alpha.
        KangJinStarArt.glow(pose, vc, coreSize * 1.7F, C_DEEP, 0.35F * alpha);
        KangJinStarArt.glow(pose, vc, coreSize * 0.65F, C_CORE, 0.85F * alpha);
        stack.m_85849_();
    }
}
