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

    /** The item's registered properties for the stack, each clamped to 0..1, as the model overrides read them when the item is drawn. */
    public static Map<ResourceLocation, Float> hostValues(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) { // host
        // Only properties added through register are returned; Minecraft also gives every item
        // generic ones such as damage, damaged, cooldown and lefthanded, and registers its own.
        Map<ResourceLocation, Float> values = new HashMap<>();
        PROPERTIES.getOrDefault(stack.m_41720_(), Map.of()).forEach((name, property) ->
                values.put(name, Math.max(0.0F, Math.min(1.0F, property.m_142187_(stack, level, entity, seed)))));
        return values;
    }
}
