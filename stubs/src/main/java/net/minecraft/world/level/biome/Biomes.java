// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.biome.Biomes), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> f_48202_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains"));

    private Biomes() {}

    /** The plains biome, the flat default world's. */ // host
    public static Holder<Biome> hostDefault() {
        // Not in the game; reading the codec first loads Biome, whose fallback supplies plains.
        Biome.f_47431_.getClass();
        return BuiltInRegistries.hostRegistry(Registries.f_256952_).m_246971_(f_48202_);
    }
}
