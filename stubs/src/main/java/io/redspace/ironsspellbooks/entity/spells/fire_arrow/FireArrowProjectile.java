// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.fire_arrow;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireArrowProjectile extends AbstractMagicProjectile {
    public FireArrowProjectile(EntityType<? extends FireArrowProjectile> type, Level level) {
        super(type, level);
    }

    public FireArrowProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.FIRE_ARROW_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

    private float explosionRadius;

    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
    }
}
