// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.npc.AbstractVillager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.PathfinderMob;

/**
 * Has no offers or merchant methods, unlike Minecraft.
 */
public abstract class AbstractVillager extends PathfinderMob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }
}
