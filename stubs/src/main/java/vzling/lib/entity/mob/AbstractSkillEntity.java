// Stand-in of another mod (vzling.lib.entity.mob.AbstractSkillEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.entity.mob;

public class AbstractSkillEntity {
}
