// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.fireball.MagicFireball), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.fireball;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.phys.Vec3;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MagicFireball extends AbstractMagicProjectile {
    public MagicFireball(EntityType<? extends MagicFireball> type, Level level) {
        super(type, level);
    }

    public MagicFireball(Level level, LivingEntity shooter) {
        this(EntityRegistry.MAGIC_FIREBALL.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    /**
     * Unused: impacts here only hurt the entity hit, while Iron's Spellbooks fireballs explode
     * over this radius.
     */
    private float explosionRadius;
    public void setExplosionRadius(float value) {
        this.explosionRadius = value;
    }
}
