// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.FishingHook), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A shell with none of Minecraft's hook ticking, casting or reeling.
 */
public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }
}
