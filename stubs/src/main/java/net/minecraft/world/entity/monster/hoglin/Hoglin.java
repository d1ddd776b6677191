// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.hoglin.Hoglin), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.monster.Enemy;

/**
 * None of Minecraft's brain, breeding or conversion.
 */
public class Hoglin extends net.minecraft.world.entity.animal.Animal implements Enemy {
    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }
}
