// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Pufferfish), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends WaterAnimal directly; Minecraft's goes through AbstractFish.
 */
public class Pufferfish extends WaterAnimal {
    public Pufferfish(EntityType<? extends Pufferfish> type, Level level) {
        super(type, level);
    }
}
