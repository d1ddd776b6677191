// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Each m_8119_ call moves explode progress 0.05 toward 1 while exploding, else toward 0, 20 calls
 * end to end. getExplodeProgress blends the last two values by partialTick, e.g. 0.9 and 0.95 at
 * 0.5 give 0.925.
 */
public class NucleeperEntity extends Monster implements IAnimatedEntity {
    public NucleeperEntity(EntityType<? extends NucleeperEntity> type, Level level) {
        super(type, level);
    }
    private int closeTime;
    private boolean triggered;
    /** How far the explosion has come, 0 to 1. */
    public float getExplodeProgress(float partialTick) {
        return prevExplodeProgress + (explodeProgress - prevExplodeProgress) * partialTick;
    }
    public void setCloseTime(int value) {
        this.closeTime = value;
    }
    public void setTriggered(boolean value) {
        this.triggered = value;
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
        prevExplodeProgress = explodeProgress;
        explodeProgress = exploding ? Math.min(1.0F, explodeProgress + 0.05F) : Math.max(0.0F, explodeProgress - 0.05F);
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private boolean exploding;
    public void setExploding(boolean value) {
        this.exploding = value;
    }

    private float explodeProgress;
    private float prevExplodeProgress;
}
