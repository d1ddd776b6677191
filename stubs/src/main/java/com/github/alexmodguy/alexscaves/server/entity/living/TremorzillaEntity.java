// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.phys.Vec3;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class TremorzillaEntity extends Monster implements IAnimatedEntity {
    public TremorzillaEntity(EntityType<? extends TremorzillaEntity> type, Level level) {
        super(type, level);
    }
    private boolean firing;
    @Nullable
    private Vec3 beamEndPosition;
    private int charge;
    private float spikesDownAmount;
    /** How many of the spikes are down at the charge (0 to 1), out of the count. */
    public static float calculateSpikesDownAmount(float charge, float spikes) {
        return charge * spikes;
    }
    public boolean isFiring() {
        return firing;
    }
    public void setBeamEndPosition(@Nullable Vec3 beamEndPosition) {
        this.beamEndPosition = beamEndPosition;
    }
    public void setCharge(int value) {
        this.charge = value;
    }
    /**
     * This only stores the flag, which isFiring returns, and it stays on this side. The mod's
     * Tremorzilla keeps the flag in synced entity data, so clients see it as well.
     */
    public void setFiring(boolean value) {
        this.firing = value;
    }
    public void setSpikesDownAmount(float value) {
        this.spikesDownAmount = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_LEFT_SCRATCH = Animation.create(20);
    public static final Animation ANIMATION_LEFT_STOMP = Animation.create(25);
    public static final Animation ANIMATION_LEFT_TAIL = Animation.create(20);
    public static final Animation ANIMATION_PREPARE_BREATH = Animation.create(40);
    public static final Animation ANIMATION_RIGHT_SCRATCH = Animation.create(20);
    public static final Animation ANIMATION_RIGHT_STOMP = Animation.create(25);
    public static final Animation ANIMATION_RIGHT_TAIL = Animation.create(20);
    public static final Animation ANIMATION_ROAR_1 = Animation.create(40);
    public static final Animation ANIMATION_ROAR_2 = Animation.create(40);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_LEFT_SCRATCH, ANIMATION_LEFT_STOMP, ANIMATION_LEFT_TAIL, ANIMATION_PREPARE_BREATH, ANIMATION_RIGHT_SCRATCH, ANIMATION_RIGHT_STOMP, ANIMATION_RIGHT_TAIL, ANIMATION_ROAR_1, ANIMATION_ROAR_2};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private boolean tremorzillaSwimming;
    public void setTremorzillaSwimming(boolean value) {
        this.tremorzillaSwimming = value;
    }
}
