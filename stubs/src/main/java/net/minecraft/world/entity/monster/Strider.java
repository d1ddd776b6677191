// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Strider), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Strider extends net.minecraft.world.entity.animal.Animal {
    public Strider(EntityType<? extends Strider> type, Level level) {
        super(type, level);
    }
}
