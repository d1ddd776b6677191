/*
 * Renders a swirl entity as a flat vortex of fixed radius 1.9 at height 0.38. Nothing is drawn
 * when strength is 0.01 or lower, and every alpha is scaled by strength. The clockwise flag sets
 * both the spin direction and the way the arms wind. Everything goes into one fresh
 * WaterWoodBeastArt, which is flushed once at the end.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastSwirlEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Draws a flat foaming vortex: a foam spiral around a dark centre, a breaker
 *  ring at the rim and droplets bobbing inside. Intensity follows the swirl's
 *  strength. */
public class WaterWoodBeastSwirlRenderer extends EntityRenderer<WaterWoodBeastSwirlEntity> {

    public WaterWoodBeastSwirlRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(WaterWoodBeastSwirlEntity entity) {
        return WaterWoodBeastSplashRenderer.WATER_TEX;
    }

    @Override
    public boolean m_5523_(WaterWoodBeastSwirlEntity entity, Frustum frustum,
                           double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(WaterWoodBeastSwirlEntity entity, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float strength = entity.strength(pt);
        if (strength <= 0.01f) {
            return;
        }
        float age = entity.f_19797_ + pt;
        double radius = 1.9;
        double y = 0.38;
        WaterWoodBeastArt art = new WaterWoodBeastArt();
        Vec3 c = new Vec3(0, y, 0);
        // Pale disc and dark centre.
        art.disc(c, radius * 1.1, radius * 1.1, 0, 0xDDF0FA, 0.28f * strength);
        // Raised by 0.005 so the dark centre layers above the pale disc rather than fighting it at
        // the same height.
        art.disc(c.m_82520_(0, 0.005, 0), radius * 0.35, radius * 0.35, 0, 0x07140F, 0.45f * strength);

        // The foam spiral: arms that wind outward toward the rim.
        double spin = age * (entity.clockwise() ? 0.22 : -0.22);
        int arms = 4;
        int seg = 14;
        for (int arm = 0; arm < arms; arm++) {
            Vec3 prev = null;
            for (int s = 0; s <= seg; s++) {
                double t = s / (double) seg;
                // The arms sit a quarter turn apart and each winds 2.4 rad along its length, in
                // the spin direction.
                double ang = spin + arm * 6.2831855f / arms + (entity.clockwise() ? 1 : -1) * t * 2.4;
                // The arm's radius goes from 0.25·R at its start to 1.1·R at its end.
                double rr = radius * (0.25 + 0.85 * t);
                Vec3 pt2 = c.m_82520_(Math.cos(ang) * rr, 0.01, Math.sin(ang) * rr);
                // The first point only seeds prev, so each arm is made of 14 strips.
                if (prev != null) {
                    // sin(πt) is zero at both ends, so each arm fades in from the centre and out
                    // at the rim.
                    float a = 0.75f * strength * (float) Math.sin(Math.PI * t);
                    art.foamStrip(prev, pt2, 0.28 + 0.2 * t, a, a);
                }
                prev = pt2;
            }
        }
        // The outer breaker line churning around the rim.
        art.foamRing(c, radius * 0.95, radius * 1.15, 0.5f * strength, entity.m_19879_() + (int) (age / 6f), true);
        // Droplets bobbing up and down inside the vortex.
        for (int i = 0; i < 5; i++) {
            // The droplets are a fifth of a cycle apart, and each cycle lasts about 14.3 age
            // units.
            double life = ((age * 0.07 + i / 5.0)) % 1.0;
            double ang = WaterWoodBeastArt.hash(entity.m_19879_(), i) * 6.2831854820251465 + spin;
            double r = radius * 0.6 * WaterWoodBeastArt.hash(entity.m_19879_(), i + 7);
            // Height sin(life·π) peaks at 0.5 halfway through the cycle, while alpha falls with
            // (1-life).
            Vec3 pp = c.m_82520_(Math.cos(ang) * r, Math.sin(life * Math.PI) * 0.5, Math.sin(ang) * r);
            art.puff(pp, 0.15 + 0.15 * life, 0xF4FBFF, 0xDDF0FA, 0.6f * strength * (float) (1 - life));
        }

        art.flush(buffers, poseStack.m_85850_().m_252922_());
    }
}
