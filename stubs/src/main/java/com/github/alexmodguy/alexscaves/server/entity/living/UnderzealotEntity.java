// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.core.BlockPos;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class UnderzealotEntity extends Monster implements IAnimatedEntity {
    public UnderzealotEntity(EntityType<? extends UnderzealotEntity> type, Level level) {
        super(type, level);
    }
    private boolean buried;
    public BlockPos findReemergePos(BlockPos around, int range) {
        for (int i = 0; i < 16; i++) {
            BlockPos at = around.m_7918_(m_217043_().m_188503_(range * 2 + 1) - range, 0, m_217043_().m_188503_(range * 2 + 1) - range);
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos ground = at.m_6630_(dy);
                if (m_9236_().m_8055_(ground).m_280296_() && m_9236_().m_8055_(ground.m_7494_()).m_60795_()
                        && m_9236_().m_8055_(ground.m_6630_(2)).m_60795_()) {
                    return ground.m_7494_();
                }
            }
        }
        return around;
    }
    public void setBuried(boolean value) {
        this.buried = value;
    }
    public static final Animation ANIMATION_ATTACK_0 = Animation.create(20);
    public static final Animation ANIMATION_ATTACK_1 = Animation.create(20);
    public static final Animation ANIMATION_BREAKTORCH = Animation.create(20);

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
        return new Animation[]{ANIMATION_ATTACK_0, ANIMATION_ATTACK_1, ANIMATION_BREAKTORCH};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }

    private float buriedProgress;
    private float prevBuriedProgress;
}
