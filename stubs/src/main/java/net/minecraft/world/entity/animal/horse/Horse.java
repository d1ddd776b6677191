// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.horse.Horse), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
