// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle.NightwardenCloneGroundSlam), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle;

import com.gametechbc.traveloptics.api.particle.CircleParticleManager;
import com.gametechbc.traveloptics.api.particle.ParticleDirection;
import net.minecraft.core.particles.ParticleTypes;

import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;
import net.minecraft.server.level.ServerLevel;

public class NightwardenCloneGroundSlam {
    public static void updateBossAuraParticles(ServerLevel level, NightwardenBossEntity boss, int tick) {
        CircleParticleManager.spawnParticles(level, boss.m_20182_(), 12, ParticleTypes.f_123760_, ParticleDirection.UPWARD, 2.0, true);
    }
}
