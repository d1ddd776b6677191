/*
 * Draws each kind of the keeper's short-lived effect entity, chosen by the integer from kind(),
 * using interpolated age (ticks plus partial) as the one clock for blooming, pulsing and fading.
 * Kinds 3 to 5 go through FKDraw.sprite and kinds 12, 13 and 17 through FKDraw.disc. The swarm and
 * arc build their own quads, four FKDraw.vertex calls each, in coordinates relative to the entity.
 * Timing scales with life() and extent with size(). Kinds outside the switch draw nothing.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperEffect;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Draws the keeper's transient effects: charge orbs, the summon ring, the aimed
 *  symbol, the reform swarm, the dark arc stroke and the ripple rings. */
public class FlamingKeeperEffectRenderer extends EntityRenderer<FlamingKeeperEffect> {

    public FlamingKeeperEffectRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override public ResourceLocation m_5478_(FlamingKeeperEffect e) { return FKDraw.ORB_BLACK; }
    /**
     * Kinds 15 and 16 pass whatever the frustum says; every other kind defers to the inherited
     * check.
     */
    @Override public boolean m_5523_(FlamingKeeperEffect e, Frustum f,
                                     double x, double y, double z) {
        // The swarm and the arc draw far from the entity itself, so never cull them.
        return e.kind() == 15
                || e.kind() == 16
                || super.m_5523_(e, f, x, y, z);
    }

    @Override
    public void m_7392_(FlamingKeeperEffect e, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buf, int light) {
        // Sub-tick age from the entity field f_19797_ plus partial keeps motion smooth between
        // ticks; every timed curve below reads this value.
        float age = e.f_19797_ + partial;
        int life = e.life();
        float grow = Mth.m_14036_(age / 3f, 0f, 1f);          // quick bloom in

        switch (e.kind()) {
            case 3 -> {
                float pulse = 0.55f + 0.05f * Mth.m_14031_(age * 0.6f);
                FKDraw.sprite(f_114476_, pose, buf, FKDraw.ORB_WHITE, true, pulse, age * 0.05f, grow);
            }
            case 4 -> {
                // The divisor of 20 makes the fade span the last 20 ticks: with life 60 at age 50
                // the ratio is 0.5.
                float fadeOut = Mth.m_14036_((life - age) / 20f, 0f, 1f);
                FKDraw.sprite(f_114476_, pose, buf, FKDraw.ORB_WHITE, true,
                        0.78f + 0.05f * Mth.m_14031_(age * 0.3f), age * 0.02f, grow * fadeOut);
            }
            case 5 -> {
                float fadeOut = Mth.m_14036_((life - age) / 20f, 0f, 1f);
                FKDraw.sprite(f_114476_, pose, buf, FKDraw.ORB_BLACK, false,
                        0.80f + 0.05f * Mth.m_14031_(age * 0.3f), age * 0.02f, grow * fadeOut);
            }
            // The halo is drawn at 1.18 times the ring radius, and its alpha oscillates around 0.5
            // by 0.3, scaled by bloom.
            case 12 -> {
                // Ground ring with a pulsing ripple halo around it.
                float bloom = FadingMobRenderer.smooth(age / 6f);
                // The ring starts at 0.4 of size and reaches full size as bloom reaches 1.
                float r = e.size() * (0.4f + 0.6f * bloom);
                // The 0.12 lift sits between the paired pose calls so it does not carry over into
                // later draws.
                pose.m_85836_();
                pose.m_85837_(0, 0.12, 0);
                FKDraw.disc(pose, buf, FKDraw.CIRCLE, false, new Vec3(0, 1, 0), r,
                        age * 0.05f, 1f, 1f, 1f, 0.92f * bloom);
                FKDraw.disc(pose, buf, FKDraw.RIPPLE, true, new Vec3(0, 1, 0), r * 1.18f,
                        0f, 0.78f, 0.88f, 1f, (0.5f + 0.3f * Mth.m_14031_(age * 0.4f)) * bloom);
                pose.m_85849_();
            }
            case 13 -> symbol(e, pose, buf, age);
            case 15 -> swarm(e, pose, buf, age, partial);
            case 16 -> arc(e, pose, buf, age);
            case 17 -> ripple(e, pose, buf, age);
            default -> { }
        }
    }

    /** Circle and swirl facing along the aim, growing in and turning in opposite directions. */
    private void symbol(FlamingKeeperEffect e, PoseStack pose, MultiBufferSource buf, float age) {
        // The ink ramp's argument reaches 1 at age 8; circle and swirl share it for radius and
        // alpha.
        float ink = FadingMobRenderer.smooth(age / 8f);
        float r = e.size() * ink;
        // The circle turns at -0.06 per tick and the swirl, at 1.45 times the radius, at 0.09.
        FKDraw.disc(pose, buf, FKDraw.CIRCLE, false, e.aim(), r, -age * 0.06f,
                1f, 1f, 1f, 0.85f * ink);
        FKDraw.disc(pose, buf, FKDraw.SWIRL, false, e.aim(), r * 1.45f, age * 0.09f,
                1f, 1f, 1f, 0.85f * ink);
    }

    /** Minnows circling the effect, converging on the reform spot near the end of
     *  its life, then fading out. */
    private void swarm(FlamingKeeperEffect e, PoseStack pose, MultiBufferSource buf, float age, float partial) {
        int life = e.life();
        // The argument is 0 at age life minus 18 and 1 at life minus 4. With life 60 that is ages
        // 42 and 56, so gathering finishes just as the final fade starts.
        float gather = FadingMobRenderer.smooth((age - (life - 18f)) / 14f);
        float vanish = FadingMobRenderer.smooth(age / 6f);
        boolean black = e.isBlackFlag();
        float sheen = black ? 0.06f : 0.95f;

        Vec3 here = e.m_20318_(partial);
        // Reform spot and eye are made relative to the interpolated position, matching the
        // entity-relative vertex space.
        Vec3 home = e.reformSpot().m_82546_(here);
        PoseStack.Pose last = pose.m_85850_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(FKDraw.MINNOW));
        Vec3 eye = f_114476_.f_114358_.m_90583_().m_82546_(here);

        // 22 minnows, each with fixed traits from its index i: even indices circle one way and odd
        // the other. Radius runs 2.2 to 4.0 through i%5, and base height 0.4 to 2.38 through i%7.
        for (int i = 0; i < 22; i++) {
            float seed = i * 2.399f;
            double ang0 = seed + age * (0.11 + (i % 3) * 0.03) * (i % 2 == 0 ? 1 : -1);
            double rad = 2.2 + (i % 5) * 0.45;
            double ht = 0.4 + (i % 7) * 0.33;
            Vec3 swarm = new Vec3(
                    Math.cos(ang0) * rad,
                    ht + Math.sin(age * 0.2 + seed) * 0.3,
                    Math.sin(ang0) * rad);
            // (-sin, 0, cos) is the tangent to the orbit point (cos, 0, sin), flipped for odd i so
            // the minnow faces the way it spins.
            Vec3 dir = new Vec3(-Math.sin(ang0), 0, Math.cos(ang0))
                    .m_82490_(i % 2 == 0 ? 1 : -1);

            Vec3 p;
            Vec3 heading;
            if (gather > 0f) {
                // Hurry in to the reform point, bunching up near it.
                Vec3 pack = home.m_82520_(Math.cos(seed) * 1.5, Math.sin(seed * 1.7) * 0.8, Math.sin(seed) * 1.5);
                p = swarm.m_165921_(pack, gather);
                Vec3 flow = pack.m_82546_(swarm);
                // When the orbit point already sits on its pack point, the flow is too short to
                // normalise, so the orbit tangent is kept.
                heading = flow.m_82556_() < 1e-4 ? dir : flow.m_82541_();
            } else {
                p = swarm;
                heading = dir;
            }

            // Body half-length ranges 0.42 to 0.66 through i%4.
            float len = 0.42f + (i % 4) * 0.08f;
            // Side is perpendicular to both heading and the line to the eye, turning the quad
            // toward the camera. When heading points along that line, side vanishes and the minnow
            // is skipped.
            Vec3 side = heading.m_82537_(eye.m_82546_(p));
            if (side.m_82556_() < 1e-6) continue;
            side = side.m_82541_().m_82490_(len * 0.32);
            Vec3 nose = p.m_82549_(heading.m_82490_(len));
            Vec3 tail = p.m_82546_(heading.m_82490_(len));
            // Fades in with vanish and out over the last 4 ticks of life.
            float a = vanish * (1f - FadingMobRenderer.smooth((age - (life - 4f)) / 4f));
            // The four corners run nose-left, nose-right, tail-right, tail-left, with texture u 1
            // at the nose and 0 at the tail.
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) (nose.f_82479_ - side.f_82479_), (float) (nose.f_82480_ - side.f_82480_), (float) (nose.f_82481_ - side.f_82481_), 1, 1, sheen, sheen, sheen, a);
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) (nose.f_82479_ + side.f_82479_), (float) (nose.f_82480_ + side.f_82480_), (float) (nose.f_82481_ + side.f_82481_), 1, 0, sheen, sheen, sheen, a);
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) (tail.f_82479_ + side.f_82479_), (float) (tail.f_82480_ + side.f_82480_), (float) (tail.f_82481_ + side.f_82481_), 0, 0, sheen, sheen, sheen, a);
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) (tail.f_82479_ - side.f_82479_), (float) (tail.f_82480_ - side.f_82480_), (float) (tail.f_82481_ - side.f_82481_), 0, 1, sheen, sheen, sheen, a);
        }
    }

    /** Dark brush stroke that sweeps across a growing portion of the arc once. */
    private void arc(FlamingKeeperEffect e, PoseStack pose, MultiBufferSource buf, float age) {
        float life = e.life();
        // Fades in over the first 1.5 ticks and out over the whole life; below 0.01 nothing is
        // drawn.
        float a = (1f - FadingMobRenderer.smooth(age / life)) * Mth.m_14036_(age / 1.5f, 0f, 1f);
        if (a <= 0.01f) return;

        Vec3 n = e.aim().m_82541_();
        Vec3 start = e.start();
        // Removes start's component along the aim, so right lies in the plane the arc is drawn in.
        // If start is parallel to the aim no plane exists and the arc is skipped.
        Vec3 right = start.m_82546_(n.m_82490_(start.m_82526_(n)));
        if (right.m_82556_() < 1e-6) return;
        right = right.m_82541_();
        Vec3 up = n.m_82537_(right);

        double radius = e.size();
        double halfWidth = radius * 0.24;
        // The stroke unrolls over 2.5 ticks. With span π at age 1.25 it covers π/2 radians, then
        // stays at the full span.
        double sweep = e.span() * Math.min(1.0, age / 2.5);
        int segs = 24;

        PoseStack.Pose last = pose.m_85850_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(FKDraw.STROKE));
        for (int s = 0; s < segs; s++) {
            double t0 = sweep * s / segs;
            double t1 = sweep * (s + 1) / segs;
            // Brush-like taper: thick through the middle, finer at the tips.
            double w0 = halfWidth * Math.sin(Math.PI * s / segs) + halfWidth * 0.08;
            double w1 = halfWidth * Math.sin(Math.PI * (s + 1) / segs) + halfWidth * 0.08;
            Vec3 d0 = right.m_82490_(Math.cos(t0)).m_82549_(up.m_82490_(Math.sin(t0)));
            Vec3 d1 = right.m_82490_(Math.cos(t1)).m_82549_(up.m_82490_(Math.sin(t1)));
            // Inner and outer edges sit half the local width either side of the radius, around the
            // entity's origin.
            Vec3 i0 = d0.m_82490_(radius - w0 * 0.5);
            Vec3 o0 = d0.m_82490_(radius + w0 * 0.5);
            Vec3 i1 = d1.m_82490_(radius - w1 * 0.5);
            Vec3 o1 = d1.m_82490_(radius + w1 * 0.5);
            // Texture v runs along the stroke from 0 to 1 across the 24 segments.
            float v0 = (float) s / segs;
            float v1 = (float) (s + 1) / segs;
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) i0.f_82479_, (float) i0.f_82480_, (float) i0.f_82481_, v0, 1, 0.04f, 0.04f, 0.06f, a);
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) o0.f_82479_, (float) o0.f_82480_, (float) o0.f_82481_, v0, 0, 0.04f, 0.04f, 0.06f, a);
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) o1.f_82479_, (float) o1.f_82480_, (float) o1.f_82481_, v1, 0, 0.04f, 0.04f, 0.06f, a);
            FKDraw.vertex(vc, last.m_252922_(), last.m_252943_(), (float) i1.f_82479_, (float) i1.f_82480_, (float) i1.f_82481_, v1, 1, 0.04f, 0.04f, 0.06f, a);
        }
    }

    /** A ring that expands outward and fades over the effect's life. */
    private void ripple(FlamingKeeperEffect e, PoseStack pose, MultiBufferSource buf, float age) {
        float t = Mth.m_14036_(age / e.life(), 0f, 1f);
        // At t=0.5 the radius is 0.2 + 0.8 × 0.75 = 0.8 of size and alpha is 0.425.
        float r = e.size() * (0.2f + 0.8f * (1f - (1f - t) * (1f - t)));   // ease-out expansion
        float a = (1f - t) * 0.85f;

        boolean black = e.isBlackFlag();
        pose.m_85836_();
        pose.m_85837_(0, 0.1, 0);
        // The black flag picks a near-black tint instead of white and passes the opposite flag
        // into disc.
        FKDraw.disc(pose, buf, FKDraw.RIPPLE, !black, new Vec3(0, 1, 0), r,
                0f, black ? 0.05f : 1f, black ? 0.05f : 1f, black ? 0.07f : 1f, a);
        pose.m_85849_();
    }
}
