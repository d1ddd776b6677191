// Stand-in of another mod (vzling.lib.particle.VerticalRippleParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class VerticalRippleParticleOptions implements ParticleOptions {
    public static final ParticleType<VerticalRippleParticleOptions> TYPE = new ParticleType<>(false);

    public final float xRot;
    public final float yRot;
    public final float zRot;
    public final float scale;
    public final int lifetime;

    public VerticalRippleParticleOptions(float xRot, float yRot, float zRot, float scale, int lifetime) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
        this.scale = scale;
        this.lifetime = lifetime;
    }

    @Override
    public ParticleType<VerticalRippleParticleOptions> m_6012_() {
        return TYPE;
    }
}
