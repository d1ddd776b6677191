// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.behavior.BehaviorUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class BehaviorUtils {
    /** Throws the stack from just below the thrower's eyes toward a point, as an item entity. */
    public static void m_22613_(LivingEntity thrower, ItemStack stack, Vec3 target) {
        double y = thrower.m_20188_() - 0.3;
        ItemEntity item = new ItemEntity(thrower.m_9236_(), thrower.m_20185_(), y, thrower.m_20189_(), stack);
        Vec3 motion = target.m_82546_(thrower.m_20182_()).m_82541_().m_82542_(0.3, 0.3, 0.3);
        item.m_20256_(motion);
        // Minecraft also records the thrower and uses the default 10-tick pickup delay, not 40.
        item.m_32010_(40);
        thrower.m_9236_().m_7967_(item);
    }
}
