// Stand-in of another mod (vzling.hadean.breathe.particle.SweepParticleOptions), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.hadean.breathe.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class SweepParticleOptions implements ParticleOptions {
    public static final ParticleType<SweepParticleOptions> TYPE = new ParticleType<>(false);

    public final float xRot;
    public final float yRot;
    public final float zRot;
    public final double dx;
    public final double dy;
    public final double dz;
    public final int ownerId;

    public SweepParticleOptions(float xRot, float yRot, float zRot, double dx, double dy, double dz, int ownerId) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.ownerId = ownerId;
    }

    @Override
    public ParticleType<SweepParticleOptions> m_6012_() {
        return TYPE;
    }
}
