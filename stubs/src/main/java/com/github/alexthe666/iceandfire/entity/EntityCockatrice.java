// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityCockatrice), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityCockatrice extends Monster implements IAnimatedEntity {
    public EntityCockatrice(EntityType<? extends EntityCockatrice> type, Level level) {
        super(type, level);
    }
    /**
     * Plain fields, neither saved nor sent to clients, unlike Ice and Fire, which keeps hen and
     * staring in synched entity data.
     */
    private boolean hen;
    private boolean staring;
    private int targetedEntity;
    public boolean isHen() {
        return hen;
    }
    public boolean isStaring() {
        return staring;
    }
    public void setHen(boolean value) {
        this.hen = value;
    }
    public void setStaring(boolean value) {
        this.staring = value;
    }
    public void setTargetedEntity(int value) {
        this.targetedEntity = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_JUMPAT = Animation.create(20);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_JUMPAT};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
