// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.Arrow), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Carries no potion effects or colour, unlike Minecraft's Arrow.
 */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z) {
        super(EntityType.ARROW, x, y, z, level);
    }

    public Arrow(Level level, LivingEntity shooter) {
        super(EntityType.ARROW, shooter, level);
    }
}
