// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Evoker), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) {
        super(type, level);
    }
}
