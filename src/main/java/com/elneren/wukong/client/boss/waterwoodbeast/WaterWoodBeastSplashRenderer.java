/*
 * Renders a splash entity as one of four procedural water shapes, picked by the entity's kind and
 * shaped by its progress and age at the partial tick. Each frame the render method makes a fresh
 * WaterWoodBeastArt. The chosen shape method fills it with sprays, puffs, foam rings, discs and
 * strips, and a single flush writes them with the current pose matrix. Ragged detail comes from
 * WaterWoodBeastArt.hash, seeded by the entity id or by loop indices. The texture constant is also
 * read by the swirl renderer.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastSplashEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Draws one water effect (ring / column / fan / boil) for a splash at its
 *  current progress. */
public class WaterWoodBeastSplashRenderer extends EntityRenderer<WaterWoodBeastSplashEntity> {

    static final ResourceLocation WATER_TEX =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/water_wood_beast/water.png");

    public WaterWoodBeastSplashRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(WaterWoodBeastSplashEntity entity) {
        return WATER_TEX;
    }

    @Override
    public boolean m_5523_(WaterWoodBeastSplashEntity entity, Frustum frustum,
                           double x, double y, double z) {
        return true; // never culled
    }

    @Override
    public void m_7392_(WaterWoodBeastSplashEntity entity, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float p = entity.progress(pt);
        float age = entity.f_19797_ + pt;
        WaterWoodBeastArt art = new WaterWoodBeastArt();
        // Kind 1 is the column, 2 the boil and 3 the fan; any other value, 0 included, draws the
        // ring. The column alone takes no id seed.
        switch (entity.kind()) {
            case 1 -> column(art, entity.size(), p, age);
            case 2 -> boil(art, entity.size(), p, age, entity.m_19879_());
            case 3 -> fan(art, entity.size(), p, age, entity.m_19879_(), entity.m_146908_());
            default -> ring(art, entity.size(), p, age, entity.m_19879_());
        }
        // Flush runs after the shape method has queued everything, so a single call writes the
        // whole effect with this frame's pose.
        art.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    /** Expanding ringed water shockwave that climbs into walls of spraying surf. */
    private static void ring(WaterWoodBeastArt art, float size, float p, float age, int seed) {
        // Ease-out of progress: at p=0.5, eg=1-0.25=0.75, so maxR=size*(0.3+0.525)=0.825*size; the
        // ring starts at 0.3*size and reaches size at p=1.
        float eg = 1f - (1f - p) * (1f - p);
        double maxR = size * (0.3 + 0.7 * eg);
        // The age term fades the effect in over the first 1.5 age units, and the (1-p*p) term
        // takes it to zero at p=1.
        float fade = Mth.m_14036_(age / 1.5f, 0f, 1f) * (1f - p * p);
        // The wall rises, crests and sinks back.
        double wallH = (0.6 + 0.35 * size) * Math.sin(Math.min(1.0, p * 1.6) * Math.PI);
        // At least 14 segments, otherwise 7 per block of radius: maxR=3 gives 21.
        int segs = Math.max(14, (int) (maxR * 7));
        // Each array holds segs+1 points, and the last repeats angle 2π so the loop closes; i %
        // segs gives the last point the same jag as the first, so the seam matches.
        Vec3[] floor = new Vec3[segs + 1];
        Vec3[] crest = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            double ang = i * 6.2831855f / segs;
            float jag = 0.55f + 0.45f * (float) WaterWoodBeastArt.hash(seed, i % segs); // ragged wave top
            floor[i] = new Vec3(Math.cos(ang) * maxR, 0.02, Math.sin(ang) * maxR);
            // The crest sits 0.7 beyond the floor radius, so the wall leans outward.
            crest[i] = new Vec3(Math.cos(ang) * (maxR + 0.7), wallH * jag,
                    Math.sin(ang) * (maxR + 0.7));
        }
        // sin(min(1, 1.6p)·π) is zero at p=0 and for every p≥0.625, so the wall and its droplets
        // appear only in between.
        if (wallH > 0.05) {
            // Width is the chord 2π·maxR/segs times 1.7, so neighbouring strips overlap and leave
            // no gaps.
            double wall = 6.2831854820251465 * maxR / segs * 1.7;
            for (int i = 0; i < segs; i++) {
                double ang = i * 6.2831855f / segs;
                // The midpoint is pushed 0.12 outward along the segment's angle, which bends the
                // wall's profile.
                Vec3 mid = floor[i].m_165921_(crest[i], 0.5).m_82520_(Math.cos(ang) * 0.12, 0, Math.sin(ang) * 0.12);
                art.spray(floor[i], mid, wall, wall * 0.85, 0xF4FBFF, 0.8f * fade, 0.6f * fade);
                // The upper band narrows and its alpha drops to 0.1·fade at the crest, so the top
                // looks thin.
                art.spray(mid, crest[i], wall * 0.85, wall * 0.45, 0xF4FBFF, 0.6f * fade, 0.1f * fade);
            }
            // droplets flung from the breaking crest
            for (int i = 0; i < segs; i += 2) {
                Vec3 c = crest[i];
                // The vertical term 0.25(1-p)-0.4p² turns from rising to falling: at p=0.5 it is
                // 0.125-0.1=0.025.
                Vec3 flung = c.m_82549_(c.m_82541_().m_82490_(0.25 + 0.5 * p))
                        .m_82520_(0, 0.25 * (1 - p) - 0.4 * p * p, 0);
                art.puff(flung, 0.08 + 0.05 * WaterWoodBeastArt.hash(seed, i + 9), 0xF4FBFF, 0xDDF0FA,
                        0.75f * fade);
            }
        }
        // the moving water front sweeping the floor
        art.foamRing(new Vec3(0, 0.03, 0), Math.max(0, maxR - 0.6), maxR + 0.15,
                0.75f * fade, seed, true);
        // The disc's alpha carries an extra (1-p) factor, so it fades sooner than the foam front.
        art.disc(new Vec3(0, 0.02, 0), maxR, maxR, 0, 0xDDF0FA, 0.25f * fade * (1f - p));
    }

    /** A geyser: water surges up, arcs out as a crown and rains back down. */
    private static void column(WaterWoodBeastArt art, float size, float p, float age) {
        double rise = Math.min(1.0, p * 2.2);
        // Ease-out: rise reaches 1 once p≥1/2.2≈0.455.
        rise = 1.0 - (1.0 - rise) * (1.0 - rise);
        double peak = (1.4 + 1.3 * size) * rise;
        // Falling starts at p=0.45: at p=0.725 the ratio is (0.725-0.45)/0.55=0.5.
        double fall = Mth.m_14008_((p - 0.45) / 0.55, 0.0, 1.0);
        float fade = Mth.m_14036_(age / 1.0f, 0f, 1f) * (float) (1.0 - fall * fall);
        // crown streaks arcing outward then raining down
        int arcs = 18;
        double spout = size * 0.30;
        for (int i = 0; i < arcs; i++) {
            // Even azimuth spacing plus a per-arc hash offset scaled by 0.4, so the crown is
            // uneven but fixed for each index.
            double az = i * 6.2831855f / arcs + WaterWoodBeastArt.hash(i, 3) * 0.4;
            double outward = 0.25 + 0.55 * WaterWoodBeastArt.hash(i, 5);
            double crest = peak * (0.5 + 0.5 * WaterWoodBeastArt.hash(i, 7)) * (1.0 - fall * 0.5);
            double w = size * (0.30 + 0.2 * WaterWoodBeastArt.hash(i, 9));
            // Each arc starts on the spout ring, lifted by fall·crest·0.5 as the crown collapses.
            Vec3 prev = new Vec3(Math.cos(az) * spout, 0.05 + fall * crest * 0.5,
                    Math.sin(az) * spout);
            float aPrev = 0.8f;
            for (int s = 1; s <= 4; s++) {
                double u = s / 4.0;
                double curve = Math.sin(u * Math.PI);
                double perp = (WaterWoodBeastArt.hash(i * 7 + s, 13) - 0.5) * 0.25 * size;
                double r = spout + crest * outward * u + 0.15 * curve;
                // The arc never drops below the previous point.
                Vec3 pt = new Vec3(
                        Math.cos(az) * r + Math.sin(az) * perp,
                        Math.max(prev.f_82480_, crest * u),
                        Math.sin(az) * r - Math.cos(az) * perp);
                // Alpha falls from 0.8 at the spout to 0.25 at the tip (u=1).
                float aNow = 0.8f - 0.55f * (float) u;
                art.spray(prev, pt, w * (1 - 0.35 * (u - 0.25)), w * (1 - 0.35 * u), 0xF4FBFF,
                        aPrev * fade, aNow * fade);
                // A puff is added only where this hash exceeds 0.45, so the arcs are dotted
                // unevenly.
                if (WaterWoodBeastArt.hash(i, 20 + s) > 0.45) {
                    art.puff(pt, w * (0.35 + 0.25 * WaterWoodBeastArt.hash(i, 30 + s)), 0xF4FBFF,
                            0xDDF0FA, 0.55f * fade);
                }
                // After the loop, prev is the arc's tip, and both the droplets and the rain start
                // from it.
                prev = pt;
                aPrev = aNow;
            }
            // Free droplets launched off the arc and the crown.
            for (int k = 0; k < 3; k++) {
                Vec3 dp = prev.m_82520_(
                        (WaterWoodBeastArt.hash(i, 40 + k) - 0.5) * 0.4 * size,
                        WaterWoodBeastArt.hash(i, 50 + k) * 0.3 * size,
                        (WaterWoodBeastArt.hash(i, 60 + k) - 0.5) * 0.4 * size);
                art.puff(dp, 0.10 + 0.12 * size * WaterWoodBeastArt.hash(i, 70 + k), 0xF4FBFF, 0xDDF0FA,
                        0.7f * fade);
            }
            // Raindrops falling back down.
            if (p > 0.3) {
                // fp runs from 0 at p=0.3 to 1.4 at p=1, moving the raindrop outward and down from
                // the tip.
                double fp = (p - 0.3) * 2.0;
                Vec3 rainp = prev.m_82520_(Math.cos(az) * fp * 0.6, -fp * crest * 0.8,
                        Math.sin(az) * fp * 0.6);
                art.puff(rainp, 0.07, 0xF4FBFF, 0xDDF0FA, 0.75f * fade);
            }
        }
        // The trunk of the geyser.
        art.puff(new Vec3(0, peak * 0.25, 0), size * 0.5, 0xF4FBFF, 0xDDF0FA, 0.75f * fade
                * (float) (1 - fall));
        art.puff(new Vec3(0, peak * 0.5, 0), size * 0.35, 0xF4FBFF, 0xDDF0FA, 0.5f * fade
                * (float) (1 - fall));
        // Spreading foam ring on the floor.
        art.foamRing(new Vec3(0, 0.03, 0), size * 0.3, size * (0.9 + 0.7 * p), 0.75f * fade,
                (int) age / 3, true);
    }

    /** A forward fan of jets along the yaw direction, each ending in a
     *  droplet, over a foam wake. */
    private static void fan(WaterWoodBeastArt art, float size, float p, float age, int seed, float yaw) {
        // Ease-out that completes at p≥1/1.8≈0.556.
        double grow = 1.0 - (1.0 - Math.min(1.0, p * 1.8)) * (1.0 - Math.min(1.0, p * 1.8));
        float fade = Mth.m_14036_(age / 1.0f, 0f, 1f) * (1f - p * p);
        Vec3 fwd = Vec3.m_82498_(0.0f, yaw);
        // Side is fwd turned a quarter turn in the horizontal plane, across the fan.
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        int jets = 16;
        for (int i = 0; i < jets; i++) {
            double frac = (i + 0.5) / jets * 2.0 - 1.0; // -1..1 across the fan
            // Fan the streaks out in a shallow arc.
            double spread = frac * 0.75;
            // With 16 jets, frac runs from -0.9375 to 0.9375, so spread reaches ±0.70 rad either
            // side of forward.
            Vec3 dir = fwd.m_82490_(Math.cos(spread)).m_82549_(side.m_82490_(Math.sin(spread)));
            double len = size * (0.8 + 0.4 * WaterWoodBeastArt.hash(seed, i)) * grow;
            double arch = size * 0.5 * (0.6 + 0.4 * WaterWoodBeastArt.hash(seed, i + 30)) * (1.0 - Math.abs(frac) * 0.4);
            Vec3 base = dir.m_82490_(0.3).m_82520_(0, 0.05, 0);
            Vec3 prev = base;
            for (int s = 1; s <= 4; s++) {
                double u = s / 4.0;
                // The parabola 4u(1-u) is zero at both ends and peaks at arch when u=0.5.
                double rise = arch * 4 * u * (1 - u);
                // The jets flatten as the splash ages: by p=1 the arc keeps only 40% of its
                // height.
                Vec3 pt = dir.m_82490_(0.3 + len * u).m_82520_(0, 0.05 + rise * (1 - p * 0.6), 0);
                art.streak(prev, pt, 0.20 + 0.16 * (1 - u), 0xF4FBFF, 0.85f * fade * (float) (1 - u * 0.4),
                        0.75f * fade);
                prev = pt;
            }
            // a leading droplet flung from each jet
            art.puff(prev.m_82520_(0, 0.1, 0), 0.18 + 0.12 * WaterWoodBeastArt.hash(seed, i + 60), 0xF4FBFF, 0xDDF0FA,
                    0.7f * fade);
        }
        // a churning wake along the whole front
        art.foamStrip(fwd.m_82490_(0.3).m_82520_(0, 0.03, 0), fwd.m_82490_(0.3 + size * grow).m_82520_(0, 0.03, 0),
                size * 1.2 * grow, 0.6f * fade, 0.3f * fade);
    }

    /** A slowly rolling patch of boiling water: a pale disc, expanding foam
     *  rings and rising bubbles. */
    private static void boil(WaterWoodBeastArt art, float size, float p, float age, int seed) {
        // The cube of p holds the boil near full strength for longer than the ring's square does.
        float fade = Mth.m_14036_(age / 3f, 0f, 1f) * (1f - p * p * p);
        Vec3 c = new Vec3(0, 0.03, 0);
        art.disc(c, size, size, 0, 0xDDF0FA, 0.32f * fade);
        // Rolling boil-circles staggered in time.
        for (int k = 0; k < 3; k++) {
            // The three rings are a third of a cycle apart, and each cycle takes 1/0.07≈14.3 age
            // units; alpha fades as a ring grows.
            double phase = ((age * 0.07 + k / 3.0)) % 1.0;
            double r = size * (0.2 + 0.9 * phase);
            // The foam seed changes every 5 age units and differs by 31 between rings.
            art.foamRing(c, r * 0.8, r, 0.6f * fade * (float) (1 - phase), seed + k * 31 + (int) (age / 5f),
                    true);
        }
        // Bubbles rising at the surface.
        for (int i = 0; i < 14; i++) {
            // Each bubble repeats every 1/0.11≈9.1 age units, with a hash start offset.
            double life = ((age * 0.11 + WaterWoodBeastArt.hash(seed, i))) % 1.0;
            // The floor term goes up by one at each restart, so a reborn bubble appears at a new
            // angle.
            double ang = WaterWoodBeastArt.hash(seed, i + 40) * 6.2831854820251465 + Math.floor((age * 0.11 + WaterWoodBeastArt.hash(seed, i)));
            // The radius seed changes with the same cycle count, so bubbles move to new spots when
            // they restart.
            double r = Math.sqrt(WaterWoodBeastArt.hash(seed + (int) Math.floor(age * 0.11), i + 80)) * size * 0.9;
            Vec3 pt = c.m_82520_(Math.cos(ang) * r, 0.04 + life * 0.15, Math.sin(ang) * r);
            art.puff(pt, 0.06 + 0.1 * life, 0xF4FBFF, 0xDDF0FA, 0.8f * fade * (float) (1 - life));
        }
    }
}
