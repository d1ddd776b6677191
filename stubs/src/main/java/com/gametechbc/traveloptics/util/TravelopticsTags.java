// Stand-in of another mod (com.gametechbc.traveloptics.util.TravelopticsTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public class TravelopticsTags {
    public static final TagKey<DamageType> BYPASSES_ADAPTATION = TagKey.m_203882_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("traveloptics", "bypasses_adaptation"));
    public static final TagKey<DamageType> IGNORES_ZAEVORATH_SHIELDS = TagKey.m_203882_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("traveloptics", "ignores_zaevorath_shields"));
}
