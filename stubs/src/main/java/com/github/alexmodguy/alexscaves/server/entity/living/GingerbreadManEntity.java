// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.core.BlockPos;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * getAnimationForHand picks ANIMATION_SWING_LEFT (10 ticks) or ANIMATION_SWING_RIGHT (20) by its
 * flag, while getAnimations lists only the right swing; limbs, dance, jukebox, variant and
 * Licowitch id (default -1) sit in plain fields.
 */
public class GingerbreadManEntity extends Monster implements IAnimatedEntity , PossessedByLicowitch {
    public GingerbreadManEntity(EntityType<? extends GingerbreadManEntity> type, Level level) {
        super(type, level);
    }
    private boolean dancing;
    private BlockPos jukeboxPos;
    public Animation getAnimationForHand(boolean left) {
        return left ? ANIMATION_SWING_LEFT : ANIMATION_SWING_RIGHT;
    }
    public void setDancing(boolean value) {
        this.dancing = value;
    }
    public void setJukeboxPos(BlockPos blockPos) {
        this.jukeboxPos = blockPos;
    }
    public void setLostLimb(boolean left, boolean right, boolean head) {
        this.lostLeft = left;
        this.lostRight = right;
        this.lostHead = head;
    }
    public static final Animation ANIMATION_SWING_LEFT = Animation.create(10);
    public static final Animation ANIMATION_SWING_RIGHT = Animation.create(20);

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
        return new Animation[]{ANIMATION_SWING_RIGHT};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private int variant;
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

    private boolean lostLeft;
    private boolean lostRight;
    private boolean lostHead;
}
