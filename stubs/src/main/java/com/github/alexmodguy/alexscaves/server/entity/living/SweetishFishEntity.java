// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Stores a gummy color, RED until set; each m_8119_ call advances the current animation, clearing
 * it to NO_ANIMATION once its tick reaches the duration.
 */
public class SweetishFishEntity extends Monster implements IAnimatedEntity {
    public SweetishFishEntity(EntityType<? extends SweetishFishEntity> type, Level level) {
        super(type, level);
    }
    private GummyColors gummyColor = GummyColors.RED;
    public GummyColors getGummyColor() {
        return gummyColor;
    }
    public void setGummyColor(GummyColors gummyColors) {
        this.gummyColor = gummyColors;
    }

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
