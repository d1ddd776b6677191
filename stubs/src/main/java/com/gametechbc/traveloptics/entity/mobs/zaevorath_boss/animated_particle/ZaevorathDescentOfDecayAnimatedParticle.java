// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.animated_particle.ZaevorathDescentOfDecayAnimatedParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.animated_particle;

import com.gametechbc.traveloptics.api.particle.AdvancedSphereParticleManager;
import com.gametechbc.traveloptics.api.particle.ParticleDirection;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;

public class ZaevorathDescentOfDecayAnimatedParticle {
    /** The charging particles, drawn in over the boss as the charge goes on. */
    public static void descentChargeAnimation(ZaevorathBossEntity boss, int tick) {
        if (boss.m_9236_() instanceof ServerLevel level) {
            AdvancedSphereParticleManager.spawnParticles(level, boss.m_20185_(), boss.m_20186_() + boss.m_20206_(), boss.m_20189_(), 4 + tick / 10, ParticleTypes.f_123760_, ParticleDirection.INWARD, 6.0, true);
        }
    }
}
