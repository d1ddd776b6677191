// Stand-in of another mod (com.legacy.rediscovered.registry.RediscoveredAttributes), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;

public class RediscoveredAttributes {
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ResourceKey.m_135788_(ResourceLocation.withDefaultNamespace("attribute")), "rediscovered");
    public static final Attribute CRIMSON_VEIL_DAMAGE_SCALING_RAW = new RangedAttribute("attribute.rediscovered.crimson_veil_damage_scaling", 0.0, 0.0, 1024.0);
    public static final Attribute UNDEAD_DAMAGE_SCALING_RAW = new RangedAttribute("attribute.rediscovered.undead_damage_scaling", 0.0, 0.0, 1024.0);

    static {
        ATTRIBUTES.register("crimson_veil_damage_scaling", () -> CRIMSON_VEIL_DAMAGE_SCALING_RAW);
        ATTRIBUTES.register("undead_damage_scaling", () -> UNDEAD_DAMAGE_SCALING_RAW);
    }

    /** Whether the entity has the attribute raised above nothing. */
    public static boolean hasActiveAttribute(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.m_21051_(attribute);
        return instance != null && instance.m_22135_() > 0.0;
    }

    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }
}
