// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.icicle.IcicleProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.icicle;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IcicleProjectile extends AbstractMagicProjectile {
    public IcicleProjectile(EntityType<? extends IcicleProjectile> type, Level level) {
        super(type, level);
    }

    public IcicleProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.ICICLE_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

}
