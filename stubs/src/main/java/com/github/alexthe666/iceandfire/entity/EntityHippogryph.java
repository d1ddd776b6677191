// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityHippogryph), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class EntityHippogryph extends TamableAnimal implements IAnimatedEntity {
    public EntityHippogryph(EntityType<? extends EntityHippogryph> type, Level level) {
        super(type, level);
    }
    /**
     * Plain fields here; Ice and Fire keeps flying, hovering and variant in synced entity data.
     */
    private boolean flying;
    private boolean hovering;
    private int variant;
    public int getVariant() {
        return variant;
    }
    public void setFlying(boolean value) {
        this.flying = value;
    }
    public void setHovering(boolean value) {
        this.hovering = value;
    }
    public void setVariant(int value) {
        this.variant = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_SCRATCH = Animation.create(20);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_SCRATCH};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
