// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import net.minecraft.core.BlockPos;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * setSitting and setStanding write sitting and standing, while isSittingAnimation and
 * isStandingAnimation read separate fields that no setter here changes, so they stay false; colour
 * starts RED, the Licowitch id at -1.
 */
public class GummyBearEntity extends Monster implements IAnimatedEntity , PossessedByLicowitch {
    public GummyBearEntity(EntityType<? extends GummyBearEntity> type, Level level) {
        super(type, level);
    }
    private boolean sittingAnimation;
    private boolean standingAnimation;
    private boolean dancing;
    private GummyColors gummyColor = GummyColors.RED;
    private BlockPos jukeboxPos;
    public boolean isSittingAnimation() {
        return sittingAnimation;
    }
    public boolean isStandingAnimation() {
        return standingAnimation;
    }
    public void setDancing(boolean value) {
        this.dancing = value;
    }
    public void setGummyColor(GummyColors gummyColors) {
        this.gummyColor = gummyColors;
    }
    public void setJukeboxPos(BlockPos blockPos) {
        this.jukeboxPos = blockPos;
    }
    public static final Animation ANIMATION_EAT = Animation.create(20);
    public static final Animation ANIMATION_FISH = Animation.create(20);
    public static final Animation ANIMATION_MAUL = Animation.create(20);
    public static final Animation ANIMATION_SWIPE = Animation.create(20);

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
        return new Animation[]{ANIMATION_EAT, ANIMATION_FISH, ANIMATION_MAUL, ANIMATION_SWIPE};
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (animation != NO_ANIMATION && ++animationTick >= animation.getDuration()) {
            setAnimation(NO_ANIMATION);
        }
    }
    private boolean sitting;
    private boolean standing;
    public void setSitting(boolean value) {
        this.sitting = value;
    }
    public void setStanding(boolean value) {
        this.standing = value;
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
}
