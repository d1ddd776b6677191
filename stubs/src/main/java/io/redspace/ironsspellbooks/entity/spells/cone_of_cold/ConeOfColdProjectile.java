// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.cone_of_cold.ConeOfColdProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.cone_of_cold;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ConeOfColdProjectile extends AbstractMagicProjectile {
    public ConeOfColdProjectile(EntityType<? extends ConeOfColdProjectile> type, Level level) {
        super(type, level);
    }

    public ConeOfColdProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.CONE_OF_COLD_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

}
