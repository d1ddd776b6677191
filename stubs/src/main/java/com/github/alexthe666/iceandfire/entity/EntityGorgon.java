// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityGorgon), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityGorgon extends Monster implements IAnimatedEntity {
    public EntityGorgon(EntityType<? extends EntityGorgon> type, Level level) {
        super(type, level);
    }
    public static boolean isBlindfolded(LivingEntity livingEntity) {
        return false;
    }
    public static boolean isEntityLookingAt(LivingEntity livingEntity, LivingEntity livingEntity1, double value2) {
        return false;
    }
    public static final Animation ANIMATION_HIT = Animation.create(20);
    public static final Animation ANIMATION_SCARE = Animation.create(20);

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
        return new Animation[]{ANIMATION_HIT, ANIMATION_SCARE};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
