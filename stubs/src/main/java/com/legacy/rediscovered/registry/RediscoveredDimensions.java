// Stand-in of another mod (com.legacy.rediscovered.registry.RediscoveredDimensions), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RediscoveredDimensions {
    private static final ResourceKey<Level> SKYLANDS = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("rediscovered", "skylands"));

    public static ResourceKey<Level> skylandsKey() {
        return SKYLANDS;
    }
}
