// Stand-in of another mod (vzling.lib.entity.mob.boss.BossEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.entity.mob.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import vzling.lib.entity.mob.AbstractSkillEntity;

public abstract class BossEntity extends AbstractSkillEntity {
    public BossEntity(EntityType<? extends BossEntity> type, Level level) {
        super(type, level);
    }

}
