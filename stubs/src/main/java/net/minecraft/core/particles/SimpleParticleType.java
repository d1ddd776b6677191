// Stand-in of Minecraft 1.20.1 (net.minecraft.core.particles.SimpleParticleType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public SimpleParticleType m_6012_() { return this; }
}
