// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle.NightwardenDragonSurgeAnimatedParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle;

import com.gametechbc.traveloptics.api.particle.AdvancedSphereParticleManager;
import com.gametechbc.traveloptics.api.particle.ParticleDirection;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;

public class NightwardenDragonSurgeAnimatedParticle {
    public static void dragonSurgeChargingAnimation(NightwardenBossEntity boss, double radius, int tick) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            AdvancedSphereParticleManager.spawnParticles(level, boss.m_20185_(), boss.m_20188_(), boss.m_20189_(), 8, ParticleTypes.f_123810_, ParticleDirection.INWARD, radius, true);
        }
    }
}
