// Stand-in of another mod (vzling.hadean.breathe.entity.projectile.HadeanFireballEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.projectile;

public class HadeanFireballEntity {
}
