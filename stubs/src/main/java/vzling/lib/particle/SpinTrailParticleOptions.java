// Stand-in of another mod (vzling.lib.particle.SpinTrailParticleOptions), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.particle;

public class SpinTrailParticleOptions {
}
