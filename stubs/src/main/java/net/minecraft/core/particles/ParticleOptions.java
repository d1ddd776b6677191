// Stand-in of Minecraft 1.20.1 (net.minecraft.core.particles.ParticleOptions), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
