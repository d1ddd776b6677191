// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.ExtendedFireworkRocket), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

public class ExtendedFireworkRocket extends FireworkRocketEntity {
    public ExtendedFireworkRocket(EntityType<? extends ExtendedFireworkRocket> type, Level level) {
        super(type, level);
    }

    /**
     * Only stored: the blast here deals vanilla firework damage, not this value as in Iron's
     * Spellbooks.
     */
    private float damage;

    public ExtendedFireworkRocket(Level level, ItemStack stack, Entity shooter, double x, double y, double z, boolean shotAtAngle, float damage) {
        super(level, stack, shooter, x, y, z, shotAtAngle);
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

}
