// Stand-in of another mod (com.gametechbc.traveloptics.api.particle.CircleParticleManager), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.api.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CircleParticleManager {
    /** Particles on a flat circle of the radius around the centre, moving out, in or up. */
    public static void spawnParticles(ServerLevel level, Vec3 center, int count, ParticleOptions particle, ParticleDirection direction, double radius, boolean force) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2 * i / count;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            Vec3 motion = switch (direction) {
                case OUTWARD -> new Vec3(dx, 0, dz);
                case INWARD -> new Vec3(-dx, 0, -dz);
                case UPWARD -> new Vec3(0, 1, 0);
            };
            level.m_8767_(particle, center.f_82479_ + dx * radius, center.f_82480_, center.f_82481_ + dz * radius, 0, motion.f_82479_, motion.f_82480_, motion.f_82481_, 0.1);
        }
    }
}
