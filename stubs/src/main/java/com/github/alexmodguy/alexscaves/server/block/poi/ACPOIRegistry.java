// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.block.poi.ACPOIRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.block.poi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

public class ACPOIRegistry {
    /**
     * Typed as Object here; the real field holds a point of interest type.
     */
    public static final RegistryObject<Object> NUCLEAR_SIREN = RegistryObject.create(ResourceLocation.fromNamespaceAndPath("alexscaves", "nuclear_siren"), ResourceKey.m_135788_(ResourceLocation.withDefaultNamespace("point_of_interest_type")), "alexscaves");
}
