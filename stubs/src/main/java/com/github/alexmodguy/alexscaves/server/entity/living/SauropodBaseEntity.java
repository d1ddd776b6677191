// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Abstract base that puts false into f_19804_ under WALKING in m_8097_ and lists seven animations:
 * roar at 40 steps, stomp at 25 and the rest at 20. Each m_8119_ call advances the current
 * animation and clears it at its duration.
 */
public abstract class SauropodBaseEntity extends Monster implements IAnimatedEntity {
    private static final EntityDataAccessor<Boolean> WALKING = SynchedEntityData.m_135353_(SauropodBaseEntity.class, EntityDataSerializers.f_135035_);
    public SauropodBaseEntity(EntityType<? extends SauropodBaseEntity> type, Level level) {
        super(type, level);
    }
    public static final Animation ANIMATION_LEFT_KICK = Animation.create(20);
    public static final Animation ANIMATION_LEFT_WHIP = Animation.create(20);
    public static final Animation ANIMATION_RIGHT_KICK = Animation.create(20);
    public static final Animation ANIMATION_RIGHT_WHIP = Animation.create(20);
    public static final Animation ANIMATION_ROAR = Animation.create(40);
    public static final Animation ANIMATION_SPEW_FLAMES = Animation.create(20);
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
        return new Animation[]{ANIMATION_LEFT_KICK, ANIMATION_LEFT_WHIP, ANIMATION_RIGHT_KICK, ANIMATION_RIGHT_WHIP, ANIMATION_ROAR, ANIMATION_SPEW_FLAMES, ANIMATION_STOMP};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(WALKING, false);
    }
}
