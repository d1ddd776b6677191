// Stand-in of another mod (vzling.lib.particle.TrailParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class TrailParticleOptions implements ParticleOptions {
    public static final ParticleType<TrailParticleOptions> TYPE = new ParticleType<>(false);

    public final int r;
    public final int g;
    public final int b;
    public final int lifetime;
    public final float scale;

    public TrailParticleOptions(int r, int g, int b, int lifetime, float scale) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.lifetime = lifetime;
        this.scale = scale;
    }

    @Override
    public ParticleType<TrailParticleOptions> m_6012_() {
        return TYPE;
    }
}
