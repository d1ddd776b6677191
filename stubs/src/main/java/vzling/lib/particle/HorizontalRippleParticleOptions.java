// Stand-in of another mod (vzling.lib.particle.HorizontalRippleParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class HorizontalRippleParticleOptions implements ParticleOptions {
    public static final ParticleType<HorizontalRippleParticleOptions> TYPE = new ParticleType<>(false);

    public final float scale;
    public final int lifetime;

    public HorizontalRippleParticleOptions(float scale, int lifetime) {
        this.scale = scale;
        this.lifetime = lifetime;
    }

    @Override
    public ParticleType<HorizontalRippleParticleOptions> m_6012_() {
        return TYPE;
    }
}
