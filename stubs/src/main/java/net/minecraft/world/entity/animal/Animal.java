// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.Animal), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Minecraft's Animal extends AgeableMob, which this stub skips.
 */
public abstract class Animal extends PathfinderMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
