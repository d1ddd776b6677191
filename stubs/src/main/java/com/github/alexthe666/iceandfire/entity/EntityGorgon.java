// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityGorgon), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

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
    /** Blinded eyes can't meet the gorgon's. */
    public static boolean isBlindfolded(LivingEntity entity) {
        // This stub checks only the blindness effect, while Ice and Fire also counts a blindfold
        // worn on the head.
        return entity.m_21023_(MobEffects.f_19610_);
    }
    /** Whether the looker's gaze points at the target's eyes, within the tolerance. */
    public static boolean isEntityLookingAt(LivingEntity looker, LivingEntity target, double tolerance) {
        Vec3 look = looker.m_20252_(1.0F).m_82541_();
        Vec3 to = target.m_146892_().m_82546_(looker.m_146892_());
        double distance = to.m_82553_();
        return look.m_82526_(to.m_82541_()) > 1.0 - tolerance / distance && looker.m_142582_(target);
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
