// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.ThrownExperienceBottle), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Lacks Minecraft's experience orbs and removal on impact.
 */
public class ThrownExperienceBottle extends ThrowableItemProjectile {
    public ThrownExperienceBottle(EntityType<? extends ThrownExperienceBottle> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item m_7881_() { return Items.f_41852_; }
}
