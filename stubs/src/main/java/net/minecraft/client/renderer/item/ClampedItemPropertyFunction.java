// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.item.ClampedItemPropertyFunction), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /**
     * No default method clamps the result to 0..1 here as in Minecraft; ItemProperties.hostValues
     * does the clamping in this stub.
     */
    float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
