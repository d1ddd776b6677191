// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.WitherSkullProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.phys.Vec3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherSkullProjectile extends AbstractMagicProjectile {
    public WitherSkullProjectile(EntityType<? extends WitherSkullProjectile> type, Level level) {
        super(type, level);
    }

    public WitherSkullProjectile(LivingEntity shooter, Level level, float speed, float damage) {
        this(level, shooter);
        this.speed = speed;
        this.damage = damage;
    }

    public WitherSkullProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.WITHER_SKULL_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    /**
     * Never read here, since getSpeed stays 1; in Iron's Spellbooks getSpeed returns this speed.
     */
    public float speed;
}
