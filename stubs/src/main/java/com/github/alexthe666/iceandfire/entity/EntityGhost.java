// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityGhost), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.ai.attributes.Attributes;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityGhost extends Monster implements IAnimatedEntity {
    public EntityGhost(EntityType<? extends EntityGhost> type, Level level) {
        super(type, level);
    }
    /**
     * Plain fields here; Ice and Fire keeps charging and color in synced entity data.
     */
    private boolean charging;
    private int color;
    public int getColor() {
        return color;
    }
    public void setCharging(boolean value) {
        this.charging = value;
    }
    public void setColor(int value) {
        this.color = value;
    }
    /** The ghost's health and attack from the config. */
    public void setConfigurableAttributes() {
        // This stub always sets fixed values, 30 health and 3 attack, where Ice and Fire reads
        // both from its config.
        m_21051_(Attributes.f_22276_).m_22100_(30.0);
        m_21051_(Attributes.f_22281_).m_22100_(3.0);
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
