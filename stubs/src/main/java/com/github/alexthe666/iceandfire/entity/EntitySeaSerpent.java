// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntitySeaSerpent), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.Entity;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntitySeaSerpent extends Monster implements IAnimatedEntity {
    public EntitySeaSerpent(EntityType<? extends EntitySeaSerpent> type, Level level) {
        super(type, level);
    }
    /**
     * The scale is always 1.0 in this stub, with no setter; Ice and Fire keeps a per-serpent scale
     * in synched entity data.
     */
    private float seaSerpentScale = 1.0F;
    private boolean breathing;
    private int variant;
    /** Breaks the boat the entity rides, if any. */
    public void destroyBoat(Entity entity) {
        Entity vehicle = entity.m_20202_();
        // Here any vehicle that is not living is dismounted and discarded, a minecart as well as a
        // boat, and nothing is dropped; Ice and Fire's version acts on boats.
        if (vehicle != null && !(vehicle instanceof LivingEntity)) {
            entity.m_8127_();
            vehicle.m_146870_();
        }
    }
    public float getSeaSerpentScale() {
        return seaSerpentScale;
    }
    public int getVariant() {
        return variant;
    }
    public void setBreathing(boolean value) {
        this.breathing = value;
    }
    public void setVariant(int value) {
        this.variant = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_ROAR = Animation.create(40);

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_ROAR};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
}
