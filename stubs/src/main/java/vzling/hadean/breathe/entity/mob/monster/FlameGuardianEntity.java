// Stand-in of another mod (vzling.hadean.breathe.entity.mob.monster.FlameGuardianEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.monster;

import vzling.lib.animation.VzlingAnimatable;

import vzling.lib.animation.VzlingAnimation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class FlameGuardianEntity extends Monster implements VzlingAnimatable {
    public FlameGuardianEntity(EntityType<? extends FlameGuardianEntity> type, Level level) {
        super(type, level);
    }
    public final VzlingAnimation heavyAttackAnimation = new VzlingAnimation("heavyAttack");
    public final VzlingAnimation stepAnimation = new VzlingAnimation("step");
    public final VzlingAnimation sweepAnimation = new VzlingAnimation("sweep");

    private final java.util.Set<VzlingAnimation> playing = new java.util.HashSet<>();

    @Override
    public void playAnimation(VzlingAnimation animation) {
        playing.add(animation);
    }

    @Override
    public void stopAnimation(VzlingAnimation animation) {
        playing.remove(animation);
    }

    public boolean isPlaying(VzlingAnimation animation) {
        return playing.contains(animation);
    }
}
