// Stand-in of another mod (vzling.hadean.breathe.entity.mob.boss.HadeanBlasterEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import vzling.lib.entity.mob.boss.BossEntity;

public class HadeanBlasterEntity extends BossEntity {
    public HadeanBlasterEntity(EntityType<? extends HadeanBlasterEntity> type, Level level) {
        super(type, level);
    }

}
