// Stand-in of Minecraft 1.20.1 (net.minecraft.core.particles.ParticleType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

}
