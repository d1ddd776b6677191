// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class VesperEntity extends Monster implements IAnimatedEntity {
    public VesperEntity(EntityType<? extends VesperEntity> type, Level level) {
        super(type, level);
    }
    private boolean hanging;
    /**
     * This only stores the flag, and nothing in the class reads it. The mod's vesper keeps the
     * flag in synced entity data, so clients see it.
     */
    public void setHanging(boolean value) {
        this.hanging = value;
    }
    public static final Animation ANIMATION_BITE = Animation.create(15);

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
        return new Animation[]{ANIMATION_BITE};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private boolean flying;
    /** A vesper hangs under a solid block with room below it. */
    public boolean canHangFrom(BlockPos pos, BlockState state) {
        return !state.m_60795_() && m_9236_().m_8055_(pos.m_7495_()).m_60795_();
    }
    public void setFlying(boolean value) {
        this.flying = value;
    }
}
