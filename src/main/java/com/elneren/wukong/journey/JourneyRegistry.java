/*
 * Exposes the key of the journey level and registers the codecs for its chunk generator and biome
 * source under the wukong namespace. It uses Forge deferred registers, so nothing is added until
 * register is called with the mod event bus.
 */
package com.elneren.wukong.journey;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the journey level key and registers the journey chunk generator and biome source codecs.
 */
public final class JourneyRegistry {

    /** Key of the journey level, {@code wukong:journey}. */
    public static final ResourceKey<Level> LEVEL =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("wukong", "journey"));

    /**
     * Entries queued here reach the game registry only after register(modBus) attaches this
     * deferred register to the bus.
     */
    private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.f_256783_, "wukong");
    private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "wukong");

    /**
     * The registry id is wukong:journey. The supplier defers reading JourneyChunkGenerator.CODEC
     * until the registry event fires.
     */
    public static final RegistryObject<Codec<? extends ChunkGenerator>> CHUNK_GENERATOR =
            CHUNK_GENERATORS.register("journey", () -> JourneyChunkGenerator.CODEC);
    /**
     * The registry id is wukong:chapters, which is distinct from the generator's name.
     */
    public static final RegistryObject<Codec<? extends BiomeSource>> BIOME_SOURCE =
            BIOME_SOURCES.register("chapters", () -> JourneyBiomeSource.CODEC);

    /**
     * Must run before the registry events fire, or neither codec is added.
     */
    public static void register(IEventBus modBus) {
        CHUNK_GENERATORS.register(modBus);
        BIOME_SOURCES.register(modBus);
    }

    private JourneyRegistry() {}
}
