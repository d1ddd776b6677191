// Stand-in of another mod (net.mcreator.terramity.entity.SoulLaserProjectileEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class SoulLaserProjectileEntity extends AbstractArrow {
    public SoulLaserProjectileEntity(EntityType<? extends SoulLaserProjectileEntity> type, Level level) {
        super(type, level);
    }

    public SoulLaserProjectileEntity(EntityType<? extends SoulLaserProjectileEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

}
