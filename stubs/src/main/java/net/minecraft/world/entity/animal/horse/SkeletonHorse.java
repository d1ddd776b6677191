// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.SkeletonHorse), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SkeletonHorse extends AbstractHorse {
    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) {
        super(type, level);
    }
}
