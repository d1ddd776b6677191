// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityStoneStatue), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.nbt.CompoundTag;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityStoneStatue extends PathfinderMob implements IAnimatedEntity {
    public EntityStoneStatue(EntityType<? extends EntityStoneStatue> type, Level level) {
        super(type, level);
    }
    /**
     * The trapped type and tag live only in these fields, with no save or load override, so a
     * statue reloaded from disk comes back with an empty type and tag; Ice and Fire writes both
     * into the statue's own saved data.
     */
    private String trappedEntityType = "";
    private CompoundTag trappedTag = new CompoundTag();

    /** A statue of the entity: it keeps the entity's type and data, to be restored from. */
    public static EntityStoneStatue buildStatueEntity(LivingEntity entity) {
        EntityStoneStatue statue = IafEntityRegistry.STONE_STATUE.get().m_20615_(entity.m_9236_());
        statue.trappedEntityType = String.valueOf(EntityType.m_20613_(entity.m_6095_()));
        CompoundTag tag = new CompoundTag();
        entity.m_20240_(tag);
        statue.trappedTag = tag;
        return statue;
    }

    public String getTrappedEntityType() {
        return trappedEntityType;
    }

    public CompoundTag getTrappedTag() {
        return trappedTag;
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
