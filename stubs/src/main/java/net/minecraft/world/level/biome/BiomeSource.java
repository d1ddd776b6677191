// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.biome.BiomeSource), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public abstract class BiomeSource {
    /** A biome source by its "type" (a codec in the biome source registry) and that codec's own fields. */
    public static final Codec<BiomeSource> f_47888_ = Codec.STRING.<Codec<? extends BiomeSource>>comapFlatMap(
            name -> {
                Codec<? extends BiomeSource> c = BuiltInRegistries.hostRegistry(Registries.f_256826_).m_7745_(ResourceLocation.m_135820_(name));
                return c == null ? DataResult.error(() -> "Unknown biome source type " + name) : DataResult.success(c);
            },
            c -> String.valueOf(BuiltInRegistries.hostRegistry(Registries.f_256826_).m_7981_(c)))
            .dispatch("type", BiomeSource::m_5820_, c -> c);

    private Set<Holder<Biome>> possible;

    protected abstract Codec<? extends BiomeSource> m_5820_();
    protected abstract Stream<Holder<Biome>> m_274359_();
    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Set<Holder<Biome>> m_207840_() {
        // Filled on first call without locking and handed out as a mutable set, whereas the game
        // memoizes it as an immutable set.
        if (possible == null) possible = m_274359_().collect(Collectors.toCollection(java.util.LinkedHashSet::new));
        return possible;
    }
}
