// Stand-in of another mod (vzling.hadean.breathe.init.ModMobEffect), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.init;

public class ModMobEffect {
}
