// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathShieldInteractionRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

import net.minecraft.world.damagesource.DamageSource;

public class ZaevorathShieldInteractionRegistry {
    /** Health takes damage from anything but the surroundings. */
    public static boolean canDamageHealth(DamageSource source) {
        return !isEnvironmentalDamage(source);
    }
    /** A shield is broken by the element it is weak to: nature by fire, fire by water and ice, aqua by magic. */
    public static boolean canDamageShield(ZaevorathBossEntity.ShieldElement shield, DamageSource source) {
        return shield != null && weakness(shield).equals(element(source));
    }
    /** A shield is healed by its own element. */
    public static boolean canHealShield(ZaevorathBossEntity.ShieldElement shield, DamageSource source) {
        return shield != null && shield.name().equals(element(source));
    }
    /** Damage of the surroundings: no entity caused it. */
    public static boolean isEnvironmentalDamage(DamageSource source) {
        return source.m_7639_() == null && source.m_7640_() == null;
    }

    private static String weakness(ZaevorathBossEntity.ShieldElement shield) {
        return switch (shield) {
            case NATURE -> "FIRE";
            case FIRE -> "AQUA";
            case AQUA -> "NATURE";
        };
    }

    /** The element of a damage source, from its message id. */
    private static String element(DamageSource source) {
        String id = source.m_19385_().toLowerCase(java.util.Locale.ROOT);
        if (id.contains("fire") || id.contains("lava") || id.contains("hotfloor")) return "FIRE";
        if (id.contains("drown") || id.contains("freeze") || id.contains("trident")) return "AQUA";
        if (id.contains("magic") || id.contains("wither") || id.contains("sting")) return "NATURE";
        return "";
    }
}
