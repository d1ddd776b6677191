// Stand-in of Minecraft 1.20.1 (net.minecraft.client.particle.ParticleProvider), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.client.multiplayer.ClientLevel;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double dx, double dy, double dz);
}
