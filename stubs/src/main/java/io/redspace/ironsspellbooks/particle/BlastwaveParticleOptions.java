// Stand-in of another mod (io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import org.joml.Vector3f;

public class BlastwaveParticleOptions implements ParticleOptions {
    /**
     * This type is made in this class, not the registered particle type that the mod's options
     * return.
     */
    public static final ParticleType<BlastwaveParticleOptions> TYPE = new ParticleType<>(false);

    public final Vector3f color;
    public final float scale;

    public BlastwaveParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public BlastwaveParticleOptions(float r, float g, float b, float scale) {
        this(new Vector3f(r, g, b), scale);
    }

    @Override
    public ParticleType<BlastwaveParticleOptions> m_6012_() {
        return TYPE;
    }
}
