// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.allay.Allay), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

public class Allay extends PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }
}
