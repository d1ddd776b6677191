// Stand-in of another mod (io.redspace.ironsspellbooks.capabilities.magic.MagicManager), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MagicManager {
    /** Sends particles to the players near, on a server level. */
    public static void spawnParticles(Level level, ParticleOptions particle, double x, double y, double z, int count,
                                      double deltaX, double deltaY, double deltaZ, double speed, boolean force) {
        if (level instanceof ServerLevel server) {
            // Ignores force here; the library sends each player's particles with force as the
            // long-distance flag.
            server.m_8767_(particle, x, y, z, count, deltaX, deltaY, deltaZ, speed);
        }
    }
}
