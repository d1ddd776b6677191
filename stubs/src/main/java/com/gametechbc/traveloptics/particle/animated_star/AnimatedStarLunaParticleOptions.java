// Stand-in of another mod (com.gametechbc.traveloptics.particle.animated_star.AnimatedStarLunaParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.particle.animated_star;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class AnimatedStarLunaParticleOptions implements ParticleOptions {
    public static final ParticleType<AnimatedStarLunaParticleOptions> TYPE = new ParticleType<>(false);

    public final float scale;
    public final int lifetime;

    public AnimatedStarLunaParticleOptions(float scale, int lifetime) {
        this.scale = scale;
        this.lifetime = lifetime;
    }

    @Override
    public ParticleType<AnimatedStarLunaParticleOptions> m_6012_() {
        return TYPE;
    }
}
