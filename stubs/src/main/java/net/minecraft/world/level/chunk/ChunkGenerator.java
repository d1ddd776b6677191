// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkGenerator), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;

public abstract class ChunkGenerator {
    /** A generator by its "type" (a codec in the chunk generator registry) and that codec's own fields. */
    public static final Codec<ChunkGenerator> f_62136_ = Codec.STRING.<Codec<? extends ChunkGenerator>>comapFlatMap(
            name -> {
                Codec<? extends ChunkGenerator> c = BuiltInRegistries.hostRegistry(Registries.f_256783_).m_7745_(ResourceLocation.m_135820_(name));
                return c == null ? DataResult.error(() -> "Unknown chunk generator type " + name) : DataResult.success(c);
            },
            c -> String.valueOf(BuiltInRegistries.hostRegistry(Registries.f_256783_).m_7981_(c)))
            .dispatch("type", ChunkGenerator::m_6909_, c -> c);

    protected final BiomeSource f_62137_;

    public ChunkGenerator(BiomeSource biomeSource) { this.f_62137_ = biomeSource; }

    protected abstract Codec<? extends ChunkGenerator> m_6909_();
    public abstract void m_213679_(WorldGenRegion level, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);
    public abstract void m_214194_(WorldGenRegion level, StructureManager structures, RandomState random, ChunkAccess chunk);
    public abstract void m_6929_(WorldGenRegion level);
    public abstract int m_6331_();
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk);
    public abstract int m_6337_();
    public abstract int m_142062_();
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random);
    public abstract void m_213600_(List<String> info, RandomState random, BlockPos pos);

    public BiomeSource m_62218_() { return f_62137_; }

    /** Structures: the stand-in places none, so none is ever found. */
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from, int radius, boolean skipKnown) { return null; }

    /** Makes a chunk the way the server does: carving, noise fill, surface, in order, on this thread. */ // host
    public void hostGenerate(ServerLevel level, ChunkAccess chunk) {
        // Runs only these three steps; Minecraft's server also runs structure, biome, feature and
        // light steps around them.
        WorldGenRegion region = new WorldGenRegion(level, chunk);
        RandomState random = new RandomState(level.m_7328_());
        StructureManager structures = new StructureManager();
        m_213974_(Runnable::run, Blender.m_190153_(), random, structures, chunk).join();
        m_214194_(region, structures, random, chunk);
        m_213679_(region, level.m_7328_(), random, new BiomeManager(), structures, chunk, GenerationStep.Carving.AIR);
    }
}
