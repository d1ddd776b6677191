// Stand-in of another mod (vzling.lib.particle.SpinTrailParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class SpinTrailParticleOptions implements ParticleOptions {
    public static final ParticleType<SpinTrailParticleOptions> TYPE = new ParticleType<>(false);

    public final int r;
    public final int g;
    public final int b;
    public final int lifetime;
    public final float scale;
    public final double spin;
    public final float radius;

    public SpinTrailParticleOptions(int r, int g, int b, int lifetime, float scale, double spin, float radius) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.lifetime = lifetime;
        this.scale = scale;
        this.spin = spin;
        this.radius = radius;
    }

    @Override
    public ParticleType<SpinTrailParticleOptions> m_6012_() {
        return TYPE;
    }
}
