/*
 * Picks the biome at each position from the Journey's chapter layout, using a fixed list of six
 * biomes that the codec reads from a "biomes" field; the list index is the chapter that
 * JourneyLayout.chapterAt returns for the block x.
 */
package com.elneren.wukong.journey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Six biomes laid along the Journey, one per chapter.
 *
 * <p>The biome is taken from the quart's x; y and z are ignored entirely.
 */
public final class JourneyBiomeSource extends BiomeSource {
    public static final Codec<JourneyBiomeSource> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                            Biome.f_47431_.listOf().fieldOf("biomes").forGetter(source -> source.biomes))
                    .apply(instance, instance.stable(JourneyBiomeSource::new)));

    private final List<Holder<Biome>> biomes;

    /**
     * Exactly six biomes are required, one per chapter index, and the immutable copy keeps later
     * changes to the caller's list out of this source.
     */
    public JourneyBiomeSource(List<Holder<Biome>> biomes) {
        if (biomes.size() != 6) {
            throw new IllegalArgumentException(
                    "The Journey needs 6 chapter biomes, got " + biomes.size());
        }
        this.biomes = List.copyOf(biomes);
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return biomes.stream();
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        // Quart x is shifted to block x before the lookup, so quart 10 becomes block 40.
        return biomes.get(JourneyLayout.chapterAt(x << 2));
    }
}
