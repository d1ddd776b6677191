// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityPixie), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityPixie extends Monster implements IAnimatedEntity {
    public EntityPixie(EntityType<? extends EntityPixie> type, Level level) {
        super(type, level);
    }
    /**
     * The color is a plain field here, 0 until set, neither saved nor sent to clients; Ice and
     * Fire keeps it in synched entity data.
     */
    private int color;
    public int getColor() {
        return color;
    }
    public void setColor(int value) {
        this.color = value;
    }
    public final MobEffect[] negativePotions = {MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19610_, MobEffects.f_19614_, MobEffects.f_19609_};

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
