// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.block.fluid;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

public class ACFluidRegistry {
    /**
     * Typed as Object here; the real field holds a fluid type.
     */
    public static final RegistryObject<Object> ACID_FLUID_TYPE = RegistryObject.create(ResourceLocation.fromNamespaceAndPath("alexscaves", "acid"), ResourceKey.m_135788_(ResourceLocation.fromNamespaceAndPath("forge", "fluid_type")), "alexscaves");
}
