// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.WaterAnimal), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

public abstract class WaterAnimal extends PathfinderMob {
    protected WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }
}
