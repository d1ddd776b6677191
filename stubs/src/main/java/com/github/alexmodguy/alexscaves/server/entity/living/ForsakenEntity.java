// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.ai.attributes.Attributes;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Sonic damage adds a tenth of the target's m_21233_ to this entity's m_21133_ value, so 10 and 40
 * give 14; the setters only store their values, and seven 15- or 20-tick animations are listed.
 */
public class ForsakenEntity extends Monster implements IAnimatedEntity {
    public ForsakenEntity(EntityType<? extends ForsakenEntity> type, Level level) {
        super(type, level);
    }
    private int darknessTime;
    private boolean leaping;
    /** The sonic blast: the forsaken's attack and a tenth of the target's health. */
    public float getSonicDamageAgainst(LivingEntity target) {
        return (float) m_21133_(Attributes.f_22281_) + target.m_21233_() * 0.1F;
    }
    public void setDarknessTime(int value) {
        this.darknessTime = value;
    }
    public void setLeaping(boolean value) {
        this.leaping = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_GROUND_SMASH = Animation.create(20);
    public static final Animation ANIMATION_LEFT_SLASH = Animation.create(20);
    public static final Animation ANIMATION_PREPARE_JUMP = Animation.create(20);
    public static final Animation ANIMATION_RIGHT_SLASH = Animation.create(20);
    public static final Animation ANIMATION_SONIC_ATTACK = Animation.create(20);
    public static final Animation ANIMATION_SONIC_BLAST = Animation.create(20);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_GROUND_SMASH, ANIMATION_LEFT_SLASH, ANIMATION_PREPARE_JUMP, ANIMATION_RIGHT_SLASH, ANIMATION_SONIC_ATTACK, ANIMATION_SONIC_BLAST};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private boolean running;
    public void setRunning(boolean value) {
        this.running = value;
    }
}
