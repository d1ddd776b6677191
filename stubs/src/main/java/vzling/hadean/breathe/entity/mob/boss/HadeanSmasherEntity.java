// Stand-in of another mod (vzling.hadean.breathe.entity.mob.boss.HadeanSmasherEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.boss;

import vzling.lib.animation.VzlingAnimation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import vzling.lib.entity.mob.boss.BossEntity;

public class HadeanSmasherEntity extends BossEntity {
    public HadeanSmasherEntity(EntityType<? extends HadeanSmasherEntity> type, Level level) {
        super(type, level);
    }
    private boolean spawned;
    public void setSpawned(boolean value) {
        this.spawned = value;
    }
    public final VzlingAnimation blockHurtAnimation = new VzlingAnimation("blockHurt");
    public final VzlingAnimation earthquakeAnimation = new VzlingAnimation("earthquake");
    public final VzlingAnimation fistAnimation = new VzlingAnimation("fist");
    public final VzlingAnimation jumpAnimation = new VzlingAnimation("jump");
    public final VzlingAnimation shieldAttackAnimation = new VzlingAnimation("shieldAttack");
    public final VzlingAnimation sprintAnimation = new VzlingAnimation("sprint");
    public final VzlingAnimation summonAnimation = new VzlingAnimation("summon");
}
