// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Stores an absorb amount and target id; each m_8119_ call advances the current animation,
 * clearing it once the tick reaches its duration.
 */
public class RaycatEntity extends Monster implements IAnimatedEntity {
    public RaycatEntity(EntityType<? extends RaycatEntity> type, Level level) {
        super(type, level);
    }
    private float absorbAmount;
    private int absorbTargetId;
    public void setAbsorbAmount(float value) {
        this.absorbAmount = value;
    }
    public void setAbsorbTargetId(int value) {
        this.absorbTargetId = value;
    }

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    @Override
    public int getAnimationTick() {
        return animationTick;
    }

    @Override
    public void setAnimationTick(int tick) {
        this.animationTick = tick;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
        this.animationTick = 0;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
