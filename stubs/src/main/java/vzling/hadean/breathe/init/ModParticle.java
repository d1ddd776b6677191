// Stand-in of another mod (vzling.hadean.breathe.init.ModParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.init;

public class ModParticle {
}
