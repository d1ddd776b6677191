// Stand-in of another mod (com.gametechbc.traveloptics.api.particle.AdvancedSphereParticleManager), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.api.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class AdvancedSphereParticleManager {
    /** Particles spread over a sphere of the radius, moving out, in or up. */
    public static void spawnParticles(ServerLevel level, double x, double y, double z, int count, ParticleOptions particle, ParticleDirection direction, double radius, boolean force) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < count; i++) {
            double u = random.m_188500_() * 2 - 1;
            double theta = random.m_188500_() * Math.PI * 2;
            double s = Math.sqrt(1 - u * u);
            double dx = s * Math.cos(theta);
            double dz = s * Math.sin(theta);
            double sign = direction == ParticleDirection.INWARD ? -1 : 1;
            level.m_8767_(particle, x + dx * radius, y + u * radius, z + dz * radius, 0,
                    direction == ParticleDirection.UPWARD ? 0 : dx * sign, direction == ParticleDirection.UPWARD ? 1 : u * sign, direction == ParticleDirection.UPWARD ? 0 : dz * sign, 0.1);
        }
    }
}
