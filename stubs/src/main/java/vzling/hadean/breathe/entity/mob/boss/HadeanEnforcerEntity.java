// Stand-in of another mod (vzling.hadean.breathe.entity.mob.boss.HadeanEnforcerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.boss;

import vzling.lib.animation.VzlingAnimation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import vzling.lib.entity.mob.boss.BossEntity;

public class HadeanEnforcerEntity extends BossEntity {
    public HadeanEnforcerEntity(EntityType<? extends HadeanEnforcerEntity> type, Level level) {
        super(type, level);
    }
    private int phase;
    public int getPhase() {
        return phase;
    }
    public void setPhase(int value) {
        this.phase = value;
    }
    public final VzlingAnimation backDodgeAnimation = new VzlingAnimation("backDodge");
    public final VzlingAnimation barrageAnimation = new VzlingAnimation("barrage");
    public final VzlingAnimation blockAnimation = new VzlingAnimation("block");
    public final VzlingAnimation blockHurtAnimation = new VzlingAnimation("blockHurt");
    public final VzlingAnimation chargeAnimation = new VzlingAnimation("charge");
    public final VzlingAnimation doubleSweepAnimation = new VzlingAnimation("doubleSweep");
    public final VzlingAnimation fistAnimation = new VzlingAnimation("fist");
    public final VzlingAnimation jumpAnimation = new VzlingAnimation("jump");
    public final VzlingAnimation kickAnimation = new VzlingAnimation("kick");
    public final VzlingAnimation leftDodgeAnimation = new VzlingAnimation("leftDodge");
    public final VzlingAnimation phaseAnimation = new VzlingAnimation("phase");
    public final VzlingAnimation rightDodgeAnimation = new VzlingAnimation("rightDodge");
    public final VzlingAnimation shootAnimation = new VzlingAnimation("shoot");
    public final VzlingAnimation shortKickAnimation = new VzlingAnimation("shortKick");
    public final VzlingAnimation skullShootAnimation = new VzlingAnimation("skullShoot");
    public final VzlingAnimation slashAnimation = new VzlingAnimation("slash");
    public final VzlingAnimation spinAnimation = new VzlingAnimation("spin");
    public final VzlingAnimation sprintAnimation = new VzlingAnimation("sprint");
    public final VzlingAnimation sprintPhase2Animation = new VzlingAnimation("sprintPhase2");
    public final VzlingAnimation stopAnimation = new VzlingAnimation("stop");
    public final VzlingAnimation summonAnimation = new VzlingAnimation("summon");
    public final VzlingAnimation sweepAnimation = new VzlingAnimation("sweep");
    public final VzlingAnimation swordBlockAnimation = new VzlingAnimation("swordBlock");
    public final VzlingAnimation uppercutAnimation = new VzlingAnimation("uppercut");
}
