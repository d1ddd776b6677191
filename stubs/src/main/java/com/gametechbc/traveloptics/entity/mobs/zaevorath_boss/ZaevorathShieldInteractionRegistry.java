// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathShieldInteractionRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

import net.minecraft.world.damagesource.DamageSource;

public class ZaevorathShieldInteractionRegistry {
    public static boolean canDamageHealth(DamageSource damageSource) {
        return false;
    }
    public static boolean canDamageShield(ZaevorathBossEntity.ShieldElement shieldElement, DamageSource damageSource) {
        return false;
    }
    public static boolean canHealShield(ZaevorathBossEntity.ShieldElement shieldElement, DamageSource damageSource) {
        return false;
    }
    public static boolean isEnvironmentalDamage(DamageSource damageSource) {
        return false;
    }
}
