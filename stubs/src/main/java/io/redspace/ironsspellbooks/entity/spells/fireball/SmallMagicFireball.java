// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.fireball.SmallMagicFireball), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.fireball;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.phys.Vec3;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SmallMagicFireball extends AbstractMagicProjectile {
    public SmallMagicFireball(EntityType<? extends SmallMagicFireball> type, Level level) {
        super(type, level);
    }

    public SmallMagicFireball(Level level, LivingEntity shooter) {
        this(EntityRegistry.SMALL_MAGIC_FIREBALL.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    public void shoot(Vec3 rotation, float inaccuracy) {
        m_6686_(rotation.f_82479_, rotation.f_82480_, rotation.f_82481_, getSpeed(), inaccuracy);
    }
}
