// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.ZombifiedPiglin), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.NeutralMob;

/**
 * Adds no anger handling of its own, unlike Minecraft.
 */
public class ZombifiedPiglin extends Zombie implements NeutralMob {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }
}
