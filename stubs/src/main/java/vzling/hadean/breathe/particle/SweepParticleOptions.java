// Stand-in of another mod (vzling.hadean.breathe.particle.SweepParticleOptions), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.particle;

public class SweepParticleOptions {
}
