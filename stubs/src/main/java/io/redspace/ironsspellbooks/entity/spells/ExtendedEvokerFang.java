// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.ExtendedEvokerFang), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;

public class ExtendedEvokerFang extends EvokerFangs {
    public ExtendedEvokerFang(EntityType<? extends ExtendedEvokerFang> type, Level level) {
        super(type, level);
    }

    /**
     * Only stored: bites here deal vanilla fang damage, not this value as in Iron's Spellbooks.
     */
    private float damage;

    public ExtendedEvokerFang(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner, float damage) {
        super(level, x, y, z, yRot, warmupDelay, owner);
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }


}
