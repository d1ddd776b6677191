// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ArrowItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }

    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        // Ignores the stack, while Minecraft's copies the stack's potion effects onto the arrow.
        return new Arrow(level, shooter);
    }
}
