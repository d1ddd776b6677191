// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntitySiren), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.iceandfire.item.IafItemRegistry;
import net.minecraft.world.entity.EquipmentSlot;

import net.minecraft.util.Mth;

import java.util.function.Predicate;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class EntitySiren extends Monster implements IAnimatedEntity {
    public EntitySiren(EntityType<? extends EntitySiren> type, Level level) {
        super(type, level);
    }
    /**
     * The singing flag, hair color and singing pose are plain fields here, starting at false and
     * 0, neither saved nor sent to clients; Ice and Fire keeps them in synched entity data.
     */
    private boolean singing;
    private int hairColor;
    private int singingPose;
    public int getHairColor() {
        return hairColor;
    }
    public boolean isSinging() {
        return singing;
    }
    public static boolean isWearingEarplugs(LivingEntity entity) {
        return entity.m_6844_(EquipmentSlot.HEAD).m_150930_(IafItemRegistry.EARPLUGS.get());
    }
    public void setHairColor(int value) {
        this.hairColor = value;
    }
    public void setSinging(boolean value) {
        this.singing = value;
    }
    public void setSingingPose(int value) {
        this.singingPose = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_PULL = Animation.create(20);
    public static final com.google.common.base.Predicate<LivingEntity> SIREN_PREY = e -> e instanceof Player && !((Player) e).m_7500_() || e instanceof AbstractVillager;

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
        return new Animation[]{ANIMATION_BITE, ANIMATION_PULL};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    /** The angle turned from current toward target by at most max degrees. */
    public static float updateRotation(float current, float target, float max) {
        float delta = Mth.m_14177_(target - current);
        return current + Mth.m_14036_(delta, -max, max);
    }
}
