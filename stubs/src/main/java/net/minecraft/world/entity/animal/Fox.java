// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Fox), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }
}
