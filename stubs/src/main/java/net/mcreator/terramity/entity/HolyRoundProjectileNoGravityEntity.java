// Stand-in of another mod (net.mcreator.terramity.entity.HolyRoundProjectileNoGravityEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class HolyRoundProjectileNoGravityEntity extends AbstractArrow {
    public HolyRoundProjectileNoGravityEntity(EntityType<? extends HolyRoundProjectileNoGravityEntity> type, Level level) {
        super(type, level);
    }

}
