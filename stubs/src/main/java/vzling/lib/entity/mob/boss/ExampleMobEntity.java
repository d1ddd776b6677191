// Stand-in of another mod (vzling.lib.entity.mob.boss.ExampleMobEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.entity.mob.boss;

public class ExampleMobEntity {
}
