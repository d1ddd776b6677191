// Stand-in of another mod (com.gametechbc.traveloptics.particle.jump_indicator.JumpIndicatorPurpleParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.particle.jump_indicator;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class JumpIndicatorPurpleParticleOptions implements ParticleOptions {
    public static final ParticleType<JumpIndicatorPurpleParticleOptions> TYPE = new ParticleType<>(false);

    public final float scale;
    public final int lifetime;
    public final int frames;
    public final float height;

    public JumpIndicatorPurpleParticleOptions(float scale, int lifetime, int frames, float height) {
        this.scale = scale;
        this.lifetime = lifetime;
        this.frames = frames;
        this.height = height;
    }

    @Override
    public ParticleType<JumpIndicatorPurpleParticleOptions> m_6012_() {
        return TYPE;
    }
}
