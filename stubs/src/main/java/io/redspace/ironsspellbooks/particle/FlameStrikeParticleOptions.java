// Stand-in of another mod (io.redspace.ironsspellbooks.particle.FlameStrikeParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class FlameStrikeParticleOptions implements ParticleOptions {
    /**
     * This type is made in this class, not the registered particle type that the mod's flame
     * strike options return.
     */
    public static final ParticleType<FlameStrikeParticleOptions> TYPE = new ParticleType<>(false);

    public final float xf;
    public final float yf;
    public final float zf;
    public final boolean mirror;
    public final boolean vertical;
    public final float scale;

    public FlameStrikeParticleOptions(float xf, float yf, float zf, boolean mirror, boolean vertical, float scale) {
        this.xf = xf;
        this.yf = yf;
        this.zf = zf;
        this.mirror = mirror;
        this.vertical = vertical;
        this.scale = scale;
    }

    @Override
    public ParticleType<FlameStrikeParticleOptions> m_6012_() {
        return TYPE;
    }
}
