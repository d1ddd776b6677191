// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.GroundPathNavigation), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Straight lines only; Minecraft searches walkable ground paths.
 */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
