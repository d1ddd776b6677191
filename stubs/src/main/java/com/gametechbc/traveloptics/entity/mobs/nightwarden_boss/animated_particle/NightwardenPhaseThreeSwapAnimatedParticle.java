// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle.NightwardenPhaseThreeSwapAnimatedParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle;

import com.gametechbc.traveloptics.api.particle.AdvancedSphereParticleManager;
import com.gametechbc.traveloptics.api.particle.ParticleDirection;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;

public class NightwardenPhaseThreeSwapAnimatedParticle {
    public static void handlePhaseTwoToThreeAnimatedParticles(NightwardenBossEntity boss, int tick) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            AdvancedSphereParticleManager.spawnParticles(level, boss.m_20185_(), boss.m_20186_() + 1, boss.m_20189_(), 16, ParticleTypes.f_123760_, ParticleDirection.OUTWARD, 3.0, true);
        }
    }
}
