// Stand-in of another mod (com.github.L_Ender.cataclysm.client.particle.Options.RingParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.L_Ender.cataclysm.client.particle.Options;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class RingParticleOptions implements ParticleOptions {
    public static final ParticleType<RingParticleOptions> TYPE = new ParticleType<>(false);

    public final float yaw;
    public final float pitch;
    public final int duration;
    public final float r;
    public final float g;
    public final float b;
    public final float a;
    public final float scale;
    public final boolean facesCamera;
    public final int behavior;

    public RingParticleOptions(float yaw, float pitch, int duration, float r, float g, float b, float a, float scale, boolean facesCamera, int behavior) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.duration = duration;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        this.scale = scale;
        this.facesCamera = facesCamera;
        this.behavior = behavior;
    }

    @Override
    public ParticleType<RingParticleOptions> m_6012_() {
        return TYPE;
    }
}
