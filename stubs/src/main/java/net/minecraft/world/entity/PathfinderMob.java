// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.PathfinderMob), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
