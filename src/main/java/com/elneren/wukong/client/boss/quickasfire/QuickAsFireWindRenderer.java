package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireWindEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer for the wind entity: draws the model, then the effects of the current action with
 * {@link QuickAsFireArt}, including the wall of flame whose front is given by
 * {@link QuickAsFireWindEntity#wallFront}.
 */
public class QuickAsFireWindRenderer extends MobRenderer<QuickAsFireWindEntity, QuickAsFireWindModel> {
    public static final ResourceLocation TEXTURE = QuickAsFireRenderer.tex("wind_head");
    public static final float SCALE = 1.6F;

    public QuickAsFireWindRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new QuickAsFireWindModel(ctx.m_174023_(QuickAsFireWindModel.LAYER)), 1.2F);
    }

    @Override
    public ResourceLocation m_5478_(QuickAsFireWindEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(QuickAsFireWindEntity entity, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public void m_7392_(QuickAsFireWindEntity entity, float yRot, float partialTick, PoseStack pose,
                       MultiBufferSource source, int packedLight) {
        super.m_7392_(entity, yRot, partialTick, pose, source, packedLight);
        // While f_20919_ is positive only the model from super is drawn; none of the effects below
        // are added.
        if (entity.f_20919_ > 0) return;

        QuickAsFireArt art = new QuickAsFireArt();
        float time = entity.f_19797_ + partialTick;
        float age = entity.actionAge(partialTick);
        int action = entity.getAction();
        // The effects use interpolated yaw and pitch so they turn smoothly between ticks, in step
        // with the model.
        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float pitch = entity.m_5686_(partialTick);
        Vec3 aim = Vec3.m_82498_(pitch, yaw);
        // flat has zero pitch, so the wall of fire stays level on the ground wherever she looks.
        Vec3 flat = Vec3.m_82498_(0.0F, yaw);
        Vec3 eye = new Vec3(0, 1.56F, 0);
        // Positions are relative to the entity: the mouth sits 0.25 below the eye and 0.95 along
        // the aim.
        Vec3 mouth = eye.m_82520_(0, -0.25D, 0).m_82549_(aim.m_82490_(0.95D));
        int seed = entity.m_19879_();

        switch (action) {
            // Wind fades in over the first 12 ticks of the action; at age 6 the arcs draw at 0.6 *
            // 0.5 = 0.3.
            case 2, 4 -> {
                float wind = Mth.m_14036_(age / 12.0F, 0.0F, 1.0F);
                // Arcs ringing the stream just ahead of the mouth.
                Vec3 ring = mouth.m_82549_(aim.m_82490_(0.6D));
                Vec3 rx = perpendicular(aim);
                Vec3 ry = aim.m_82537_(rx).m_82541_();
                for (int i = 0; i < 3; i++) {
                    art.windArc(ring, rx, ry, 0.4D + i * 0.25D, -time * 0.5D + i * 2.1D,
                            2.6D, 0.12D, 0xE8EEF2, 0.6F * wind);
                }
            }
            case 5 -> gale(art, mouth, aim, time, seed);
            case 6 -> {
                // Ramps in over 10 ticks and out over the last 6 of LENGTH[6]. It is 0 once age
                // passes the length.
                float storm = Mth.m_14036_(age / 10.0F, 0.0F, 1.0F)
                        * Mth.m_14036_((QuickAsFireWindEntity.LENGTH[6] - age) / 6.0F, 0.0F, 1.0F);
                // A bubble around her, with the wind whirling about it.
                art.bubble(eye, 3.0D + 0.08D * Mth.m_14031_(time * 0.3F), time * 0.15D, 0.9F * storm);
                // The halo below caps absorbed at 12, so its radius never exceeds 0.5 + 0.6 = 1.1.
                whirl(art, eye, 2.4D, time, storm, seed);
                // A glow at the mouth that grows with what has been absorbed.
                art.halo(mouth, 0.5D + Math.min(entity.absorbed(), 12) * 0.05D, 0xFF6A12, 0.35F * storm);
            }
            case 7 -> {
                // Rises over 4 ticks and falls over the last 8 of LENGTH[7].
                float rise = Mth.m_14036_(age / 4.0F, 0.0F, 1.0F)
                        * Mth.m_14036_((QuickAsFireWindEntity.LENGTH[7] - age) / 8.0F, 0.0F, 1.0F);
                wall(art, mouth, flat, QuickAsFireWindEntity.wallFront(entity.wallReach(), age),
                        groundBelow(entity, partialTick), time, rise, seed);
            }
            case 9 -> whirl(art, eye, 1.9D, time * 1.6F, 0.8F, seed);
            case 10 -> {
                // Dashes streaming backward from around her.
                Vec3 back = aim.m_82548_();
                for (int i = 0; i < 8; i++) {
                    // Offsets come from hash of seed and index, not from time, so the dash layout
                    // does not shift as time advances.
                    double u = (QuickAsFireArt.hash(seed, i) - 0.5D) * 2.0D;
                    double v = (QuickAsFireArt.hash(seed, i + 9) - 0.5D) * 2.0D;
                    Vec3 side = perpendicular(aim);
                    Vec3 up = aim.m_82537_(side).m_82541_();
                    Vec3 at = eye.m_82549_(side.m_82490_(u))
                            .m_82549_(up.m_82490_(v))
                            .m_82549_(back.m_82490_(0.5D));
                    art.windDash(at, back, 2.5D + QuickAsFireArt.hash(seed, i + 20) * 2.0D, 0.12D, 0.55F);
                }
            }
            case 15 -> {
                // A flat ring spreading outward, fading as it grows.
                float gather = Mth.m_14036_((age - 8.0F) / 10.0F, 0.0F, 1.0F);
                if (gather > 0 && gather < 1) {
                    art.windArc(eye, new Vec3(1, 0, 0), new Vec3(0, 0, 1), 1.5D + gather * 3.5D,
                            time * 0.2D, 6.2831855F, 0.5D, 0xE8EEF2, 0.6F * (1.0F - gather));
                }
            }
            default -> {
            }
        }
        // All effects queued in art are emitted together, under the pose matrix left after super
        // returns.
        art.flush(source, pose.m_85850_().m_252922_());
    }

    /** The gale: dashes racing down a cone, ribbons around it, a puff at the mouth. */
    private static void gale(QuickAsFireArt art, Vec3 origin, Vec3 aim, float time, int seed) {
        Vec3 side = perpendicular(aim);
        Vec3 up = aim.m_82537_(side).m_82541_();
        double length = 7.5D;
        double spread = Math.tan(Math.toRadians(28.0D));
        int dashes = 34;
        for (int i = 0; i < dashes; i++) {
            // Dashes ride the cone and race outward, wrapping past the far end.
            double f = ((double) i / dashes * 0.73D + time * 0.11D) % 1.0D;
            int cycle = (int) Math.floor((double) i / dashes * 0.73D + time * 0.11D);
            // Adding cycle to the hash key gives each pass down the cone a new angle and radius.
            double theta = QuickAsFireArt.hash(seed, i * 7 + cycle) * 6.2831855F;
            // sqrt spreads dashes evenly over the disc's area. Scaling by f keeps them inside a 28
            // degree cone, about 3.99 wide at the far end.
            double radius = Math.sqrt(QuickAsFireArt.hash(seed, i * 11 + cycle)) * spread * f * length;
            Vec3 at = origin.m_82549_(aim.m_82490_(f * length))
                    .m_82549_(side.m_82490_(Math.cos(theta) * radius))
                    .m_82549_(up.m_82490_(Math.sin(theta) * radius));
            // sin(f * PI) is zero at both ends, which hides the jump when f wraps from 1 back to
            // 0.
            float life = (float) (Math.sin(f * Math.PI) * 0.75D);
            art.windDash(at, aim, 1.0D + f * 1.6D, 0.06D + f * 0.08D, life);
        }
        // Ribbons curling around the cone as they travel down it.
        for (int ring = 0; ring < 3; ring++) {
            double f = (ring / 3.0D + time * 0.07D) % 1.0D;
            Vec3 center = origin.m_82549_(aim.m_82490_(0.8D + f * length * 0.8D));
            double r = 0.3D + f * spread * length * 0.6D;
            art.windArc(center, side, up, r, -time * 0.6D + ring * 2.0D, 3.6D,
                    0.1D + f * 0.15D, 0xE8EEF2, (float) Math.sin(f * Math.PI) * 0.5F);
        }
        // And a bright knot where the stream is born.
        art.puff(origin.m_82549_(aim.m_82490_(0.5D)), 0.45D, 0xE8EEF2, 0.3F);
    }

    /** A whirl about a point: ribbons orbiting on tilted planes, and dashes drawn inward. */
    private static void whirl(QuickAsFireArt art, Vec3 center, double radius, float time, float alpha, int seed) {
        for (int Plane = 0; Plane < 9; Plane++) {
            // Each plane tilts between -40 and +40 degrees, fixed per seed.
            double tilt = Math.toRadians(-40.0D + QuickAsFireArt.hash(seed, Plane) * 80.0D);
            double yaw = QuickAsFireArt.hash(seed, Plane + 10) * 6.2831855F;
            Vec3 u = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
            // v is unit length and perpendicular to u, so each ribbon is a circle, not an ellipse.
            Vec3 v = new Vec3(-Math.sin(yaw) * Math.cos(tilt), Math.sin(tilt), Math.cos(yaw) * Math.cos(tilt));
            double r = radius * (0.8D + 0.2D * QuickAsFireArt.hash(seed, Plane + 20));
            art.windArc(center, u, v.m_82541_(), r, time * (0.38D + Plane * 0.05D) + Plane,
                    2.6D, 0.6D, 0xE8EEF2, 0.6F * alpha);
        }
        // Dashes pulled in toward the center from well outside it.
        for (int i = 0; i < 10; i++) {
            double f = (i / 10.0D + time * 0.06D) % 1.0D;
            double theta = QuickAsFireArt.hash(seed, i + 40) * 6.2831855F;
            double up = (QuickAsFireArt.hash(seed, i + 50) - 0.5D) * 1.6D;
            Vec3 dir = new Vec3(Math.cos(theta), up * 0.4D, Math.sin(theta)).m_82541_();
            // Dashes start 2.6 radii out and close to 1 radius as f goes from 0 to 1. The dash
            // direction is negated so they point inward.
            Vec3 at = center.m_82549_(dir.m_82490_(radius * (2.6D - 1.6D * f)));
            art.windDash(at, dir.m_82548_(), 1.0D, 0.1D, (float) Math.sin(f * Math.PI) * 0.6F * alpha);
        }
    }

    /**
     * The wall of fire: fireballs thrown from the mouth to the ground just ahead, two rows of flame
     * columns along an arc at the front, a bright band along the outer row, low flames over the
     * ground already crossed, and a glowing strip beneath it all.
     */
    private static void wall(QuickAsFireArt art, Vec3 origin, Vec3 forward, double front, double Ground,
                             float time, float alpha, int seed) {
        double half = Math.toRadians(42.0D);

        // Fireballs streaming from the mouth down to the ground just ahead.
        for (int i = 0; i < 7; i++) {
            double f = (i / 7.0D + time * 0.12D) % 1.0D;
            // Fireballs move from the mouth to a point 2.4 ahead and 0.4 above the ground, and
            // wrap back as f wraps.
            Vec3 at = origin.m_165921_(new Vec3(forward.f_82479_ * 2.4D, Ground + 0.4D, forward.f_82481_ * 2.4D), f);
            art.fireball(at, 0.35D + f * 0.5D, time, i * 1.9F, alpha);
        }

        // Two rows of flame columns along the front arc; the second sits a little inboard and lower.
        for (int skin = 0; skin < 2; skin++) {
            // depth is at least 1.2, so the arc does not collapse onto her while front is small.
            double depth = Math.max(1.2D, front - skin * 0.55D);
            double gap = skin == 0 ? 0.28D : 0.36D;
            // Column count is arc length over gap, at least 4. With depth 5 and gap 0.28: 2 *
            // 0.733 * 5 / 0.28 = 26.
            int columns = Math.max(4, (int) (2.0D * half * depth / gap));
            for (int i = 0; i < columns; i++) {
                double f = (i + 0.5D) / columns;
                double yaw = -half + 2.0D * half * f + (QuickAsFireArt.hash(seed, i + skin * 31) - 0.5D) * 0.03D;
                // Rotates the horizontal forward vector about the vertical axis by yaw.
                Vec3 dir = new Vec3(forward.f_82479_ * Math.cos(yaw) - forward.f_82481_ * Math.sin(yaw), 0,
                        forward.f_82479_ * Math.sin(yaw) + forward.f_82481_ * Math.cos(yaw));
                Vec3 base = dir.m_82490_(depth).m_82520_(0, Ground + 0.02D, 0);
                // Height factor is 1 at the middle of the arc and 0.55 at its ends. The cube keeps
                // the middle nearly flat.
                double curve = 1.0D - Math.pow(Math.abs(f - 0.5D) * 2.0D, 3.0D) * 0.45D;
                double column = (skin == 0 ? 4.2D : 2.6D) * curve
                        * (0.85D + 0.3D * QuickAsFireArt.hash(seed, i * 3 + skin));
                art.flame(base, column, skin == 0 ? 0.9D : 0.7D, time, (float) (i * 1.7D + skin * 2.9D), alpha);
            }

            // A white-hot band along the foot of the outer row, fading upward.
            if (skin == 0) {
                // Each band quad spans two columns. Math.min clamps the last one when columns is
                // odd.
                for (int i = 0; i < columns; i += 2) {
                    double f0 = (i) / (double) columns;
                    double f1 = Math.min(columns, i + 2) / (double) columns;
                    double y0 = -half + 2.0D * half * i / columns;
                    double y1 = -half + 2.0D * half * Math.min(columns, i + 2) / columns;
                    Vec3 d0 = new Vec3(forward.f_82479_ * Math.cos(y0) - forward.f_82481_ * Math.sin(y0), 0,
                            forward.f_82479_ * Math.sin(y0) + forward.f_82481_ * Math.cos(y0)).m_82490_(depth);
                    Vec3 d1 = new Vec3(forward.f_82479_ * Math.cos(y1) - forward.f_82481_ * Math.sin(y1), 0,
                            forward.f_82479_ * Math.sin(y1) + forward.f_82481_ * Math.cos(y1)).m_82490_(depth);
                    Vec3 low = new Vec3(0, Ground + 0.02D, 0);
                    // c0 and c1 use the same profile as curve, so the band tops follow the column
                    // heights.
                    double c0 = 1.0D - Math.pow(Math.abs(f0 - 0.5D) * 2.0D, 3.0D) * 0.45D;
                    double c1 = 1.0D - Math.pow(Math.abs(f1 - 0.5D) * 2.0D, 3.0D) * 0.45D;
                    art.coreQuad(d0.m_82549_(low), d1.m_82549_(low), d1.m_82549_(low).m_82520_(0, 0.9D, 0),
                            d0.m_82549_(low).m_82520_(0, 0.9D, 0),
                            0xFFF4B8, 0xFFF4B8, 0xFF8A1C, 0xFF8A1C, 0.95F * alpha, 0.95F * alpha, 0.85F * alpha, 0.85F * alpha);
                    art.coreQuad(d0.m_82549_(low).m_82520_(0, 0.9D, 0), d1.m_82549_(low).m_82520_(0, 0.9D, 0),
                            d1.m_82549_(low).m_82520_(0, 2.4D * c1, 0), d0.m_82549_(low).m_82520_(0, 2.4D * c0, 0),
                            0xFF8A1C, 0xFF8A1C, 0xD8300C, 0xD8300C, 0.85F * alpha, 0.85F * alpha, 0.0F, 0.0F);
                    // A taller, fainter glow over the band.
                    art.glowQuad(d0.m_82549_(low), d1.m_82549_(low), d1.m_82549_(low).m_82520_(0, 3.8D * c1, 0),
                            d0.m_82549_(low).m_82520_(0, 3.8D * c0, 0),
                            0xFF6A12, 0xFF6A12, 0xD8300C, 0xD8300C, 0.4F * alpha, 0.4F * alpha, 0.0F, 0.0F);
                }
            }
        }

        // Low flames scattered over the ground the wall has already crossed.
        int carpet = (int) (front * 3.0D);
        for (int i = 0; i < carpet; i++) {
            double f = QuickAsFireArt.hash(seed, i + 500);
            // d runs from 1.0 to front - 0.6. It would fall below 1 when front < 1.6, so the
            // distance below is clamped to at least 1.
            double d = 1.0D + (front - 1.6D) * f;
            double yaw = -half + 2.0D * half * QuickAsFireArt.hash(seed, i + 900);
            Vec3 dir = new Vec3(forward.f_82479_ * Math.cos(yaw) - forward.f_82481_ * Math.sin(yaw), 0,
                    forward.f_82479_ * Math.sin(yaw) + forward.f_82481_ * Math.cos(yaw));
            art.flame(dir.m_82490_(Math.max(1.0D, d)).m_82520_(0, Ground + 0.02D, 0),
                    0.8D + 0.6D * QuickAsFireArt.hash(seed, i + 1300), 0.5D, time,
                    i * 2.3F, alpha * 0.9F);
        }
        // A faint glowing strip along the ground out to the front.
        art.groundStrip(new Vec3(0, Ground, 0), forward.m_82490_(front).m_82520_(0, Ground, 0),
                front * Math.tan(half) * 1.4D, 0xFF6A12, 0.25F * alpha);
    }

    /** Height of the ground below the entity relative to its position; 0 when none is found within reach. */
    private static double groundBelow(QuickAsFireWindEntity entity, float partialTick) {
        // The ray starts 0.5 above the feet so that ground at foot level is still hit. It reaches
        // 11.5 below the feet and counts fluid surfaces.
        Vec3 feet = entity.m_20318_(partialTick).m_82520_(0, 0.5D, 0);
        BlockHitResult hit = entity.m_9236_().m_45547_(new ClipContext(feet, feet.m_82492_(0, 12.0D, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, entity));
        // With no hit, effects sit at the entity's own height.
        if (hit.m_6662_() == HitResult.Type.MISS) return 0;
        return hit.m_82450_().f_82480_ - entity.m_20318_(partialTick).f_82480_;
    }

    private static Vec3 perpendicular(Vec3 direction) {
        Vec3 p = direction.m_82537_(new Vec3(0, 1, 0));
        // Near-vertical directions give an almost zero cross product with up, so the x axis is
        // used instead. The threshold is on squared length, meaning a length below 0.01.
        if (p.m_82556_() < 1.0E-4D) p = direction.m_82537_(new Vec3(1, 0, 0));
        return p.m_82541_();
    }
}
