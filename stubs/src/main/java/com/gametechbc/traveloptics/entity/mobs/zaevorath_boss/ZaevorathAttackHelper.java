// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackHelper), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

import com.gametechbc.traveloptics.api.particle.AdvancedSphereParticleManager;
import com.gametechbc.traveloptics.api.particle.ParticleDirection;
import com.gametechbc.traveloptics.api.utils.TOGeneralUtils;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_ball.CatalyticBallEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.zaevorath_head.ZaevorathHeadEntity;
import com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorRadiusEntity;
import com.gametechbc.traveloptics.entity.visual.end_portal_visual.EndPortalVisualEntity;
import com.gametechbc.traveloptics.init.TravelopticsEffects;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The Zaevorath's attack effects: particles, thrown blocks and the shots its attacks leave in the world. */
public class ZaevorathAttackHelper {
    private static final double RANGE = 48.0;

    /** Ends the devour effect on everything near the boss. */
    public static void clearDevourEffectInRange(ZaevorathBossEntity boss) {
        for (LivingEntity e : boss.m_9236_().m_45976_(LivingEntity.class, boss.m_20191_().m_82400_(RANGE))) {
            e.m_21195_(TravelopticsEffects.ZAEVORATH_DEVOUR.get());
        }
    }

    /** Removes the shots and beams the boss left near it. */
    public static void clearZaevorathEntitiesInRange(ZaevorathBossEntity boss) {
        for (Projectile p : boss.m_9236_().m_45976_(Projectile.class, boss.m_20191_().m_82400_(RANGE))) {
            if (p.m_19749_() == boss) p.m_146870_();
        }
    }

    public static void spawnBurrowEarthquakeParticles(ZaevorathBossEntity boss) {
        particles(boss, ParticleTypes.f_123796_, boss.m_20182_(), 40, 3.0, 0.1);
        blocks(boss, boss.m_20182_(), 6, 4.0);
    }

    /** The head bursts out of the ground under the target. */
    public static void spawnBurrowedHead(ZaevorathBossEntity boss, LivingEntity target) {
        ZaevorathHeadEntity head = new ZaevorathHeadEntity(TravelopticsEntities.ZAEVORATH_HEAD.get(), boss.m_9236_());
        head.m_5602_(boss);
        head.m_146884_(target.m_20182_());
        boss.m_9236_().m_7967_(head);
        blocks(boss, target.m_20182_(), 10, 3.0);
    }

    public static void spawnBurrowedStrikeBolt(ZaevorathBossEntity boss, LivingEntity target) {
        spawnHomingCatalyticBolt(boss, target);
    }

    /** A catalytic ball falls onto the target. */
    public static void spawnCatalyticStrike(ZaevorathBossEntity boss, LivingEntity target) {
        CatalyticBallEntity ball = new CatalyticBallEntity(boss.m_9236_(), boss);
        ball.setDamage(boss.getDevourScaledPostAttack((float) boss.m_21133_(Attributes.f_22281_)));
        shoot(boss, ball, target.m_20182_().m_82520_(0, 12, 0), target.m_20182_(), 1.2F);
    }

    public static void spawnRandomCatalyticStrike(ZaevorathBossEntity boss) {
        RandomSource random = boss.m_217043_();
        Vec3 at = boss.m_20182_().m_82520_(random.m_188500_() * 24 - 12, 0, random.m_188500_() * 24 - 12);
        CatalyticBallEntity ball = new CatalyticBallEntity(boss.m_9236_(), boss);
        ball.setDamage(boss.getDevourScaledPostAttack((float) boss.m_21133_(Attributes.f_22281_)));
        shoot(boss, ball, at.m_82520_(0, 12, 0), at, 1.2F);
    }

    /** A catalytic ball from the mouth, aimed at the target. */
    public static void spawnHomingCatalyticBolt(ZaevorathBossEntity boss, LivingEntity target) {
        CatalyticBallEntity ball = new CatalyticBallEntity(boss.m_9236_(), boss);
        ball.setDamage(boss.getDevourScaledPostAttack((float) boss.m_21133_(Attributes.f_22281_)));
        shoot(boss, ball, boss.m_146892_(), target.m_146892_(), 1.0F);
    }

    public static void spawnChargingTrailSphere(ZaevorathBossEntity boss, int count, double minRadius, double maxRadius) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            AdvancedSphereParticleManager.spawnParticles(level, boss.m_20185_(), boss.m_20188_(), boss.m_20189_(), count * 8, ParticleTypes.f_123810_, ParticleDirection.OUTWARD, maxRadius, true);
        }
    }

    public static void spawnInwardChargingTrailSphere(ZaevorathBossEntity boss, int count, double minRadius, double maxRadius) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            AdvancedSphereParticleManager.spawnParticles(level, boss.m_20185_(), boss.m_20188_(), boss.m_20189_(), count * 8, ParticleTypes.f_123810_, ParticleDirection.INWARD, maxRadius, true);
        }
    }

    public static void spawnDelugeBlockBlast(ZaevorathBossEntity boss) {
        blocks(boss, boss.m_20182_(), 30, 10.0);
    }

    /** Rain of catalytic balls over fields around the boss. */
    public static void spawnDelugeRainFields(ZaevorathBossEntity boss) {
        for (int i = 0; i < 6; i++) spawnRandomCatalyticStrike(boss);
    }

    /** Lines of eruptions out from the boss at the given angles. */
    public static void spawnEruptionLineArms(ZaevorathBossEntity boss, double[] angles) {
        for (double angle : angles) {
            Vec3 dir = Vec3.m_82498_(0.0F, (float) (boss.m_146908_() + angle));
            for (int i = 1; i <= 6; i++) eruption(boss, boss.m_20182_().m_82549_(dir.m_82490_(i * 2.0)));
        }
    }

    public static void spawnEruptionRing(ZaevorathBossEntity boss) {
        for (int i = 0; i < 12; i++) {
            eruption(boss, boss.m_20182_().m_82549_(Vec3.m_82498_(0.0F, i * 30.0F).m_82490_(8.0)));
        }
    }

    /** Hurts what stands on the spot and throws up its ground. */
    private static void eruption(ZaevorathBossEntity boss, Vec3 at) {
        particles(boss, ParticleTypes.f_123744_, at, 10, 0.5, 0.1);
        for (LivingEntity e : boss.m_9236_().m_45976_(LivingEntity.class, new AABB(at, at).m_82377_(1.0, 2.0, 1.0))) {
            if (e != boss && e.m_6084_()) e.m_6469_(boss.m_269291_().m_269333_(boss), boss.getDevourScaledPostAttack((float) boss.m_21133_(Attributes.f_22281_) * 0.5F));
        }
        blocks(boss, at, 2, 1.0);
    }

    public static void spawnFallingBlockSingle(ZaevorathBossEntity boss) {
        blocks(boss, boss.m_20182_(), 1, 6.0);
    }

    public static void spawnHeadSlamDustClouds(ZaevorathBossEntity boss) {
        particles(boss, ParticleTypes.f_123796_, front(boss, 6.0), 30, 2.0, 0.05);
    }

    public static void spawnHeadSlamFlyingBlocks(ZaevorathBossEntity boss) {
        blocks(boss, front(boss, 6.0), 12, 3.0);
    }

    public static void spawnHeadSwipeFinalSmokeBurst(ZaevorathBossEntity boss, int side) {
        particles(boss, ParticleTypes.f_123755_, side(boss, side * 4.0), 20, 1.5, 0.05);
    }

    public static void spawnHeadSwipeFlyingBlocks(ZaevorathBossEntity boss, int side) {
        blocks(boss, side(boss, side * 4.0), 6, 2.0);
    }

    public static void spawnHeadSwipeSmokeTrailContinuous(ZaevorathBossEntity boss, double sideOffset) {
        particles(boss, ParticleTypes.f_123755_, side(boss, sideOffset), 3, 0.3, 0.01);
    }

    public static void spawnInvisParticles(ZaevorathBossEntity boss) {
        particles(boss, ParticleTypes.f_123760_, boss.m_20182_().m_82520_(0, boss.m_20206_() / 2, 0), 30, 2.0, 0.1);
    }

    public static void spawnLaserAimParticle(ZaevorathBossEntity boss) {
        particles(boss, ParticleTypes.f_123810_, boss.m_146892_().m_82549_(boss.m_20154_().m_82490_(2.0)), 2, 0.1, 0.0);
    }

    public static void spawnMagmaStompFireVisuals(ZaevorathBossEntity boss, Vec3 at) {
        particles(boss, ParticleTypes.f_123744_, at, 40, 2.0, 0.1);
    }

    public static void spawnMagmaStompRockFan(ZaevorathBossEntity boss) {
        for (int i = -2; i <= 2; i++) {
            Vec3 dir = Vec3.m_82498_(0.0F, boss.m_146908_() + i * 20.0F);
            eruption(boss, boss.m_20182_().m_82549_(dir.m_82490_(6.0)));
        }
    }

    public static void spawnMagmaStompSpikeCrescent(ZaevorathBossEntity boss) {
        for (int i = -3; i <= 3; i++) {
            Vec3 dir = Vec3.m_82498_(0.0F, boss.m_146908_() + i * 15.0F);
            eruption(boss, boss.m_20182_().m_82549_(dir.m_82490_(9.0)));
        }
    }

    public static void spawnReappearanceImpactEffects(ZaevorathBossEntity boss) {
        particles(boss, ParticleTypes.f_123812_, boss.m_20182_(), 5, 3.0, 0.0);
        blocks(boss, boss.m_20182_(), 20, 6.0);
    }

    /** End portals at the target's feet that each drop a catalytic ball. */
    public static void spawnTailStompCatalyticPortals(ZaevorathBossEntity boss, LivingEntity target) {
        EndPortalVisualEntity portal = new EndPortalVisualEntity(TravelopticsEntities.END_PORTAL_VISUAL.get(), boss.m_9236_());
        portal.m_146884_(target.m_20182_().m_82520_(0, 8, 0));
        portal.setDuration(40);
        boss.m_9236_().m_7967_(portal);
        spawnCatalyticStrike(boss, target);
    }

    public static void spawnTailStompDustClouds(ZaevorathBossEntity boss, Vec3 at) {
        particles(boss, ParticleTypes.f_123796_, at, 30, 2.0, 0.05);
    }

    public static void spawnTailStompFlyingBlocksBurst(ZaevorathBossEntity boss, Vec3 at) {
        blocks(boss, at, 12, 3.0);
    }

    public static void spawnTailStompTremorBlockParticles(ZaevorathBossEntity boss, Vec3 at, float radius) {
        blocks(boss, at, (int) radius * 2, radius);
    }

    /** A ring of water eruptions spreading out from the boss. */
    public static void spawnTsunamiRing(ZaevorathBossEntity boss, int radius) {
        for (int i = 0; i < radius * 3; i++) {
            Vec3 at = boss.m_20182_().m_82549_(Vec3.m_82498_(0.0F, i * 360.0F / (radius * 3)).m_82490_(radius));
            particles(boss, ParticleTypes.f_123769_, at, 10, 0.5, 0.2);
            for (LivingEntity e : boss.m_9236_().m_45976_(LivingEntity.class, new AABB(at, at).m_82377_(1.0, 2.0, 1.0))) {
                if (e != boss && e.m_6084_()) {
                    e.m_6469_(boss.m_269291_().m_269333_(boss), boss.getDevourScaledPostAttack((float) boss.m_21133_(Attributes.f_22281_) * 0.5F));
                    e.m_20256_(e.m_20182_().m_82546_(boss.m_20182_()).m_82541_().m_82520_(0, 0.5, 0));
                    e.f_19864_ = true;
                }
            }
        }
    }

    public static void spawnTsunamiRingIndicators(ZaevorathBossEntity boss, int radius, int duration) {
        AttackIndicatorRadiusEntity indicator = new AttackIndicatorRadiusEntity(TravelopticsEntities.ATTACK_INDICATOR_RADIUS.get(), boss.m_9236_());
        indicator.m_146884_(boss.m_20182_());
        indicator.setRadius(radius);
        indicator.setDuration(duration);
        indicator.setColor(boss.getShieldColorHex());
        boss.m_9236_().m_7967_(indicator);
    }

    private static Vec3 front(LivingEntity boss, double distance) {
        return boss.m_20182_().m_82549_(Vec3.m_82498_(0.0F, boss.m_146908_()).m_82490_(distance));
    }

    private static Vec3 side(LivingEntity boss, double distance) {
        return boss.m_20182_().m_82549_(Vec3.m_82498_(0.0F, boss.m_146908_() - 90.0F).m_82490_(distance));
    }

    private static void particles(LivingEntity boss, ParticleOptions particle, Vec3 at, int count, double spread, double speed) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, count, spread, spread, spread, speed);
        }
    }

    private static void blocks(LivingEntity boss, Vec3 at, int count, double radius) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            TOGeneralUtils.spawnFlyingBlockBurst(level, at, count, radius, 0.6, 0.3, 20, 40, true, 1, 0);
        }
    }

    private static void shoot(LivingEntity boss, Projectile shot, Vec3 from, Vec3 to, float speed) {
        shot.m_5602_(boss);
        shot.m_146884_(from);
        Vec3 dir = to.m_82546_(from);
        shot.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0F);
        boss.m_9236_().m_7967_(shot);
    }
}
