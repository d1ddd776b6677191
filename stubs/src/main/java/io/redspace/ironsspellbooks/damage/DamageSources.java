// Stand-in of another mod (io.redspace.ironsspellbooks.damage.DamageSources), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.damage;

import java.util.UUID;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private static final Set<UUID> IGNORE_KNOCKBACK = new HashSet<>();

    /** Hurts the target; true when the damage went through. */
    public static boolean applyDamage(Entity target, float amount, DamageSource source) {
        return target.m_6469_(source, amount);
    }

    /** The next knockback the entity takes is skipped. */
    public static void ignoreNextKnockback(LivingEntity entity) {
        IGNORE_KNOCKBACK.add(entity.m_20148_());
    }

    /** True once after ignoreNextKnockback. */
    public static boolean consumeIgnoreKnockback(LivingEntity entity) {
        return IGNORE_KNOCKBACK.remove(entity.m_20148_());
    }
}
