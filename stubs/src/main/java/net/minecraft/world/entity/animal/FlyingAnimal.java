// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.FlyingAnimal), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

/**
 * Empty here; Minecraft's declares isFlying.
 */
public interface FlyingAnimal {
}
