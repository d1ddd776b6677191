// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityTroll), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import com.github.alexthe666.iceandfire.enums.EnumTroll;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntityTroll extends Monster implements IAnimatedEntity {
    public EntityTroll(EntityType<? extends EntityTroll> type, Level level) {
        super(type, level);
    }
    /**
     * The troll type stays null here until setTrollType is called, and it is neither saved nor
     * synced; Ice and Fire derives it from a saved, synched variant number.
     */
    private EnumTroll trollType;
    public EnumTroll getTrollType() {
        return trollType;
    }
    public void setTrollType(EnumTroll enumTroll) {
        this.trollType = enumTroll;
    }
    public static final Animation ANIMATION_ROAR = Animation.create(40);
    public static final Animation ANIMATION_STRIKE_VERTICAL = Animation.create(20);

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
        return new Animation[]{ANIMATION_ROAR, ANIMATION_STRIKE_VERTICAL};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private EnumTroll.Weapon weaponType;
    public void setWeaponType(EnumTroll.Weapon weapon) {
        this.weaponType = weapon;
    }
}
