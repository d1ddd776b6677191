// Stand-in of another mod (vzling.lib.particle.FlashParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class FlashParticleOptions implements ParticleOptions {
    public static final ParticleType<FlashParticleOptions> TYPE = new ParticleType<>(false);

    public final int r;
    public final int g;
    public final int b;
    public final float scale;

    public FlashParticleOptions(int r, int g, int b, float scale) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.scale = scale;
    }

    @Override
    public ParticleType<FlashParticleOptions> m_6012_() {
        return TYPE;
    }
}
