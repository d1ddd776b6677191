// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.warden.Warden), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.monster.Monster;

/**
 * None of Minecraft's anger or sonic attack.
 */
public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
}
