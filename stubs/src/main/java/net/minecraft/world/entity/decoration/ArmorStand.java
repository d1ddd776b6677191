// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.decoration.ArmorStand), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }
}
