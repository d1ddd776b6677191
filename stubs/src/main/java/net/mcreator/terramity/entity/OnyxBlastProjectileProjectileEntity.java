// Stand-in of another mod (net.mcreator.terramity.entity.OnyxBlastProjectileProjectileEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class OnyxBlastProjectileProjectileEntity extends AbstractArrow {
    public OnyxBlastProjectileProjectileEntity(EntityType<? extends OnyxBlastProjectileProjectileEntity> type, Level level) {
        super(type, level);
    }

    public OnyxBlastProjectileProjectileEntity(EntityType<? extends OnyxBlastProjectileProjectileEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

}
