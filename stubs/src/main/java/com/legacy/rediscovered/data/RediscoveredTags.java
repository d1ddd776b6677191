// Stand-in of another mod (com.legacy.rediscovered.data.RediscoveredTags), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class RediscoveredTags {
    public static class Entities {
        public static final TagKey<EntityType<?>> PIGMAN_VILLAGE_GUARDS = tag("pigman_village_guards");
        public static final TagKey<EntityType<?>> CRIMSON_VEIL_AFFECTED = tag("crimson_veil_affected");
        public static final TagKey<EntityType<?>> GOLDEN_AURA_APPLICABLE = tag("golden_aura_applicable");

        private static TagKey<EntityType<?>> tag(String name) {
            return TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("rediscovered", name));
        }
    }
}
