package com.elneren.wukong.boss.heavenlykings;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * An opponent of the giant Stone Monkey in the gauntlet fight: which targets it may hit, and the
 * damage source and amount of its blows.
 */
public interface HeavenlyKingsFighter {
    /** Whether this fighter may hit {@code target}. */
    boolean isGauntletFoe(LivingEntity target);

    /** The damage source of this fighter's gauntlet blows. */
    DamageSource gauntletBlow();

    /** The damage of a blow doing the share {@code base} of this fighter's attack. */
    float gauntletDamage(float base);

    /** Hook for after a gauntlet hit; does nothing by default. */
    default void afterGauntletHit(LivingEntity target, int count) {}
}
