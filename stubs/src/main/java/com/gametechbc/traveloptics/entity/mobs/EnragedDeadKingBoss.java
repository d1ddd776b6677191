// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.EnragedDeadKingBoss), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs;

import io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnragedDeadKingBoss extends DeadKingBoss implements GeoEntity, IAnimatedAttacker {
    private String animation = "";

    @Override
    public void playAnimation(String animationId) {
        this.animation = animationId;
    }

    public String getAnimation() {
        return animation;
    }

    public EnragedDeadKingBoss(EntityType<? extends EnragedDeadKingBoss> type, Level level) {
        super(type, level);
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
