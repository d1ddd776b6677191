// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityMyrmexBase), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class EntityMyrmexBase extends Monster implements IAnimatedEntity {
    public EntityMyrmexBase(EntityType<? extends EntityMyrmexBase> type, Level level) {
        super(type, level);
    }
    private boolean jungle;
    private boolean jungleVariant;
    /**
     * This stub always gives false, since setJungleVariant writes a different field; in Ice and
     * Fire this reads back what that setter stored.
     */
    public boolean isJungle() {
        return jungle;
    }
    public void setJungleVariant(boolean value) {
        this.jungleVariant = value;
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
    /** A random caste for a new egg: 0 worker, 1 soldier, 2 sentinel, 3 royal, 4 queen (only with rareCaste). */
    public static int getRandomCaste(Level level, RandomSource random, boolean royal) {
        int roll = random.m_188503_(100);
        if (royal && roll < 5) return 4;
        if (roll < 15) return 3;
        if (roll < 35) return 2;
        if (roll < 65) return 1;
        return 0;
    }
}
