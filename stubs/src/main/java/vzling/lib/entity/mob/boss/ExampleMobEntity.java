// Stand-in of another mod (vzling.lib.entity.mob.boss.ExampleMobEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.entity.mob.boss;

import vzling.lib.animation.VzlingAnimation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ExampleMobEntity extends BossEntity {
    public ExampleMobEntity(EntityType<? extends ExampleMobEntity> type, Level level) {
        super(type, level);
    }
    private boolean spawned;
    public void setSpawned(boolean value) {
        this.spawned = value;
    }
    public final VzlingAnimation phaseAnimation = new VzlingAnimation("phase");
    public final VzlingAnimation swordSlashAnimation = new VzlingAnimation("swordSlash");
    public final VzlingAnimation swordSpikeAnimation = new VzlingAnimation("swordSpike");
    public final VzlingAnimation swordSweepAnimation = new VzlingAnimation("swordSweep");
}
