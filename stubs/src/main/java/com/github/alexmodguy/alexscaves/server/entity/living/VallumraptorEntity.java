// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class VallumraptorEntity extends Monster implements IAnimatedEntity {
    public VallumraptorEntity(EntityType<? extends VallumraptorEntity> type, Level level) {
        super(type, level);
    }
    private int hideFor;
    private boolean leaping;
    public void setHideFor(int value) {
        this.hideFor = value;
    }
    public void setLeaping(boolean value) {
        this.leaping = value;
    }
    public static final Animation ANIMATION_MELEE_BITE = Animation.create(15);
    public static final Animation ANIMATION_MELEE_SLASH_1 = Animation.create(20);
    public static final Animation ANIMATION_MELEE_SLASH_2 = Animation.create(20);
    public static final Animation ANIMATION_STARTLEAP = Animation.create(20);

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
        return new Animation[]{ANIMATION_MELEE_BITE, ANIMATION_MELEE_SLASH_1, ANIMATION_MELEE_SLASH_2, ANIMATION_STARTLEAP};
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
