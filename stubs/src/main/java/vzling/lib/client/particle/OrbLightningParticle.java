// Stand-in of another mod (vzling.lib.client.particle.OrbLightningParticle), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.client.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class OrbLightningParticle {
    public static class OrbData implements ParticleOptions {
        public static final ParticleType<OrbData> TYPE = new ParticleType<>(false);

        public final int r;
        public final int g;
        public final int b;

        public OrbData(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public ParticleType<OrbData> m_6012_() {
            return TYPE;
        }
    }
}
