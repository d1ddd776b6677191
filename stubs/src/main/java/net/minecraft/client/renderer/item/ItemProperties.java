// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.item.ItemProperties), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
        return property;
    }

    /** The property's value for the stack, clamped to 0..1 as the model overrides read it; 0 when none is registered. */
    public static float hostValue(ItemStack stack, ResourceLocation name, ClientLevel level, LivingEntity entity) { // host
        ClampedItemPropertyFunction property = PROPERTIES.getOrDefault(stack.m_41720_(), Map.of()).get(name);
        return property == null ? 0.0F : Math.max(0.0F, Math.min(1.0F, property.m_142187_(stack, level, entity, 0)));
    }
}
