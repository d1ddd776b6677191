// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDeathWorm), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityDeathWorm extends Monster implements IAnimatedEntity {
    public EntityDeathWorm(EntityType<? extends EntityDeathWorm> type, Level level) {
        super(type, level);
    }
    /**
     * Plain fields, neither saved nor sent to clients, unlike Ice and Fire, which keeps the worm's
     * scale, variant and jumping in synched entity data.
     */
    private float deathWormScale;
    private int variant;
    private int wormJumping;
    public int getVariant() {
        return variant;
    }
    public void setDeathWormScale(float value) {
        this.deathWormScale = value;
    }
    public void setVariant(int value) {
        this.variant = value;
    }
    public void setWormJumping(int value) {
        this.wormJumping = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);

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
        return new Animation[]{ANIMATION_BITE};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
