// Stand-in of another mod (vzling.lib.entity.mob.AbstractSkillEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.entity.mob;

import vzling.lib.animation.VzlingAnimation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import vzling.lib.animation.VzlingAnimatable;

/**
 * Holds skill tick, type and in-use flag as plain fields and tracks animations in a set; in this
 * stub playing an animation only records it.
 */
public abstract class AbstractSkillEntity extends Monster implements VzlingAnimatable {
    public AbstractSkillEntity(EntityType<? extends AbstractSkillEntity> type, Level level) {
        super(type, level);
    }
    private int skillTick;
    private int skillType;
    private boolean usingSkill;
    public int getSkillTick() {
        return skillTick;
    }
    public int getSkillType() {
        return skillType;
    }
    public boolean isUsingSkill() {
        return usingSkill;
    }
    public void setSkillTick(int value) {
        this.skillTick = value;
    }
    public void setSkillType(int value) {
        this.skillType = value;
    }
    public void setUsingSkill(boolean value) {
        this.usingSkill = value;
    }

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
