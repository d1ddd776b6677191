// Stand-in of another mod (vzling.lib.util.ParticleUtil), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.util;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class ParticleUtil {
    /** Sends particles spread over a sphere of the radius around the point. */
    public static void sendSphereParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z, double radius, int count, double speed) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < count; i++) {
            double u = random.m_188500_() * 2 - 1;
            double theta = random.m_188500_() * Math.PI * 2;
            double s = Math.sqrt(1 - u * u);
            double dx = s * Math.cos(theta);
            double dz = s * Math.sin(theta);
            level.m_8767_(particle, x + dx * radius, y + u * radius, z + dz * radius, 0, dx, u, dz, speed);
        }
    }
}
