// Stand-in of another mod (com.gametechbc.traveloptics.particle.animated_star.AnimatedStarFireParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.particle.animated_star;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class AnimatedStarFireParticleOptions implements ParticleOptions {
    public static final ParticleType<AnimatedStarFireParticleOptions> TYPE = new ParticleType<>(false);

    public final float scale;
    public final int lifetime;

    public AnimatedStarFireParticleOptions(float scale, int lifetime) {
        this.scale = scale;
        this.lifetime = lifetime;
    }

    /**
     * Unlike a real ParticleOptions, nothing here writes scale or lifetime for the network.
     */
    @Override
    public ParticleType<AnimatedStarFireParticleOptions> m_6012_() {
        return TYPE;
    }
}
