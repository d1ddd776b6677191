// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class CandicornEntity extends Monster implements IAnimatedEntity , PossessedByLicowitch {
    public CandicornEntity(EntityType<? extends CandicornEntity> type, Level level) {
        super(type, level);
    }
    private boolean leaping;
    public void setLeaping(boolean value) {
        this.leaping = value;
    }
    public static final Animation ANIMATION_STAB = Animation.create(20);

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
        return new Animation[]{ANIMATION_STAB};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private float chargeYaw;
    private boolean running;
    private int variant;
    public void setChargeYaw(float value) {
        this.chargeYaw = value;
    }
    public void setRunning(boolean value) {
        this.running = value;
    }
    public void setVariant(int value) {
        this.variant = value;
    }

    private int possessedByLicowitchId = -1;

    @Override
    public int getPossessedByLicowitchId() {
        return possessedByLicowitchId;
    }

    @Override
    public void setPossessedByLicowitchId(int id) {
        this.possessedByLicowitchId = id;
    }

    private float chargeProgress;
    private float prevChargeProgress;
}
