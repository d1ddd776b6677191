// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.npc.WanderingTrader), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * No trades or despawn timer, unlike Minecraft.
 */
public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }
}
