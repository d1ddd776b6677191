// Stand-in of another mod (vzling.hadean.breathe.entity.projectile.SoulFlashEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.projectile;

public class SoulFlashEntity {
}
