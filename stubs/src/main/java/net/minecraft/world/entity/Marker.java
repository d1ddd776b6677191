// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.Marker), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(EntityType<? extends Marker> type, Level level) {
        super(type, level);
    }
}
