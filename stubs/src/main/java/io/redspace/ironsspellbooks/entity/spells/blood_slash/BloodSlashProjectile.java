// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.blood_slash.BloodSlashProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.blood_slash;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BloodSlashProjectile extends AbstractMagicProjectile {
    public BloodSlashProjectile(EntityType<? extends BloodSlashProjectile> type, Level level) {
        super(type, level);
    }

    public BloodSlashProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.BLOOD_SLASH_PROJECTILE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }

}
