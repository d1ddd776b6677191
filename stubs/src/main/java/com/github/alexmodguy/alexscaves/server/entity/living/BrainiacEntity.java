// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class BrainiacEntity extends Monster implements IAnimatedEntity {
    public BrainiacEntity(EntityType<? extends BrainiacEntity> type, Level level) {
        super(type, level);
    }
    private boolean hasBarrel;
    private int lickTicks;
    private int tongueTargetId;
    /** How far the tongue is out, 0 to 1. */
    public float getShootTongueAmount(float partialTick) {
        return prevTongue + (tongue - prevTongue) * partialTick;
    }
    public void setHasBarrel(boolean value) {
        this.hasBarrel = value;
    }
    public void setLickTicks(int value) {
        this.lickTicks = value;
    }
    public void setTongueTargetId(int value) {
        this.tongueTargetId = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_DRINK_BARREL = Animation.create(20);
    public static final Animation ANIMATION_SMASH = Animation.create(20);
    public static final Animation ANIMATION_THROW_BARREL = Animation.create(20);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_DRINK_BARREL, ANIMATION_SMASH, ANIMATION_THROW_BARREL};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        prevTongue = tongue;
        tongue = tongueTargetId >= 0 ? Math.min(1.0F, tongue + 0.2F) : Math.max(0.0F, tongue - 0.2F);
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }

    private float tongue;
    private float prevTongue;
}
