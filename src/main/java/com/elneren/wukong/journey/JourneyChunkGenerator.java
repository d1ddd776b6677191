/*
 * Generates the Journey's chunks entirely from JourneyLayout. When a chunk is filled, each column
 * gets stone, filler, a top block and any fluid from the layout's height and zone queries, and
 * then the layout's boxes are written over it. The carving, surface and mob-spawning steps do
 * nothing, so fill is the only code here that writes blocks. The height, base-column and debug
 * queries read the same layout but report only the bare height field, without fluid or boxes.
 */
package com.elneren.wukong.journey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Writes the Journey straight from its layout: terrain from the layout's
 * height field, fluids from its zones, and then the layout's boxes.
 *
 * <p>Nothing is carved, surfaced or spawned by the usual worldgen steps.
 */
public final class JourneyChunkGenerator extends ChunkGenerator {
    public static final Codec<JourneyChunkGenerator> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(generator -> generator.f_62137_))
                    .apply(instance, instance.stable(JourneyChunkGenerator::new)));

    public JourneyChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    /** No carvers: the Journey has no caves. */
    @Override
    public void m_213679_(WorldGenRegion level, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    /**
     * Empty, since fill already places the top blocks.
     */
    @Override
    public void m_214194_(WorldGenRegion level, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    /**
     * Empty, so no mobs are spawned when a chunk is generated.
     */
    @Override
    public void m_6929_(WorldGenRegion level) {
    }

    /**
     * These two fix the world's vertical span at -64 up to 319 (-64 + 384 - 1), which matches the
     * floor row that fill starts at.
     */
    @Override
    public int m_142062_() {
        return -64;
    }

    @Override
    public int m_6331_() {
        return 384;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // The chunk is filled on the calling thread and returned as an already completed future;
        // the executor, blender and random state are not used.
        fill(chunk);
        return CompletableFuture.completedFuture(chunk);
    }

    private static void fill(ChunkAccess chunk) {
        ChunkPos pos = chunk.m_7697_();
        int minX = pos.m_45604_();
        int minZ = pos.m_45605_();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = minX + dx;
                int z = minZ + dz;
                // Outside the zones, a column is plain stone up to h with no fluid. Inside them, a
                // column whose height lies below the fluid level for that x is wet: it gets the
                // bed block on top and is filled with fluid up to that level.
                int h = JourneyLayout.height(x, z);
                boolean outside = JourneyLayout.isOutside(x, z);
                int level = outside ? h : JourneyLayout.fluidLevel(x);
                boolean wet = !outside && h < level;
                Block top = outside ? Blocks.f_50069_ : wet ? JourneyLayout.bed(x) : JourneyLayout.top(x, z, h);
                Block filler = outside ? Blocks.f_50069_ : JourneyLayout.filler(x);
                Block fluid = JourneyLayout.fluid(x);
                // For example, h = 58 under level 62 gives the floor block at -64, stone from -63
                // to 54, filler from 55 to 57, bed at 58 and fluid from 59 to 62; a dry column
                // stops at h, so its fluid branch is never reached.
                int highest = wet ? level : h;
                for (int y = -64; y <= highest; y++) {
                    BlockState state;
                    if (y == -64) {
                        state = Blocks.f_50752_.m_49966_();
                    } else if (y < h - 3) {
                        state = Blocks.f_50069_.m_49966_();
                    } else if (y < h) {
                        state = filler.m_49966_();
                    } else if (y == h) {
                        state = top.m_49966_();
                    } else {
                        state = fluid.m_49966_();
                    }
                    chunk.m_6978_(at.m_122178_(x, y, z), state, false);
                }
            }
        }

        /* The layout's boxes, clipped to this chunk, overwrite the terrain
         * just written. */
        for (JourneyLayout.Box box : JourneyLayout.boxesTouching(minX, minZ, minX + 15, minZ + 15)) {
            BlockState state = box.state().get();
            // x and z are clipped to the chunk's 16 by 16 columns, but y runs over the box's whole
            // range.
            for (int x = Math.max(box.x1(), minX); x <= Math.min(box.x2(), minX + 15); x++) {
                for (int z = Math.max(box.z1(), minZ); z <= Math.min(box.z2(), minZ + 15); z++) {
                    for (int y = box.y1(); y <= box.y2(); y++) {
                        chunk.m_6978_(at.m_122178_(x, y, z), state, false);
                    }
                }
            }
        }
    }

    @Override
    public int m_6337_() {
        return 62;
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types types, LevelHeightAccessor level, RandomState random) {
        // One above the layout height, whatever heightmap type is asked for; the fluid and boxes
        // written by fill are not counted.
        return JourneyLayout.height(x, z) + 1;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        int h = JourneyLayout.height(x, z);
        int minY = level.m_141937_();
        // Holds one state per y across the level's height, starting at its minimum y, with
        // everything above h reported as air.
        BlockState[] column = new BlockState[level.m_141928_()];
        for (int i = 0; i < column.length; i++) {
            int y = minY + i;
            if (y > h) {
                column[i] = Blocks.f_50016_.m_49966_();
            } else if (y == h) {
                column[i] = JourneyLayout.top(x, z, h).m_49966_();
            } else {
                /* Everything below the surface is reported as stone. */
                column[i] = Blocks.f_50069_.m_49966_();
            }
        }
        return new NoiseColumn(minY, column);
    }

    @Override
    public void m_213600_(List<String> info, RandomState random, BlockPos pos) {
        // chapterAt yields the same zero-based chapter index used to pick a biome, so adding one
        // prints the chapters as 1 to 6.
        info.add("Journey chapter " + (JourneyLayout.chapterAt(pos.m_123341_()) + 1) + " of 6");
    }
}
