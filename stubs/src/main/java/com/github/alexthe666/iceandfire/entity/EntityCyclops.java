// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityCyclops), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityCyclops extends Monster implements IAnimatedEntity {
    public EntityCyclops(EntityType<? extends EntityCyclops> type, Level level) {
        super(type, level);
    }
    /**
     * A plain field, neither saved with the entity nor sent to clients, unlike Ice and Fire, which
     * keeps the variant in synched entity data.
     */
    private int variant;
    public int getVariant() {
        return variant;
    }
    public void setVariant(int value) {
        this.variant = value;
    }
    public static final Animation ANIMATION_EATPLAYER = Animation.create(20);
    public static final Animation ANIMATION_KICK = Animation.create(20);
    public static final Animation ANIMATION_ROAR = Animation.create(40);
    public static final Animation ANIMATION_STOMP = Animation.create(25);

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
        return new Animation[]{ANIMATION_EATPLAYER, ANIMATION_KICK, ANIMATION_ROAR, ANIMATION_STOMP};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
