// Stand-in of another mod (vzling.hadean.breathe.entity.mob.monster.ArmoredBeastEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.hadean.breathe.entity.mob.monster;

import vzling.lib.animation.VzlingAnimatable;

import vzling.lib.animation.VzlingAnimation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ArmoredBeastEntity extends Monster implements VzlingAnimatable {
    public ArmoredBeastEntity(EntityType<? extends ArmoredBeastEntity> type, Level level) {
        super(type, level);
    }
    public final VzlingAnimation clapAnimation = new VzlingAnimation("clap");
    public final VzlingAnimation roarAnimation = new VzlingAnimation("roar");
    public final VzlingAnimation shootAnimation = new VzlingAnimation("shoot");
    public final VzlingAnimation sprintAnimation = new VzlingAnimation("sprint");
    public final VzlingAnimation stepAnimation = new VzlingAnimation("step");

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
